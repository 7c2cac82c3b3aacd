package com.renmezo.redcast;

// Told by RedcastService when its player starts or stops.
oneway interface IRemoteServiceCallback {
  void playerStarted();
  void playerStopped();
}
