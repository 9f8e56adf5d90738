/*
 * Base for overlays that carry binding rules; the list is final and created empty, so callers add
 * to it instead of replacing it.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay {
    public final List<IOverlayBinding> bindings;

    public BindableOverlay(String id) {
        super(id);
        bindings = new ArrayList<IOverlayBinding>();
    }
}
