/*
 * A View that plays an audio overlay and draws a progress image picked from the overlay's play or
 * pause asset list for the current orientation. Playback progress callbacks choose an asset by
 * fraction played and queue it as the next asset. A background runnable decodes it into
 * BitmapFactory.Options and invalidates the view. onDraw then promotes next to current, hands the
 * old current to the swap slot for bitmap reuse, and replays any progress update deferred while a
 * decode was pending. A lifecycle delegate turns progress updates on when in view or near, and
 * off, recycling all bitmaps, when far or outside. A tap toggles play and pause only while the
 * view is in view.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.IPlayableContent;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.MediaUtils;
import com.adobe.dpspub.engage.android.utils.UiUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.List;

public class AudioOverlayView extends View implements ITrackableOverlay, IPlayableContent, IOverlayView, IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener {

	/**
	 * Destination rectangle reused by every onDraw call.
	 */
	private final Rect _canvasRect;
	/**
	 * Options whose inBitmap is being drawn, paired with the asset it was decoded from.
	 */
	private BitmapFactory.Options _currentOptions = null;
	private Asset _currentAsset = null;
	/**
	 * Decoded result waiting for the next onDraw. Together with _nextAsset, a non-null value means
	 * a decode is queued or undrawn.
	 */
	private BitmapFactory.Options _nextOptions = null;
	private Asset _nextAsset = null;
	/**
	 * Options from the previously drawn bitmap, handed to the decoder so its bitmap can be reused.
	 */
	private BitmapFactory.Options _swapOptions = null;
	/**
	 * Guards the current, next and swap fields and the pending update, which the UI thread, the
	 * decode thread and progress callbacks all touch.
	 */
	private final Object _swapLock = new Object();
	/**
	 * Holds only the latest progress values that arrived while a decode was outstanding.
	 */
	private PendingProgressUpdate _pendingProgressUpdate = null;
	private final List<Asset> _playAssets;
	private final List<Asset> _pauseAssets;
	private final BackgroundExecutor _executor;
	/**
	 * Computed once in the constructor; reported only for IN_VIEW and NEAR.
	 */
	private final int _memoryEstimate;
	private final ThreadUtils _threadUtils;
	private final Article _article;
	private final AudioOverlay _overlay;
	private final OverlayLifecycleDelegate _lifecycle;
	private AudioPlayable _audioPlayable = null;
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;
	/**
	 * Set by enableProgressUpdates. While false, decode results are recycled instead of queued,
	 * and onDraw draws nothing.
	 */
	private boolean _progressUpdatesEnabled = false;
	private final com.adobe.dpspub.engage.android.image.BitmapFactory _bitmapFactory;
	private final AudioPlayable.ProgressListener _progressListener = new AudioPlayable.ProgressListener() {

		@Override
		public void onProgress(boolean isPlaying, int currentProgress, int maxProgress)  {
			synchronized (_swapLock) {
				// A new asset is picked only when nothing is queued or decoded-but-undrawn;
				// otherwise the values are deferred.
				if (_nextAsset == null && _nextOptions == null) {
					_pendingProgressUpdate = null;
					List<Asset> assetList;
					// Pause assets are shown only while playing past position zero; paused, reset
					// or at-start states use the play assets.
					if (isPlaying && currentProgress != 0) {
						assetList = _pauseAssets;
					} else {
						assetList = _playAssets;
					}
					if (assetList != null && !assetList.isEmpty()) {
						float pctDone;
						if (maxProgress <= 0) {
							pctDone = 0;
						} else {
							pctDone = currentProgress / (float)maxProgress;
						}
						// Maps the fraction played onto list indices and clamps at both ends. For
						// example, 30/100 with 4 assets gives 0.3*4=1.2, so index 1. 100/100 gives
						// 4, which is clamped to 3.
						int index = Math.max(0, Math.min((int) (pctDone * assetList.size()), assetList.size() - 1));
						final Asset assetToShow = assetList.get(index);
						if (assetToShow != null && assetToShow != _nextAsset && assetToShow != _currentAsset) {  // Skip missing assets and ones already shown or queued.
							_nextAsset = assetToShow;
							// _nextAsset stays set until onDraw clears it, so later callbacks are
							// deferred instead of queuing more decodes.
							_executor.execute(_decodeRunnable);
							DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s", isPlaying, currentProgress, maxProgress, _nextAsset.uri);
						}
					}
				} else {  // Currently updating bitmap, so postpone for later.
					// Earlier deferred values are overwritten, not queued.
					if (_pendingProgressUpdate == null) {
						_pendingProgressUpdate = new PendingProgressUpdate();
					}
					_pendingProgressUpdate.isPlaying = isPlaying;
					_pendingProgressUpdate.currentProgress = currentProgress;
					_pendingProgressUpdate.maxProgress = maxProgress;
				}
			}
		}
	};

	/**
	 * run is synchronized on this runnable, so overlapping executor runs execute one at a time.
	 */
	private final Runnable _decodeRunnable = new Runnable() {
		@Override
		public synchronized void run() {
			Asset assetToDecode;
			BitmapFactory.Options optionsToReuse;
			synchronized (_swapLock) {
				assetToDecode = _nextAsset;
				// Null when updates were disabled, or a previous run's result was already drawn,
				// before this run started.
				if (assetToDecode == null) { return; }
				optionsToReuse = _swapOptions;  // Steal the swap reference while synchronized.
				_swapOptions = null;
			}
			// Decodes outside the lock so onDraw and progress callbacks are not blocked.
			// optionsToReuse is null until onDraw has moved a drawn result into the swap slot.
			final BitmapFactory.Options newOptions = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(), assetToDecode, optionsToReuse);

			synchronized (_swapLock) {
				// If updates were turned off during the decode, the result is dropped and its
				// bitmap recycled.
				if (_progressUpdatesEnabled) {
					// update references
					_nextOptions = newOptions;
					//draw
					UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
				} else if (newOptions.inBitmap != null) {
					newOptions.inBitmap.recycle();
				}
			}
		}
	};

	/**
	 * Resolves the orientation's asset lists, estimates memory, attaches to an existing playable
	 * or creates one, then builds the lifecycle and gesture handlers.
	 */
	public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService actionService, BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager playbackManager, com.adobe.dpspub.engage.android.image.BitmapFactory _bitmapFactory, BitmapUtils bitmapUtils, SignalFactory factory) {
		super(context);

		_canvasRect = new Rect();
		_article = article;
		_overlay = overlay;
		_threadUtils = threadUtils;
		this._bitmapFactory = _bitmapFactory;
		_executor = executor;
		setContentDescription(_overlay.contentDescriptionForAutomation);
		switch (orientation) {
			case PORTRAIT:
				_playAssets = _overlay.portraitPlayAssets;
				_pauseAssets = _overlay.portraitPauseAssets;
				break;
			case LANDSCAPE:
				_playAssets = _overlay.landscapePlayAssets;
				_pauseAssets = _overlay.landscapePauseAssets;
				break;
			default:
				// Only PORTRAIT and LANDSCAPE are accepted.
				throw new IllegalArgumentException("Unsupported orientation " + orientation + " for overlay " + _overlay.id);
		}
		// Counts at most two bitmaps, sized from the first pause asset. For a 100×50 asset and
		// three pause assets, bitmapCount is min(3,2)=2, so the estimate is twice
		// getEstimatedBitmapSizeInBytes(100,50).
		if (_pauseAssets != null && !_pauseAssets.isEmpty()) {
			final Dimension size = _pauseAssets.get(0).size;
			if (size == null) {
				_memoryEstimate = 0;
			} else {
				int bitmapCount = Math.min(_pauseAssets.size(), 2);
				_memoryEstimate = bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height) * bitmapCount;
			}
		} else {
			_memoryEstimate = 0;
		}

		// See if this content is already playable.
		if (_overlay.continuePlayingInBackground) {
			// Background-capable audio reuses the manager's background playable when both article
			// id and overlay id match, instead of creating a new AudioPlayable.
			final AudioPlayable backgroundAudioPlayable = playbackManager.getBackgroundAudioPlayable();
			if (backgroundAudioPlayable != null && backgroundAudioPlayable.getArticle().getId().equals(_article.getId()) && backgroundAudioPlayable.getAudioOverlay().id.equals(_overlay.id)) {
				_audioPlayable = backgroundAudioPlayable;
			}
		} else {
			// Otherwise only the current focus content is checked, with the same id matching.
			final IPlayableContent focusContent = playbackManager.getFocusContent();
			if (focusContent instanceof AudioPlayable && ((AudioPlayable)focusContent).getArticle().getId().equals(_article.getId()) && ((AudioPlayable)focusContent).getAudioOverlay().id.equals(_overlay.id)) {
				_audioPlayable = (AudioPlayable)focusContent;
			}
		}

		if (_audioPlayable == null) {
			final OverlayTracker tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
			// The pause asset count is passed as 0 when the list is null.
			_audioPlayable = new AudioPlayable(_article, _overlay, (_pauseAssets == null) ? 0 : _pauseAssets.size(), tracker, threadUtils, mediaUtils, playbackManager);
		}

		// The overrides tie progress updates to visibility: in view and near enable them; far,
		// outside and exit-far disable them.
		_lifecycle = new OverlayLifecycleDelegate(this, actionService, _overlay.autoStart, _overlay.autoStartDelay, executor, activityLifecycleService, factory) {
			@Override
			public void onInView() {
				super.onInView();
				enableProgressUpdates(true);
			}

			@Override
			public void onNear(int priority, WindowLocation location) {
				super.onNear(priority, location);
				enableProgressUpdates(true);
			}

			@Override
			public void onFar(int priority, WindowLocation location) {
				super.onFar(priority, location);
				enableProgressUpdates(false);
			}

			@Override
			public void onOutside() {
				super.onOutside();
				enableProgressUpdates(false);
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				enableProgressUpdates(false);
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				// Audio that may continue in the background is left playing when focus is lost.
				if (!_overlay.continuePlayingInBackground) {
					_audioPlayable.getPlayDelegate().reset();
					_audioPlayable.getPlayDelegate().release();
				}
			}

			@Override
			public void onAutoStart() {
				super.onAutoStart();
				// Already started, nothing to do.
				if (_audioPlayable.getProgress() > 0) {
					return;
				}

				// Start playback on the main thread.
				if (!_threadUtils.isMainThread()) {
					// Playback and its start tracking are posted to the UI thread when called off
					// it. The true argument marks the start as automatic.
					_threadUtils.postOnUiThread(new Runnable() {
						@Override
						public void run() {
							_audioPlayable.getTracker().trackStart(true);
							_audioPlayable.getPlayDelegate().play();
						}
					}, 0, false);
				} else {
					_audioPlayable.getTracker().trackStart(true);
					_audioPlayable.getPlayDelegate().play();
				}
			}

			@Override
			public IContentLifecycle.ReadyState getReadyState() {
				// Always FULL, whatever the lifecycle state.
				return IContentLifecycle.ReadyState.FULL;
			}

			@Override
			public boolean addVisibilityBlocker(Object blocker) {
				// While audio is playing, the blocker is refused and false is returned. So
				// disabling progress updates during playback adds no visibility blocker.
				if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
					return false;
				}
				return super.addVisibilityBlocker(blocker);
			}
		};

		_gestureListener = new OnGestureListener.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// Gestures are claimed only in the IN_VIEW state.
				return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
			}

			/**
			 * Called after some time of the onDown when the user started a tap, but does not perform a fling or a longpress.
			 * @return true if the callback has handled the event
			 */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
					// manuallyStart is called before the play state is toggled.
					_lifecycle.manuallyStart();
					final IPlayable playable = _audioPlayable.getPlayDelegate();
					switch (playable.getPlayState()) {
						case PAUSED:
						case RESET:
							DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
							playable.play();
							break;
						case PLAYING:
							DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
							playable.pause();
							break;
						default:
							// Any play state other than PAUSED, RESET or PLAYING is treated as an
							// error.
							throw new IllegalStateException("Unhandled play state: " + playable.getPlayState());
					}
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Acts only on a change of state, so repeated calls with the same value do nothing. The
	 * progress listener is attached only when either asset list is non-empty.
	 */
	private void enableProgressUpdates(boolean enable) {
		if (enable) {
			if (!_progressUpdatesEnabled) {
				_progressUpdatesEnabled = true;
				_lifecycle.removeVisibilityBlocker(this);
				if ((_playAssets != null && _playAssets.size() > 0) || (_pauseAssets != null && _pauseAssets.size() > 0)) {
					_audioPlayable.setProgressListener(_progressListener);
				}
			}
		} else {
			if (_progressUpdatesEnabled) {
				_progressUpdatesEnabled = false;
				_lifecycle.addVisibilityBlocker(this);
				_audioPlayable.setProgressListener(null);
				// drop all references & recycle
				synchronized (_swapLock) {
					_nextAsset = null;
					if (_nextOptions != null && _nextOptions.inBitmap != null) {
						_nextOptions.inBitmap.recycle();
						_nextOptions = null;
					}
					_nextOptions = null;
					_currentAsset = null;
					if (_currentOptions != null && _currentOptions.inBitmap != null) {
						_currentOptions.inBitmap.recycle();
						_currentOptions = null;
					}
					_currentOptions = null;
					if (_swapOptions != null && _swapOptions.inBitmap != null) {
						_swapOptions.inBitmap.recycle();
						_swapOptions = null;
					}
				}

			}
		}
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycle;
	}

	@Override
	public IPlayable getPlayDelegate() {
		return _audioPlayable.getPlayDelegate();
	}

	@Override
	public OverlayTracker getTracker() {
		return _audioPlayable.getTracker();
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Reports that no layer type was applied and leaves the view's layer unchanged.
	 */
	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		// Bitmaps are only held while in view or near.
		switch (state) {
			case IN_VIEW:
			case NEAR:
				return _memoryEstimate;
			default:
				return 0;
		}
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate executionDelegate, final OnEventOverlayBinding.Type triggeringEvent) {
		// The action runs on the UI thread, and executionDelegate.done() is called there only
		// after executeAction returns.
		_threadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				_audioPlayable.executeAction(action, executionDelegate, triggeringEvent);
				executionDelegate.done();
			}
		}, 0, false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Bitmap bitmapToDraw = null;
		synchronized (_swapLock) {
			// A fresh decode is promoted. The old current options move to the swap slot for the
			// next decode to reuse.
			if (_nextOptions != null) {
				bitmapToDraw = _nextOptions.inBitmap;
				// -------  Update references ---------
				_swapOptions = _currentOptions;
				_currentOptions = _nextOptions;
				_currentAsset = _nextAsset;
				_nextOptions = null;
				_nextAsset = null;
				// Trigger pending updates (if necessary).
				if (_pendingProgressUpdate != null) {
					_progressListener.onProgress(_pendingProgressUpdate.isPlaying, _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
				}
			} else if (_currentOptions != null && _currentOptions.inBitmap != null) {
				bitmapToDraw = _currentOptions.inBitmap;
			}

			// Nothing is drawn while updates are disabled, even if a bitmap is still referenced.
			if (bitmapToDraw != null && _progressUpdatesEnabled) {
				// Fits the bitmap inside the view without distortion. For a 400×300 view and a
				// 200×200 bitmap, the zooms are 2 and 1.5, so zoom is 1.5 and the draw size is
				// 300×300.
				final float widthZoom = getMeasuredWidth() / (float)bitmapToDraw.getWidth();
				final float heightZoom = getMeasuredHeight() / (float)bitmapToDraw.getHeight();
				final float zoom = Math.min(widthZoom, heightZoom);

				// Offset these dimensions so that we don't stretch the image.
				final int drawWidth = Math.round(zoom * bitmapToDraw.getWidth());
				final int drawHeight = Math.round(zoom * bitmapToDraw.getHeight());
				// The difference is halved with integer division before rounding, so an odd gap
				// truncates. In the example, leftOffset is (400-300)/2=50 and topOffset is 0.
				final int leftOffset = Math.round((getMeasuredWidth() - drawWidth) / 2);
				final int topOffset = Math.round((getMeasuredHeight() - drawHeight) / 2);
				_canvasRect.set(leftOffset, topOffset, drawWidth + leftOffset, drawHeight + topOffset);
				canvas.drawBitmap(bitmapToDraw, null, _canvasRect, null);
			}
		}
	}

	/**
	 * A mutable holder reused for every deferred progress update while one exists.
	 */
	private class PendingProgressUpdate {
		public boolean isPlaying;
		public int currentProgress;
		public int maxProgress;
	}
}
