/*
 * Single action aimed at a named target, unlike a group of actions.
 */
package com.adobe.dpspub.engage.android.foliomodel;

public abstract class OverlayAction extends BaseOverlayAction {
      public String target;
}
