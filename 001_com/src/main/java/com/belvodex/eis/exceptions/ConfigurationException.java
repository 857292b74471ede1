package com.belvodex.eis.exceptions;

/**
 * Thrown when a component is configured wrongly; it fails start-up.
 */
public class ConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays with the configuration
     * error.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
