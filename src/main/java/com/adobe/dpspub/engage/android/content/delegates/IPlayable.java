/*
 * Contract for playable content: play, pause and reset report whether the state changed, volume is
 * set and read through changeVolume and getVolume, and one listener hears state changes.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import com.adobe.dpspub.engage.android.content.IPlayableContent;

public interface IPlayable {

  boolean play();

  boolean pause();
  
  void release();

  boolean reset();

  PlayState getPlayState();
  
  void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
  
  boolean changeVolume(float volume);
  
  float getVolume();
  
  /** CALLBACKS */
  public interface OnPlayStateChangedListener {
    void onPlayStateChange(IPlayableContent content, PlayState state);
  }

  /** ENUMS **/
  public static enum PlayState {
    RESET, PLAYING, PAUSED; 
  }
}
