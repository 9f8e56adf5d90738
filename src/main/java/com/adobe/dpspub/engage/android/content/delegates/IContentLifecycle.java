package com.adobe.dpspub.engage.android.content.delegates;

import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.Signal;

/**
 * Callbacks a window controller drives as content moves toward or away from view, plus readiness
 * and visibility blockers.
 */
public interface IContentLifecycle {

  void onOutside();

  /**
   * The priority becomes the sub-priority of the content's LoadPriority.
   */
  void onFar(int priority, WindowLocation location);

  void onNear(int priority, WindowLocation location);

  void onInView();

  void onExitFar();

  void onFocus();

  void onUnfocus();

  LifecycleState getLifecycleState();

  boolean isFocused();

  void setReadyState(ReadyState state);

  ReadyState getReadyState();

  void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

  void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

  /**
   * Adds a visibility blocker which will prevent the content from being made 
   * VISIBLE when transitioning from INVISIBLE to VISIBLE. Can be removed with
   * a call to {@link #removeVisibilityBlocker(Object)}.
   *  
   * @param blocker the object responsible for the block
   * @return True if this was the first blocker added, false if there were already
   * other blockers.
   */
  boolean addVisibilityBlocker(Object blocker);
  
  /**
   * Removes a visibility blocker that was previously added by a call to 
   * {@link #addVisibilityBlocker(Object)}.
   * 
   * @param blocker the object responsible for the block
   * @return True if this the last visibility blocker was removed, and therefore
   * visibility may now be allowed to set the content to VISIBLE. False if there 
   * are still other blockers remaining.
   */
  boolean removeVisibilityBlocker(Object blocker);
  
  /**
   * @return Signal dispatched whenever the content changes its visibility.
   */
  Signal<Integer> getChangingVisibilitySignal();
  
  /** Enums **/
  public static enum LifecycleState {
    /**
     * Order matters: delegates compare ordinals, so anything above OUTSIDE (FAR, NEAR, IN_VIEW)
     * counts as still in range. Reordering changes those checks.
     */
    EXIT_FAR, OUTSIDE, FAR, NEAR, IN_VIEW
  }

  /**
   * Handlers are notified on every change between these states, not only on reaching FULL.
   */
  public static enum ReadyState {
    NONE, PARTIAL, FULL
  }
}
