/*
 * Checks Settings directly on a record store named "test", using a Settings instance made by the
 * emulator's class loader and reached by reflection. One test covers the status 11 that load
 * returns for an empty or malformed store. The other covers the status 8 from save and load, and
 * how saved values map onto records.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// The rules that Settings.load() and save() rest on, on the emulator's record store
public class SettingsTest {

    private Class settingsClass;

    @Before
    public void start() throws Exception {
        settingsClass = Emulator.load(Emulator.start(), "Settings");
    }

    private Object settings(String store) throws Exception {
        return settingsClass.getConstructor(String.class).newInstance(store);
    }

    private Object call(Object settings, String name, Object[] args) throws Exception {
        return Emulator.call(settingsClass, settings, name, args);
    }

    @Test
    public void emptyStoreOrRecordWithoutSeparatorGives11() throws Exception {
        Object settings = settings("test");
        call(settings, "put", new Object[] { "phoneNumber", "+4912345" });
        // Status 11 for the empty store, yet the value put beforehand survives the load.
        assertEquals(11, call(settings, "load", new Object[0]));
        assertEquals("+4912345", call(settings, "get", new Object[] { "phoneNumber" }));
        RecordStore rs = RecordStore.openRecordStore("test", true);
        // One record holding only a key, with no separator, must also be rejected with 11.
        rs.addRecord("phoneNumber".getBytes(), 0, 11);
        rs.closeRecordStore();
        // A fresh instance, so nothing put earlier can mask what load reads.
        assertEquals(11, call(settings("test"), "load", new Object[0]));
    }

    @Test
    public void savedValuesComeBackWholeOneRecordEach() throws Exception {
        Object settings = settings("test");
        call(settings, "put", new Object[] { "phoneNumber", "+4912345" });
        // A value containing "|" checks that loading does not split inside the value.
        call(settings, "put", new Object[] { "note", "a|b" });
        assertEquals(8, call(settings, "save", new Object[0]));
        assertEquals(8, call(settings, "save", new Object[0]));
        RecordStore rs = RecordStore.openRecordStore("test", true);
        // Two keys give two records even after two saves, so save replaces the records rather than
        // appending to them.
        assertEquals(2, rs.getNumRecords());
        rs.closeRecordStore();
        Object loaded = settings("test");
        assertEquals(8, call(loaded, "load", new Object[0]));
        assertEquals("a|b", call(loaded, "get", new Object[] { "note" }));
        assertEquals("+4912345", call(loaded, "get", new Object[] { "phoneNumber" }));
    }
}
