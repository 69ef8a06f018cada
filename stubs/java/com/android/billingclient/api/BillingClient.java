// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. The client answers from PlayStoreStandIn, and calls back on
// the main looper, later, as the real one does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Ignores the context, which Play Billing's client needs to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a null listener, where Play Billing's build() throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always succeeds here, whereas Play Billing reports an error when the Play Store
     * service is missing.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Later calls still answer OK here; Play Billing answers SERVICE_DISCONNECTED once the
     * connection is ended.
     */
    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (String[] item : PlayStoreStandIn.CATALOGUE) {
                if (item[0].equals(product.productId) && item[1].equals(product.productType)) {
                    found.add(new ProductDetails(item[0], item[1], item[2]));
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(OK, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : PlayStoreStandIn.owned) {
            if (params.productType.equals(PlayStoreStandIn.typeOf(purchase.getProducts().get(0)))) purchases.add(purchase);
        }
        handler.post(() -> listener.onQueryPurchasesResponse(OK, purchases));
    }

    /**
     * Ignores the params and shows no purchase screen; the outcome comes only from
     * PlayStoreStandIn.nextPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase paid = PlayStoreStandIn.nextPurchase;
        PlayStoreStandIn.nextPurchase = null;
        handler.post(() -> {
            if (paid == null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(OK, Collections.singletonList(paid));
            }
        });
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        PlayStoreStandIn.owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> listener.onConsumeResponse(OK, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(OK));
    }
}
