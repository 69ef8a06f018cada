/*
 * Set from the configured id lists, not from the store's response.
 */
package com.brivibex.library.billing.enums;

/**
 * How a product id was configured: a consumable is consumed after purchase, the others are
 * acknowledged.
 */
public enum SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
