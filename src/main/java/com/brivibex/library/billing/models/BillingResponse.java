/*
 * Holds one error as BillingConnector reports it; every field is fixed at construction.
 */
package com.brivibex.library.billing.models;

import com.brivibex.library.billing.enums.ErrorType;

/**
 * A billing failure: its type, the store's response code and its debug message.
 */
public class BillingResponse {
    private final ErrorType errorType;
    /**
     * Either the store's response code or a code the connector chose for its own errors, for
     * example ITEM_UNAVAILABLE for an unfetched product or OK for a bad signature.
     */
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(ErrorType errorType, int responseCode, String debugMessage) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
