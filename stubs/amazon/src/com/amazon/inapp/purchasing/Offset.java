package com.amazon.inapp.purchasing;

/**
 * Stand-in for Offset of the Amazon In-App Purchasing API (version 1): the position from which
 * purchase updates are asked for.
 */
public final class Offset {

    public static final Offset BEGINNING = new Offset();

    private Offset() {
    }
}
