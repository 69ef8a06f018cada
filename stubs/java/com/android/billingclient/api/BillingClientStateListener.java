// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. Told how the connection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
