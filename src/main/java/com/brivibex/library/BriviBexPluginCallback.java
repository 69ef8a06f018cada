/*
 * Interface the library reports results to; in these dialogs, dismissing the exit dialog calls
 * OnExitAdClosed and dismissing the full-screen house ad calls onInterstitialAdClosed.
 */
package com.brivibex.library;

public interface BriviBexPluginCallback {

    void onInitOver();

    void onSkuDetailsResponse(String[] iapIds, String[] priceList);

    void onPurchasedItemResponse(String iapId, String token);

    void onBuyItemResponse(boolean isSuccess, String productIdOrReason);

    void onSubsItemStateUpdate(String iapId, boolean isAutoRenewing, long purchaseTimeSeconds);

    void onRewardedAdClosed(boolean earnedReward, String mediationAdapter);

    void onInterstitialAdClosed(String mediationAdapter);

    void OnExitAdClosed();

}
