/*
 * Holds playback state for one video overlay: a seek time and a playing flag, each guarded by the
 * inherited read/write lock and announced through its own signal when the caller passes
 * DispatchChange.YES. A finished-playing seek time and an analytics tracker are kept alongside.
 * Callers supply a sender, which is what listeners receive.
 */
package com.adobe.dpspub.engage.android.folioview.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.overlays.VideoOverlayTracker;
import com.adobe.dpspub.engage.android.content.overlays.CustomVideoView;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {
	/**
	 * Current seek time of the video
	 */
	private int _seekTime = 0;

	private boolean _isPlaying = false;

	/**
	 * Seek time recorded when playback last finished; -1 until set.
	 */
	private int _finishedPlayingSeekTime = -1;

	/**
	 * Created in a field initializer, which relies on the superclass constructor having already
	 * injected _signalFactory; otherwise it would be null here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();

	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();

	// Analytics tracker
	private VideoOverlayTracker _tracker;

	public VideoOverlayViewModel(final VideoOverlay overlay_, final Article article_) {
		super(overlay_, article_);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// One tracker per view model, built from the same overlay and article.
		_tracker = new VideoOverlayTracker(overlay_, article_);
	}

	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() { return this._seekTimeChangedSignal; }

	public void setSeekTime(final int newSeekTime_,
							final CustomVideoView sender_,
							final DispatchChange notifyListeners_) {
		// Only the assignment is locked; the dispatch below runs after unlock, so listeners never
		// run while the write lock is held.
		_writeLock.lock();
		try {
			this._seekTime = newSeekTime_;
		} finally {
			_writeLock.unlock();
		}
		if (notifyListeners_ == DispatchChange.YES) {
			// The new value is not passed; listeners get the sender and read the value back
			// through getSeekTime.
			_seekTimeChangedSignal.dispatch(sender_);
		}
	}

	public int getSeekTime() {
		_readLock.lock();
		try {
			return _seekTime;
		} finally {
			_readLock.unlock();
		}
	}

	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() { return _isPlayingChangedSignal; }

	public void setPlaying(final boolean newPlayingState_,
						   final Object sender_,
						   final DispatchChange notifyListeners_) {
		_writeLock.lock();
		try {
			this._isPlaying = newPlayingState_;
		} finally {
			_writeLock.unlock();
		}
		if (notifyListeners_ == DispatchChange.YES) {
			// As with seek time, only the sender is dispatched; with NO the flag changes without
			// notifying anyone.
			_isPlayingChangedSignal.dispatch(sender_);
		}
	}

	public boolean isPlaying() {
		_readLock.lock();
		try {
			return _isPlaying;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Written without the lock and without dispatching; reset leaves this value untouched.
	 */
	public void setFinishedSeekTime(final int finishedSeekTime_) {
		_finishedPlayingSeekTime = finishedSeekTime_;
	}

	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	public void reset() {
		// Clears both fields under one write lock so a reader never sees one reset without the
		// other; for example after setSeekTime(5000, v, YES) and setPlaying(true, v, YES), reset
		// leaves getSeekTime() at 0 and isPlaying() false, and no signal is dispatched.
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		} finally {
			_writeLock.unlock();
		}
	}

	// Analytics tracker
	public VideoOverlayTracker getTracker() {
		return _tracker;
	}
}
