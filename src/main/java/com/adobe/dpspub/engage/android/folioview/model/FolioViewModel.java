package com.adobe.dpspub.engage.android.folioview.model;

import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance holds the current folio, its anchor scale, orientation, the fullscreen video
 * and the cached overlay view models.
 */
@Singleton
public class FolioViewModel {
	/**
	 * Currently loaded folio
	 */
	private volatile Folio _currentFolio = null;

	/**
	 * The anchor scale of the current folio; reset to 1 whenever the folio is set.
	 */
	private volatile float _currentFolioAnchorScale = 1.0f;

	/**
	 * The current orientation
	 */
	private volatile Orientation _currentOrientation = null;

	/**
	 * The current overlays of interest
	 */
	private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay,ContentViewModel<?>>();

	/**
	 * Video overlay currently shown fullscreen
	 */
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;

	private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;

	private OverlayBindingActionService _bindingService;

	@Inject
	public FolioViewModel(OverlayBindingActionService service_,
						  SignalFactory signalFactory_) {
		_bindingService = service_;

		// Created once, so listeners stay attached across folio changes.
		_currentFolioChangedSignal = signalFactory_.createSignal();
	}

	/**
	 * Order matters. The binding service hears of the folio first. A different folio then drops
	 * the old scroll listeners and cached overlays. Finally the change signal fires, only if the
	 * instance changed. The anchor scale resets to 1 even when the same folio is set again.
	 */
	public synchronized void setCurrentFolio(Folio folio_) {
		_bindingService.setCurrentFolio(folio_);
		// Locks the map itself because getOverlay synchronizes on the map, not on this object.
		synchronized (this._currentOverlays) {
			// On the first set (old folio null) or when the same folio is set again, cached
			// overlays and listeners are kept.
			if ((null != this._currentFolio) && (this._currentFolio != folio_)) {
				this._currentFolio.getScrollPositionChangedSignal().removeAll();
				for (final Article article : this._currentFolio.getArticles()) {
					article.getScrollPositionChangedSignal().removeAll();
				}
				this._currentOverlays.clear();
			}
		}

		ChangeSignalMessage<Folio> message = null;
		// The message is built before the field is overwritten so it carries the old folio.
		if (this._currentFolio != folio_) {
			message = new ChangeSignalMessage<Folio>(this._currentFolio,
													 folio_,
													 this);
		}
		this._currentFolio = folio_;
		this._currentFolioAnchorScale = 1.0f;
		// Dispatch comes after the update, so listeners calling getCurrentFolio see the new folio.
		if (null != message) {
			this._currentFolioChangedSignal.dispatch(message);
		}
	}

	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}

	public synchronized void setCurrentFolioAnchorScale(float anchorScale_) {
		this._currentFolioAnchorScale = anchorScale_;
	}

	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}

	public synchronized void setCurrentOrientation(Orientation orientation_) {
		this._currentOrientation = orientation_;
	}

	public synchronized Orientation getCurrentOrientation() {
		return _currentOrientation;
	}

	/**
	 * Retrieve a view model for the specific overlay instance.  A VideoOverlayViewModel is
	 * created and cached for a VideoOverlay; other overlays yield null.
	 *
	 * @param overlay_			the Overlay for which to obtain the ViewModel
	 * @param articleOfOrigin_  the Article containing the overlay
	 * @return a view model for the specific overlay instance, this will be an {@link VideoOverlayViewModel}
	 *         if the Overlay is a VideoOverlay
	 */
	public ContentViewModel<?> getOverlay(final Overlay overlay_,
										  final Article articleOfOrigin_) {
		// The same overlay key returns the same cached view model until the folio changes.
		// Non-video overlays are never cached and return null.
		synchronized (this._currentOverlays) {
			ContentViewModel<?> vm_ = this._currentOverlays.get(overlay_);
			if (null == vm_) {
				if (overlay_ instanceof VideoOverlay) {
					final VideoOverlayViewModel video_ = new VideoOverlayViewModel((VideoOverlay) overlay_, articleOfOrigin_);
					this._currentOverlays.put(overlay_, video_);
					vm_ = video_;
				}
			}
			return vm_;
		}
	}

	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel video_) {
		this._fullscreenVideoOverlay = video_;
	}

	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}

	public SupportedOrientations getOrientationToRequest() {
		// Requires a non-null folio to have been set first.
		return _currentFolio.getSupportedOrientations();
	}

	public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
		return _currentFolioChangedSignal;
	}
}
