package com.adobe.dpspub.engage.android.distribution;

/**
 * Thrown when an answer of the distribution server cannot be read. A checked Exception and not an
 * IOException, because callers handle a failed request and an unreadable answer apart.
 */
public class DistributionParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public DistributionParserException(String message) {
        super(message);
    }

    public DistributionParserException(Throwable t) {
        super(t);
    }
}
