/*
 * Callbacks through which BillingConnector reports fetched products, owned and new purchases,
 * consume and acknowledge results, and every error; purchase lists hold only purchases whose
 * signature passed.
 */
package com.brivibex.library.billing;

import com.android.billingclient.api.ProductDetails;
import com.brivibex.library.billing.enums.ProductType;
import com.brivibex.library.billing.models.BillingResponse;
import com.brivibex.library.billing.models.PurchaseInfo;

import java.util.List;

/**
 * What BillingConnector reports, on the main thread.
 */
public interface BillingEventListener {
    void onProductsFetched(List<ProductDetails> detailsList);

    /**
     * Called once for each product type after a successful connect, with an empty list when
     * nothing verified is owned.
     */
    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    void onProductsPurchased(List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingConnector billingConnector, BillingResponse response);
}
