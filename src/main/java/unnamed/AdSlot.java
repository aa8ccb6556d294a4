/*
 * Lazily created single shared holder of an ad click URL; startWorker launches an AdFetchThread
 * bound to it.
 */
package unnamed;

public final class AdSlot {
   private static AdSlot instance = null;
   public String clickUrl;

   public static AdSlot getInstance() {
      if(instance == null) {
         instance = new AdSlot();
      }

      return instance;
   }

   public final void startWorker() {
      (new AdFetchThread(this)).start();
   }
}
