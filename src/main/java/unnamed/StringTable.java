/*
 * Keeps 38 string settings in memory and mirrors each one on record slot + 1 of the "config"
 * record store. The constructor sets defaults ("-1" for slot 6, empty elsewhere), then load either
 * reads the store back or rebuilds it from those defaults. After that, a few slots get defaults
 * and slot 16 is forced to "1". setValue writes through to the store on every call, and getValue
 * reads only the in-memory array; the short alias methods all delegate to these two.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class StringTable {
    private int slotCount = 38;
    private String[] values = null;
    private String storeName = "config";

    public StringTable() {
        values = new String[slotCount];

        for(int index = 0; index < slotCount; ++index) {
            if (index == 6) {
                values[index] = "-1";
            } else {
                values[index] = "";
            }
        }

        load();
    }

    private void load() {
        RecordStore store = null;

        try {
            // Only a store holding exactly slotCount records is read back; any other count leads
            // to the store being recreated and save() writing the current values as new records.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == slotCount) {
                for(int recordId = 1; recordId <= slotCount; ++recordId) {
                    byte[] record;
                    // A record saved from an empty string has no data, so getRecord returns null
                    // and the slot falls back to its default ("-1" for slot 6, empty otherwise).
                    if ((record = store.getRecord(recordId)) != null) {
                        values[recordId - 1] = new String(record);
                    } else if (recordId - 1 == 6) {
                        values[recordId - 1] = "-1";
                    } else {
                        values[recordId - 1] = "";
                    }
                }
            } else {
                closeStore(store);
                store = null;
                RecordStore.deleteRecordStore(storeName);
                save();
            }
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }

        // Slot 29 defaults to "30" only when exactly empty, while slots 32, 30 and 31 default to
        // "-1" when blank after trimming.
        int i = 29;
        String currentVal = values[i];
        if (currentVal.equals("")) {
            setValue("30", 29);
        }

        int slot = 32;
        if (values[slot].trim().equals("")) {
            setValue("-1", 32);
        }

        slot = 30;
        if (values[slot].trim().equals("")) {
            setValue("-1", 30);
        }

        slot = 31;
        if (values[slot].trim().equals("")) {
            setValue("-1", 31);
        }

        // Slot 16 is set to "1" on every load, whatever was stored.
        setValue("1", 16);
    }

    /**
     * Appends one record per slot in order, so a new store gets record IDs 1 to 38 that match
     * slots 0 to 37; on any failure the rest of the records are not written.
     */
    private void save() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);

            for(int recordId = 1; recordId <= slotCount; ++recordId) {
                byte[] bytes = values[recordId - 1].getBytes();
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            return;
        } finally {
            closeStore(store);
        }

    }

    /**
     * The array is updated before the store is opened, so the in-memory value changes even when
     * the write fails, for example when the record does not exist.
     */
    public final void setValue(String value, int slot) {
        RecordStore store = null;

        try {
            values[slot] = value;
            store = RecordStore.openRecordStore(storeName, true);
            byte[] bytes = value.getBytes();
            store.setRecord(slot + 1, bytes, 0, bytes.length);
        } catch (Exception e) {
            return;
        } finally {
            closeStore(store);
        }

    }

    public final String getValue(int slot) {
        return values[slot];
    }

    /**
     * Accepts null and ignores close failures, so it can be called from finally blocks without a
     * check.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }

        }
    }

    public final String get(int slot) { return getValue(slot); }
    public final String getString(int slot) { return getValue(slot); }
    public final void put(String value, int slot) { setValue(value, slot); }
    public final void set(String value, int slot) { setValue(value, slot); }
    public final void setString(String value, int slot) { setValue(value, slot); }
}
