/*
 * Produces a new, empty android AnimatorSet on every call to createAnimatorSet and holds no state
 * of its own.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.animation.AnimatorSet;

/** Creates AnimatorSet objects */
public class AnimatorSetFactory {

    public AnimatorSetFactory() {

    }

    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
