/*
 * Pairs a store purchase with the configured kind of its product, and passes a few of the
 * purchase's fields through so that listeners need not reach into Purchase.
 */
package com.brivibex.library.billing.models;

import com.android.billingclient.api.Purchase;
import com.brivibex.library.billing.enums.SkuProductType;

/**
 * A verified purchase of one product, with the way its id was configured.
 */
public class PurchaseInfo {
    private final SkuProductType skuProductType;
    private final Purchase purchase;

    public PurchaseInfo(SkuProductType skuProductType, Purchase purchase) {
        this.skuProductType = skuProductType;
        this.purchase = purchase;
    }

    public String getProduct() {
        // Only the first product id is exposed; for a purchase of several products the rest are
        // not shown here.
        return purchase.getProducts().get(0);
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    /**
     * Milliseconds since the epoch, as the store reports it.
     */
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }
}
