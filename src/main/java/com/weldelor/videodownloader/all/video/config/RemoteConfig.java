/*
 * Downloads a remote JSON configuration and spreads its values over shared state: preferences,
 * static AdConfig fields, LookupKeys lists and the static appInfo. fetchConfig is the single entry
 * point. It skips the request when AppUtils reports the app as restricted. It reads the config URL
 * from the "config_url" preference, falling back to a built-in encoded default. It runs the body
 * through LookupKeys.decode and parses it as JSON. Then it applies, in order: ad settings,
 * preference writes, single AdConfig fields, URL lists and app info. Most values only replace what
 * is there when they are present and non-zero or non-empty. Listeners learn of new app info
 * through a local broadcast.
 */
package com.weldelor.videodownloader.all.video.config;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.UrlConfig;
import com.weldelor.videodownloader.all.video.utils.AppUtils;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;
import com.weldelor.videodownloader.all.video.utils.VersionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig
{
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static RemoteConfig instance;
    /**
     * Set only by parseAppInfo when a response contains an "app" object. It stays null until then,
     * and a later response without that object keeps the earlier value.
     */
    public static UrlConfig appInfo;

    public static RemoteConfig getInstance()
    {
        if (null == instance)
        {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * A private constructor leaves getInstance as the only way to get an instance.
     */
    private RemoteConfig()
    {
    }

    /**
     * 拉取配置信息
     */
    public void fetchConfig()
    {
        // When restricted, no request is made and every setting keeps its default or earlier
        // value. Otherwise the URL comes from the "config_url" preference if stored, else from the
        // decoded built-in default.
        if (AppUtils.isRestricted(DownloadApp.appContext))
        {
            return;
        }

        //加载配置信息
        OkGo.<String>get(PrefUtils.getPrefs(DownloadApp.appContext).getString("config_url", LookupKeys.decode("FpcGFzaHR0cHM6Ly9hLmFpcGFzZXIuY29tL2Nvbi!?9wZzI=")))
                .tag(this)
                .execute(new StringCallback()
                {

                    @Override
                    public void onSuccess(Response<String> response)
                    {

                        // The body is decoded with LookupKeys.decode before parsing. If the
                        // decoded text is empty, nothing at all is updated.
                        if (null == response) return;
                        String result = response.body();
                        result = LookupKeys.decode(result);
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                // A JSONException here skips all later steps, but values written
                                // by earlier steps are kept. parseAdSettings catches its own
                                // errors.
                                JSONObject jsonObject = new JSONObject(result);

                                //处理admob的广告位
                                parseAdSettings(jsonObject);

                                // optString returns an empty string for a missing key, so these
                                // preference writes overwrite stored IDs with empty strings when
                                // the server omits them. This differs from the guarded AdConfig
                                // fields below.
                                PrefUtils.putString(DownloadApp.appContext, "a_id", jsonObject.optString("ADMOB_ID"));
                                PrefUtils.putString(DownloadApp.appContext, "a_banner", jsonObject.optString("ADMOB_BANNER"));
                                PrefUtils.putString(DownloadApp.appContext, "a_kai", jsonObject.optString("ADMOB_KAI"));
                                PrefUtils.putString(DownloadApp.appContext, "a_cha", jsonObject.optString("ADMOB_CHA"));
                                PrefUtils.putString(DownloadApp.appContext, "down_hos", jsonObject.optString(""));
                                PrefUtils.putString(DownloadApp.appContext, "a_cha_eixt", jsonObject.optString("ADMOB_CHA_EXiT"));
                                PrefUtils.putString(DownloadApp.appContext, "a_cha_tip", jsonObject.optString("ADMOB_CHA_TIP"));
                                PrefUtils.putString(DownloadApp.appContext, "a_cha_videoplay", jsonObject.optString("ADMOB_CHA_VIDEOPLAY"));

                                // Each of these three ad unit IDs changes only when the response
                                // has a non-empty value, so the current AdConfig value survives
                                // otherwise.
                                if (!TextUtils.isEmpty(jsonObject.optString("ME_ADMOB_CHA_LOGO"))) {
                                    AdConfig.logoAdUnitId = jsonObject.optString("ME_ADMOB_CHA_LOGO");
                                }

                                if (!TextUtils.isEmpty(jsonObject.optString("ME_ADMOB_CHA_FILEMANAGER_BACK"))) {
                                    AdConfig.fileBackAdUnitId = jsonObject.optString("ME_ADMOB_CHA_FILEMANAGER_BACK");
                                }

                                if (!TextUtils.isEmpty(jsonObject.optString("ME_ADMOB_NATIVE_PARSEACTIVITY"))) {
                                    AdConfig.adUnitId = jsonObject.optString("ME_ADMOB_NATIVE_PARSEACTIVITY");
                                }

                                // optInt gives 0 for a missing or non-numeric key, so only a
                                // positive value replaces rateInterval. For example, "ratespace":
                                // 0 or -3 leaves it unchanged.
                                int rateSpace = jsonObject.optInt("ratespace");
                                if (rateSpace > 0)
                                {
                                    AdConfig.rateInterval = rateSpace;
                                }

                                String demoUrl = jsonObject.optString("demo_url");
                                if (!TextUtils.isEmpty(demoUrl))
                                {
                                    // Stored as received; any decoding of this URL is left to code
                                    // that reads AdConfig.encodedDemoUrl.
                                    AdConfig.encodedDemoUrl = demoUrl;
                                }

                                String ke = jsonObject.optString("ke");
                                if (!TextUtils.isEmpty(ke))
                                {
                                    AdConfig.encryptKey = ke;
                                }

                                String dhos = jsonObject.optString("dhos");
                                if (!TextUtils.isEmpty(dhos))
                                {
                                    AdConfig.parseUrl = dhos;
                                }

                                int CVERSION = jsonObject.optInt("CVERSION");
                                // reviewDeadline copies FFS only when the server's CVERSION equals
                                // this build's version code. Any other value resets it to 0, and a
                                // missing CVERSION reads as 0. For example, CVERSION 42 copies FFS
                                // on a build with code 42 but sets 0 on code 43.
                                if (VersionUtils.getVersionCode(DownloadApp.appContext) == CVERSION)
                                {
                                    long ffs = jsonObject.optLong("FFS");
                                    // optLong gives 0 when FFS is missing, so a matching version
                                    // without FFS also ends at 0.
                                    AdConfig.reviewDeadline = ffs;
                                }
                                else
                                {
                                    AdConfig.reviewDeadline = 0;
                                }

                                // The URL lists and app info are applied last, after every scalar
                                // setting is stored; parseAppInfo's broadcast therefore follows
                                // them.
                                parseUrlLists(jsonObject);
                                parseAppInfo(jsonObject);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                        // On a network failure only the default handler runs, so no setting
                        // changes and no broadcast is sent.
                        super.onError(response);
                    }
                });

    }

    /**
     * Rebuilds four LookupKeys lists from arrays of objects that each carry a "url" field, all
     * handled the same way. A list is cleared only when its array is present and non-empty, so a
     * missing or empty array keeps the previous entries instead of emptying the list.
     */
    private void parseUrlLists(JSONObject jsonObject)
    {
        JSONArray nativeLoadUrls = jsonObject.optJSONArray("nativeLoadUrls");
        if (null != nativeLoadUrls && nativeLoadUrls.length() > 0)
        {
            LookupKeys.nativeLoadUrls.clear();
            for (int i = 0; i < nativeLoadUrls.length(); i++)
            {
                try
                {
                    // An element that is not an object throws and is skipped while the rest are
                    // still read. An object without "url" adds an empty string.
                    JSONObject object = nativeLoadUrls.getJSONObject(i);
                    String url = object.optString("url");

                    LookupKeys.nativeLoadUrls.add(url);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

        // Same clear-and-refill rule as above, filling notSupportUrls.
        JSONArray notSupportUrls = jsonObject.optJSONArray("notSupportUrls");
        if (null != notSupportUrls && notSupportUrls.length() > 0)
        {
            LookupKeys.notSupportUrls.clear();
            for (int i = 0; i < notSupportUrls.length(); i++)
            {
                try
                {
                    JSONObject object = notSupportUrls.getJSONObject(i);
                    String url = object.optString("url");

                    LookupKeys.notSupportUrls.add(url);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

        // Same rule for notJianceUrls.
        JSONArray notJianceUrls = jsonObject.optJSONArray("notJianceUrls");
        if (null != notJianceUrls && notJianceUrls.length() > 0)
        {
            LookupKeys.notJianceUrls.clear();
            for (int i = 0; i < notJianceUrls.length(); i++)
            {
                try
                {
                    JSONObject object = notJianceUrls.getJSONObject(i);
                    String url = object.optString("url");

                    LookupKeys.notJianceUrls.add(url);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

        // The JSON key onlyShowFirst fills LookupKeys.onlyShowFirstUrls under the same rule.
        JSONArray onlyShowFirst = jsonObject.optJSONArray("onlyShowFirst");
        if (null != onlyShowFirst && onlyShowFirst.length() > 0)
        {
            LookupKeys.onlyShowFirstUrls.clear();
            for (int i = 0; i < onlyShowFirst.length(); i++)
            {
                try
                {
                    JSONObject object = onlyShowFirst.getJSONObject(i);
                    String url = object.optString("url");

                    LookupKeys.onlyShowFirstUrls.add(url);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Copies integer ad and feature settings into AdConfig. Each key is applied only when optInt
     * returns non-zero, so a missing key, a non-numeric value and an explicit 0 all keep the
     * current value, while negative numbers pass. Keys come in DAYMAX, SPACE and STARTCOUNT groups
     * per placement, mapped to the matching Max, Step and Min fields.
     */
    private void parseAdSettings(JSONObject jsonObject)
    {
        // Any Throwable is discarded without logging, and keys after the failing one are not
        // applied.
        try
        {
            if (jsonObject.optInt("AD_DAY_ALLOW_CLICK_COUNT") != 0)
            {
                AdConfig.adClickLimit = jsonObject.optInt("AD_DAY_ALLOW_CLICK_COUNT");
            }

            // Exit-placement group: for example, AD_CHA_SPACE_APPEXIT of 3 sets appExitStep to 3,
            // while a missing key leaves it alone.
            if (jsonObject.optInt("AD_CHA_DAYMAX_APPEXIT") != 0)
            {
                AdConfig.appExitMax = jsonObject.optInt("AD_CHA_DAYMAX_APPEXIT");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_APPEXIT") != 0)
            {
                AdConfig.appExitStep = jsonObject.optInt("AD_CHA_SPACE_APPEXIT");
            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_APPEXIT") != 0)
            {
                AdConfig.appExitMin = jsonObject.optInt("AD_CHA_STARTCOUNT_APPEXIT");
            }

            if (jsonObject.optInt("AD_CHA_DAYMAX_LOGO") != 0)
            {
                AdConfig.logoMax = jsonObject.optInt("AD_CHA_DAYMAX_LOGO");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_LOGO") != 0)
            {
                AdConfig.logoStep = jsonObject.optInt("AD_CHA_SPACE_LOGO");
            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_LOGO") != 0)
            {
                AdConfig.logoMin = jsonObject.optInt("AD_CHA_STARTCOUNT_LOGO");
            }

            if (jsonObject.optInt("AD_CHA_DAYMAX_DOWNCLICK") != 0)
            {
                AdConfig.downClickMax = jsonObject.optInt("AD_CHA_DAYMAX_DOWNCLICK");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_DOWNCLICK") != 0)
            {
                AdConfig.downClickStep = jsonObject.optInt("AD_CHA_SPACE_DOWNCLICK");
            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_DOWNCLICK") != 0)
            {
                AdConfig.downClickMin = jsonObject.optInt("AD_CHA_STARTCOUNT_DOWNCLICK");
            }

            if (jsonObject.optInt("AD_CHA_DAYMAX_ADDTASK") != 0)
            {
              AdConfig.addTaskMax = jsonObject.optInt("AD_CHA_DAYMAX_ADDTASK");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_ADDTASK") != 0)
            {
            AdConfig.addTaskStep = jsonObject.optInt("AD_CHA_SPACE_ADDTASK");

            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_ADDTASK") != 0)
            {
           AdConfig.addTaskMin = jsonObject.optInt("AD_CHA_STARTCOUNT_ADDTASK");
            }

            if (jsonObject.optInt("AD_CHA_DAYMAX_VIDEOPLAYER") != 0)
            {
               AdConfig.videoPlayMax = jsonObject.optInt("AD_CHA_DAYMAX_VIDEOPLAYER");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_VIDEOPLAYER") != 0)
            {
              AdConfig.videoPlayStep = jsonObject.optInt("AD_CHA_SPACE_VIDEOPLAYER");
            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_VIDEOPLAYER") != 0)
            {
               AdConfig.videoPlayMin = jsonObject.optInt("AD_CHA_STARTCOUNT_VIDEOPLAYER");
            }

            if (jsonObject.optInt("AD_CHA_DAYMAX_FILEMANAGER_BACK") != 0)
            {
              AdConfig.fileBackMax = jsonObject.optInt("AD_CHA_DAYMAX_FILEMANAGER_BACK");
            }
            if (jsonObject.optInt("AD_CHA_SPACE_FILEMANAGER_BACK") != 0)
            {
            AdConfig.fileBackStep = jsonObject.optInt("AD_CHA_SPACE_FILEMANAGER_BACK");
            }
            if (jsonObject.optInt("AD_CHA_STARTCOUNT_FILEMANAGER_BACK") != 0)
            {
             AdConfig.fileBackMin = jsonObject.optInt("AD_CHA_STARTCOUNT_FILEMANAGER_BACK");
            }

            // These two flags follow the same non-zero rule, so the server cannot set them to 0
            // through this method.
            if (jsonObject.optInt("NO_VIDEO_SHOW_DIALOG") != 0)
            {
             AdConfig.noVideoShowDialog = jsonObject.optInt("NO_VIDEO_SHOW_DIALOG");
            }
            if (jsonObject.optInt("NO_VIDEO_SHOW_AD") != 0)
            {
              AdConfig.noVideoShowAd = jsonObject.optInt("NO_VIDEO_SHOW_AD");
            }

            if (jsonObject.optInt("AD_DAY_ALLOW_CLICK_COUNT") != 0)
            {
              AdConfig.adClickLimit = jsonObject.optInt("AD_DAY_ALLOW_CLICK_COUNT");
            }
            if (jsonObject.optInt("RATE_DAY_TIME_COUNT") != 0)
            {
               AdConfig.rateDayTimeCount = jsonObject.optInt("RATE_DAY_TIME_COUNT");
            }
            // The per-site switches keep the same rule, so a 0 from the server never changes a
            // switch.
            if (jsonObject.optInt("PRN_TYPE") != 0)
            {
           AdConfig.firstSiteSwitch = jsonObject.optInt("PRN_TYPE");
            }
            if (jsonObject.optInt("NX_TYPE") != 0)
            {
           AdConfig.secondSiteSwitch = jsonObject.optInt("NX_TYPE");
            }
            if (jsonObject.optInt("NY_TYPE") != 0)
            {
               AdConfig.thirdSiteSwitch = jsonObject.optInt("NY_TYPE");
            }
            if (jsonObject.optInt("INS_TYPE") != 0)
            {
                AdConfig.instagramSwitch = jsonObject.optInt("INS_TYPE");
            }
            if (jsonObject.optInt("FB_TYPE") != 0)
            {
           AdConfig.facebookSwitch = jsonObject.optInt("FB_TYPE");
            }
            if (jsonObject.optInt("DA_TYPE") != 0)
            {
                AdConfig.fifthSiteSwitch = jsonObject.optInt("DA_TYPE");
            }
            if (jsonObject.optInt("VIMEO_TYPE") != 0)
            {
               AdConfig.vimeoSwitch = jsonObject.optInt("VIMEO_TYPE");
            }
        } catch (Throwable e)
        {

        }
    }

    /**
     * Replaces appInfo with a new UrlConfig built from the "app" object; missing fields become
     * empty strings. It then sends a local broadcast with action "com.loadconfig". When the object
     * is missing, neither happens, so receivers hear nothing for that response.
     */
    private void parseAppInfo(JSONObject jsonObject)
    {
        try
        {
            JSONObject appObject = jsonObject.optJSONObject("app");
            if (null != appObject)
            {
                appInfo = new UrlConfig();
                appInfo.imageUrl = appObject.optString("image");
                appInfo.title = appObject.optString("title");
                appInfo.url = appObject.optString("url");

                //send broadcast
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DownloadApp.appContext);
                // The intent carries only the action, so receivers must read RemoteConfig.appInfo
                // themselves.
                Intent intent = new Intent();
                intent.setAction("com.loadconfig");
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Throwable e)
        {

        }

    }
}
