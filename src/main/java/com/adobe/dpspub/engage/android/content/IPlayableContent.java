/*
 * Content that exposes a play delegate through one accessor.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.content.delegates.IPlayable;

public interface IPlayableContent {

  public IPlayable getPlayDelegate();
}
