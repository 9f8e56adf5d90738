/*
 * Empty injectable singleton with a no-argument constructor, no state and no methods.
 */
package com.adobe.dpspub.engage.android.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {
    @Inject
    public JsonUtils() {
    }
}
