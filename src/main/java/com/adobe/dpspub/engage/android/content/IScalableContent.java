package com.adobe.dpspub.engage.android.content;

import android.graphics.Rect;

/**
 * CrossfadeView requires its viewport child to implement this and passes scale changes on to every
 * child.
 */
public interface IScalableContent {

  /**
   * Set the scaling factor and the viewport rect, where applicable.
   *
   * @param anchorScalingFactor the scale the content is laid out and rendered at; scale is relative to it
   * @param scale current scaling factor (1.0f is "actual" view size)
   * @param viewport viewport rect present within the view, may be null
   * @param updateRendering update rendered content even if the scale is unchanged
   */
  public void setScalingFactor(float anchorScalingFactor, float scale, Rect viewport, boolean updateRendering);

  /**
   * Set the viewport rect desired by a view when scaling occurs.
   *
   * @param viewport viewport rect present within the view
   * @param updateRendering render now if true; otherwise, defer until setScalingFactor() and draw() are invoked
   */
  public void setViewportWhenScaled(Rect viewport, boolean updateRendering);
}
