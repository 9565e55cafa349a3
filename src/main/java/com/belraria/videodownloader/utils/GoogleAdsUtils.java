/*
 * Loads, caches and shows AdMob ads of several kinds: interstitial, two native slots (normal and
 * exit), rewarded, app-open and banner. initAds reads package_config.json from assets into the
 * shared mPackageConfigModel and ranks the native unit ids, so it needs to run before the loaders,
 * which read those unit ids. Each loader starts at a unit id and, on error code 3, falls back from
 * the top unit to the high unit to the default unit. Other failures retry the same unit or are
 * only logged, and retries are capped by MAX_RETRY_TIMES through static counters. Results go to
 * FirebaseUtils events, and a rich or poor ad level per ad kind is stored through SpUtils;
 * interstitial and app-open loaders use that level to pick the unit they restart from after a 60
 * second pause.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.PackageConfigModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAdsUtils {
    /**
     * Tag for the native-ad failure logs; the other logs use their own literal tags.
     */
    public String TAG = "GoogleAdsUtils";
    /**
     * Each counter is incremented before the test with a strict greater-than, so failures 1 to 3
     * still trigger another load and the fourth failure stops the chain.
     */
    public static final int MAX_RETRY_TIMES = 3;
    /**
     * Created lazily by getInstance; the constructor is public, but most state that matters
     * (counters, config) is static and shared by any instance.
     */
    public static GoogleAdsUtils instance = null;
    /**
     * Replaced by every loadInterstitialAds call; the listener callbacks read the unit id of
     * whatever ad this field holds at that moment to decide the next tier.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Null until initAds succeeds; if parsing fails it stays null, and every loader that reads a
     * unit id from it would then fail.
     */
    public static PackageConfigModel mPackageConfigModel;
    /**
     * Static counters shared by every instance: one retry counter per ad kind, success counts used
     * to send the first-load broadcasts, and nShowNativeType, which records which native list
     * getUnifiedNativeAd last served from.
     */
    public static int nRetryTimes = 0, mOriginRetryTimesForExit = 0, nRewardRetryTimes = 0, nOriginRetryTimes = 0,
            nNativeLoadedSuccessTimes = 0, nNativeExitLoadedSuccessTimes = 0,nShowNativeType=0,nLoadNativeSuccessTimes = 0,
            nAppOpenRetryTimes = 0;
    /**
     * Loader for the normal native slot; rebuilt on every loadOriginAdLoad call.
     */
    public AdLoader mAdLoader;

    /**
     * Values stored in nShowNativeType to tell loadNextNativeAds which slot to refill.
     */
    public final int NATIVE_ADS_NORMAL = 0;
    public final int NATIVE_ADS_EXIT = 1;

    /**
     * Set only by the one-argument loadMobBannerAds; the two-argument overload uses a local AdView
     * instead.
     */
    public AdView mAdView;

    public AdLoader mAdLoaderForExit;
    public RewardedAd mRewardedAd;
    /**
     * Set when an app-open ad is shown and cleared on dismissal, so showOpenAdIfAvailable does not
     * start a second one meanwhile.
     */
    public boolean mIsAppOpenAdShowing = false;


    /**
     * Unit id of the last app-open ad that loaded; after a dismissal the same unit is requested
     * again.
     */
    public String szOpenAdsId = "";
    /**
     * Unit ids of the ads now held in the two native lists; they are the keys for the ranking in
     * dct_nativeAd_Sort and for the tier events.
     */
    public String szCurrentUnifiedNativedAdUnitId = "";
    public String szCurrentUnifiedNativeExitAdUnitId = "";
    /**
     * Overwritten on every loadOpenAds call, so it holds only the callback of the latest request.
     */
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Each list holds at most one ad, because every successful load clears the list before adding,
     * and readers only take index 0.
     */
    public ArrayList<UnifiedNativeAd> mArrayUnifiedNativeAds = new ArrayList<UnifiedNativeAd>(),
            mArrayUnifiedNativeAdsForExit = new ArrayList<UnifiedNativeAd>();
    /**
     * The loaded app-open ad waiting to be shown; set to null once it is dismissed.
     */
    public AppOpenAd mAppOpenAd ;
    /**
     * Preference rank per native unit id, lower is better, filled by initAds; top normal 0, top
     * exit 1, high normal 2, high exit 3, default exit 4, default normal 5. If two config ids are
     * equal, the later put wins.
     */
    public Map<String, Integer> dct_nativeAd_Sort = new HashMap<>();

    /**
     * Logs which tier the served native ad came from; any unit that is neither the top nor the
     * high unit of its slot, default included, falls into the last event.
     */
    private void firebaseLogAds(boolean isNormal) {
        if (isNormal) {
            if (szCurrentUnifiedNativedAdUnitId.equals(mPackageConfigModel.NATIVE_TOP_ADS)) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER1");
            } else if (szCurrentUnifiedNativedAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_HIGH)) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER3");
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER6");
            }
        } else {
            if (szCurrentUnifiedNativeExitAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT)) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER2");
            } else if (szCurrentUnifiedNativeExitAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT)) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER4");
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER5");
            }
        }
    }

    /**
     * The slot is chosen from nShowNativeType, which the last getUnifiedNativeAd call set, and the
     * unit that last filled that slot is requested again rather than restarting at the top tier.
     */
    public void loadNextNativeAds(Context mContext, boolean isNormal) {
        if (nShowNativeType == NATIVE_ADS_NORMAL) {
            loadOriginAdLoad(mContext, szCurrentUnifiedNativedAdUnitId);
        } else {
            loadOriginAdLoadForExit(mContext, szCurrentUnifiedNativeExitAdUnitId);
        }
    }

    /**
     * 返回原生广告
     */
    public UnifiedNativeAd getUnifiedNativeAd(boolean isNormal) {
        UnifiedNativeAd unifiedNativeAd;
        // With both slots filled the lower rank wins; equal ranks go to the exit slot because the
        // test is a strict less-than.
        if (mArrayUnifiedNativeAds.size() > 0 && mArrayUnifiedNativeAdsForExit.size() > 0) {
            if (dct_nativeAd_Sort.get(szCurrentUnifiedNativedAdUnitId) < dct_nativeAd_Sort.get(szCurrentUnifiedNativeExitAdUnitId)) {
                nShowNativeType = NATIVE_ADS_NORMAL;
                unifiedNativeAd = mArrayUnifiedNativeAds.get(0);
                if (isNormal) {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVE_HIGHER");
                } else {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVE_HIGHER");
                }
                firebaseLogAds(true);
            } else {
                nShowNativeType = NATIVE_ADS_EXIT;
                unifiedNativeAd = mArrayUnifiedNativeAdsForExit.get(0);
                if (isNormal) {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVEEXIT_HIGHER");
                } else {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVEEXIT_HIGHER");
                }
                firebaseLogAds(false);
            }
        } else if (mArrayUnifiedNativeAds.size() > 0) {
            nShowNativeType = NATIVE_ADS_NORMAL;
            unifiedNativeAd = mArrayUnifiedNativeAds.get(0);
            if (isNormal) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVE_ONLY");
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVE_ONLY");
            }
            firebaseLogAds(true);
        } else if (mArrayUnifiedNativeAdsForExit.size() > 0) {
            nShowNativeType = NATIVE_ADS_EXIT;
            unifiedNativeAd = mArrayUnifiedNativeAdsForExit.get(0);
            if (isNormal) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVEEXIT_ONLY");
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVEEXIT_ONLY");
            }
            firebaseLogAds(false);
        } else {
            // With no ad at all, the type falls back to normal so a following loadNextNativeAds
            // refills the normal slot.
            unifiedNativeAd = null;
            nShowNativeType = NATIVE_ADS_NORMAL;
            if (isNormal) {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NOTHING");
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NOTHING");
            }
        }
        return unifiedNativeAd;
    }

    /**
     * True when either native slot holds an ad, matching the cases in which getUnifiedNativeAd
     * returns non-null.
     */
    public boolean hasUnifiedNativeAds() {
        if (mArrayUnifiedNativeAds.size() > 0 || mArrayUnifiedNativeAdsForExit.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers create one
     * instance.
     */
    public static GoogleAdsUtils getInstance() {
        if (instance == null) {
            synchronized (GoogleAdsUtils.class) {
                if (instance == null) {
                    instance = new GoogleAdsUtils();
                }
            }
        }
        return instance;
    }

    public GoogleAdsUtils() {

    }

    /**
     * Reports false until the rate-us prompt has been shown, even when an interstitial is loaded.
     */
    public boolean isInterstitialAdLoaded() {
        boolean hasShowRateUs = DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
        if (!hasShowRateUs) {
            return false;
        }

        if (mInterstitialAd == null) {
            return false;
        } else {
            if (mInterstitialAd.isLoaded()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void initAds(Context mContext) {
        try {
            // The whole asset is read into a buffer sized by available() and decoded with the
            // platform default charset before JSON parsing.
            InputStream stream = mContext.getAssets().open("package_config.json");
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            String szJson = new String(buffer);
            mPackageConfigModel = JsonToEntity.jsonToEntity(new JSONObject(szJson), PackageConfigModel.class);

            // Ranks interleave the slots, so a top or high ad of either slot is preferred over
            // both default units.
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_TOP_ADS, 0);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT, 1);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_HIGH, 2);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT, 3);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_FOR_EXIT, 4);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_DEFAULT, 5);

            // Initialises the ads SDK with the app id from the config; any exception in the block
            // is printed and swallowed, leaving the config as it was.
            MobileAds.initialize(mContext, mPackageConfigModel.APPID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner; for example 1080 px at
     * density 3.0 gives 360 dp.
     */
    private AdSize getAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Runs at most once while the persisted request flag is set, because the flag is written right
     * after loadAd, not on success; a failed request is therefore not retried by this method. The
     * size is a fixed 300 by 50.
     */
    public void loadMobBannerAds(Context mContext) {
        boolean hasRequested = SpUtils.getAdBannerHasRequest();
        if (hasRequested) {
            return;
        }
        FirebaseUtils.logEvent(mContext, "ADS_BANNER_REQ");
        mAdView = new AdView(mContext);
        AdSize adSize = new AdSize(300, 50);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(mPackageConfigModel.ADMOB_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Failure stores true and a load stores false in the banner config flag; code 3
                // additionally logs the no-fill event.
                SpUtils.setBannerConfig(true);
                if (loadAdError.getCode() == 3) {
                    FirebaseUtils.logEvent(mContext, "ADS_BANNER_NOFILL");
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SpUtils.setBannerConfig(false);
                SpUtils.setBannerLoadSuccess();
                FirebaseUtils.logEvent(mContext, "ADS_BANNER_LOADED");
                FirebaseUtils.logEvent(mContext, "BLOCKMODE_ENABLED_BYADMOB");

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        SpUtils.setAdBannerHasRequest();
    }

    /**
     * Each call builds a new interstitial and drops the reference to the previous one, and VIP
     * users get no request. The chain of reloads is driven entirely by the listener below.
     */
    public void loadInterstitialAds(Context mContext, String szAdUnitId) {
        if (GlobalSetting.isVip) {
            return;
        }
        mInterstitialAd = new InterstitialAd(mContext);
        Log.i("DEBUGADS", "loadInterstitialAds adID:" + szAdUnitId);
        mInterstitialAd.setAdUnitId(szAdUnitId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                FirebaseUtils.logEvent(mContext, "ADS_INTERSTITIAL_CLICK");
            }

            // After an ad is closed the same tier is requested again: the top unit reloads top,
            // the high unit reloads high, and anything else reloads default. The first-close
            // dialog check then runs.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                    loadInterstitialAds(mContext, mPackageConfigModel.FULL_TOP_ADS);
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_NEXT_TOP");
                } else if (mPackageConfigModel.FULL_ADS_HIGH.equals(mInterstitialAd.getAdUnitId())) {
                    loadInterstitialAds(mContext, mPackageConfigModel.FULL_ADS_HIGH);
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_NEXT_HIGH");
                } else {
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_NEXT_DEF");
                    loadInterstitialAds(mContext, mPackageConfigModel.FULL_ADS_DEFAULT);
                }
                showAfterFirstFullAdsClosed(mContext);
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                Log.i("DEBUGADS", "onAdFailedToLoad errorCode:" + reason);
                nRetryTimes++;
                if (nRetryTimes > MAX_RETRY_TIMES) {
                    FirebaseUtils.logEvent(mContext, "ADS_FULL_START_WAIT");
                    // Waits 60000 ms, then resets the counter and restarts at the top unit if the
                    // stored interstitial level is rich, otherwise at the high unit.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nRetryTimes = 0;
                            FirebaseUtils.logEvent(mContext, "ADS_FULL_STOP_WAIT");
                            String szAdsLevel = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD);
                            if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szAdsLevel)) {
                                loadInterstitialAds(mContext, mPackageConfigModel.FULL_TOP_ADS);
                            } else {
                                loadInterstitialAds(mContext, mPackageConfigModel.FULL_ADS_HIGH);
                            }
                        }
                    }, 60000);
                    return;
                }
                if (3 == reason) {
                    if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                        FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_TOP_FAIL");
                        loadInterstitialAds(mContext, mPackageConfigModel.FULL_ADS_HIGH);
                    } else {
                        FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_HIGH_FAIL");
                        loadInterstitialAds(mContext, mPackageConfigModel.FULL_ADS_DEFAULT);
                    }
                } else {
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED");
                    switch (reason) {
                        case 0:
                            FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED_RET0");
                            break;
                        case 1:
                            FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED_RET1");
                            break;
                        case 2:
                            FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED_RET2");
                            break;
                        case 8:
                            FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED_RET8");
                            break;
                        case 9:
                            FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_ADS_FAILED_RET9");
                            break;
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                // A success resets the retry counter and stores the level: top or high loads mark
                // the user rich, the default unit marks them poor, which steers the restart tier
                // after a pause.
                nRetryTimes = 0;
                Log.i("DEBUGADS", "onAdLoaded");
                if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_TOP_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else if (mPackageConfigModel.FULL_ADS_HIGH.equals(mInterstitialAd.getAdUnitId())) {
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_HIGH_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else {
                    FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_GET_DEF_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_POOR);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                FirebaseUtils.logEvent(mContext, "ADS_FULLSCREEN_DISPLAY");
                // These counters are raised on open, before close, so the count read by
                // showAfterFirstFullAdsClosed already includes the ad just closed.
                SpUtils.setHasShowFullScreenAds();
                SpUtils.setHasAutoShowFullScreenAds();
                SpUtils.setFullAdsShowTimesAdded();
            }
        });
    }

    /**
     * Uses MainActivity._this for the dialog instead of the passed context and shows it only when
     * the persisted show count is exactly 1, that is after the first interstitial ever displayed
     * closes.
     */
    private void showAfterFirstFullAdsClosed(Context mContext) {
        Context _this = MainActivity._this;
        int times = SpUtils.getFullAdsShowTimes();
        if (times == 1) {
            String msg = _this.getResources().getString(R.string.first_close_full_ads_msg);
            // The button label is the ok_1 string with any exclamation marks removed; pressing it
            // only logs an event before the dialog closes.
            String btnOk = _this.getResources().getString(R.string.ok_1).replace("!", "");
            FirebaseUtils.logEvent(_this, "ADS_DIALOG_DISPLAY");
            AlertDialog.Builder builder = new AlertDialog.Builder(_this).setMessage(msg)
                    .setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FirebaseUtils.logEvent(_this, "ADS_DIALOG_CLICKREMOVEADS");
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Does nothing while the app is in the background, for VIP users, or when no interstitial has
     * finished loading; the closed callback then reloads the next one.
     */
    public void showAds() {
        if (GlobalSetting.isAppEnterBackground) {
            return;
        }
        Log.i("DEBUGADS", "showAds entry");
        if (GlobalSetting.isVip) {
            return;
        }
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                Log.i("DEBUGADS", "showAds real");
                mInterstitialAd.setImmersiveMode(false);
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Each success records the unit id, resets the retry counter and replaces the single ad in the
     * normal list.
     */
    public void loadOriginAdLoad(Context context, String szAdUnitId) {
        if (GlobalSetting.isVip) {
            return;
        }
        mAdLoader = new AdLoader.Builder(context, szAdUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.i("MobileAdsService", "load origin ads finished");
                szCurrentUnifiedNativedAdUnitId = szAdUnitId;
                nOriginRetryTimes = 0;
                mArrayUnifiedNativeAds.clear();
                mArrayUnifiedNativeAds.add(unifiedNativeAd);
                nLoadNativeSuccessTimes++;
                // nLoadNativeSuccessTimes is shared with the exit loader, so only the first native
                // success of either slot sends this broadcast, and if the app is in the background
                // at that moment it is never sent later.
                if (nLoadNativeSuccessTimes == 1) {
                    if (!GlobalSetting.isAppEnterBackground) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_GET_NATIVE_ADS_SUCCESS");
                        context.sendBroadcast(intent);
                    } else {
                        FirebaseUtils.logEvent(context, "NATIVEADS_LOADED_OUTAPP_NOSEND");
                    }
                }

                // Top or high loads store the rich native level, any other unit the poor level.
                if (mPackageConfigModel.NATIVE_TOP_ADS.equals(szAdUnitId)) {
                    FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_TOP_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else if (mPackageConfigModel.NATIVE_ADS_HIGH.equals(szAdUnitId)) {
                    FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_HIGH_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else {
                    FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_DEF_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_POOR);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The counter is reset only by a success, so once it passes the cap every later
                // failure returns at once until some load succeeds.
                nOriginRetryTimes++;
                if (nOriginRetryTimes > MAX_RETRY_TIMES) {
                    return;
                }
                Log.i(TAG, "加载原生广告失败，重试:" + nOriginRetryTimes + "errCode:" + errorCode);
                if (3 == errorCode) {//Google无填充
                    // Top falls back to high; any other unit, default included, falls back to
                    // default. Other error codes retry the same unit.
                    if (mPackageConfigModel.NATIVE_TOP_ADS.equals(szAdUnitId)) {
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_TOP_FAIL");
                        loadOriginAdLoad(context, mPackageConfigModel.NATIVE_ADS_HIGH);
                    } else {
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_HIGH_FAIL");
                        loadOriginAdLoad(context, mPackageConfigModel.NATIVE_ADS_DEFAULT);
                    }
                } else {
                    loadOriginAdLoad(context, szAdUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                FirebaseUtils.logEvent(context, "ADS_NATIVE_CLICK");
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdLoader.loadAd(adRequest);
    }

    /**
     * Mirrors loadOriginAdLoad for the exit slot, with its own loader, list and retry counter.
     */
    public void loadOriginAdLoadForExit(Context context, String szAdUnitId) {
        if (GlobalSetting.isVip) {
            return;
        }
        mAdLoaderForExit = new AdLoader.Builder(context, szAdUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.i("MobileAdsService", "load origin ads finished");
                szCurrentUnifiedNativeExitAdUnitId = szAdUnitId;
                FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_OK");
                mOriginRetryTimesForExit = 0;
                mArrayUnifiedNativeAdsForExit.clear();
                mArrayUnifiedNativeAdsForExit.add(unifiedNativeAd);
                nNativeExitLoadedSuccessTimes++;
                // The exit broadcast goes out on the first exit success whatever the app state;
                // the shared native counter below can also send the general native broadcast if no
                // normal ad loaded first.
                if (nNativeExitLoadedSuccessTimes == 1) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_GET_EXIT_ADS_SUCCESS");
                    context.sendBroadcast(intent);
                }

                nLoadNativeSuccessTimes++;
                if (nLoadNativeSuccessTimes == 1) {
                    if (!GlobalSetting.isAppEnterBackground) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_GET_NATIVE_ADS_SUCCESS");
                        context.sendBroadcast(intent);
                    } else {
                        FirebaseUtils.logEvent(context, "NATIVEADS_LOADED_OUTAPP_NOSEND");
                    }
                }

                // Only the default exit unit marks the user poor; top or high exit loads mark them
                // rich.
                if (mPackageConfigModel.NATIVE_ADS_FOR_EXIT.equals(szAdUnitId)) {
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE_EXIT, DbViewModel.PV_ADS_TYPE_USER_POOR);
                } else {
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE_EXIT, DbViewModel.PV_ADS_TYPE_USER_RICH);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mOriginRetryTimesForExit++;
                if (mOriginRetryTimesForExit > MAX_RETRY_TIMES) {
                    return;
                }
                Log.i(TAG, "加载原生广告失败，重试:" + mOriginRetryTimesForExit + "errCode:" + errorCode);
                if (3 == errorCode) {
                    // Top exit falls back to high exit; any other exit unit falls back to the
                    // default exit unit.
                    if (mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT.equals(szAdUnitId)) {
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_TOP_FAIL");
                        loadOriginAdLoadForExit(context, mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT);
                    } else {
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_HIGH_FAIL");
                        loadOriginAdLoadForExit(context, mPackageConfigModel.NATIVE_ADS_FOR_EXIT);
                    }
                } else {
                    loadOriginAdLoadForExit(context, szAdUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                FirebaseUtils.logEvent(context, "ADS_NATIVE_EXIT_CLICK");
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdLoaderForExit.loadAd(adRequest);
    }

    /**
     * The request event is logged before the VIP and finished checks, so it is recorded even when
     * nothing is loaded. Once a reward has been earned, the persisted flag stops all later
     * requests.
     */
    public void loadRewardAds(Context mContext, String szAdUnitId) {
        FirebaseUtils.logEvent(mContext, "INCENTIVE_REQ");
        if (GlobalSetting.isVip) {
            return;
        }
        boolean hasWatched = SpUtils.getIsRewardAdsFinished();
        if (hasWatched) {
            return;
        }

        mRewardedAd = new RewardedAd(mContext, szAdUnitId);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                FirebaseUtils.logEvent(mContext, "INCENTIVE_LOADFAILED");
                // Nothing in this class resets this counter, so at most three retry loads follow
                // across the life of the process.
                nRewardRetryTimes++;
                if (nRewardRetryTimes > MAX_RETRY_TIMES) {
                    return;
                }
                // No fill on top tries high and on any other unit tries default; other codes
                // reload the same unit.
                if (3 == loadAdError.getCode()) {
                    if (mPackageConfigModel.INCENTIVE_ADS_TOP.equals(szAdUnitId)) {
                        FirebaseUtils.logEvent(mContext, "INCENTIVE_LOADFAILED_REQHIGH");
                        loadRewardAds(mContext, mPackageConfigModel.INCENTIVE_ADS_HIGH);
                    } else {
                        FirebaseUtils.logEvent(mContext, "INCENTIVE_LOADFAILED_REQDEF");
                        loadRewardAds(mContext,mPackageConfigModel.INCENTIVE_ADS_DEFAULT);
                    }
                } else {
                    FirebaseUtils.logEvent(mContext, "INCENTIVE_LOADFAILED_LOADAGAIN");
                    loadRewardAds(mContext, szAdUnitId);
                }

            }

            @Override
            public void onRewardedAdLoaded() {
                FirebaseUtils.logEvent(mContext, "INCENTIVE_LOADED");
                super.onRewardedAdLoaded();
            }
        });
    }

    /**
     * False both when no rewarded ad was requested and while one is still loading.
     */
    public boolean isLoadedRewardAds() {
        if (mRewardedAd == null) {
            return false;
        }
        return mRewardedAd.isLoaded();
    }

    /**
     * Expects a loaded mRewardedAd; callers should check isLoadedRewardAds first, since
     * mRewardedAd may still be null.
     */
    public void showRewardAds(Activity activity) {
        FirebaseUtils.logEvent(activity, "INCENTIVE_SHOWADS");
        mRewardedAd.show(activity, mRewardedAdCallback);
    }

    /**
     * Shared callback for every rewarded show; only onUserEarnedReward acts.
     */
    public RewardedAdCallback mRewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
        }

        @Override
        public void onRewardedAdClosed() {
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Persisting the flag first makes loadRewardAds skip from now on; then the reward
            // screen, if registered, is closed and a success toast is shown.
            SpUtils.setIsRewardAdsFinished();
            if (GlobalSetting.activityRewardAds != null) {
                GlobalSetting.activityRewardAds.finish();
            }
            Utility.toastMakeSuccessLong(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.reward_finished));
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
        }
    };

    /**
     * The request event names the tier of the unit asked for, and a new callback replaces
     * loadCallback for this request.
     */
    public void loadOpenAds(Context mContext, String szAdUnitId) {
        if (GlobalSetting.isVip) {
            return;
        }
        AdRequest request = new AdRequest.Builder().build();
        if (mPackageConfigModel.OPEN_ADS_TOP.equals(szAdUnitId)) {
            FirebaseUtils.logEvent(mContext, "OPENADS_TOP_REQ");
        } else if (mPackageConfigModel.OPEN_ADS_HIGH.equals(szAdUnitId)) {
            FirebaseUtils.logEvent(mContext, "OPENADS_HIGH_REQ");
        } else {
            FirebaseUtils.logEvent(mContext, "OPENADS_DEF_REQ");
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                nAppOpenRetryTimes = 0;
                if (mPackageConfigModel.OPEN_ADS_HIGH.equals(szAdUnitId)) {
                    FirebaseUtils.logEvent(mContext, "OPENADS_HIGH_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else if (mPackageConfigModel.OPEN_ADS_TOP.equals(szAdUnitId)) {
                    FirebaseUtils.logEvent(mContext, "OPENADS_TOP_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else {
                    FirebaseUtils.logEvent(mContext, "OPENADS_DEF_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_POOR);
                }
                szOpenAdsId = szAdUnitId;
                mAppOpenAd = appOpenAd;
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                // Same pause rule as interstitials: after the fourth failure, wait 60000 ms,
                // reset, and restart at top if the stored open-ad level is rich, else at high.
                nAppOpenRetryTimes++;
                if (nAppOpenRetryTimes > MAX_RETRY_TIMES) {
                    FirebaseUtils.logEvent(mContext, "ADS_OPEN_START_WAIT");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nAppOpenRetryTimes = 0;
                            FirebaseUtils.logEvent(mContext, "ADS_OPEN_STOP_WAIT");
                            String szAdsLevel = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD);
                            if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szAdsLevel)) {
                                loadOpenAds(mContext, mPackageConfigModel.OPEN_ADS_TOP);
                            } else {
                                loadOpenAds(mContext, mPackageConfigModel.OPEN_ADS_HIGH);
                            }
                        }
                    }, 60000);
                    return;
                }
                // No fill steps top to high and high to default, and default retries default;
                // other codes are only logged.
                if (loadAdError.getCode() == 3) {
                    if (mPackageConfigModel.OPEN_ADS_TOP.equals(szAdUnitId)) {
                        FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_TOP_FAIL");
                        loadOpenAds(mContext, mPackageConfigModel.OPEN_ADS_HIGH);
                    } else if (mPackageConfigModel.OPEN_ADS_HIGH.equals(szAdUnitId)) {
                        FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_HIGH_FAIL");
                        loadOpenAds(mContext, mPackageConfigModel.OPEN_ADS_DEFAULT);
                    } else {
                        FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_DEF_FAIL");
                        loadOpenAds(mContext, mPackageConfigModel.OPEN_ADS_DEFAULT);
                    }
                } else {
                    FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED");
                    switch (loadAdError.getCode()) {
                        case 0:
                            FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED_RET0");
                            break;
                        case 1:
                            FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED_RET1");
                            break;
                        case 2:
                            FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED_RET2");
                            break;
                        case 8:
                            FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED_RET8");
                            break;
                        case 9:
                            FirebaseUtils.logEvent(mContext, "ADS_OPENADS_GET_ADS_FAILED_RET9");
                            break;
                    }
                }
            }
        };
        // Any exception thrown by the load call is swallowed, so no callback and no retry follow.
        try {
            AppOpenAd.load(mContext, szAdUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the cached app-open ad unless the user is VIP, one is already on screen, or none has
     * loaded.
     */
    public void showOpenAdIfAvailable(Activity activity) {
        if (GlobalSetting.isVip) {
            return;
        }
        if (mIsAppOpenAdShowing || mAppOpenAd == null) {
            return;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // On dismissal the flag is cleared, the ad is dropped and the same unit is
                        // requested again; a show failure changes nothing, so the ad stays cached
                        // for the next call.
                        mIsAppOpenAdShowing = false;
                        mAppOpenAd = null;
                        loadOpenAds(activity, szOpenAdsId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mIsAppOpenAdShowing = true;
                        FirebaseUtils.logEvent(activity, "OEPNADS_DISPLAY");
                    }
                };
        mAppOpenAd.show(activity, fullScreenContentCallback);
    }


    /**
     * Each request first empties mArrayBannerViews, so isBannedLoaded reports false until this new
     * banner loads; failures are not retried.
     */
    public void loadMobBannerAds(Context mContext,String szAdUnitId) {
        if (GlobalSetting.isVip) {
            return;
        }
        FirebaseUtils.logEvent(mContext, "ADS_BANNER_REQ");
        mArrayBannerViews.clear();
        // A local AdView shadows the field, leaving mAdView untouched; the view is kept only
        // through the list once it loads.
        AdView mAdView = new AdView(mContext);
        mAdView.setAdUnitId(szAdUnitId);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is added only after it has loaded, so the list never holds a banner
                // still in flight.
                mArrayBannerViews.add(mAdView);
                FirebaseUtils.logEvent(mContext, "ADS_BANNER_LOADED");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Holds at most the latest loaded banner from the two-argument loader.
     */
    public ArrayList<AdView> mArrayBannerViews = new ArrayList<>();
    /**
     * True once the latest two-argument banner request has loaded.
     */
    public boolean isBannedLoaded() {
        return mArrayBannerViews.size() > 0 ? true : false;
    }

}
