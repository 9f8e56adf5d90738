/*
 * Common base for single overlay actions and action groups, carrying how many times to run them,
 * one by default.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public abstract class BaseOverlayAction {
      public int loopCount = 1;
}
