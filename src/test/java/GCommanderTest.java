/*
 * Drives GCommander the way a user would, on a MIDlet started in the emulator before each test.
 * type fills the three text fields by their position on the form. choose fires a command through
 * commandAction, passing the command object read from the MIDlet's private field. It returns
 * whatever the sms Connection class printed while the command ran. alert reads the text now on
 * screen, which every save or send command replaces with an Alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The jobs, through GCommander's form as a user drives it
public class GCommanderTest {

    private MIDlet midlet;
    private Form form;

    @Before
    public void start() throws Exception {
        midlet = Emulator.start();
        // The private form field is read only after startApp has built it, which Emulator.start
        // guarantees.
        form = (Form)Emulator.field(midlet, "form");
    }

    // Chooses a command and gives what the SMS stand-in printed meanwhile
    private String choose(String command) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before toString reads it.
        System.setOut(new PrintStream(lines, true));
        try {
            ((CommandListener)midlet).commandAction((Command)Emulator.field(midlet, command), form);
        } finally {
            // Restoring in finally keeps System.out redirected for no longer than the command,
            // even if commandAction throws.
            System.setOut(out);
        }
        return lines.toString();
    }

    private String alert() {
        // The cast assumes an Alert is current. It holds after startApp showed a status alert, or
        // after any Save or Send.
        return ((Alert)Display.getDisplay(midlet).getCurrent()).getString();
    }

    /**
     * Indices 0 to 2 follow the order in which startApp appends the phone, SMSC and message
     * fields.
     */
    private void type(String phone, String smsc, String message) {
        ((TextField)form.get(0)).setString(phone);
        ((TextField)form.get(1)).setString(smsc);
        ((TextField)form.get(2)).setString(message);
    }

    @Test
    public void startShowsLabelledFormAndExitEnds() throws Exception {
        assertEquals("GCommander", form.getTitle());
        assertEquals("Phone number", form.get(0).getLabel());
        assertEquals("SMSC number", form.get(1).getLabel());
        assertEquals("Message", form.get(2).getLabel());
        assertEquals("Send", ((Command)Emulator.field(midlet, "sendCommand")).getLabel());
        assertEquals("Save", ((Command)Emulator.field(midlet, "saveCommand")).getLabel());
        assertEquals("Exit", ((Command)Emulator.field(midlet, "exitCommand")).getLabel());
        choose("exitCommand");
        // After notifyDestroyed the bridge no longer returns this MIDlet.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void saveKeepsNumbersForNextStart() throws Exception {
        // A store with nothing saved makes load return 11, whose message is shown before the form.
        assertEquals("No settings saved yet", alert());
        type("+4912345", "+4917000", "");
        choose("saveCommand");
        assertEquals("Settings saved", alert());
        Class settingsClass = Emulator.load(midlet, "Settings");
        // A new Settings, built by the MIDlet's class loader on the same store name, proves the
        // numbers reached the record store and not just memory.
        Object settings = settingsClass.getConstructor(String.class).newInstance("GCommander");
        assertEquals(8, Emulator.call(settingsClass, settings, "load", new Object[0]));
        assertEquals("+4912345", Emulator.call(settingsClass, settings, "get", new Object[] { "phoneNumber" }));
        assertEquals("+4917000", Emulator.call(settingsClass, settings, "get", new Object[] { "smscNumber" }));
    }

    @Test
    public void sendGoesOutToPhoneNumber() throws Exception {
        type("+4912345", "+4917000", "HEAT ON");
        assertTrue(choose("sendCommand").indexOf("SMS to sms://+4912345: HEAT ON") >= 0);
        assertEquals("Message sent to +4912345", alert());
    }

    @Test
    public void sendRefusedWithoutNumbers() throws Exception {
        type("", "+4917000", "HEAT ON");
        // -1 means Connection.send printed nothing, so no message went out when a number was
        // empty.
        assertEquals(-1, choose("sendCommand").indexOf("SMS to"));
        assertEquals("No phone number specified", alert());
        type("+4912345", "", "HEAT ON");
        assertEquals(-1, choose("sendCommand").indexOf("SMS to"));
        assertEquals("No SMSC number specified", alert());
    }
}
