package com.zendanix.fltsked.extensions.impl;

/**
 * Exception thrown when any problem happen during extension initialization.
 */
public class ExtensionException extends Exception {
    /**
     * Checked, so callers of initialization and lookup must handle it.
     */
    public ExtensionException(String message) {
        super(message);
    }
}
