/*
 * Error kinds carried in a BillingResponse: reportError maps store codes onto the lower group, and
 * the connector uses the upper group for its own checks.
 */
package com.brivibex.library.billing.enums;

/**
 * What went wrong in billing: the store's response codes, and the connector's own failures
 * (a product not fetched, a bad signature, no purchase list, a consume or acknowledge that failed).
 */
public enum ErrorType {
    CLIENT_NOT_READY,
    PRODUCT_NOT_EXIST,
    INVALID_SIGNATURE,
    PURCHASE_LIST_NULL,
    /**
     * Used for both a failed consume and a failed acknowledgement.
     */
    PURCHASED_ERROR,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED
}
