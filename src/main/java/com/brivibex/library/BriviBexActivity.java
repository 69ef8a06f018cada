/*
 * Hosts the Unity player and connects the game to ads, consent, in-app billing, analytics, house
 * ads and local notifications. onCreate puts up a splash view, starts MobclickAgent and loads the
 * stored rate-us and paying-user flags. Unity then calls InitGame, which stores the product ids,
 * ad unit ids, billing key and callback, runs the consent request that leads to
 * MobileAds.initialize and ad loading, connects billing, and removes the splash. Interstitial and
 * rewarded ads are ready while their fields are non-null; each is cleared when dismissed and
 * reloaded. Unity's entry points mostly switch to the UI thread and send results back through
 * BriviBexPluginCallback, and most of them need InitGame to have run first.
 */
package com.brivibex.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.brivibex.library.ads.ExitAdDialog;
import com.brivibex.library.ads.FullHouseAdDialog;
import com.brivibex.library.ads.HouseAdsController;
import com.brivibex.library.billing.BillingConnector;
import com.brivibex.library.billing.BillingEventListener;
import com.brivibex.library.billing.enums.ProductType;
import com.brivibex.library.billing.enums.SkuProductType;
import com.brivibex.library.billing.models.BillingResponse;
import com.brivibex.library.billing.models.PurchaseInfo;
import com.brivibex.library.localnotification.LocalNotificationFacade;
import com.brivibex.library.utils.BriviBexLog;
import com.brivibex.library.utils.BriviBexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unity host activity that bridges ads, consent, billing, analytics and local notifications to the
 * game. Unity calls the capitalised public methods and gets results through BriviBexPluginCallback,
 * mostly posted to the UI thread.
 */
public class BriviBexActivity extends UnityPlayerActivity {
    private static final String TAG = BriviBexActivity.class.getName();
    /**
     * Holds the gpPublicKey passed to InitGame; it is static and must be assigned before
     * InitBillingClient builds the connector, which InitGame does by setting it just before that
     * call.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY;
    /**
     * Ad unit ids stay empty until InitGame copies them in; the load methods read them on every
     * request, so a later InitGame call changes which units load next.
     */
    private static String AdMobInterstitialId = "";
    private static String AdMobRewardedId = "";
    private static String AdBannerId = "";
    /**
     * This class only ever sets it to true, in InitGame, when the data-collect URL contains
     * "test".
     */
    public static boolean isDebug;
    public static boolean isShowAllHouseAds;
    /**
     * Gates every automatic ad analytics event: show, close and no-fill for interstitial, rewarded
     * and full house ads.
     */
    public static boolean autoUMEvent = true;
    /**
     * Non-null exactly while the splash is attached; HideSplash uses that to make a second call a
     * no-op.
     */
    private ImageView mSplashView = null;
    /**
     * One-shot guard: UMPRequest can reach InitAds up to three times (the immediate check, the
     * form callback or the error callback), but MobileAds.initialize runs once.
     */
    private boolean isMobileAdsInitializeCalled = false;
    private ConsentInformation mConsentInformation;
    private View adView;
    private RelativeLayout mAdBannerViewLayout;
    /**
     * InitGame replaces these three lists with fixed-size views of Unity's arrays; their combined
     * size is the number of prices onProductsFetched waits for.
     */
    List<String> mConsumableIds = new ArrayList<>();
    List<String> mNonConsumableIds = new ArrayList<>();
    List<String> mSubscriptionIds = new ArrayList<>();
    /**
     * Product id to formatted price, filled by onProductsFetched; the first price stored for an id
     * is kept for the rest of the session.
     */
    Map<String, String> mOnlinePrices = new HashMap<>();
    private HouseAdsController mHouseAdsController;
    private ExitAdDialog mExitAdDialog;
    private FullHouseAdDialog mFullAdDialog;
    /**
     * Reward Ad
     */
    private RewardedAd mRewardedAd;
    /**
     * Stops a second rewarded load from starting while one is in flight; both load callbacks clear
     * it.
     */
    boolean isLoadingRewardAd;
    /**
     * Full Screen Ad
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Banner
     */
    private AdView mAdView;

    private BriviBexPluginCallback mBriviBexPluginCallback;
    private BillingConnector mBillingConnector;

    /**
     * Both values are read once in onCreate and logged; mVersionCode stays 0 if the package lookup
     * fails.
     */
    private String mAndroidId = "";
    private int mVersionCode = 0;

