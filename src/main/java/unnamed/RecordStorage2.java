/*
 * Thin wrapper over MIDP record stores addressed by name: each operation opens the named store,
 * does one action, closes it, and turns any exception into a neutral result (0, null, true or
 * nothing). The last opened store and the last id list live in fields shared by all methods, so
 * calls on one instance overwrite each other's state.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage2 {
    private RecordStore store = null;
    private int[] recordIds = null;

    /**
     * Opens the store, creating it if absent. If opening throws, the field is left unchanged, so
     * the result is null or whichever store was opened last.
     */
    public final RecordStore openStore(String saveName) {
        try {
            this.store = RecordStore.openRecordStore(saveName, true);
        } catch (Exception e) {
        }
        return this.store;
    }

    /**
     * Empties and then deletes the named store; any error ends the sequence silently. isEmpty and
     * getRecordIds reopen and close the same name, and MIDP hands back the already-open instance
     * with a nested open count, so the single close before deletion balances the first open.
     */
    public final void deleteStore(String saveName) {
        try {
            this.store = openStore(saveName);
            if (!isEmpty(saveName)) {
                int[] recs = getRecordIds(saveName);
                for (int i = 0; i < recs.length; i++) {
                    this.store.deleteRecord(recs[i]);
                }
            }
            this.store.closeRecordStore();
            RecordStore.deleteRecordStore(saveName);
        } catch (Exception e) {
        }
    }

    /**
     * Static null-tolerant close that swallows close errors.
     */
    public static void closeStore(RecordStore inStore) {
        if (inStore != null) {
            try {
                inStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the new record id, or 0 if anything fails; MIDP ids start at 1, so 0 never names a
     * real record.
     */
    public final int addRecord(byte[] data, String saveName) {
        int recId = 0;
        try {
            this.store = openStore(saveName);
            recId = this.store.addRecord(data, 0, data.length);
            closeStore(this.store);
        } catch (Exception e) {
            closeStore(this.store);
        }
        return recId;
    }

    public final void deleteRecord(String saveName, int recId) {
        try {
            this.store = openStore(saveName);
            this.store.deleteRecord(recId);
            closeStore(this.store);
        } catch (Exception e) {
            closeStore(this.store);
        }
    }

    /**
     * Returns a copy of record recId, or null when the store or record cannot be read.
     */
    public final byte[] readRecord(String saveName, int recId) {
        byte[] data = null;
        try {
            this.store = openStore(saveName);
            data = this.store.getRecord(recId);
            closeStore(this.store);
        } catch (Exception e) {
            closeStore(this.store);
        }
        return data;
    }

    /**
     * Reports true both for a store with no records and for any error while opening or enumerating
     * it.
     */
    public final boolean isEmpty(String saveName) {
        try {
            this.store = openStore(saveName);
            if (this.store.enumerateRecords(null, null, false).hasNextElement()) {
                closeStore(this.store);
                return false;
            }
            closeStore(this.store);
            return true;
        } catch (Exception e) {
            closeStore(this.store);
            return true;
        }
    }

    /**
     * Returns all record ids in ascending order, or null if the store has no records. If opening
     * or enumeration throws early, the array left from the previous call is returned.
     */
    public final int[] getRecordIds(String saveName) {
        try {
            this.store = openStore(saveName);
            RecordEnumeration recEn = this.store.enumerateRecords(null, null, false);
            if (!recEn.hasNextElement()) {
                closeStore(this.store);
                return null;
            }
            this.recordIds = null;
            // numRecords sizes the array; the enumeration is unfiltered and unordered, hence the
            // explicit sort.
            this.recordIds = new int[recEn.numRecords()];
            for (int i = 0; i < this.recordIds.length; i++) {
                this.recordIds[i] = recEn.nextRecordId();
            }
            this.recordIds = sortIds(this.recordIds);
            closeStore(this.store);
        } catch (Exception e) {
            closeStore(this.store);
        }
        return this.recordIds;
    }

    // insertion sort, ascending
    public static int[] sortIds(int[] a) {
        // Sorts in place and returns the same array; e.g. {5, 2, 9, 2} becomes {2, 5, 9, 2}, stays
        // after 9, then the last 2 shifts past 9, 5 and the equal 2 to give {2, 2, 5, 9}.
        for (int i = 1; i < a.length; i++) {
            int key = a[i];
            int j = i;
            while (j > 0 && a[j - 1] >= key) {
                a[j] = a[j - 1];
                j--;
            }
            a[j] = key;
        }
        return a;
    }
}
