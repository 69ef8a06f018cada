// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. Parameters of a request.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String value) {
            params.purchaseToken = value;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
