/*
 * Wraps the Play Billing client in builder-style setup: the id setters and auto flags must be
 * called before connect(), and the listener must be set before the first callback, because every
 * result path calls it directly. When setup succeeds, connect queries product details for in-app
 * ids (consumables plus non-consumables) and for subscription ids, and queries owned purchases of
 * both kinds. Product details build up in fetchedProductDetails, which purchase() searches. Every
 * purchase, whether owned or new, passes through verify, which drops badly signed ones, and then
 * through finish, which consumes or acknowledges it. All failures end in reportError as a
 * BillingResponse.
 */
package com.brivibex.library.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brivibex.library.billing.enums.ErrorType;
import com.brivibex.library.billing.enums.ProductType;
import com.brivibex.library.billing.enums.SkuProductType;
import com.brivibex.library.billing.models.BillingResponse;
import com.brivibex.library.billing.models.PurchaseInfo;
import com.brivibex.library.utils.BriviBexLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects to Google Play Billing, fetches the configured products and the owned items, runs
 * purchases, checks each purchase's signature against the app's public key, and consumes or
 * acknowledges verified purchases. Everything reaches the BillingEventListener.
 */
public class BillingConnector {
    private static final String TAG = "BillingConnector";
    private final String base64Key;
    private final BillingClient billingClient;
    /**
     * Ids default to empty lists, so queryProductDetails skips a kind that was never configured
     * and skuProductTypeOf matches nothing in it.
     */
    private List<String> consumableIds = Collections.emptyList();
    private List<String> nonConsumableIds = Collections.emptyList();
    private List<String> subscriptionIds = Collections.emptyList();
    /**
     * Both flags stay off unless autoAcknowledge() or autoConsume() turns them on; finish reads
     * them for every verified purchase, owned or new.
     */
    private boolean shouldAutoAcknowledge;
    private boolean shouldAutoConsume;
    private BillingEventListener billingEventListener;
    /**
     * Grows with each successful details query and is never cleared here; purchase() scans it and
     * keeps the last entry whose id matches.
     */
    private final List<ProductDetails> fetchedProductDetails = new ArrayList<>();

    public BillingConnector(Context context, String base64Key) {
        this.base64Key = base64Key;
        // Every purchase result the store pushes, including the one that ends a flow started by
        // purchase(), arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).build();
    }

    public BillingConnector setConsumableIds(List<String> consumableIds) {
        this.consumableIds = consumableIds;
        return this;
    }

    public BillingConnector setNonConsumableIds(List<String> nonConsumableIds) {
        this.nonConsumableIds = nonConsumableIds;
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
        return this;
    }

    public BillingConnector autoAcknowledge() {
        shouldAutoAcknowledge = true;
        return this;
    }

