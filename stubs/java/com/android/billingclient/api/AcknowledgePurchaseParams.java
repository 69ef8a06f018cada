// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. Parameters of a request.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String value) {
            params.purchaseToken = value;
            return this;
        }

        /**
         * No token check here; Play Billing's build() throws when none was set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