    /**
     * Backs isRateUs and isPayUser so they survive restarts; writes use apply(), so they are saved
     * asynchronously.
     */
    private SharedPreferences mSharedPreferences;
    //Reward ad gotten Reward
    private boolean getReward = false;
    /**
     * Set at the start of InitGame; InitAds and both full-screen load methods return early while
     * it is false.
     */
    private boolean isInitGame = false;
    private boolean isPayUser = false;
    private boolean isRateUs = false;
    private final String preferenceFileKey = "preference_file_key";
    private final String rateUsKey = "rate_us_key";
    private final String payUserKey = "pay_user_key";
    /**
     * Show time and placement are saved when an ad is shown or requested, so the matching close
     * event can report them later.
     */
    private String showInterstitialAdTime = "";
    private String showRewardedAdTime = "";
    private String interstitialAdPosition = "";
    private String rewardedAdPosition = "";
    /**
     * Allows BuyItem to rebuild the billing connector once per activity instance; after that,
     * calls made while billing is not ready only report failure.
     */
    private boolean isBillingInitializeCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BriviBexLog.Debug(TAG, "onCreate");
        // ShowSplash adds its view to mUnityPlayer's frame layout, which only exists after the
        // Unity base class has created it here.
        super.onCreate(savedInstanceState);
        ShowSplash();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        mSharedPreferences = this.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE);
        isRateUs = mSharedPreferences.getBoolean(rateUsKey, false);
        isPayUser = mSharedPreferences.getBoolean(payUserKey, false);

        // The device id string is logged only; no other code here uses it.
        mAndroidId = Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        BriviBexLog.Debug("mAndroidId:" + mAndroidId);
        try {
            mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            BriviBexLog.Debug(TAG, e.toString());
        }
        BriviBexLog.Debug("mVersionCode:" + mVersionCode);
        // Local notifications are set up before Unity can call CreateLocalNotification or
        // CancelNotifications.
        LocalNotificationFacade.init(this, "BriviBex");
    }


    private void setNoDecorView() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status and navigation bars are hidden in sticky immersive
            // mode, so a swipe shows them only briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onResume() {
        BriviBexLog.Debug(TAG, "onResume");
        super.onResume();
        // Banner lifecycle follows the activity: resumed and paused with it, and destroyed in
        // onDestroy, once mAdView exists.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        BriviBexLog.Debug(TAG, "onPause");
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        BriviBexLog.Debug(TAG, "onDestroy");
        super.onDestroy();
        // Frees the billing connection held by the connector made in InitBillingClient or rebuilt
        // by BuyItem.
        if (mBillingConnector != null) mBillingConnector.release();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Called only from InitGame, after isInitGame is true, so every InitAds call reached from here
     * passes the init guard.
     */
    private void UMPRequest() {
        BriviBexLog.Debug(TAG, "UMPRequest");
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Asynchronous: on success the consent form is loaded and shown only if required, and on
        // failure ads are still started; each path calls InitAds with a label saying why.
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    BriviBexLog.Debug(TAG, "UMP OnConsentInfoUpdateSuccessListener");
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                BriviBexLog.Debug(TAG, "UMP loadAndShowError");
                                if (formError != null) {
                                    // Consent gathering failed.
                                    BriviBexLog.ERROR(TAG, "UMP loadAndShowError： " + String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                // Both branches start ads; only the label recorded in the
                                // YY_InitAd analytics event differs.
                                if (mConsentInformation.canRequestAds()) {
                                    InitAds("canRequestAds");
                                } else {
                                    InitAds("loadAndShowError");
                                }
                            }
                    );
                },
                formError -> {
                    // Consent gathering failed.
                    BriviBexLog.ERROR(TAG, "UMP requestConsentError： " + String.format("%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()));
                    InitAds("requestConsentError");
                });
        // Checked straight away using consent kept from an earlier session, so ads can start
        // before the network update returns; the later callback's InitAds call is then stopped by
        // the one-shot guard.
        boolean canLoadAds = mConsentInformation.canRequestAds();
        BriviBexLog.Debug(TAG, "UMP canRequestAds " + canLoadAds);
        if (canLoadAds) {
            InitAds("canRequestAds");
        }
    }

    private void ShowPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
        });
    }

    /**
     * The YY_InitAd event is sent before the guards, so every attempt is recorded, including
     * rejected ones.
     */
    private void InitAds(String from) {
        BriviBexLog.Debug(TAG, "InitAds from: " + from);
        UMEvent("YY_InitAd", from);
        if (!isInitGame) {
            BriviBexLog.Debug(TAG, "InitAds Please initGame");
            return;
        }
        if (isMobileAdsInitializeCalled) {
            BriviBexLog.Debug(TAG, "InitAds has Called");
            return;
        }
        // Set before initializing so the LoadAds call below sees it and loads ads instead of
        // calling back into InitAds.
        isMobileAdsInitializeCalled = true;
        // The completion listener only logs each mediation adapter's description and latency;
        // loading does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    String log = String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency());
                    BriviBexLog.Debug(TAG, log);
                }
            }
        });
        LoadAds();
    }

    private void reSizeAdNativeView() {
        // Only screens at most 500 px wide are scaled; for example, a 480 px wide phone gets the
        // 80% scale and a 720 px one is left alone.
        if (UnityPlayer.currentActivity.getResources().getDisplayMetrics().widthPixels > 500) return;
        int measureMode = View.MeasureSpec.UNSPECIFIED;
        // Measuring with UNSPECIFIED gives the layout its natural size, which sets the pivot; a
        // 320 by 50 layout gets pivot (160, 50), so it shrinks toward its bottom centre.
        int measureWidth = View.MeasureSpec.makeMeasureSpec(0, measureMode);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0, measureMode);
        mAdBannerViewLayout.measure(measureWidth, measureHeight);
        int adHeight = mAdBannerViewLayout.getMeasuredHeight();
        int adWidth = mAdBannerViewLayout.getMeasuredWidth();
        mAdBannerViewLayout.setPivotX(adWidth / 2);
        mAdBannerViewLayout.setPivotY(adHeight);
        mAdBannerViewLayout.setScaleX(0.8f);
        mAdBannerViewLayout.setScaleY(0.8f);
    }

    /**
     * Wrap-content params anchored to the bottom of the parent with no margins; a new object is
     * built on each call.
     */
    public RelativeLayout.LayoutParams getBannerAdParams() {
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerParams.setMargins(0, 0, 0, 0);
        return bannerParams;
    }

    private void InitBillingClient() {
        // Builds the connector with the three id lists from InitGame, acknowledges and consumes
        // purchases automatically, and starts connecting; BuyItem checks isReady before
        // purchasing.
        mBillingConnector = new BillingConnector(this, BASE_64_ENCODED_PUBLIC_KEY)
                .setConsumableIds(mConsumableIds)
                .setNonConsumableIds(mNonConsumableIds)
                .setSubscriptionIds(mSubscriptionIds)
                .autoAcknowledge()
                .autoConsume()
                .connect();

        //Setting the listener
        mBillingConnector.setBillingEventListener(new BillingEventListener() {
            // Prices are sent to Unity only once every configured id has one stored.
            @Override
            public void onProductsFetched(List<ProductDetails> detailsList) {
                String price = "";
                for (ProductDetails productDetails : detailsList) {
                    String sku = productDetails.getProductId();
                    // Ids already priced are skipped, so a repeated fetch cannot overwrite a
                    // stored price.
                    if (!mOnlinePrices.containsKey(sku)) {
                        if (productDetails.getSubscriptionOfferDetails() != null) {
                            // A subscription is priced by the first pricing phase of its first
                            // offer; a one-time product uses its single offer price.
                            ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                            price = pricingPhase.getFormattedPrice();
                        } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            price = offerDetails.getFormattedPrice();
                        }
                        mOnlinePrices.put(sku, price);
                        BriviBexLog.Debug(TAG, "Product fetched: " + sku + " price: " + price);
                    }
                }
                int skuTotal = mConsumableIds.size() + mNonConsumableIds.size() + mSubscriptionIds.size();
                BriviBexLog.Debug(TAG, "onlinePrices: Expected " + skuTotal + ", Found " + mOnlinePrices.size() + " ProductDetails.");
                // For example, 3 consumables, 1 non-consumable and 1 subscription give 5: fetches
                // that have stored 4 prices send nothing, and the fetch that stores the fifth
                // sends all 5. The callback fires again on later fetches while the count still
                // matches.
                if (mOnlinePrices.size() == skuTotal) {
                    // Keys and values come from the same unmodified HashMap, so their iteration
                    // orders match and index i of both arrays describes the same product.
                    mBriviBexPluginCallback.onSkuDetailsResponse(mOnlinePrices.keySet().toArray(new String[skuTotal]), mOnlinePrices.values().toArray(new String[skuTotal]));
                }

            }

            // Reports items the user already owns, such as on reconnect; only acknowledged
            // purchases are reported, and this path does not set isPayUser.
            @Override
            public void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases) {
                BriviBexLog.Debug(TAG, "Purchased product fetched: " + productType + " purchases: " + purchases.size());
                for (final PurchaseInfo purchase : purchases) {
                    final String product = purchase.getProduct();
                    final boolean isAcknowledged = purchase.isAcknowledged();
                    final Purchase playPurchase = purchase.getPurchase();
                    BriviBexLog.Debug(TAG, "Purchased product fetched: " + product + " isAcknowledged: " + isAcknowledged);
                    if (isAcknowledged) {
                        UnityPlayer.currentActivity.runOnUiThread(() -> {
                            if (productType == ProductType.SUBS) {
                                // Play purchase time is in milliseconds and Unity gets whole
                                // seconds: 5999 ms becomes 5 after integer division.
                                mBriviBexPluginCallback.onSubsItemStateUpdate(product, playPurchase.isAutoRenewing(), playPurchase.getPurchaseTime() / 1000);
                                BriviBexLog.Debug(TAG, "Fetched PurchaseTime: " + playPurchase.getPurchaseTime() + " isAutoRenewing: " + playPurchase.isAutoRenewing());
                            }
                            mBriviBexPluginCallback.onBuyItemResponse(true, product);
                            UMEvent("YY_BuyItem", product);
                        });
                    }
                }
            }

            @Override
            public void onProductsPurchased(List<PurchaseInfo> purchases) {
                for (PurchaseInfo purchase : purchases) {
                    final String product = purchase.getProduct();
                    BriviBexLog.Debug(TAG, "Product purchased: " + product);
                }
            }

            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase) {
                final String product = purchase.getProduct();
                BriviBexLog.Debug(TAG, "Purchase Acknowledged: " + product);
                // The paying-user flag is set in memory and in preferences before Unity is
                // notified, so IsPayUser is already true when onBuyItemResponse arrives.
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    isPayUser = true;
                    mSharedPreferences.edit().putBoolean(payUserKey, true).apply();
                    if (purchase.getSkuProductType() == SkuProductType.SUBSCRIPTION) {
                        mBriviBexPluginCallback.onSubsItemStateUpdate(product, purchase.isAutoRenewing(), purchase.getPurchaseTime() / 1000);
                        BriviBexLog.Debug(TAG, "Purchase PurchaseTime: " + purchase.getPurchaseTime() + " isAutoRenewing: " + purchase.isAutoRenewing());
                    }
                    mBriviBexPluginCallback.onBuyItemResponse(true, product);
                    UMEvent("YY_BuyItem", product);
                });
            }

            @Override
            public void onPurchaseConsumed(PurchaseInfo purchase) {
                final String product = purchase.getProduct();
                BriviBexLog.Debug(TAG, "Purchase Consumed: " + product);
                // Unlike the acknowledged path, this one updates the flag on the billing thread
                // and sends no YY_BuyItem event.
                isPayUser = true;
                mSharedPreferences.edit().putBoolean(payUserKey, true).apply();
                UnityPlayer.currentActivity.runOnUiThread(() -> mBriviBexPluginCallback.onBuyItemResponse(true, product));
            }


            @Override
            public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
                BriviBexLog.ERROR(TAG, "onBillingError: " + response.getErrorType());
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    // Each known error type becomes a failed onBuyItemResponse with a readable
                    // reason; any other type sends nothing to Unity and is only logged below.
                    switch (response.getErrorType()) {
                        case INVALID_SIGNATURE: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "Invalid signature");
                            break;
                        }
                        case USER_CANCELED: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "user canceled");
                            break;
                        }
                        case ITEM_ALREADY_OWNED: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "The user already owns this item");
                            break;
                        }
                        case ITEM_NOT_OWNED: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "item not owned");
                            break;
                        }
                        case ITEM_UNAVAILABLE: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "requested product is not available for purchase");
                            break;
                        }
                        case SERVICE_UNAVAILABLE: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "service unavailable");
                            break;
                        }
                        case BILLING_UNAVAILABLE: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "billing unavailable");
                            break;
                        }
                        case DEVELOPER_ERROR: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "developer error");
                            break;
                        }
                        case ERROR: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "error");
                            break;
                        }
                        case PRODUCT_NOT_EXIST: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "the product was not found");
                            break;
                        }
                        case CLIENT_NOT_READY: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "service unavailable on device");
                            break;
                        }
                        case PURCHASE_LIST_NULL: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "null purchase list");
                            break;
                        }
                        case PURCHASED_ERROR: {
                            mBriviBexPluginCallback.onBuyItemResponse(false, "purchase error");
                            break;
                        }
                        default:
                            break;
                    }

                });

                BriviBexLog.Debug(TAG, "Error type: " + response.getErrorType()
                        + " Response code: " + response.getResponseCode()
                        + " Message: " + response.getDebugMessage());

            }
        });
    }

    private void LoadAds() {
        // Before ads are initialized this goes through InitAds, which sets the guard and calls
        // back here, so each load runs once; before InitGame nothing loads.
        if (!isMobileAdsInitializeCalled) {
            InitAds("LoadAds");
            return;
        }
        LoadInterstitialAd();
        LoadRewardedAd();
        LoadBanner();
    }

    public void LoadBanner() {
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void LoadInterstitialAd() {
        BriviBexLog.Debug(TAG, "LoadInterstitialAd: " + AdMobInterstitialId);
        if (!isInitGame) {
            BriviBexLog.Debug(TAG, "Please initGame");
            return;
        }
        // A cached ad is not replaced; callers can call this freely and only an empty slot starts
        // a request.
        if (mInterstitialAd != null) {
            BriviBexLog.Debug(TAG, "the interstitial ad was ready yet");
            return;
        }
        // Create a new ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdMobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Captured once per loaded ad, so the show and close events for this ad
                        // name the network that served it.
                        final String mediationAdapter = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                        BriviBexLog.Debug(TAG, "InterstitialAd AdLoaded: " + mediationAdapter);
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        // Called when fullscreen content is dismissed.
                                        mInterstitialAd = null;
                                        BriviBexLog.Debug(TAG, "The InterstitialAd was dismissed.");
                                        if (mBriviBexPluginCallback != null) {
                                            UnityPlayer.currentActivity.runOnUiThread(() -> {
                                                mBriviBexPluginCallback.onInterstitialAdClosed(mediationAdapter);
                                            });
                                        }
                                        if (autoUMEvent) {
                                            Map<String, String> event = new HashMap<>();
                                            event.put("showTime", showInterstitialAdTime);
                                            event.put("adPosition", interstitialAdPosition);
                                            event.put("mediationAdapter", mediationAdapter);
                                            UMEvent("YY_InterstitialAdClosed", event);
                                        }
                                        // Loads the next interstitial as soon as this one closes,
                                        // so the slot is refilled without Unity asking.
                                        LoadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // The slot is cleared without a reload; the next
                                        // ShowInterstitial finds it empty and calls LoadAds.
                                        mInterstitialAd = null;
                                        // Called when fullscreen content failed to show.
                                        BriviBexLog.Debug(TAG, "The InterstitialAd failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        BriviBexLog.Debug(TAG, "The InterstitialAd was shown.");
                                        if (autoUMEvent) {
                                            showInterstitialAdTime = BriviBexUtils.GetCurrentTime();
                                            Map<String, String> event = new HashMap<>();
                                            event.put("adPosition", interstitialAdPosition);
                                            event.put("mediationAdapter", mediationAdapter);
                                            UMEvent("YY_InterstitialAdShowed", event);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        BriviBexLog.Debug(TAG, loadAdError.getMessage());
                        // A failed load leaves the slot empty; the next show attempt or LoadAllAds
                        // tries again.
                        mInterstitialAd = null;
                    }
                });
    }

    private void LoadRewardedAd() {
        BriviBexLog.Debug(TAG, "LoadRewardedAd:" + AdMobRewardedId);
        if (!isInitGame) {
            BriviBexLog.Debug(TAG, "Please initGame");
            return;
        }
        if (mRewardedAd != null) {
            BriviBexLog.Debug(TAG, "the reward ad was ready yet");
            return;
        }
        if (isLoadingRewardAd) {
            BriviBexLog.Debug(TAG, "the reward ad is loading");
            return;
        }
        // Set before the request so a call made while it is pending returns at the guard above.
        isLoadingRewardAd = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdMobRewardedId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        BriviBexLog.Debug(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                        isLoadingRewardAd = false;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // The loading flag is cleared only after the ad is stored, so a call in
                        // between sees a cached ad instead of starting a second load.
                        mRewardedAd = rewardedAd;
                        final String mediationAdapter = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                        BriviBexLog.Debug(TAG, "RewardedAd AdLoaded: " + mediationAdapter);
                        isLoadingRewardAd = false;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                BriviBexLog.Debug(TAG, "RewardedAd onAdShowedFullScreenContent");
                                if (autoUMEvent) {
                                    showRewardedAdTime = BriviBexUtils.GetCurrentTime();
                                    Map<String, String> event = new HashMap<>();
                                    event.put("adPosition", rewardedAdPosition);
                                    event.put("mediationAdapter", mediationAdapter);
                                    UMEvent("YY_ShowRewardedAdShowed", event);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                BriviBexLog.Debug(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                                // Don't forget to set the ad reference to null, so the
                                // ad can be garbage-collected.
                                mRewardedAd = null;
                                // Unity is told the ad closed without a reward, and the next one loads.
                                if (mBriviBexPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> mBriviBexPluginCallback.onRewardedAdClosed(false, mediationAdapter));
                                }
                                LoadRewardedAd();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mRewardedAd = null;
                                BriviBexLog.Debug(TAG, "RewardedAd onAdDismissedFullScreenContent");
                                if (mBriviBexPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        // Sends whatever the reward listener set since
                                        // ShowRewardedVideo reset getReward, so closing early
                                        // reports false.
                                        mBriviBexPluginCallback.onRewardedAdClosed(getReward, mediationAdapter);
                                    });
                                }
                                if (autoUMEvent) {
                                    Map<String, String> event = new HashMap<>();
                                    event.put("getReward", "" + getReward);
                                    event.put("showTime", showRewardedAdTime);
                                    event.put("adPosition", rewardedAdPosition);
                                    event.put("mediationAdapter", mediationAdapter);
                                    UMEvent("YY_RewardedAdClosed", event);
                                }
                                // Loads the next rewarded ad after a close, just as after a failed
                                // show.
                                LoadRewardedAd();
                            }
                        });
                    }
                });
    }

    private void ShowSplash() {
        mSplashView = new ImageView(this);
        // The drawable is looked up by the name "splash" in the app's own package.
        int resID = getResources().getIdentifier("splash", "drawable", this.getPackageName());
        mSplashView.setBackgroundResource(resID);
        mSplashView.setScaleType(ImageView.ScaleType.CENTER);
        Display display = ((WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the system bars, so the splash covers the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        BriviBexLog.Debug(TAG, "ShowSplash RealSize:" + point);
        // Added with explicit pixel dimensions instead of match-parent, so it covers the full
        // measured display.
        mUnityPlayer.getFrameLayout().addView(mSplashView, point.x, point.y);
    }

    public void HideSplash() {
        BriviBexLog.Debug(TAG, "HideSplash");
        // Checked before posting to the UI thread, so a splash already removed causes no extra UI
        // work.
        if (mSplashView == null) return;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            mUnityPlayer.getFrameLayout().removeView(mSplashView);
            mSplashView = null;
        });
    }

    //Unity Call function-----------------------------------------------------------
    public void InitGame(String[] SKUS, String[] NON_CONSUMABLE_SKUS, String[] SUBS_SKUS, String adMobInterstitialId, String adMobRewardedId, String brivibexAppId, String gpPublicKey, String dataCollectServerUrl, BriviBexPluginCallback pluginCallback) {
        // Runs entirely on the UI thread, so the fields set here and the ad and billing setup do
        // not race with the UI-thread entry points.
        this.runOnUiThread(() -> {
            BriviBexLog.Debug(TAG, "InitGame");
            // Must come before UMPRequest, which may call InitAds straight away and would
            // otherwise be rejected.
            isInitGame = true;
            if (!TextUtils.isEmpty(dataCollectServerUrl) && dataCollectServerUrl.contains("test")) {
                isDebug = true;
            }
            // House ads and the full and exit dialogs are created only here, so
            // IsFullHouseAdLoaded, ShowFullHouseAd and ShowExitAd need InitGame to have run.
            mHouseAdsController = new HouseAdsController(UnityPlayer.currentActivity, pluginCallback);
            mFullAdDialog = new FullHouseAdDialog(UnityPlayer.currentActivity, mHouseAdsController);
            mExitAdDialog = new ExitAdDialog(UnityPlayer.currentActivity, mHouseAdsController);
            // Arrays.asList returns fixed-size lists backed by Unity's arrays; the billing
            // connector and the price count both read these.
            mConsumableIds = Arrays.asList(SKUS);
            mNonConsumableIds = Arrays.asList(NON_CONSUMABLE_SKUS);
            mSubscriptionIds = Arrays.asList(SUBS_SKUS);
            BriviBexLog.Debug(TAG, "mConsumableIds:" + mConsumableIds.size());
            BriviBexLog.Debug(TAG, "mNonConsumableIds:" + mNonConsumableIds.size());
            BriviBexLog.Debug(TAG, "mSubscriptionIds:" + mSubscriptionIds.size());
            BriviBexActivity.BASE_64_ENCODED_PUBLIC_KEY = gpPublicKey;
            AdMobInterstitialId = adMobInterstitialId;
            AdMobRewardedId = adMobRewardedId;
            AdBannerId = "";
            mBriviBexPluginCallback = pluginCallback;
            UMPRequest();
            InitBillingClient();
            // This block already runs on the UI thread, so runOnUiThread calls onInitOver at once,
            // before the delayed splash removal.
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                mBriviBexPluginCallback.onInitOver();
            });
            // The Handler is created on the UI thread, so the splash is removed on it 250 ms after
            // initialization finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HideSplash();
                }
            }, 250);
        });
    }

    //Buy Item
    public void BuyItem(String sku) {
        BriviBexLog.Debug(TAG, "BuyItem: " + sku);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Needs InitGame to have created the connector; while it is not ready the purchase
            // fails at once, and the first such failure also replaces the connector with a new
            // one.
            if (!mBillingConnector.isReady()) {
                mBriviBexPluginCallback.onBuyItemResponse(false, "service unavailable on device");
                if (!isBillingInitializeCalled) {
                    mBillingConnector.release();
                    InitBillingClient();
                    // Set after the rebuild, so only the first not-ready purchase triggers a
                    // reconnect; later ones only report failure.
                    isBillingInitializeCalled = true;
                }
            } else {
                mBillingConnector.purchase(BriviBexActivity.this, sku);
            }
        });
    }

    //Interstitial Ad-------------------------------------------------------------------------
    public boolean IsInterstitialLoaded() {
        return mInterstitialAd != null;
    }

    //show Interstitial ad
    public void ShowInterstitial(String adPosition) {
        BriviBexLog.Debug(TAG, "ShowInterstitial:" + adPosition);
        this.runOnUiThread(() -> {
            if (mInterstitialAd != null) {
                // The position is stored before show so the shown and closed events report this
                // placement.
                interstitialAdPosition = adPosition;
                mInterstitialAd.show(BriviBexActivity.this);
            } else {
                //无广告缓存
                if (autoUMEvent) {
                    Map<String, String> event = new HashMap<>();
                    event.put("adPosition", adPosition);
                    event.put("adType", "interstitial");
                    UMEvent("YY_NoAdsFill", event);
                }
                BriviBexLog.Debug(TAG, "The interstitial ad wasn't ready yet.");
                // With no ad cached, this starts loading every ad type, so a later call can
                // succeed.
                LoadAds();
            }
        });
    }

    //Banner Ad-------------------------------------------------------------
    public void ShowBannerAd(String adPosition) {

        BriviBexLog.Debug(TAG, "ShowBannerAd:" + adPosition);

        this.runOnUiThread(() -> {
            // Only visibility changes; the adPosition argument is only logged.
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            } else {
                BriviBexLog.Debug(TAG, "The banner adView ad wasn't ready yet.");
            }
        });
    }

    public void HideBannerAd(String adPosition) {

        BriviBexLog.Debug(TAG, "HideBannerAd:" + adPosition);

        this.runOnUiThread(() -> {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        });

    }

    //Full House Ad-------------------------------------------------------------------------
    public boolean IsFullHouseAdLoaded() {
        // Reads the dialog made in InitGame; Unity may call this from its own thread.
        return mFullAdDialog.isHaveAd();
    }

    //show full house ad
    public void ShowFullHouseAd(String adPosition) {
        BriviBexLog.Debug(TAG, "ShowFullHouseAd:" + adPosition);
        this.runOnUiThread(() -> {
            if (mFullAdDialog.isHaveAd()) {
                // The position goes to the dialog before it is shown; unlike the AdMob paths, no
                // fill starts no new load.
                mFullAdDialog.setAdPos(adPosition);
                mFullAdDialog.show();
            } else {
                //无广告缓存
                if (autoUMEvent) {
                    Map<String, String> event = new HashMap<>();
                    event.put("adPosition", adPosition);
                    event.put("adType", "fullHouseAd");
                    UMEvent("YY_NoAdsFill", event);
                }
                BriviBexLog.Debug(TAG, "No Ads");
            }
        });
    }

    public boolean IsRewardedVideoLoaded() {
        return mRewardedAd != null;
    }

    public void ShowRewardedVideo(String adPosition) {
        BriviBexLog.Debug(TAG, "ShowRewardedVideo: " + adPosition);
        this.runOnUiThread(() -> {
            // With no ad cached, loading of all ad types starts and Unity gets no close callback
            // for this request.
            if (mRewardedAd == null) {
                BriviBexLog.Debug(TAG, "The rewarded ad wasn't ready yet.");
                LoadAds();
                //无广告缓存
                if (autoUMEvent) {
                    Map<String, String> event = new HashMap<>();
                    event.put("adPosition", adPosition);
                    event.put("adType", "rewardedVideo");
                    UMEvent("YY_NoAdsFill", event);
                }
                return;
            }
            // Cleared before each show so an earlier reward cannot carry over into this ad's close
            // report.
            getReward = false;
            rewardedAdPosition = adPosition;
            mRewardedAd.show(BriviBexActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    BriviBexLog.Debug(TAG, "The user earned the reward.");
                    getReward = true;
                }
            });
        });
    }

    public void LoadAllAds() {
        // Switches to the UI thread first, since LoadAds may start MobileAds initialization.
        this.runOnUiThread(this::LoadAds);
    }

    //退出广告-------------------------------------------------------------------------
    public void ShowExitAd() {
        BriviBexLog.Debug(TAG, "ShowExitAd");
        this.runOnUiThread(() -> {
            // Each call toggles the exit dialog: shown if hidden, dismissed if showing.
            if (mExitAdDialog.isShowing()) {
                mExitAdDialog.dismiss();
            } else {
                mExitAdDialog.show();
            }
        });
    }

    //UMeng event---------------------------------------------------------------
    public void UMEvent(String eventId) {
        BriviBexLog.Debug(TAG, "UMEvent 1: " + eventId);
        this.runOnUiThread(() -> {
            MobclickAgent.onEvent(BriviBexActivity.this, eventId);
        });
    }

    public void UMEvent(String eventId, String label) {
        BriviBexLog.Debug(TAG, "UMEvent 2: " + eventId);
        this.runOnUiThread(() -> {
            MobclickAgent.onEvent(BriviBexActivity.this, eventId, label);
        });
    }

    public void UMEvent(String eventId, Map<String, String> map) {
        BriviBexLog.Debug(TAG, "UMEvent 3: " + eventId);
        this.runOnUiThread(() -> {
            MobclickAgent.onEvent(BriviBexActivity.this, eventId, map);
        });
    }

    public void UMStartLevel(String level) {
        BriviBexLog.Debug(TAG, "UMStartLevel: " + level);
        this.runOnUiThread(() -> {
            // UMEvent posts to the UI thread again, so the event is sent one message later than
            // this runnable.
            UMEvent("YY_StartLevel", level);
        });
    }

    public void UMFinishLevel(String level) {
        BriviBexLog.Debug(TAG, "UMFinishLevel: " + level);
        this.runOnUiThread(() -> {
            UMEvent("YY_FinishLevel", level);
        });
    }

    public void UMFailLevel(String level) {
        BriviBexLog.Debug(TAG, "level: " + level);
        this.runOnUiThread(() -> {
            UMEvent("YY_FailLevel", level);
        });
    }

    public void LevelUp(int level, String character) {
        BriviBexLog.Debug(TAG, "level: " + level);
        this.runOnUiThread(() -> {
        });
    }

    public void EarnVirtualCurrency(String virtualCurrencyName, int value) {
        BriviBexLog.Debug(TAG, "EarnVirtualCurrency: " + value);
        this.runOnUiThread(() -> {
        });
    }

    public void SpendVirtualCurrency(String itemName, String virtualCurrencyName, int value) {
        BriviBexLog.Debug(TAG, "SpendVirtualCurrency: " + value);
        this.runOnUiThread(() -> {
        });
    }

    //Firebase log event--------------------------------------------------------
    public void FirebaseLogEvent(String eventId, String label) {
        BriviBexLog.Debug(TAG, "FirebaseLogEvent: " + eventId);
    }

    public void UMPay(double money, double coin, int source) {
        BriviBexLog.Debug(TAG, "level: " + money);
        this.runOnUiThread(() -> {
        });
    }

    public void UMPay(double money, String item, int number, double price, int source) {
        BriviBexLog.Debug(TAG, "level: " + money);
        this.runOnUiThread(() -> {
        });
    }

    public void UMUse(String item, int number, double price) {
        this.runOnUiThread(() -> {
        });
    }

    public void UMBonus(double coin, int trigger) {
        this.runOnUiThread(() -> {
        });
    }

    public void UMBonus(String item, int num, double price, int trigger) {
        this.runOnUiThread(() -> {
        });
    }

    public void UMBuyItem(String item, int number, double price) {
        this.runOnUiThread(() -> {
        });
    }

    public void RateUs() {
        BriviBexLog.Debug(TAG, "RateUs");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                // Opens this app's store page by package name; ActivityNotFoundException is caught
                // below when no store app can handle the market scheme.
                Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UnityPlayer.currentActivity.startActivity(intent);
                // The rated flag is saved only after the store activity starts; the catch shows a
                // toast and leaves the flag unchanged.
                isRateUs = true;
                mSharedPreferences.edit().putBoolean(rateUsKey, true).apply();
            } catch (Exception e) {
                Toast.makeText(UnityPlayer.currentActivity, "Market Not Found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        });
    }

    public void MoreGame() {
        BriviBexLog.Debug(TAG, "MoreGame");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Null until InitGame creates the controller, so calls made earlier do nothing.
            if (mHouseAdsController != null) {
                mHouseAdsController.ClickMoreGame();
            }
        });
    }

    /**
     * Appends the key to a fixed deep-link URI and returns whether an activity accepted it; it
     * runs on the caller's thread and startActivity throws when no app handles the URI, which
     * returns false.
     */
    public boolean JoinQQGroup(String key) {
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void SendMail(String mailTo, String title, String content) {
        // A mailto URI with ACTION_SENDTO keeps the chooser to email apps; the subject and body go
        // in as extras.
        Uri uri = Uri.parse("mailto:" + mailTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(intent, "Sending mail..."));
    }

    //    FCM
    public void GetFCMRegistrationToken() {
        BriviBexLog.Debug(TAG, "MoreGame");
    }

    public void FCMRegistrationToken() {
        BriviBexLog.Debug(TAG, "get FCMRegistrationToken");
    }

    public void FCMSubscribing(String topic) {
        BriviBexLog.Debug(TAG, "FCMSubscribing to " + topic);
    }

    public void FCMUnSubscribing(String topic) {
        BriviBexLog.Debug(TAG, "FCMUnSubscribing to " + topic);
    }

    public void CreateLocalNotification(int delay, String title, boolean useSound, boolean useVibration, String message, int id) {
        BriviBexLog.Debug(TAG, "CreateLocalNotification message:" + message + " delay:" + delay + " id:" + id);
        // The delay, sound and vibration flags, message and id are forwarded unchanged along with
        // this activity's class name; CancelNotifications clears them through the same facade.
        LocalNotificationFacade.createLocalNotification(UnityPlayer.currentActivity, "com.brivibex.library.BriviBexActivity",
                delay, title, useSound, useVibration, message, id);
    }

    public void CancelNotifications() {
        BriviBexLog.Debug(TAG, "CancelNotifications");
        LocalNotificationFacade.cancelNotifications(UnityPlayer.currentActivity);
    }

    public boolean IsPayUser() {
        // Loaded from preferences in onCreate and set by the acknowledged and consumed purchase
        // callbacks; IsRateUs works the same way and is set by RateUs.
        return isPayUser;
    }

    public boolean IsRateUs() {
        return isRateUs;
    }


}