    public BillingConnector autoConsume() {
        shouldAutoConsume = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Starts the connection. Its results come later, through the listener set after this call.
     */
    public BillingConnector connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup stops here, so no product or purchase query is made.
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    reportError(billingResult);
                    return;
                }
                // Consumables and non-consumables are both INAPP to the store, so one query covers
                // them; copying into a new list leaves consumableIds unchanged.
                List<String> inAppIds = new ArrayList<>(consumableIds);
                inAppIds.addAll(nonConsumableIds);
                // The four queries run asynchronously and may complete in any order, and each one
                // reports to the listener on its own.
                queryProductDetails(BillingClient.ProductType.INAPP, inAppIds);
                queryProductDetails(BillingClient.ProductType.SUBS, subscriptionIds);
                fetchPurchasedProducts(ProductType.INAPP, BillingClient.ProductType.INAPP);
                fetchPurchasedProducts(ProductType.SUBS, BillingClient.ProductType.SUBS);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only reported as SERVICE_UNAVAILABLE; nothing here reconnects.
                reportError(ErrorType.SERVICE_UNAVAILABLE, BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
            }
        });
        return this;
    }

    private void queryProductDetails(String productType, List<String> ids) {
        // The store refuses an empty product list.
        if (ids.isEmpty()) return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, detailsList) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        reportError(billingResult);
                        return;
                    }
                    // Kept so purchase() can find the details later, while the listener gets only
                    // this batch; for example, two in-app products and one subscription arrive as
                    // two separate calls.
                    fetchedProductDetails.addAll(detailsList);
                    billingEventListener.onProductsFetched(detailsList);
                });
    }

    private void fetchPurchasedProducts(ProductType productType, String storeProductType) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(storeProductType).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        reportError(billingResult);
                        return;
                    }
                    // Owned purchases go through the same signature check and finish as new ones,
                    // so with autoConsume on, a consumable that was bought earlier but not
                    // consumed is consumed now.
                    List<PurchaseInfo> verified = verify(purchases);
                    // The listener gets only verified purchases, and an empty list when none pass.
                    billingEventListener.onPurchasedProductsFetched(productType, verified);
                    finish(verified);
                });
    }

    /**
     * Launches the store's purchase flow for a fetched product; a subscription is bought with its
     * first offer.
     */
    public void purchase(Activity activity, String productId) {
        // Needs connect() to have fetched the product first; an id missing from
        // fetchedProductDetails is reported as PRODUCT_NOT_EXIST with code ITEM_UNAVAILABLE.
        ProductDetails productDetails = null;
        for (ProductDetails details : fetchedProductDetails) {
            if (details.getProductId().equals(productId)) productDetails = details;
        }
        if (productDetails == null) {
            reportError(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.ITEM_UNAVAILABLE, "Product not fetched: " + productId);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // Only subscriptions carry offer details, so in-app products are sent without an offer
        // token.
        if (productDetails.getSubscriptionOfferDetails() != null) {
            params.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // launchBillingFlow only starts the flow and the purchase result comes later to
        // onPurchasesUpdated, so only a failure to launch is reported here.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) reportError(billingResult);
    }

    public void release() {
        billingClient.endConnection();
    }

    /**
     * A cancel by the user arrives as a non-OK code, which reportError maps to
     * ErrorType.USER_CANCELED.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            reportError(billingResult);
        } else if (purchases == null) {
            reportError(ErrorType.PURCHASE_LIST_NULL, billingResult.getResponseCode(), "The purchase list is null");
        } else {
            List<PurchaseInfo> verified = verify(purchases);
            // The listener hears of new purchases only when at least one passed the check; the
            // failed ones have already raised their own errors.
            if (!verified.isEmpty()) billingEventListener.onProductsPurchased(verified);
            finish(verified);
        }
    }

    /**
     * Keeps the purchases whose signature the public key verifies; each other one is an
     * INVALID_SIGNATURE error.
     */
    private List<PurchaseInfo> verify(List<Purchase> purchases) {
        List<PurchaseInfo> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
                // The kind comes from the purchase's first product id, so a purchase of several
                // products is classified by its first one.
                verified.add(new PurchaseInfo(skuProductTypeOf(purchase.getProducts().get(0)), purchase));
            } else {
                // The error carries code OK because the store completed the purchase; only the
                // signature check failed.
                reportError(ErrorType.INVALID_SIGNATURE, BillingResponseCode.OK, "Invalid signature: " + purchase.getProducts());
            }
        }
        return verified;
    }

    private boolean isSignatureValid(String signedData, String signature) {
        // A missing key, data or signature fails before any cryptography, so an unset key refuses
        // every purchase.
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key must be Base64 of an X.509-encoded RSA public key, and it is decoded again
            // on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase's original JSON, so that
            // string must be verified as received, not rebuilt.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            BriviBexLog.ERROR(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private SkuProductType skuProductTypeOf(String productId) {
        // Consumables are checked first, so an id listed as both consumable and subscription is
        // consumed. Any id in no list, including one from a list never set, counts as
        // NON_CONSUMABLE and is acknowledged.
        if (consumableIds.contains(productId)) return SkuProductType.CONSUMABLE;
        if (subscriptionIds.contains(productId)) return SkuProductType.SUBSCRIPTION;
        return SkuProductType.NON_CONSUMABLE;
    }

    /**
     * Consumes paid consumables and acknowledges the other paid items not yet acknowledged, as
     * autoConsume and autoAcknowledge ask. Pending purchases wait.
     */
    private void finish(List<PurchaseInfo> purchases) {
        for (PurchaseInfo info : purchases) {
            Purchase purchase = info.getPurchase();
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (info.getSkuProductType() == SkuProductType.CONSUMABLE) {
                // A consumable is left alone when autoConsume is off; it is never acknowledged
                // instead.
                if (shouldAutoConsume) consume(info);
            } else if (shouldAutoAcknowledge && !purchase.isAcknowledged()) {
                // Items the store already marks as acknowledged, such as restored owned ones, make
                // no acknowledge call.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Runs when the store answers: success goes to the listener, and any
                        // failure is PURCHASED_ERROR with the store's code and message.
                        billingEventListener.onPurchaseAcknowledged(info);
                    } else {
                        reportError(ErrorType.PURCHASED_ERROR, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
            }
        }
    }

    private void consume(PurchaseInfo info) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(info.getPurchase().getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // On success the listener gets the PurchaseInfo that was passed in; the
                        // returned token is not used.
                        billingEventListener.onPurchaseConsumed(info);
                    } else {
                        reportError(ErrorType.PURCHASED_ERROR, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
    }

    private void reportError(BillingResult billingResult) {
        ErrorType errorType;
        // Maps the store's code to an ErrorType. The four connection and network codes all become
        // SERVICE_UNAVAILABLE, while the numeric code is kept in the response. A code not listed
        // here, such as FEATURE_NOT_SUPPORTED, becomes ERROR.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.USER_CANCELED:
                errorType = ErrorType.USER_CANCELED;
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.NETWORK_ERROR:
                errorType = ErrorType.SERVICE_UNAVAILABLE;
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                errorType = ErrorType.BILLING_UNAVAILABLE;
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                errorType = ErrorType.ITEM_UNAVAILABLE;
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                errorType = ErrorType.DEVELOPER_ERROR;
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                errorType = ErrorType.ITEM_ALREADY_OWNED;
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                errorType = ErrorType.ITEM_NOT_OWNED;
                break;
            default:
                errorType = ErrorType.ERROR;
        }
        reportError(errorType, billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    private void reportError(ErrorType errorType, int responseCode, String debugMessage) {
        // Every error path ends here, and the connector passes itself so the listener can act on
        // the connector that failed.
        billingEventListener.onBillingError(this, new BillingResponse(errorType, responseCode, debugMessage));
    }
}
