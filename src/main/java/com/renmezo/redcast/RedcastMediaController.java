/*
 * Shows one podcast's title and drives its playback through the IPodcastService binder, acting as
 * the MediaPlayerControl behind an Android MediaController. onCreate keeps the podcast's id from
 * the intent extras, then starts and binds the service. Once connected, it registers a callback
 * whose playerStarted and playerStopped calls redraw the controller on the UI thread. Each control
 * method forwards to the binder, logging a RemoteException or returning 0 or false instead.
 * onDestroy unregisters the callback and unbinds, while the earlier startService keeps the service
 * alive.
 */
package com.renmezo.redcast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.renmezo.redcast.configuration.RedcastConfig;

/**
 * Controls the podcast in the intent's extras through RedcastService's binder.
 */
public class RedcastMediaController extends Activity implements MediaController.MediaPlayerControl {

  /**
   * The podcast's position in the feed, passed to playPodcast and isMusicPlaying.
   */
  private int id;
  /**
   * Null until onServiceConnected, and again after onServiceDisconnected.
   */
  private IPodcastService service;
  /**
   * Package-private; RedcastMediaControllerTest hides it and checks isShowing.
   */
  MediaController mediaController;

  // refreshes the controller when the player starts or stops
  private final IRemoteServiceCallback callback = new IRemoteServiceCallback.Stub() {
    // This may run on a binder thread, so refresh posts the redraw to the UI thread.
    public void playerStarted() {
      refresh();
    }

    public void playerStopped() {
      refresh();
    }
  };

  private final ServiceConnection connection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Log.i("LogTag", "connected to the service");
      // asInterface gives the local object for an in-process binder, or a proxy for a remote one.
      service = IPodcastService.Stub.asInterface(binder);
      try {
        service.registerCallback(callback);
      } catch (RemoteException e) {
        Log.i("LogTag", "could not register " + e);
      }
      // A timeout of 0 keeps the controller up until hide is called.
      mediaController.show(0);
    }

    public void onServiceDisconnected(ComponentName name) {
      service = null;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.media_controller);
    Bundle podcast = getIntent().getExtras();
    id = podcast.getInt("id");
    ((TextView) findViewById(R.id.title)).setText(podcast.getString("title"));
    findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          service.stopMusic();
        } catch (RemoteException e) {
          Log.i("LogTag", "could not stop " + e);
        }
      }
    });
    mediaController = new MediaController(this);
    mediaController.setMediaPlayer(this);
    mediaController.setAnchorView(findViewById(android.R.id.content));
    // started as well as bound, so playback goes on when this screen closes
    Intent intent = new Intent(this, new RedcastConfig().getServiceClass());
    // RedcastServiceTest expects onBind to return a binder only for this action.
    intent.setAction(IPodcastService.class.getName());
    startService(intent);
    // BIND_AUTO_CREATE creates the service if it is not yet running; the binder arrives later in
    // onServiceConnected.
    bindService(intent, connection, BIND_AUTO_CREATE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // service is null if the connection never completed or was lost; then there is no registration
    // to undo.
    if (service != null) {
      try {
        service.unregisterCallback(callback);
      } catch (RemoteException e) {
        Log.i("LogTag", "could not unregister " + e);
      }
    }
    mediaController.hide();
    // The service keeps running after the unbind because it was also started.
    unbindService(connection);
  }

  private void refresh() {
    runOnUiThread(new Runnable() {
      public void run() {
        mediaController.show(0);
      }
    });
  }

  public void start() {
    try {
      // RedcastServiceTest expects the service to play the url of the podcast at this feed
      // position.
      service.playPodcast(id);
    } catch (RemoteException e) {
      Log.i("LogTag", "could not play " + e);
    }
  }

  public void pause() {
    try {
      service.pauseMusic();
    } catch (RemoteException e) {
      Log.i("LogTag", "could not pause " + e);
    }
  }

  public boolean isPlaying() {
    try {
      // Asks only about this screen's podcast, so it is false while another podcast plays.
      return service.isMusicPlaying(id);
    } catch (RemoteException e) {
      return false;
    }
  }

  public int getDuration() {
    try {
      return service.getDuration();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public int getCurrentPosition() {
    try {
      return service.getPosition();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public void seekTo(int pos) {
    try {
      service.seekTo(pos);
    } catch (RemoteException e) {
      Log.i("LogTag", "could not seek " + e);
    }
  }

  public int getBufferPercentage() {
    try {
      return service.getBufferPercentage();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public boolean canPause() {
    return true;
  }

  public boolean canSeekBackward() {
    return true;
  }

  public boolean canSeekForward() {
    return true;
  }

  public int getAudioSessionId() {
    return 0;
  }
}
