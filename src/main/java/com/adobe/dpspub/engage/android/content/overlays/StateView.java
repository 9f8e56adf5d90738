/*
 * A view group for one state of a multi-state overlay. On the first near, far, in-view or outside
 * lifecycle event, it creates the child overlay views for its orientation; lifecycle events are
 * then forwarded to those children. Its own ready state and its children's visibility are gated by
 * two ContentReadyHandlers and by visibility blockers keyed by the children list. Children keep
 * unscaled layout params. Measure and layout multiply those params by the current scaling factor,
 * which setScalingFactor pushes down to every scalable child view.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.ContentReadyHandler;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.IPlayableContent;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.MultiStateOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class StateView extends ViewGroup implements IContent, IScalableContent {
    /**
     * The change onStateTransitionBegin applies to this state when the overlay switches states.
     */
    enum ActiveStateChange {
        BECOME_ACTIVE, BECOME_INACTIVE, NONE
    };

    private final Article _article;
    private final MultiStateOverlay.State _overlay;
    private final Orientation _orientation;

    /**
     * Built once by initializeChildOverlays. Each entry is also added as a child view. Entries
     * come from the overlay factory as IOverlayView, which the casts in the binding and layer
     * methods rely on.
     */
    private final List<IContent> _children;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    // Scale starts at 1 until the parent provides the actual scaling factor.
    private float _anchorScalingFactor = 1.0f;
    /**
     * Multiplies the unscaled child layout params in onMeasure and onLayout. It is also handed to
     * every scalable child that is added later.
     */
    private float _scalingFactor = 1.0f;
    private Rect _childViewport = null;
    /**
     * Flipped on the first initializeChildOverlays call, so children are created at most once per
     * StateView.
     */
    private boolean _isLoaded = false;

    private ContentReadyHandler _partialReadyHandler = null;
    private ContentReadyHandler _fullReadyHandler = null;

    OverlayFactory _overlayFactory;

    FolioViewUtils _folioViewUtils;

    ThreadUtils _threadUtils;

    /**
     * Becomes the parent tracker of every child view that is an ITrackableOverlay.
     */
    private final OverlayTracker _parentTracker;

    StateView(Context context, final Article article, MultiStateOverlay.State overlay,
            final IOverlayDataStore store, Orientation orientation, OverlayFactory overlayFactory,
            FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker parentTracker,
            final SignalFactory signalFactory) {
        super(context);
        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        _overlayFactory = overlayFactory;
        _folioViewUtils = folioViewUtils;
        _threadUtils = threadUtils;
        _parentTracker = parentTracker;

        _children = new ArrayList<>();
        // The first four of these lifecycle events create the children before forwarding, so the
        // first event of any of those kinds finds them. onExitFar, onFocus and onUnfocus forward
        // only to children that already exist.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onInView() article:%s, state:%s",
                        _article.getId(),
                        _overlay.id);

                // Creates the children on the first call only; later calls return at once.
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
            }
            
            @Override
            public void onNear(int priority, WindowLocation location) {
                super.onNear(priority, location);
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onNear(%d) article:%s, state:%s",
                        priority,
                        _article.getId(),
                        _overlay.id);

                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onNear(priority, location);
                }
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                super.onFar(priority, location);
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onFar(%d) article:%s, state:%s",
                        priority,
                        _article.getId(),
                        _overlay.id);
                
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFar(priority, location);
                }
            }
            
            @Override
            public void onOutside() {
                super.onOutside();
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onOutside() article:%s, state:%s",
                        _article.getId(),
                        _overlay.id);

                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onExitFar() article:%s, state:%s",
                        _article.getId(),
                        _overlay.id);

                // Does not create children, so it does nothing if none of the creating events has
                // happened yet.
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onFocus() article:%s, state:%s",
                        _article.getId(),
                        _overlay.id);

                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                DpsLog.v(DpsLogCategory.MSO,
                        "StateView onUnfocus() article:%s, state:%s",
                        _article.getId(),
                        _overlay.id);

                for (IContent child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }
            
            @Override
            protected void setContentVisibility(Object source, int visibility) {
                // This StateView's visibility is mirrored onto the children through a blocker
                // keyed by this StateView. VISIBLE lifts it and INVISIBLE adds it. Any other
                // value, such as GONE, throws. The children are updated before the base class
                // applies the change.
                switch (visibility) {
                    case View.VISIBLE:
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);
                        }
                        break;

                    case View.INVISIBLE:
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().addVisibilityBlocker(StateView.this);
                        }
                        break;

                    default:
                        throw new IllegalStateException("Unhandled visibility type: " + visibility);
                }

                super.setContentVisibility(source, visibility);
            }
        };
    }

    public String getName() {
        return _overlay.id;
    }

    /**
     * Synchronized, so lifecycle events arriving together still build the children only once.
     * _isLoaded is set before the work starts, so only the first caller gets isLoading true.
     */
    private synchronized void initializeChildOverlays(IOverlayDataStore store) {
        boolean isLoading = true;
        if (!_isLoaded) {
            _isLoaded = true;
        } else {
            isLoading = false;
        }

        if (isLoading) {
            // Any orientation other than PORTRAIT uses the landscape children. A null list leaves
            // the state with no children.
            List<Overlay> children = (_orientation == Orientation.PORTRAIT)
                    ? _overlay.portraitChildren
                    : _overlay.landscapeChildren;

            if (children != null) {
                RelativeLayout.LayoutParams layoutParams;
                for (Overlay overlay : children) {
                    IOverlayView view = _overlayFactory
                            .contentForOverlay(getContext(), _article, overlay, store, _orientation);
                    // The factory may return null for an overlay; such overlays are skipped and
                    // get no view.
                    if (view != null) {
                        _children.add(view);
                        View child = view.getView();

                        // The overlay's bounds are stored unscaled, as the size plus left and top
                        // margins. For bounds (100, 50, 400, 250), the params are 300 by 200 with
                        // margins 100 and 50. The scaling factor is applied later, in onMeasure
                        // and onLayout.
                        Rect location =
                                _folioViewUtils.getCurrentOverlayBounds(overlay, _orientation);
                        layoutParams =
                                new RelativeLayout.LayoutParams(location.width(),
                                        location.height());
                        layoutParams.leftMargin = location.left;
                        layoutParams.topMargin = location.top;
                        // This goes through the addView override below, so the child receives the
                        // current scaling factor before it is attached.
                        addView(child, layoutParams);

                        if (child instanceof ITrackableOverlay) {
                            ((ITrackableOverlay) child).getTracker().setParent(_parentTracker);
                        }
                    }
                }
            }

            // With no children there is nothing to wait for, so the state goes straight to FULL.
            if (_children.isEmpty()) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            } else {
                // Block visibility until children have moved to the next readystate.
                for (IContent child : _children) {
                    // The blocker key is the _children list object itself. The full-ready handler
                    // lifts or re-adds the blocker under the same key.
                    child.getLifecycleDelegate().addVisibilityBlocker(_children);
                }

                // Handler for the PARTIAL ready state. Its show callback moves this state to FULL
                // and its hide callback back to NONE.
                _partialReadyHandler = new ContentReadyHandler(this, _children,
                        new ContentReadyHandler.ContentReadyListener() {
                            @Override
                            public void onShowContent(Object source) {
                                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                            }

                            @Override
                            public void onHideContent(Object source) {
                                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                            }
                        }, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);

                // Handler for the FULL ready state. It controls only the children's visibility, by
                // lifting or re-adding the _children blocker, and leaves this view's ready state
                // unchanged.
                _fullReadyHandler = new ContentReadyHandler(this, _children,
                        new ContentReadyHandler.ContentReadyListener() {
                            @Override
                            public void onShowContent(Object source) {
                                for (IContent child : _children) {
                                    child.getLifecycleDelegate()
                                            .removeVisibilityBlocker(_children);
                                }
                            }

                            @Override
                            public void onHideContent(Object source) {
                                for (IContent child : _children) {
                                    child.getLifecycleDelegate().addVisibilityBlocker(_children);
                                }
                            }
                        }, IContentLifecycle.ReadyState.FULL, _threadUtils);
            }
        }
    }

    /**
     * Registers each child with the binding service under its article and data. It covers only
     * children already created, so it does nothing before the first creating lifecycle event.
     */
    void registerChildrenForBinding(OverlayBindingActionService bindingActionService) {
        for (IContent view : _children) {
            IOverlayView overlay = (IOverlayView) view;
            bindingActionService.registerOverlay(overlay.getArticle(), overlay.getData(),
                    overlay.getView());
        }
    }

    void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService) {
        for (IContent view : _children) {
            IOverlayView overlay = (IOverlayView) view;
            // Unregisters each child under the same article and data it was registered with.
            bindingActionService.unregisterOverlay(overlay.getArticle(), overlay.getData());
        }
    }

    /**
     * BECOME_ACTIVE focuses this state and, through the delegate, its children. BECOME_INACTIVE
     * only pauses playable children and does not unfocus. NONE unfocuses.
     */
    void onStateTransitionBegin(ActiveStateChange change) {
        switch (change) {
            case BECOME_ACTIVE:
                _lifecycleDelegate.onFocus();
                break;

            case BECOME_INACTIVE:
                for (IContent view : _children) {
                    if (view instanceof IPlayableContent) {
                        IPlayableContent playable = (IPlayableContent) view;
                        playable.getPlayDelegate().pause();
                    }
                }
                break;

            case NONE:
                _lifecycleDelegate.onUnfocus();
                break;
        }
    }

    // ----------------------------------------------------------
    // @Implements IContent
    // ----------------------------------------------------------

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean needsRefresh = false;
        for (IContent content : _children) {
            // The child's call comes before "||" on purpose: if needsRefresh were on the left,
            // short-circuiting would skip every child after the first that returned true. The
            // result is true if any child needs a refresh.
            needsRefresh = ((IOverlayView) content).setLayerType(layerType) || needsRefresh;
        }
        return needsRefresh;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Sum of the children's estimates for the given state. It is 0 before the children are
        // created or when there are none.
        int usage = 0;
        for (IContent content : _children) {
            usage += content.getMemoryEstimate(state);
        }
        return usage;
    }

    // ----------------------------------------------------------
    // @Implements IScalableContent
    // ----------------------------------------------------------

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport,
            boolean isInitializing) {
        // Skipped when the factor is unchanged, unless initializing. So 1.0 followed by 1.0 does
        // nothing, and a changed anchor factor or viewport alone is not applied.
        if (isInitializing || scalingFactor != _scalingFactor) {
            _anchorScalingFactor = anchorScalingFactor;
            _childViewport = viewport;
            _scalingFactor = scalingFactor;

            // Walks the actual child views rather than _children. Only views that are
            // IScalableContent receive the factor.
            int length = getChildCount();
            for (int i = 0; i < length; i++) {
                View child = getChildAt(i);
                if (child instanceof IScalableContent) {
                    IScalableContent scalable = (IScalableContent) child;
                    scalable.setScalingFactor(anchorScalingFactor, _scalingFactor, viewport,
                            isInitializing);
                }
            }
            requestLayout();
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean isInitializing) {
        // Unlike setScalingFactor, there is no equality check: every call propagates to the
        // children and requests a layout.
        _childViewport = viewport;

        int length = getChildCount();
        for (int i = 0; i < length; i++) {
            View child = getChildAt(i);
            if (child instanceof IScalableContent) {
                IScalableContent scalable = (IScalableContent) child;
                scalable.setViewportWhenScaled(_childViewport, isInitializing);
            }
        }

        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child added by any path starts at the current factors with isInitializing true. A
        // child added before any scaling call gets 1.0 and a null viewport.
        if (child instanceof IScalableContent) {
            IScalableContent scalable = (IScalableContent) child;
            scalable.setScalingFactor(_anchorScalingFactor, _scalingFactor, _childViewport, true);
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Measure children based on their current parameters and scaling factor.
        for (IContent child : _children) {
            View view = child.getView();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Exact size is the unscaled param times the factor, rounded. For example, 300 by 200
            // at 0.5 gives 150 by 100.
            int width = Math.round(_scalingFactor * layoutParams.width);
            int height = Math.round(_scalingFactor * layoutParams.height);

            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            view.measure(childWidthSpec, childHeightSpec);
        }

        // Set our measured dimensions.
        Rect parentLocation =
                _folioViewUtils.getCurrentOverlayBounds(_overlay.parent, _orientation);
        int measuredWidth = Math.round(_scalingFactor * parentLocation.width());
        int measuredHeight = Math.round(_scalingFactor * parentLocation.height());
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    // Children are positioned from their unscaled layout params and the current scaling factor.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (IContent child : _children) {
            View view = child.getView();
            // Children that are GONE, or whose params are not RelativeLayout params, are not laid
            // out here.
            if (view.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams childLayoutParams =
                            (RelativeLayout.LayoutParams) layoutParams;
                    // Each edge is scaled from the unscaled margins. For margin 100, width 300 and
                    // factor 1.5, that gives left 150 and right 600.
                    int childLeft = Math.round(_scalingFactor * childLayoutParams.leftMargin);
                    int childTop = Math.round(_scalingFactor * childLayoutParams.topMargin);
                    int childRight =
                            Math.round(_scalingFactor
                                    * (childLayoutParams.leftMargin + childLayoutParams.width));
                    int childBottom =
                            Math.round(_scalingFactor
                                    * (childLayoutParams.topMargin + childLayoutParams.height));

                    view.layout(childLeft, childTop, childRight, childBottom);
                }
            }
        }
    }

    void resetToInitialState() {
        // Restores full opacity, because SlideshowAnimator animates this view's alpha and a
        // fade-out leaves it at 0.
        setAlpha(1.0f);
    }
}
