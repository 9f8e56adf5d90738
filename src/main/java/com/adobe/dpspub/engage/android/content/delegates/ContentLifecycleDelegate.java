/*
 * Tracks where one piece of content sits relative to the visible window and turns those moves into
 * state for loaders and listeners. Each lifecycle callback records a LifecycleState and
 * WindowLocation. For FAR, NEAR and IN_VIEW it also refreshes a LoadPriority built from the
 * content type, state and sub-priority. Ready-state changes go out through a signal whose handlers
 * are dropped on onExitFar. A set of visibility blockers keeps the content's view hidden while any
 * blocker is held, and each change of visibility is announced on a second signal.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import android.view.View;

import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {

  protected final LoadPriority.ContentType _contentType;
  protected final IContent _content;
  /**
   * Starts at OUTSIDE; subclasses compare against the ordinal order declared in IContentLifecycle,
   * where EXIT_FAR is lowest and IN_VIEW highest.
   */
  protected LifecycleState _state;
  protected LoadPriority _loadPriority;
  protected WindowLocation _location;
  protected boolean _isFocused;
  /**
   * While this set is non-empty the content's view stays INVISIBLE; only the first add and the
   * last remove touch the view.
   */
  protected final Set<Object> _visibilityBlockers;

  /**
   * Mirror of the handlers registered on _readyToDisplaySignal, used to skip duplicate adds and
   * unknown removals so the signal does not get the same handler twice.
   */
  private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
  private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
  protected ReadyState _readyState;
  private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

  public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
    _state = LifecycleState.OUTSIDE;
    _location = null;
    _isFocused = false;
    _visibilityBlockers = new HashSet<Object>();
    _readyState = ReadyState.NONE;

    _content = content;
    _contentType = contentType;
    _readyToDisplaySignal = signalFactory.createSignal();
    _readyToDisplayHandlers = new HashSet<Signal.Handler<IContent>>();
    _changingVisibilitySignal = signalFactory.createSignal();
  }

  public void onOutside() {
    _state = LifecycleState.OUTSIDE;
    _location = null;
  }

  public void onFar(int priority, WindowLocation location) {
    _state = LifecycleState.FAR;
    _location = location;
    updateLoadPriority(priority);
  }

  public void onNear(int priority, WindowLocation location) {
    _state = LifecycleState.NEAR;
    _location = location;
    updateLoadPriority(priority);
  }

  public void onInView() {
    _state = LifecycleState.IN_VIEW;
    _location = WindowLocation.IN_VIEW;
    // IN_VIEW always uses sub-priority 0, whatever priority the window would otherwise give.
    updateLoadPriority(0);
  }

  public void onExitFar() {
    _state = LifecycleState.EXIT_FAR;
    _location = null;
    // A null priority means the next onFar, onNear or onInView builds a fresh LoadPriority in
    // updateLoadPriority.
    _loadPriority = null;

    // Anything that can become ready to display
    // while not near the window should re-register
    // when it is loaded again
    _readyToDisplaySignal.removeAll();
    _readyToDisplayHandlers.clear();
  }

  public void onFocus() {
    _isFocused = true;
  }

  public void onUnfocus() {
    _isFocused = false;
  }

  public synchronized LifecycleState getLifecycleState() {
    return _state;
  }

  public synchronized WindowLocation getWindowLocation() {
    return _location;
  }

  public synchronized boolean isFocused() {
    return _isFocused;
  }

  @Override
  public void setReadyState(ReadyState state) {
    synchronized (this) {
      // Repeating the current state does nothing, so handlers only hear real transitions; NONE to
      // PARTIAL dispatches, PARTIAL to PARTIAL does not.
      if (_readyState != state) {
        _readyState = state;
        _readyToDisplaySignal.dispatch(_content);
      }
    }
  }

  public synchronized LoadPriority getLoadPriority() {
    return _loadPriority;
  }

  @Override
  public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
    if (_readyToDisplayHandlers.add(handler)) {
      _readyToDisplaySignal.add(handler);
    }
  }

  @Override
  public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
    if (_readyToDisplayHandlers.remove(handler)) {
      _readyToDisplaySignal.remove(handler);
    }
  }

  @Override
  public ReadyState getReadyState() {
    synchronized (this) {
      return _readyState;
    }
  }

  @Override
  public boolean addVisibilityBlocker(Object blocker) {
    boolean changed = false;
    // Set.add returns false for a blocker already held; adding A then B hides the view on A
    // (returns true) and returns false for B.
    if (_visibilityBlockers.add(blocker) && _visibilityBlockers.size() == 1) {
      setContentVisibility(blocker, View.INVISIBLE);
      changed = true;
    }
    return changed;
  }

  @Override
  public boolean removeVisibilityBlocker(Object blocker) {
    boolean changed = false;
    // Removing B then A from that set shows the view only on A, when the set empties; removing an
    // unknown blocker returns false and leaves the view alone.
    if (_visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty()) {
      setContentVisibility(blocker, View.VISIBLE);
      changed = true;
    }
    return changed;
  }

  protected void setContentVisibility(Object blocker, int visibility) {
    // Listeners receive View.VISIBLE or View.INVISIBLE after the view has already been changed.
    _content.getView().setVisibility(visibility);
    _changingVisibilitySignal.dispatch(visibility);
  }

  @Override
  public Signal<Integer> getChangingVisibilitySignal() {
    return _changingVisibilitySignal;
  }

  protected void updateLoadPriority(int subPriority) {
    // A new LoadPriority is built only when one of its three parts differs; two onNear(3, ...)
    // calls in a row keep the same instance, while onNear(3, ...) followed by onFar(3, ...)
    // replaces it.
    if (_loadPriority == null ||
        _loadPriority.getContentType() != _contentType ||
        _loadPriority.getLifecycleState() != _state ||
        _loadPriority.getSubPriority() != subPriority) {
      _loadPriority = new LoadPriority(_contentType, _state, subPriority);
    }
  }

}
