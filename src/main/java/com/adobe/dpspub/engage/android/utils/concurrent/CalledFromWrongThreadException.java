/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.adobe.dpspub.engage.android.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException
{
    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String msg)
    {
        super(msg);
    }
}
