// Stand-in for Google Play Billing's client (com.android.billingclient.api), which only talks to the
// Play Store app on a device. This is its store: the catalogue it sells, and what a test
// alone may set. Left alone it answers unpaid: every purchase flow ends with USER_CANCELED and no
// item is owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PlayStoreStandIn {
    /** The catalogue: product id, type, formatted price. */
    static final String[][] CATALOGUE = {
            {"coins_100", BillingClient.ProductType.INAPP, "$0.99"},
            {"coins_500", BillingClient.ProductType.INAPP, "$3.99"},
            {"remove_ads", BillingClient.ProductType.INAPP, "$2.99"},
            {"vip_monthly", BillingClient.ProductType.SUBS, "$4.99"},
    };
    /** For tests only: the purchase that the next purchase flow returns as paid. */
    public static Purchase nextPurchase;
    /** For tests only: the items the user owns. */
    public static final List<Purchase> owned = new ArrayList<>();

    static String typeOf(String productId) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(productId)) return product[1];
        }
        return null;
    }
}
