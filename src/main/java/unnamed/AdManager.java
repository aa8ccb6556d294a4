/*
 * Serves advertisements for an alert spot, a display spot and slots 3, 4 and 5, looking first in
 * an in-memory Hashtable keyed by slot string and, only while that table has never been created,
 * in RecordStorage. Each served ad carries a position counter that is bumped per request, and once
 * it reaches the ad's flags value a new download starts and that call gets null. Downloads run a
 * Settings loader on its own thread with this object as its StringCallback, and onResult saves
 * each downloaded ad to RecordStorage and caches it under the key matching its sp_id or sequence.
 * MainMidlet.ALERT_ADS and DISPLAY_ADS mark a requested load so that misses do not start a load on
 * every call.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.util.Hashtable;

public final class AdManager implements StringCallback {
    /**
     * The loader started last; onResult reads its sp_id and ads, so an earlier loader's result is
     * interpreted through whichever loader replaced it.
     */
    private Settings adLoader = null;
    private Advertisement currentAd = null;
    /**
     * Loaded lazily by getFallbackAd; getDisplayAd reads the field directly, so it is null there
     * unless getFallbackAd or setFallbackAd ran first.
     */
    private static Advertisement fallbackAd = null;
    private static AdManager instance = null;
    private static String displayKey = "2";
    private static String alertKey = "1";
    /**
     * The slot keys are parsed with Integer.parseInt in getAdForSlot and onResult, so they must
     * stay numeric strings.
     */
    public static String slotThreeKey = "3";
    public static String slotFourKey = "4";
    public static String slotFiveKey = "5";
    /**
     * Created by the first cacheAd; once it exists RecordStorage is no longer consulted, so a key
     * missing here counts as no ad.
     */
    private Hashtable adCache = null;

    private AdManager() {
    }

    private void cacheAd(Advertisement ad, String key) {
        if (this.adCache == null) {
            this.adCache = new Hashtable();
        }

        this.adCache.put(key, ad);
    }

    public static AdManager getInstance() {
        // Created on the first call, without locking.
        return instance != null ? instance : (instance = new AdManager());
    }

    public static Advertisement getFallbackAd() {
        return fallbackAd == null ? (fallbackAd = RecordStorage.getInstance().loadDefaultData()) : fallbackAd;
    }

    public static void setFallbackAd(Advertisement ad) {
        fallbackAd = ad;
    }

    /**
     * Example: an ad with flags 3 and position 0 is returned three times, its position rising to
     * 3, and the fourth call starts a reload and returns null.
     */
    public final Advertisement getAlertAd() {
        if (this.adCache != null) {
            this.currentAd = (Advertisement) this.adCache.get(alertKey);
        } else {
            this.currentAd = RecordStorage.getInstance().loadBackup();
            if (this.currentAd != null) {
                this.cacheAd(this.currentAd, alertKey);
            }
        }

        // The first miss starts a type "1", spId 34 load and sets the flag; the next miss only
        // clears it, so consecutive misses alternate between loading and resetting.
        if (this.currentAd == null && !MainMidlet.ALERT_ADS) {
            getInstance().startAlertLoad("1", 34);
            MainMidlet.ALERT_ADS = true;
        } else if (this.currentAd == null && MainMidlet.ALERT_ADS) {
            MainMidlet.ALERT_ADS = false;
        } else if (this.currentAd != null) {
            if (this.currentAd.getPosition() >= this.currentAd.flags) {
                getInstance().startAlertLoad("1", 34);
                // The exhausted ad stays in adCache, so each later call finds it again and starts
                // another load until onResult caches a replacement.
                this.currentAd = null;
            } else {
                this.currentAd.setPosition(this.currentAd.getPosition() + 1);
            }
        }

        return this.currentAd;
    }

    /**
     * Expects "3", "4" or "5"; storage for these slots is read through loadOptions, loadTeam and
     * loadSquad respectively.
     */
    public final Advertisement getAdForSlot(String slotKey) {
        String allSlotsKey = "3_4_5";
        if (this.adCache != null) {
            // If the cache holds none of the three slots, every slot gets null, even when only one
            // was ever missing.
            if (this.adCache.get(slotThreeKey) == null && this.adCache.get(slotFourKey) == null && this.adCache.get(slotFiveKey) == null) {
                this.currentAd = null;
            } else {
                this.currentAd = (Advertisement) this.adCache.get(slotKey);
            }
        } else if (RecordStorage.getInstance().loadOptions() == null && RecordStorage.getInstance().loadTeam() == null && RecordStorage.getInstance().loadSquad() == null) {
            this.currentAd = null;
            // With nothing stored for any slot, the key becomes "3_4_5" so a single load request
            // covers all three slots.
            slotKey = allSlotsKey;
        } else {
            Object slotAd = null;
            // A numeric key other than 3, 4 or 5 leaves slotAd null; a non-numeric key throws
            // NumberFormatException.
            switch (Integer.parseInt(slotKey)) {
                case 3:
                    slotAd = RecordStorage.getInstance().loadOptions();
                    break;
                case 4:
                    slotAd = RecordStorage.getInstance().loadTeam();
                    break;
                case 5:
                    slotAd = RecordStorage.getInstance().loadSquad();
            }

            this.currentAd = (Advertisement) slotAd;
            if (this.currentAd != null) {
                this.cacheAd(this.currentAd, slotKey);
            }
        }

        // Unlike getAlertAd, a miss while ALERT_ADS is already set leaves it set, so no further
        // slot load starts until onResult clears it; the flag is shared with the alert spot.
        if (this.currentAd == null && !MainMidlet.ALERT_ADS) {
            getInstance().startSlotLoad("1", slotKey);
            MainMidlet.ALERT_ADS = true;
        } else if (this.currentAd != null) {
            if (this.currentAd.getPosition() >= this.currentAd.flags) {
                getInstance().startSlotLoad("1", slotKey);
                this.currentAd = null;
            } else {
                this.currentAd.setPosition(this.currentAd.getPosition() + 1);
            }
        }

        return this.currentAd;
    }

    /**
     * Same counting scheme as getAlertAd with type "2", spId 33 and the DISPLAY_ADS flag, but a
     * missing or exhausted ad is replaced by fallbackAd.
     */
    public final Advertisement getDisplayAd() {
        if (this.adCache != null) {
            this.currentAd = (Advertisement) this.adCache.get(displayKey);
        } else {
            this.currentAd = RecordStorage.getInstance().loadMatchData();
            if (this.currentAd != null) {
                this.cacheAd(this.currentAd, displayKey);
            }
        }

        boolean loadStarted = false;
        if (this.currentAd == null && !MainMidlet.DISPLAY_ADS) {
            getInstance().startAlertLoad("2", 33);
            MainMidlet.DISPLAY_ADS = true;
            // Keeps the flag set in this call from being cleared further down by the null-ad
            // branch.
            loadStarted = true;
        }

        if (this.currentAd != null) {
            if (this.currentAd.getPosition() >= this.currentAd.flags) {
                getInstance().startAlertLoad("2", 33);
                this.currentAd = null;
            } else {
                this.currentAd.setPosition(this.currentAd.getPosition() + 1);
            }
        } else if (!loadStarted) {
            // A miss while a load was already flagged clears the flag, so the next miss starts a
            // new load.
            MainMidlet.DISPLAY_ADS = false;
        }

        // Covers both a miss and an ad that has just reached its flags limit.
        if (this.currentAd == null) {
            this.currentAd = fallbackAd;
        }

        return this.currentAd;
    }

    /**
     * Same lookup as getDisplayAd without bumping the position or starting loads, so reading it
     * does not use up a view.
     */
    public final Advertisement getCachedDisplayAd() {
        if (this.adCache != null) {
            this.currentAd = (Advertisement) this.adCache.get(displayKey);
        } else {
            this.currentAd = RecordStorage.getInstance().loadMatchData();
            if (this.currentAd != null) {
                this.cacheAd(this.currentAd, displayKey);
            }
        }

        return this.currentAd;
    }

    /**
     * Nothing starts until RequestTask.retryCount exceeds 2. The caller's flag is set anyway.
     * adLoader is overwritten, so onResult reads the loader started last.
     */
    private void startAlertLoad(String type, int spId) {
        try {
            if (RequestTask.retryCount > 2) {
                this.adLoader = new Settings(type, spId, this, MainController.getInstance().canvas);
                Thread loaderThread = new Thread(this.adLoader);
                loaderThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same retryCount gate as startAlertLoad, but the Settings loader is given the slot key string
     * instead of a numeric spId.
     */
    private void startSlotLoad(String type, String slotKey) {
        try {
            if (RequestTask.retryCount > 2) {
                this.adLoader = new Settings(type, slotKey, this, MainController.getInstance().canvas);
                Thread loaderThread = new Thread(this.adLoader);
                loaderThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onResult(String result) {
        // Only a result starting with "Download successfully" that also carries at least one ad is
        // stored; every other outcome clears the flag for the load kind.
        if (result != null && result.startsWith("Download successfully")) {
            if (this.adLoader.getAds() != null && this.adLoader.getAds().length > 0) {
                // sp_id 33 marks a display load; any other loader is sorted by each ad's sequence.
                if (this.adLoader.sp_id == 33) {
                    for (int i = 0; i < this.adLoader.getAds().length; ++i) {
                        RecordStorage.getInstance().saveMatchData(this.adLoader.getAds()[i]);
                        // Every ad is saved, but each one replaces the previous under displayKey,
                        // so the last ad in the array is the one served.
                        getInstance().cacheAd(this.adLoader.getAds()[i], displayKey);
                    }
                } else {
                    for (int i = 0; i < this.adLoader.getAds().length; ++i) {
                        Advertisement ad;
                        if ((ad = this.adLoader.getAds()[i]).getSequence() == Integer.parseInt(slotThreeKey)) {
                            RecordStorage.getInstance().saveOptions(this.adLoader.getAds()[i]);
                            getInstance().cacheAd(this.adLoader.getAds()[i], slotThreeKey);
                        } else if (ad.getSequence() == Integer.parseInt(slotFourKey)) {
                            RecordStorage.getInstance().saveTeam(this.adLoader.getAds()[i]);
                            getInstance().cacheAd(this.adLoader.getAds()[i], slotFourKey);
                        } else if (ad.getSequence() == Integer.parseInt(slotFiveKey)) {
                            RecordStorage.getInstance().saveSquad(this.adLoader.getAds()[i]);
                            getInstance().cacheAd(this.adLoader.getAds()[i], slotFiveKey);
                        } else {
                            // An ad whose sequence is not 3, 4 or 5 becomes the alert ad.
                            RecordStorage.getInstance().saveBackup(this.adLoader.getAds()[i]);
                            getInstance().cacheAd(this.adLoader.getAds()[i], alertKey);
                        }
                    }
                }

                // On success the flags are left as they are; the freshly cached ads make the next
                // lookups hit.
                return;
            }

            if (this.adLoader.sp_id == 33) {
                MainMidlet.DISPLAY_ADS = false;
            } else {
                MainMidlet.ALERT_ADS = false;
            }
        } else if (this.adLoader.sp_id == 33) {
            MainMidlet.DISPLAY_ADS = false;
        } else {
            MainMidlet.ALERT_ADS = false;
        }

    }
}
