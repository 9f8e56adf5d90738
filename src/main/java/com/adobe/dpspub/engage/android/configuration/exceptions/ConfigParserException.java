package com.adobe.dpspub.engage.android.configuration.exceptions;

/**
 *The ConfigParserException is thrown when a error occurs when parsing a server response
 * 
 */
public class ConfigParserException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying parse failure as the cause, with its stack trace.
     */
    public ConfigParserException(Throwable throwable) {
        super(throwable);
    }
}
