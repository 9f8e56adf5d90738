/*
 * A video control overlay that turns taps on its play and fullscreen buttons into signals for
 * listeners, and keeps a seek bar in step with an attached CustomVideoView. The constructors
 * inject the SignalFactory before creating the two signals, then initView inflates the layout and
 * wires the buttons and seek bar. setCustomVideoView moves the ready, progress and play-state
 * listeners from any earlier view to the new one. Button taps and user seeks restart a four-second
 * timer that hides the overlay.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.content.delegates.IPlayable;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import javax.inject.Inject;

public class CustomVideoControls extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener,
		CustomVideoView.OnPlayStateChangeListener,
		CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener {

	public enum FullscreenState {
		YES, NO
	}

	@Inject
	SignalFactory _signalFactory;

	private CustomVideoView _videoView;
	private ImageButton _togglePlayButton;
	private ImageButton _fullscreenButton;
	private SeekBar _seekBar;
	private boolean _wasPlaying;
	/**
	 * Seek bar position applied in onReady, once the video's duration is known and can set the
	 * bar's maximum.
	 */
	private int _seekToWhenReady = 0;

	private Runnable _hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(INVISIBLE);
		}
	};
	private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
	private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;

	public CustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);

		((MainApplication) context.getApplicationContext())
				.getApplicationGraph().inject(this);

		// Must follow the inject call, which is what fills _signalFactory; before it the field is
		// still null.
		_togglePlayClickedSignal = _signalFactory.createSignal();
		_fullscreenClickedSignal = _signalFactory.createSignal();

		initView();
	}

	public CustomVideoControls(Context context) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_togglePlayClickedSignal = _signalFactory.createSignal();
		_fullscreenClickedSignal = _signalFactory.createSignal();
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.custom_video_controls, this);

		_togglePlayButton = (ImageButton) findViewById(R.id.MainPlay);
		_togglePlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a video view is attached do nothing and leave the hide timer
				// untouched.
				if (_videoView != null) {
					// Dispatches the state the user asks for, which is the opposite of the current
					// one: a playing video yields PAUSED.
					if (_videoView.isPlaying()) {
						_togglePlayClickedSignal
								.dispatch(IPlayable.PlayState.PAUSED);
					} else {
						_togglePlayClickedSignal
								.dispatch(IPlayable.PlayState.PLAYING);
					}

					setHideTimerEnabled(true);
				}
			}
		});

		_fullscreenButton = (ImageButton) findViewById(R.id.MainFullscreen);
		_fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_fullscreenClickedSignal.dispatch(null);

				setHideTimerEnabled(true);
			}
		});

		_seekBar = (SeekBar) findViewById(R.id.seekBar);
		_seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * videoView must be non-null, since listeners are added to it unconditionally; the earlier
	 * view's listeners are removed first so it stops updating this overlay.
	 */
	public void setCustomVideoView(CustomVideoView videoView) {
		if (_videoView != null) {
			_videoView.removeOnReadyListener(this);
			_videoView.removeOnProgressListener(this);
			_videoView.removeOnPlayStateChangeListener(this);
		}

		_videoView = videoView;

		_videoView.addOnReadyListener(this);
		_videoView.addOnProgressListener(this);
		_videoView.addOnPlayStateChangeListener(this);
	}

	public int getSeekBarProgress() {
		return _seekBar.getProgress();
	}

	public void setSeekBarProgress(int progress) {
		// Remembered so the position can be restored once the video is ready
		_seekToWhenReady = progress;
		_seekBar.setProgress(progress);
	}

	/**
	 * Only acts while the overlay is visible; removing before posting keeps at most one pending
	 * hide, so each call with true restarts the full 4000 ms countdown.
	 */
	public void setHideTimerEnabled(boolean enable) {
		if (getVisibility() == VISIBLE) {
			if (enable) {
				removeCallbacks(_hideControlsRunnable);
				postDelayed(_hideControlsRunnable, 4000);
			} else {
				removeCallbacks(_hideControlsRunnable);
			}
		}
	}

	void setFullscreenState(FullscreenState state) {
		if (state == null) {
			throw new IllegalArgumentException("State must be non-null!");
		}

		// YES shows the exit icon; NO shows the enter icon.
		if (state == CustomVideoControls.FullscreenState.YES) {
			_fullscreenButton.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_fullscreen_exit));
		} else {
			_fullscreenButton.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_fullscreen_enter));
		}
	}

	Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
		return _togglePlayClickedSignal;
	}

	Signal<Void> getFullscreenClickedSignal() {
		return _fullscreenClickedSignal;
	}

	@Override
	public void onReady() {
		// The bar's maximum is the view's duration, so progress values share that unit; with
		// _seekToWhenReady left at 0 the bar starts at the beginning.
		if (_videoView != null) {
			_seekBar.setMax(_videoView.getDuration());
			_seekBar.setProgress(_seekToWhenReady);
		}
	}

	@Override
	public void onProgress(int i) {
		_seekBar.setProgress(i);
	}

	@Override
	public void onPlayStateChange(Playing playing) {
		Resources res = getResources();

		if (playing == CustomVideoView.OnPlayStateChangeListener.Playing.YES) {
			_togglePlayButton.setImageDrawable(res
					.getDrawable(R.drawable.ic_media_pause));
		} else {
			_togglePlayButton.setImageDrawable(res
					.getDrawable(R.drawable.ic_media_play));
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser filters out the setProgress calls made by onProgress, onReady and
		// setSeekBarProgress, so only user changes seek the video.
		if (_videoView != null && fromUser) {
			_videoView.seekTo(_seekBar.getProgress(), true);
			setHideTimerEnabled(true);
		}
	}

	/**
	 * Records whether playback was running before pausing for the drag, so onStopTrackingTouch
	 * resumes only in that case.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (_videoView != null) {
			if (_videoView.getState() == CustomVideoView.State.PLAYING) {
				_wasPlaying = true;
			}

			_videoView.pause();
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if (_videoView != null) {
			if (_wasPlaying) {
				_videoView.play();
			}

			// Reset so a later drag that starts while paused does not resume playback.
			_wasPlaying = false;
		}
	}
}
