/*
 * Immutable, serializable outcome record, obtainable only through its static factory.
 * ValidationException joins operation and error message into its own message.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

/**
 * Outcome of an operation: its name and, on failure, the error message.
 */
public class ResultStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String operation;
    private final String errorMessage;

    /**
     * Private, so the factory method is the only way to create an instance.
     */
    private ResultStatus(String operation, String errorMessage) {
        this.operation = operation;
        this.errorMessage = errorMessage;
    }

    public static ResultStatus getInstanceWithErrorMessage(String operation, String errorMessage) {
        return new ResultStatus(operation, errorMessage);
    }

    public String getOperation() {
        return operation;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
