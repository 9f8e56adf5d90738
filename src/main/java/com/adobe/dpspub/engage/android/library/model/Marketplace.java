/*
 * Enumerates marketplace choices, with NONE as the no-marketplace value.
 */
package com.adobe.dpspub.engage.android.library.model;

public enum Marketplace
{
    AMAZON,
    GOOGLE,
    SAMSUNG,
    NONE
}
