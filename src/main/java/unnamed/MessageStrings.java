/*
 * Keeps three per-category ad text slots in a record store named "ads" plus the category id, and
 * also reads and writes ad text in the main controller's string table.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import com.rennevan.autumn.main.MainController;

public final class MessageStrings {
   private RecordStore store;

   /**
    * Returns the text of slot i (1 to 3) from the category's store; any other i yields "-1". If
    * opening or reading throws, the store is seeded instead and "-1" is returned.
    */
   public final String readAdRecord(int i, int categoryId) {
      byte[] d = null;

      try {
         this.store = MainController.getInstance().getRecordStorage().openStore("ads" + categoryId);
         switch(i) {
         case 1:
            d = this.store.getRecord(1);
            break;
         case 2:
            d = this.store.getRecord(2);
            break;
         case 3:
            d = this.store.getRecord(3);
         }

         this.store.closeRecordStore();
      } catch (Exception e) {
         // first use: fill the three slots with "-1"
         try {
            String s = "-1";
            int o = 0;

            // Adds three records; on a fresh store MIDP gives them ids 1, 2 and 3, which the slot
            // switches address. Any failure here, including a null store, is dropped silently.
            while(o < 3) {
               this.store.addRecord(s.getBytes(), 0, s.getBytes().length);
               ++o;
            }

            this.store.closeRecordStore();
         } catch (Exception e1) {
            ;
         }

         return "-1";
      }

      return d == null?"-1":new String(d);
   }

   /**
    * Looks up the string stored under locationId in the controller's string table.
    */
   public static String fetchAd(int locationId) {
      return MainController.getInstance().stringTable.get(locationId);
   }

   /**
    * Overwrites slot key (1 to 3) of the category's store with data; other keys only open and
    * close the store. Errors, such as a slot that was never seeded, are swallowed after a
    * best-effort close.
    */
   public final void writeAdRecord(byte[] data, int categoryId, int key) {
      try {
         this.store = MainController.getInstance().getRecordStorage().openStore("ads" + categoryId);
         switch(key) {
         case 1:
            this.store.setRecord(1, data, 0, data.length);
            break;
         case 2:
            this.store.setRecord(2, data, 0, data.length);
            break;
         case 3:
            this.store.setRecord(3, data, 0, data.length);
         }

         this.store.closeRecordStore();
      } catch (Exception e) {
         try {
            this.store.closeRecordStore();
         } catch (Exception e1) {
            ;
         }
      }
   }

   /**
    * Decodes the whole byte array with the platform default charset and puts it into the string
    * table with categoryId.
    */
   public static void saveAdText(byte[] bytes, int categoryId) {
      MainController.getInstance().stringTable.put(new String(bytes, 0, bytes.length), categoryId);
   }
}
