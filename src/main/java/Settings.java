/*
 * Keeps string settings in a Hashtable and saves them to a named RMS record store, one record per
 * entry in the form "key|value". save deletes every existing record and then writes one per entry;
 * load reads records back and splits each one at its first '|'. Both open the store, creating it
 * when absent, and close it in finally. The no-argument constructor leaves both fields null, so
 * only the named constructor gives an instance that get, put, load and save can use.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings {

    private Hashtable values;
    private String recordStoreName;

    public Settings() {
    }

    public Settings(String recStoreName) {
        recordStoreName = recStoreName;
        values = new Hashtable();
    }

    public String get(String key) {
        return (String)values.get(key);
    }

    public void put(String key, String value) {
        // A null value is stored as "", which save writes as "key|".
        if(value == null)
            value = "";
        values.put(key, value);
    }

    public int load() {
        // Return code: 8 = loaded, 9 = can't retrieve records, 11 = empty record store or malformed record
        int status = 8;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            re = rs.enumerateRecords(null, null, false);
            // For an empty store the loop below simply does not run.
            if(rs.getNumRecords() == 0)
                status = 11; // We need at least one record
            while(re.hasNextElement()) {
                byte[] raw = re.nextRecord();
                // new String and getBytes both use the default encoding, so records written by
                // save decode the same way here.
                String rec = new String(raw);
                // Splitting at the first '|' lets values contain '|': "a|b|c" gives key "a" and
                // value "b|c". Keys must not contain it.
                int splitPos = rec.indexOf('|');
                String key = rec.substring(0, splitPos);
                String value = rec.substring(splitPos + 1);
                // Loaded entries merge into the current table, and entries read before a bad
                // record stay in it.
                put(key, value);
            }
        } catch (RecordStoreException rse) {
            status = 9;
        } catch (RuntimeException re2) { // e.g. a record without the '|' separator
            status = 11;
        } finally {
            if(re != null)
                re.destroy();
            if(rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException rse) {}
            }
        }
        return status;
    }

    public int save() {
        // Return code: 8 = saved, 10 = can't edit records
        int status = 8;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            re = rs.enumerateRecords(null, null, false);
            // All old records go first. A failure while adding leaves only the records added so
            // far.
            while(re.hasNextElement())
                rs.deleteRecord(re.nextRecordId());
            Enumeration keys = values.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = get(key);
                String rec = key + "|" + value;
                byte[] bytes = rec.getBytes();
                rs.addRecord(bytes, 0, bytes.length);
            }
        } catch (RecordStoreException rse) {
            status = 10;
        } finally {
            // The enumeration is destroyed before the store it reads from is closed.
            if(re != null)
                re.destroy();
            if(rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException rse) {}
            }
        }
        return status;
    }

}
