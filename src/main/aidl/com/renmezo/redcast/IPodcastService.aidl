package com.renmezo.redcast;

import com.renmezo.redcast.IRemoteServiceCallback;

// The calls that RedcastService's binder answers.
interface IPodcastService {
  void playPodcast(int id);
  void pauseMusic();
  void stopMusic();
  int getDuration();
  int getPosition();
  void seekTo(int i);
  int getBufferPercentage();
  int getPodcastIndex();
  boolean isMusicPlaying(int id);
  void registerCallback(IRemoteServiceCallback cb);
  void unregisterCallback(IRemoteServiceCallback cb);
}
