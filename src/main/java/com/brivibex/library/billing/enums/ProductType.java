/*
 * Tells the listener which of the two owned-purchase queries answered.
 */
package com.brivibex.library.billing.enums;

/**
 * The store's two kinds of product: in-app items and subscriptions.
 */
public enum ProductType {
    INAPP,
    SUBS
}
