/*
 * Holds play state and volume for one playable item and notifies a single optional listener
 * whenever play, pause or reset actually changes the state.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import com.adobe.dpspub.engage.android.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {

  private IPlayableContent _playable;
  private PlayState _state;
  private OnPlayStateChangedListener _listener;
  private float _volume;
  
  public ContentPlayDelegate(IPlayableContent playable) {
    // New delegates start in RESET at full volume.
    _state = PlayState.RESET;
    _volume = 1f;
    _playable = playable;
  }
  
  public boolean play() {
    boolean changed = false;
    // Any state other than PLAYING moves to PLAYING, so play works from both RESET and PAUSED; the
    // return value says whether anything changed.
    if (_state != PlayState.PLAYING) {
      changed = true;
      _state = PlayState.PLAYING;
      if (_listener != null) {
        _listener.onPlayStateChange(_playable, PlayState.PLAYING);
      }
    }
    return changed;
  }
  
  public boolean pause() {
    boolean changed = false;
    // Only PLAYING can be paused; pausing from RESET or PAUSED returns false and notifies nobody.
    if (_state == PlayState.PLAYING) {
      changed = true;
      _state = PlayState.PAUSED;
      if (_listener != null) {
        _listener.onPlayStateChange(_playable, PlayState.PAUSED);
      }
    }
    return changed;
  }
  
  public void release() {
    if (_state == PlayState.PLAYING) {
      
    }
  }
  
  public boolean reset() {
    boolean changed = false;
    if (_state != PlayState.RESET) {
      changed = true;
      _state = PlayState.RESET;
      if (_listener != null) {
        _listener.onPlayStateChange(_playable, PlayState.RESET);
      }
    }
    return changed;
  }
  
  public PlayState getPlayState() {
    return _state;
  }
  
  public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
    // Replaces any earlier listener; passing null stops notifications.
    _listener = listener;
  }
  
  public boolean changeVolume(float volume) {
    // Both bounds are inclusive, so 0 and 1 are accepted; 1.2 throws, while setting 0.5 twice
    // returns true and then false.
    if (volume < 0f || volume > 1f) {
      throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");
    }
    boolean changed = false;
    if (_volume != volume) {
      _volume = volume;
      changed = true;
    }

    return changed;
  }
  
  public float getVolume() {
    return _volume;
  }
}
