package com.adobe.dpspub.engage.android.content;

import android.view.View;

import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;

/**
 * A content view driven by a lifecycle delegate. CrossfadeView stacks up to three of these.
 */
public interface IContent {

  public IContentLifecycle getLifecycleDelegate();

  /**
   * Returns the view of the content
   */
  public View getView();

  /**
   * CrossfadeView adds up its children's values, so each returns only its own share for the state.
   */
  public int getMemoryEstimate(IContentLifecycle.LifecycleState state);

  /**
   * Set layer type, where applicable.
   *
   * @param layer rendering layer (View.LAYER_TYPE_HARDWARE, View.LAYER_TYPE_SOFTWARE, or View.LAYER_TYPE_NONE)
   *
   * @return <i>true</i> layer assigned; otherwise, <i>false</i>.
   */
  public boolean setLayerType(int layer);
}
