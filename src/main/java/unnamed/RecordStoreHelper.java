/*
 * Static wrappers around MIDP record stores that open a store by name, creating it if absent, do
 * one read or write and close it. Failures are swallowed and show up as 0, null, false or no
 * action. loadAllRecords reads every record in ascending id order and passes each to the notice
 * screen, setting currentRecordId before each one.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.rennevan.autumn.main.MainController;

public final class RecordStoreHelper {

    /**
     * Store last opened by openStore; closeStore closes it and sets it to null.
     */
    private static RecordStore currentStore = null;
    private static RecordStore lastStore = null;
    private static int[] recordIds = null;
    /**
     * Id of the record being passed to the notice screen during loadAllRecords.
     */
    public static int currentRecordId = 1;

    /**
     * If opening fails, null is returned.
     */
    private static RecordStore openStore(String storeName) {
        try {
            currentStore = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException ex) {
            currentStore = null;
        }
        return currentStore;
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException ex) {
        }
    }

    public static void closeStore() {
        if (currentStore != null) {
            try {
                currentStore.closeRecordStore();
                currentStore = null;
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Returns the new record id, or 0 when opening or writing fails; record store ids start at 1,
     * so 0 is never a real id.
     */
    public static int addRecord2(byte[] data, String storeName) {
        int recordId = 0;
        try {
            lastStore = openStore(storeName);
            recordId = lastStore.addRecord(data, 0, data.length);
            lastStore.closeRecordStore();
        } catch (Exception ex) {
        }
        return recordId;
    }

    /**
     * Replaces the whole content of record index; failures, including a missing record, are
     * ignored.
     */
    public static void updateRecord(String storeName, int index, byte[] data) {
        try {
            lastStore = openStore(storeName);
            lastStore.setRecord(index, data, 0, data.length);
            lastStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static ByteArrayInputStream readRecord(String storeName, int index) {
        // The store opened here is closed before this method returns.
        lastStore = openStore(storeName);
        try {
            byte[] data = lastStore.getRecord(index);
            return new ByteArrayInputStream(data);
        } catch (Exception ex) {
            return null;
        } finally {
            closeStore();
        }
    }

    /**
     * True only when the store opens and holds at least one record; any failure gives false.
     */
    public static boolean hasRecords(String storeName) {
        boolean hasRecords = true;
        try {
            RecordStore store = openStore(storeName);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (!enumeration.hasNextElement()) {
                hasRecords = false;
            }
            closeStore();
            return hasRecords;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Record enumeration order is not defined, so ids are collected and sorted before the records
     * are read, giving the notice screen oldest-added first.
     */
    public static void loadAllRecords(String storeName) {
        try {
            RecordStore store = openStore(storeName);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (!enumeration.hasNextElement()) {
                closeStore();
                return;
            }
            recordIds = null;
            recordIds = new int[enumeration.numRecords()];
            for (int i = 0; i < recordIds.length; ++i) {
                recordIds[i] = enumeration.nextRecordId();
            }
            recordIds = sortIds(recordIds);
            for (int i = 0; i < recordIds.length; ++i) {
                currentRecordId = recordIds[i];
                byte[] data = store.getRecord(recordIds[i]);
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                MainController.getInstance().getNoticeScreen().addNewsItem(stream);
                Runtime.getRuntime().gc();
            }
            closeStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Ascending insertion sort done in place; the same array is returned. Example: {5, 2, 9}
     * becomes {2, 5, 9}.
     */
    public static int[] sortIds(int[] ids) {
        for (int i = 1; i < ids.length; ++i) {
            int key = ids[i];
            int j = i;
            // Equal ids are shifted too, which is harmless since record ids in one store are
            // distinct.
            while (j > 0 && ids[j - 1] >= key) {
                ids[j] = ids[j - 1];
                --j;
            }
            ids[j] = key;
        }
        return ids;
    }
}
