package com.brivibex.library;

/**
 * Plugin-to-host callbacks; the house ad dialogs fire OnExitAdClosed and onInterstitialAdClosed
 * after dismissing.
 */
public interface BriviBexPluginCallback {

    void onInitOver();

    void onSkuDetailsResponse(String[] iapId, String[] priceList);

    void onPurchasedItemResponse(String iapId, String token);

    void onBuyItemResponse(boolean isSuccess, String token);

    void onSubsItemStateUpdate(String iapId, boolean isSubscribed, long expiresDate);

    void onRewardedAdClosed(boolean itemBought, String adType);

    void onInterstitialAdClosed(String eventName);

    void OnExitAdClosed();

}
