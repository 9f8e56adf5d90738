package com.adobe.dpspub.engage.android.content;

/**
 * Notification that this content has become the immediate screen to display
 */
public interface OnImmediateScreenChangeListener {

    /**
     * Called on entering the immediate screen, and onImmediateScreenExit on leaving it.
     */
    public abstract void onImmediateScreenEnter();
    public abstract void onImmediateScreenExit();

}
