/*
 * Builds a frame view that wraps a ScrollView2D, sized from the overlay's frame and scrollable
 * bounds, and fills it lazily with child overlay views made by the injected OverlayFactory. The
 * lifecycle delegate created in the constructor drives the children. onInView, onNear and onFar
 * first create them, then forward the event to each child before the frame's own handling; focus
 * events run the frame's handling first. The children are registered for binding through this
 * view, keep their stored data in its map, and report under its tracker. Memory estimates and
 * layer-type changes are summed or forwarded over whichever children have been created.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.IBindableOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.ScrollableFrameOverlay;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A scrollable frame overlay: a viewport, the overlay's bounds, onto a larger area holding child
 * overlays. The area is the overlay's scrollable bounds, in the overlay's coordinates (the same
 * coordinates as the children's bounds); it scrolls on the axes the overlay allows, starting with
 * the overlay's own origin at the top left.
 * <p>
 * The children are created on the first lifecycle event and follow the frame's lifecycle; the
 * frame keeps their stored data.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IBindableOverlayView, ITrackableOverlay,
        IScalableContent, IOverlayDataStore {

    /**
     * The four injected fields are filled by the application graph in the constructor, which must
     * happen before the bounds, scroll view and children are worked out from them.
     */
    @Inject
    OverlayFactory _overlayFactory;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    OverlayBindingActionService _bindingService;

    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    private final Orientation _orientation;
    private final ScrollView2D _scrollView;
    private final OverlayTracker _tracker;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;

    /**
     * Where the overlay's origin lies in the scrollable area.
     */
    private final int _originX;
    private final int _originY;

    /**
     * Holds only the children the factory actually produced. It stays empty until the first
     * onInView, onNear or onFar, so the binding, memory and layer calls act on no child before
     * then.
     */
    private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
    /**
     * Once set, later lifecycle events never build the children again, even when none came out the
     * first time.
     */
    private boolean _childrenCreated = false;
    /**
     * Keyed by the child's Overlay model. A second store for the same overlay replaces the first,
     * and retrieving an overlay that was never stored returns null.
     */
    private final Map<Overlay, Object> _childData = new HashMap<Overlay, Object>();

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay,
                                      Orientation orientation, SignalFactory signalFactory) {
        super(context);
        // Injection has to come right after super(context) because _folioViewUtils and
        // _viewFactory are used a few lines below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        // The children's trackers are parented to this one as they are created.
        _tracker = new OverlayTracker(overlay, article, OverlayType.SCROLLABLE_FRAME);
        _eventSignal = signalFactory.createSignal();
        _propertyChangeSignal = signalFactory.createSignal();

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        Rect frame = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
        Rect scrollable = orientation == Orientation.PORTRAIT ? overlay.portraitScrollableBounds : overlay.landscapeScrollableBounds;
        // Without scrollable bounds for this orientation, the area equals the frame, so neither
        // axis scrolls.
        if (scrollable == null) {
            scrollable = new Rect(0, 0, frame.width(), frame.height());
        }
        // scrolling is kept to the frame's size on an axis that does not scroll
        int width = overlay.allowHorizontalScroll ? Math.max(frame.width(), scrollable.width()) : frame.width();
        // Example: a frame of 400x300 with scrollable bounds (-100, -50, 600, 500) and both axes
        // scrolling gives width max(400, 700) = 700 and height max(300, 550) = 550.
        int height = overlay.allowVerticalScroll ? Math.max(frame.height(), scrollable.height()) : frame.height();
        // The origin is the negated top-left of the scrollable bounds. With the example bounds it
        // is (100, 50), so the overlay's own (0, 0) sits 100 right and 50 down in the area; on a
        // fixed axis it is 0.
        _originX = overlay.allowHorizontalScroll ? -scrollable.left : 0;
        _originY = overlay.allowVerticalScroll ? -scrollable.top : 0;

        _scrollView = _viewFactory.createScrollView(context);
        // Gesture scaling and double tap are turned off, so the inner view only pans; page scaling
        // reaches it through setScalingFactor instead.
        _scrollView.setScalingEnabled(false);
        _scrollView.setDoubletapEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
        _scrollView.setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);
        // The content size is passed as the viewport size times a ratio. With the example that is
        // 700/400 = 1.75 across and 550/300 ≈ 1.83 down; the float cast keeps the fraction that
        // integer division would drop.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
                frame.width(), width / (float) frame.width(), frame.height(), height / (float) frame.height());
        addView(_scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts scrolled by the origin, so the overlay's origin is shown at the top left and
        // content at negative overlay coordinates lies up and left of the viewport.
        _scrollView.scrollToScaledPosition(_originX, _originY);

        // For the appearance and exit events, the children are told before the base delegate
        // handles the frame.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {
            @Override
            public void onInView() {
                // Children are made on whichever of onInView, onNear or onFar comes first.
                // onOutside and onExitFar never create them, so they reach no child before that.
                createChildren();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
                super.onInView();
                // The view is tracked after the children and the base delegate have handled the
                // event, once per onInView call.
                _tracker.trackView();
            }

            @Override
            public void onNear(int priority, WindowLocation location) {
                createChildren();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onNear(priority, location);
                }
                super.onNear(priority, location);
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                createChildren();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onFar(priority, location);
                }
                super.onFar(priority, location);
            }

            @Override
            public void onOutside() {
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
                super.onExitFar();
            }

            @Override
            public void onFocus() {
                // Focus and unfocus reach the frame before its children, the reverse of the other
                // events.
                super.onFocus();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // the children show their content as it becomes ready
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    /**
     * Creates the child overlays, once, at their bounds shifted into the scrollable area.
     */
    private void createChildren() {
        if (_childrenCreated) {
            return;
        }
        // The flag is set before the loop, so no later event retries creation.
        _childrenCreated = true;
        // Children follow the orientation fixed at construction; the other orientation's list is
        // never read by this view.
        List<Overlay> children = _orientation == Orientation.PORTRAIT ? _overlay.portraitChildren : _overlay.landscapeChildren;
        for (Overlay child : children) {
            Rect bounds = _folioViewUtils.getCurrentOverlayBounds(child, _orientation);
            // A child without bounds for this orientation is left out, and the factory is never
            // asked for it.
            if (bounds == null) {
                continue;
            }
            // This view, which implements IOverlayDataStore, is passed to the factory along with
            // the child model.
            IOverlayView view = _overlayFactory.contentForOverlay(getContext(), _article, child, this, _orientation);
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                // Child bounds are in the overlay's coordinates and are shifted by the origin. A
                // child at (-100, 0) with the example origin (100, 50) lands at (0, 50) in the
                // scroll content.
                layoutParams.leftMargin = bounds.left + _originX;
                layoutParams.topMargin = bounds.top + _originY;
                _scrollView.addView(view.getView(), layoutParams);
                // A trackable child reports under the frame's tracker.
                if (view instanceof ITrackableOverlay) {
                    ((ITrackableOverlay) view).getTracker().setParent(_tracker);
                }
                // A null from the factory leaves that child out of every later forwarding.
                _children.add(view);
            }
        }
    }

    // ----------------------------------------------------------
    // IOverlayDataStore (for the children)
    // ----------------------------------------------------------

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        _childData.put(overlay, data);
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _childData.get(overlay);
    }

    // ----------------------------------------------------------
    // IBindableOverlayView
    // ----------------------------------------------------------

    @Override
    public void handleMatch(MatchOverlayBinding match, boolean forceUpdate) {
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService binder) {
        // Only children that have been created are registered; before the first creating event
        // this registers none.
        for (IOverlayView child : _children) {
            binder.registerOverlay(child.getArticle(), child.getData(), child.getView());
        }
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService actionService) {
        for (IOverlayView child : _children) {
            actionService.unregisterOverlay(child.getArticle(), child.getData());
        }
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    // ----------------------------------------------------------
    // IOverlayView / IContent
    // ----------------------------------------------------------

    @Override
    public ScrollableFrameOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        int estimate = 0;
        // The frame and its scroll view add nothing themselves, so the estimate is 0 before the
        // children exist.
        for (IContent child : _children) {
            estimate += child.getMemoryEstimate(state);
        }
        return estimate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean changed = false;
        for (IContent child : _children) {
            // The child call sits left of the ||, so every child is called without
            // short-circuiting; the result is true if any child reports a change.
            changed = child.setLayerType(layerType) || changed;
        }
        return changed;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    // ----------------------------------------------------------
    // IScalableContent
    // ----------------------------------------------------------

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean updateRendering) {
        // Scaling goes straight to the scroll view, whose own gesture scaling the constructor
        // turned off.
        _scrollView.setScalingFactor(anchorScalingFactor, scalingFactor, viewport, updateRendering);
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean updateRendering) {
        _scrollView.setViewportWhenScaled(viewport, updateRendering);
    }
}
