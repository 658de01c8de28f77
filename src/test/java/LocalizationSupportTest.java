/*
 * Checks LocalizationSupport's static methods, loaded by the emulator's class loader and called by
 * reflection. Emulator.call picks an overload by argument count, so getMessage is reached with
 * either one or two arguments. Each test starts a fresh emulator before it begins.
 */
import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

// LocalizationSupport's rules, as the emulator loads it
public class LocalizationSupportTest {

    private Class localization;

    @Before
    public void start() throws Exception {
        localization = Emulator.load(Emulator.start(), "LocalizationSupport");
    }

    private Object call(String name, Object[] args) throws Exception {
        return Emulator.call(localization, null, name, args);
    }

    @Test
    public void placeholdersAndUnknownKeys() throws Exception {
        assertEquals("Message sent to +4912345", call("getMessage", new Object[] { "message0", new Object[] { "+4912345" } }));
        // A null argument array leaves the placeholder as "???".
        assertEquals("Message sent to ???", call("getMessage", new Object[] { "message0", null }));
        // An unknown key gives "???" rather than null or an exception.
        assertEquals("???", call("getMessage", new Object[] { "noSuchKey", null }));
    }

    @Test
    public void lookupOrderIsLanguageCountryThenLanguageThenDefault() throws Exception {
        // messages_de.properties has CRLF line endings and a continued title
        call("initLocalizationSupport", new Object[] { "de-CH" });
        assertEquals("GKommandant Schweiz", call("getMessage", new Object[] { "title" }));
        call("initLocalizationSupport", new Object[] { "de-AT" });
        // No de-AT entry exists, so the title comes from the plain de file.
        assertEquals("GKommandant", call("getMessage", new Object[] { "title" }));
        call("initLocalizationSupport", new Object[] { "fr-FR" });
        // With neither fr-FR nor fr messages, the default file answers.
        assertEquals("GCommander", call("getMessage", new Object[] { "title" }));
    }

    @Test
    public void missingMessagesFileIsReported() throws Exception {
        ClassLoader resources = MIDletResourceLoader.classLoader;
        // A loader with no URLs and no parent finds no resource at all, so the messages file is
        // missing.
        MIDletResourceLoader.classLoader = new URLClassLoader(new URL[0], null);
        try {
            assertEquals(Boolean.FALSE, call("initLocalizationSupport", new Object[] { "en-US" }));
        } finally {
            // Restored in finally so a failed assertion cannot leave later emulator lookups
            // without resources.
            MIDletResourceLoader.classLoader = resources;
        }
        // The reason recorded during the failed initialization stays readable after the loader is
        // restored.
        assertEquals("Error when initializing localization support, reason: No messages found", call("getErrorMessage", new Object[0]));
    }
}
