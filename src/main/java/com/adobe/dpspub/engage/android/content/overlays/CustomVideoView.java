package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Plays a video with a {@link MediaPlayer} onto a texture, so that it can be scrolled, scaled
 * and faded like any other view.
 * <p>
 * The player is created by {@link #prepare()} (or by {@link #play()} when not yet prepared) and
 * released by {@link #unprepare()} and {@link #close()}; the position is kept across them, except
 * that a video played to the end starts again from 0. A play
 * requested before the player is ready starts once it is ready, after the ready listeners have
 * been told. All methods are called on the UI thread.
 */
public class CustomVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Progress is reported this often while playing, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 250;

    public enum State {
        UNPREPARED, PREPARING, READY, PLAYING
    }

    public interface OnErrorListener {
        void onError(MediaPlayer player, int what, int extra);
    }

    public interface OnFinishedListener {
        void onFinishedPlaying();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnPlayStateChangeListener {
        enum Playing {
            YES, NO
        }

        void onPlayStateChange(Playing playing);
    }

    @Inject
    SignalFactory _signalFactory;

    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal;

    private final List<OnErrorListener> _errorListeners = new ArrayList<OnErrorListener>();
    private final List<OnFinishedListener> _finishedListeners = new ArrayList<OnFinishedListener>();
    private final List<OnReadyListener> _readyListeners = new ArrayList<OnReadyListener>();
    private final List<OnProgressListener> _progressListeners = new ArrayList<OnProgressListener>();
    private final List<OnPlayStateChangeListener> _playStateChangeListeners = new ArrayList<OnPlayStateChangeListener>();

    private final Handler _handler = new Handler(Looper.getMainLooper());

    private Uri _dataUri = null;
    private Dimension _size = null;
    private MediaPlayer _mediaPlayer = null;
    private Surface _surface = null;
    private State _state = State.UNPREPARED;

    /**
     * Whether playing was asked for and not since paused.
     */
    private boolean _playRequested = false;

    /**
     * The position to start from; the player's position while it exists.
     */
    private int _position = 0;

    /**
     * Whether the player has played to the end and not since been started or moved.
     */
    private boolean _completed = false;

    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_state == State.PLAYING) {
                dispatchProgress(getProgress());
                _handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _creatingMediaPlayerSignal = _signalFactory.createSignal();
        setSurfaceTextureListener(this);
    }

    public void setDataUri(Uri uri) {
        _dataUri = uri;
    }

    /**
     * The size the view takes when its parent leaves the size open.
     */
    public void setSize(Dimension size) {
        _size = size;
        requestLayout();
    }

    /**
     * Dispatched just before the media player is created.
     */
    public Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    public State getState() {
        return _state;
    }

    /**
     * @return whether the video plays or will play once it is ready
     */
    public boolean isPlaying() {
        return _playRequested;
    }

    public boolean isPrepared() {
        return _state == State.READY || _state == State.PLAYING;
    }

    /**
     * @return the current position, in milliseconds
     */
    public int getProgress() {
        return isPrepared() ? _mediaPlayer.getCurrentPosition() : _position;
    }

    /**
     * @return the length of the video in milliseconds, 0 while not prepared
     */
    public int getDuration() {
        return isPrepared() ? _mediaPlayer.getDuration() : 0;
    }

    /**
     * Moves to the given position.
     *
     * @param notifyProgress whether the progress listeners are told the new position
     */
    public void seekTo(int position, boolean notifyProgress) {
        _position = position;
        _completed = false;
        if (isPrepared()) {
            _mediaPlayer.seekTo(position);
        }
        if (notifyProgress) {
            dispatchProgress(position);
        }
    }

    /**
     * Creates the player and starts preparing it, unless that has been done.
     */
    public void prepare() {
        if (_state != State.UNPREPARED) {
            return;
        }
        if (_dataUri == null) {
            DpsLog.e(DpsLogCategory.VIDEO, "No video uri to prepare");
            return;
        }
        _creatingMediaPlayerSignal.dispatch(this);
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnErrorListener(this);
        if (_surface != null) {
            _mediaPlayer.setSurface(_surface);
        }
        try {
            _mediaPlayer.setDataSource(getContext(), _dataUri);
            _state = State.PREPARING;
            _mediaPlayer.prepareAsync();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.VIDEO, e, "Cannot open video %s", _dataUri);
            MediaPlayer player = _mediaPlayer;
            _playRequested = false;
            releasePlayer();
            dispatchError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Releases the player, keeping the position for the next {@link #prepare()}, or 0 once the
     * video has played to the end.
     */
    public void unprepare() {
        if (isPrepared()) {
            _position = _completed ? 0 : _mediaPlayer.getCurrentPosition();
        }
        boolean wasPlaying = _state == State.PLAYING;
        releasePlayer();
        if (wasPlaying) {
            dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
        }
    }

    /**
     * Stops and releases the player.
     */
    public void close() {
        _playRequested = false;
        unprepare();
    }

    /**
     * Plays the video, preparing it first if needed.
     */
    public void play() {
        _playRequested = true;
        if (isPrepared()) {
            startPlayer();
        } else {
            prepare();
        }
    }

    public void pause() {
        _playRequested = false;
        if (_state == State.PLAYING) {
            _mediaPlayer.pause();
            _state = State.READY;
            _handler.removeCallbacks(_progressRunnable);
            dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
        }
    }

    public void addOnErrorListener(OnErrorListener listener) {
        _errorListeners.add(listener);
    }

    public void addOnFinishedListener(OnFinishedListener listener) {
        _finishedListeners.add(listener);
    }

    public void addOnReadyListener(OnReadyListener listener) {
        _readyListeners.add(listener);
    }

    public void removeOnReadyListener(OnReadyListener listener) {
        _readyListeners.remove(listener);
    }

    public void addOnProgressListener(OnProgressListener listener) {
        _progressListeners.add(listener);
    }

    public void removeOnProgressListener(OnProgressListener listener) {
        _progressListeners.remove(listener);
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateChangeListeners.add(listener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateChangeListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_size != null) {
            setMeasuredDimension(resolveSize(_size.width, widthMeasureSpec), resolveSize(_size.height, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // ----------------------------------------------------------
    // MediaPlayer listeners
    // ----------------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer player) {
        if (player != _mediaPlayer) {
            return;
        }
        _state = State.READY;
        if (_position > 0) {
            _mediaPlayer.seekTo(_position);
        }
        for (OnReadyListener listener : new ArrayList<OnReadyListener>(_readyListeners)) {
            listener.onReady();
        }
        // a ready listener may have paused or released the player
        if (_playRequested && _state == State.READY) {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (player != _mediaPlayer) {
            return;
        }
        _playRequested = false;
        _state = State.READY;
        _completed = true;
        _handler.removeCallbacks(_progressRunnable);
        dispatchProgress(getProgress());
        dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
        for (OnFinishedListener listener : new ArrayList<OnFinishedListener>(_finishedListeners)) {
            listener.onFinishedPlaying();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "Video error (what=%d, extra=%d): %s", what, extra, _dataUri);
        boolean wasPlaying = _state == State.PLAYING;
        _playRequested = false;
        releasePlayer();
        if (wasPlaying) {
            dispatchPlayStateChange(OnPlayStateChangeListener.Playing.NO);
        }
        dispatchError(player, what, extra);
        // handled: no completion follows
        return true;
    }

    // ----------------------------------------------------------
    // TextureView.SurfaceTextureListener
    // ----------------------------------------------------------

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        _surface = new Surface(surfaceTexture);
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(_surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(null);
        }
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ----------------------------------------------------------
    // Internals
    // ----------------------------------------------------------

    private void startPlayer() {
        _mediaPlayer.start();
        _state = State.PLAYING;
        _completed = false;
        dispatchPlayStateChange(OnPlayStateChangeListener.Playing.YES);
        _handler.removeCallbacks(_progressRunnable);
        _handler.post(_progressRunnable);
    }

    private void releasePlayer() {
        _handler.removeCallbacks(_progressRunnable);
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        _state = State.UNPREPARED;
        _completed = false;
    }

    private void dispatchProgress(int progress) {
        for (OnProgressListener listener : new ArrayList<OnProgressListener>(_progressListeners)) {
            listener.onProgress(progress);
        }
    }

    private void dispatchPlayStateChange(OnPlayStateChangeListener.Playing playing) {
        for (OnPlayStateChangeListener listener : new ArrayList<OnPlayStateChangeListener>(_playStateChangeListeners)) {
            listener.onPlayStateChange(playing);
        }
    }

    private void dispatchError(MediaPlayer player, int what, int extra) {
        for (OnErrorListener listener : new ArrayList<OnErrorListener>(_errorListeners)) {
            listener.onError(player, what, extra);
        }
    }
}
