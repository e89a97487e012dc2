/*
 * Static ad settings plus per-day counters stored in preferences. The unit ID getters read
 * preference keys and fall back to placeholders. Each day's ad clicks are counted under a key
 * prefixed with the date. canShowAd stops ads once that count reaches adClickLimit, and
 * countAdClick exits the process when it is already at the limit. shouldShowAd applies that gate,
 * then sends each known ad type to its own daily counter with min, max and step rules, and allows
 * unknown types. Every shouldShowAd call for a known type increments its counter, so call it only
 * when an ad is about to be shown.
 */
package com.weldelor.videodownloader.all.video.model;

import android.text.TextUtils;

import com.logging.logger.AdLogger;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdConfig {
    public static String encodedDemoUrl = "MSlicyaHR0cHM6Ly92aW1lby5jb20vM!?TE4MzMwNjg0";
    public static String encryptKey = "66mmcae1ff6c4ef392bb!?b56a!?338ee1cee65e27";
    public static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String logoAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String fileBackAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String parseUrl = "www.parser.example/parse";

    /**
     * The six type values are compared in order in shouldShowAd; if two were set equal, the
     * earlier branch would win.
     */
    public static int logoType = 2;
    public static int logoMax = 20;
    public static int logoMin = 2;
    public static int logoStep = 3;

    public static int downClickType = 3;
    public static int downClickMax = 20;
    public static int downClickMin = 1;
    public static int downClickStep = 1;

    public static int appExitType = 1;
    public static int appExitStep = 1;
    public static int appExitMax = 20;
    public static int appExitMin = 1;

    public static int addTaskType = 4;
    public static int addTaskMax = 20;
    public static int addTaskMin = 1;
    public static int addTaskStep = 3;

    public static int videoPlayType = 5;
    public static int videoPlayMax = 20;
    public static int videoPlayMin = 2;
    public static int videoPlayStep = 3;

    public static int fileBackType = 6;
    public static int fileBackMax = 20;
    public static int fileBackMin = 2;
    public static int fileBackStep = 3;

    /**
     * Daily click count at which canShowAd turns false and countAdClick exits.
     */
    public static int adClickLimit = 5;

    public static int noVideoShowDialog = 4;
    public static int rateDayTimeCount = 1;
    public static int rateInterval = 3;
    public static int firstSiteSwitch = 1;
    public static int secondSiteSwitch = 1;
    public static int thirdSiteSwitch = 1;
    public static int instagramSwitch = 1;
    public static int facebookSwitch = 1;
    public static int fifthSiteSwitch = 1;
    public static int vimeoSwitch = 1;
    public static int guideSwitch = 1;
    public static long reviewDeadline = 1543078888000L;
    public static int noVideoShowAd;

    public static String getAppAdId() {
        // A stored empty string also falls back to the placeholder, not just a missing key; the
        // other getters follow the same pattern.
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_id", "YOUR_ADMOB_APP_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_APP_ID" : adId;
    }

    public static String getKaiAdId() {
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_kai", "YOUR_ADMOB_AD_UNIT_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_AD_UNIT_ID" : adId;
    }

    public static String getChaAdId() {
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_cha", "YOUR_ADMOB_AD_UNIT_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_AD_UNIT_ID" : adId;
    }

    public static String getChaExitAdId() {
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_cha_eixt", "YOUR_ADMOB_AD_UNIT_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_AD_UNIT_ID" : adId;
    }

    public static String getVideoPlayAdId() {
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_cha_videoplay", "YOUR_ADMOB_AD_UNIT_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_AD_UNIT_ID" : adId;
    }

    public static String getTipAdId() {
        String adId = PrefUtils.getPrefs(DownloadApp.appContext).getString("a_cha_tip", "YOUR_ADMOB_AD_UNIT_ID");
        return TextUtils.isEmpty(adId) ? "YOUR_ADMOB_AD_UNIT_ID" : adId;
    }

    //出现点击事件+1
    public static void countAdClick() {
        // The count is read before the increment. With limit 5, clicks one to five store 1 to 5.
        // The sixth reads 5, stores 6 and exits. canShowAd already blocks ads after the fifth
        // click.
        int todayCount = PrefUtils.getInt(DownloadApp.appContext, getTodayDate() + "ad_click_count", 0);
        PrefUtils.putInt(DownloadApp.appContext, getTodayDate() + "ad_click_count", todayCount + 1);
        if (todayCount >= adClickLimit) {
           System.exit(1);
        }
    }

    //判断是否出现广告
    public static boolean canShowAd() {
        // A read-only check that does not increment, unlike countAdClick and checkDayLimit.
        int todayCount = PrefUtils.getInt(DownloadApp.appContext, getTodayDate() + "ad_click_count", 0);

        if (todayCount >= adClickLimit) {
           return false;
        }

        return true;
    }

    /**
     * Uses the default locale and time zone, so every date-prefixed counter starts from zero at
     * local midnight.
     */
    public static String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static boolean shouldShowAd(int adType) {

        // Checked first, so once the click limit is hit no per-type counter is incremented.
        if (!canShowAd()) {
            return false;
        }

        if (adType == appExitType) {
            return checkDayLimit(getTodayDate() + "cha_appexit", appExitMin, appExitMax, appExitStep);
        }

        if (adType == logoType) {
            return checkDayLimit(getTodayDate() + "cha_logo", logoMin, logoMax, logoStep);
        }

        if (adType == downClickType) {
            return checkDayLimit(getTodayDate() + "cha_downclick", downClickMin, downClickMax, downClickStep);
        }
        if (adType == addTaskType) {
            return checkDayLimit(getTodayDate() + "cha_addtask", addTaskMin, addTaskMax, addTaskStep);
        }

        if (adType == videoPlayType) {
            return checkDayLimit(getTodayDate() + "cha_videoplayer", videoPlayMin, videoPlayMax, videoPlayStep);
        }

        if (adType == fileBackType) {
            return checkDayLimit(getTodayDate() + "cha_filemanager_back", fileBackMin, fileBackMax, fileBackStep);
        }

        // Types matching none of the constants are neither counted nor limited.
        return true;
    }

    // Counts this request; allowed at the min-th time and every interval-th time after it, up to max.
    private static boolean checkDayLimit(String prefKey, int minCount, int maxCount, int intervalCount) {
        // The counter is stored before the checks, so rejected calls count too. With min 2, max 20
        // and step 3, calls 2, 5, 8 and so on up to 20 are allowed and calls 21 onward are
        // refused. With min 1 and step 1, every call from 1 to 20 is allowed. A zero step makes
        // the modulo throw once the count passes min.
        int dayCount = PrefUtils.getInt(DownloadApp.appContext, prefKey, 0);
        int todayCount = dayCount + 1;
        AdLogger.log(prefKey + "dayCount = ", todayCount);
        PrefUtils.putInt(DownloadApp.appContext, prefKey, todayCount);


        if (todayCount > maxCount) {
            AdLogger.log(prefKey + "dayCount not allow 1 ");
            return false;
        }
        if (todayCount < minCount) {
            AdLogger.log(prefKey + "dayCount  allow < ");
            return false;
        }
        if (todayCount == minCount) {
            AdLogger.log(prefKey + "dayCount  allow s ");
            return true;
        }
        if ((todayCount - minCount) % intervalCount == 0) {
            return true;
        }


        AdLogger.log(prefKey + "dayCount not allow 2 ");
        return false;
    }
}
