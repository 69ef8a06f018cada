// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. Told how a consumption went.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
