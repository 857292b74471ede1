package com.belvodex.ipb.base.datatypes;

/**
 * Thrown when an operation fails validation; unchecked, so it rolls back the transaction.
 */
public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ResultStatus resultStatus;

    public ValidationException(ResultStatus resultStatus) {
        // The message reads "operation: errorMessage". A null resultStatus throws
        // NullPointerException here.
        super(resultStatus.getOperation() + ": " + resultStatus.getErrorMessage());
        this.resultStatus = resultStatus;
    }
}
