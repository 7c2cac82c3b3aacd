/*
 * Runs podcast playback in a background service that clients bind to through the IPodcastService
 * binder. playPodcast loads the podcast Bundle from the shared PodcastApp, then either resumes the
 * current MediaPlayer or builds a new one that prepares asynchronously and starts itself. The
 * binder methods, the player listeners and two Handlers all share the player state: mediaPlayer,
 * index, podcast, bufferPercentage and mNM. Start and stop events reach registered
 * IRemoteServiceCallback clients through mHandler. Pausing arms a one-hour timer on suicideHandler
 * that stops the player, and starting again cancels it.
 */
package com.renmezo.redcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.renmezo.podcast.PodcastApp;
import com.renmezo.podcast.configuration.PodcastConfig;

public class RedcastService extends Service {

  static String LogTag = "RedcastService";
  private NotificationManager mNM;
  private PodcastApp podcastApp;
  private MediaPlayer mediaPlayer;
  /**
   * Id of the podcast last started. It begins at 0, but asking for id 0 with no player still takes
   * the new-player path because mediaPlayer is null.
   */
  private int index = 0;
  /**
   * Bundle of the current podcast. showNotification reads its title and attaches it as extras, so
   * it must be set before any notification is shown, which doStartWork does first.
   */
  private Bundle podcast;
  /**
   * Last percent reported by onBufferingUpdate, from 0 to 100; doStopWork resets it to 0.
   */
  private int bufferPercentage = 0;

  /**
   * Message codes: the first two are handled by mHandler, and SHUTDOWN_PLAYER only by
   * suicideHandler.
   */
  private static final int PLAYER_STARTED = 1;
  private static final int PLAYER_STOPPED = 2;
  private static final int SHUTDOWN_PLAYER = 3;

  /**
   * Clients registered through the binder; RemoteCallbackList drops entries whose process has
   * died.
   */
  final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = 
      new RemoteCallbackList<IRemoteServiceCallback>();

  private final IPodcastService.Stub mBinder = new IPodcastService.Stub() {
    public void playPodcast(int id) {
      Log.i("LogTag", "dostartWork -->");
      doStartWork(id);
      Log.i("LogTag", "dostartWork <--");
    }

    public void pauseMusic() {
      doPauseWork();
    }

    public void stopMusic() {
      doStopWork();
    }

    // Returns 0 whenever the player is not actually playing, so a paused track reports no
    // duration.
    public int getDuration() {
      return (mediaPlayer != null && mediaPlayer.isPlaying()) ?
          mediaPlayer.getDuration() : 0;
    }

    public int getPosition() {
      return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int i) {
      if (mediaPlayer != null) {
	mediaPlayer.seekTo(i);
      }
    }

    public int getBufferPercentage() {
      return bufferPercentage;
    }

    public int getPodcastIndex() {
      return index;
    }

    // True only when the asked id is the last one started and its player is playing; a paused or
    // still-preparing player gives false.
    public boolean isMusicPlaying(int id) {
      return ((index == id) && mediaPlayer != null
          && mediaPlayer.isPlaying());
    }

    public void registerCallback(IRemoteServiceCallback cb) {
      if (cb != null) mCallbacks.register(cb);
    }

    public void unregisterCallback(IRemoteServiceCallback cb) {
      if (cb != null) mCallbacks.unregister(cb);
    }
  };


  /**
   * Built with the no-argument constructor, so messages run on the thread that created the
   * service. Both broadcasts therefore run there one at a time, which keeps each beginBroadcast
   * paired with its finishBroadcast before the next begins.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
	case PLAYER_STARTED:
	  Log.i("LogTag", "player has started..");
	  final int startCount = mCallbacks.beginBroadcast();

	  for (int i=0; i < startCount; i++) {
	    try {
	      mCallbacks.getBroadcastItem(i).playerStarted();
	    } catch (RemoteException e) {
	      // The RemoteCallbackList will take care of removing
	      // the dead object for us.
	    }
	  }
	  mCallbacks.finishBroadcast();
	  break;
	case PLAYER_STOPPED:
	  Log.i("LogTag", "player has stopped..");
	  final int stopCount = mCallbacks.beginBroadcast();
	  for (int i=0; i < stopCount; i++) {
	    try {
	      mCallbacks.getBroadcastItem(i).playerStopped();
	    } catch (RemoteException e) {
	      // The RemoteCallbackList will take care of removing
	      // the dead object for us.
	    }
	  }
	  mCallbacks.finishBroadcast();
	  break;
	default:
	  super.handleMessage(msg);
      }
    }
  };

  /**
   * Kept separate for the idle shutdown, so removeMessages(SHUTDOWN_PLAYER) in doStartWork touches
   * only that timer.
   */
  private final Handler suicideHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
	case SHUTDOWN_PLAYER:
	  doStopWork();
	  break;
	default:
	  super.handleMessage(msg);
      }
    }
  };

  /**
   * Example: play 5, pause, then play 5 again resumes at the paused position; play 7 instead
   * releases the player and streams podcast 7's url.
   */
  public void doStartWork(int id) {
      Log.i("LogTag", "Recieved start id " + id);
      // fetch the podcast info object from the PodcastApp instance!
      podcastApp = PodcastConfig.getInstance().podcastApp;
      podcast = podcastApp.getPodcastById(id);
      // A resume within the hour must not be followed by the delayed shutdown that doPauseWork
      // armed.
      suicideHandler.removeMessages(SHUTDOWN_PLAYER);
      if ((index == id) && (mediaPlayer != null)) {
	Log.i("LogTag", "resuming player");
	// The resume path announces PLAYER_STARTED itself because onPrepared fires only once for a
	// prepared player.
	mHandler.sendEmptyMessage(PLAYER_STARTED);
	mediaPlayer.start();
	// restore the notification if cancelled.
	showNotification();
      } else {
	Log.i("LogTag", "staring new player");
	// Setting index before playback means isMusicPlaying(id) turns true as soon as onPrepared
	// starts the player.
	index = id;
	startMediaPlayer(podcast.getString("title"), podcast.getString("url"));
      }
  }

  /**
   * Posts the notification, releases any previous player, then configures a new MediaPlayer on
   * url; onPrepared starts playback and broadcasts PLAYER_STARTED.
   */
  private void startMediaPlayer(String title, String url) {
    Log.i("LogTag", "startMediaPlayer - player " + mediaPlayer);
    // Calling this before the player exists also assigns mNM, so doPauseWork can cancel through
    // mNM whenever mediaPlayer is non-null.
    showNotification();
    // The old player must be stopped and released before the field is overwritten, otherwise its
    // native resources stay held.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
    }
    Uri podcastUri = Uri.parse(url);
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(this, podcastUri);

      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	public void onPrepared(MediaPlayer p){
	  p.start();
	  mHandler.sendEmptyMessage(PLAYER_STARTED);
	  Log.i("LogTag", "player started");
	}
      });

      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	// Returning false makes MediaPlayer call the completion listener next, so an error also ends
	// in doStopWork.
	public boolean onError(MediaPlayer p,int what,int extra){
	  Log.i("LogTag", "had an error " + what);
	  return false;
	}
      });

      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	public void onCompletion(MediaPlayer p){
	  Log.i("LogTag", "completed playback");
	  // Reaching the end of the track releases the player and broadcasts PLAYER_STOPPED.
	  doStopWork();
	}
      });

      mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
	public void onBufferingUpdate(MediaPlayer p, int percent){
	  bufferPercentage = percent;
	}
      });

      mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
	public boolean onInfo(MediaPlayer p,int what,int extra){
	  Log.i("LogTag", "info update - " + what);
	  return false;
	}
      });

      mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
	public void onSeekComplete(MediaPlayer mp){
	  Log.i("LogTag", "seek complete...");
	}
      });

      // prepare in the background; playback starts in onPrepared
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      Toast.makeText(this, "FIXME - player error message", Toast.LENGTH_SHORT).show();
      // drop the unprepared player and tell everyone it stopped
      doStopWork();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY; // run until explicitly stopped.
  }

  @Override
  public void onDestroy() {
    Log.i("LogTag", "stopping service");
    doStopWork();
    // kill unregisters every callback and makes the list unusable from here on.
    mCallbacks.kill();
    // Cancel the persistent notification.
    if (mNM != null) {
      mNM.cancel(R.string.local_service_label);
    }
  }

  /**
   * Pauses without releasing, so doStartWork with the same id can resume. The shutdown delay is 60
   * * 60 * 1000 = 3,600,000 ms.
   */
  private void doPauseWork() {
    if (mediaPlayer != null) {
      Log.i("LogTag", "pausing the media player.");
      mediaPlayer.pause();
      // remove the notification
      mNM.cancel(R.string.local_service_label);
      // kill after an hour!
      suicideHandler.sendMessageDelayed(suicideHandler.obtainMessage(SHUTDOWN_PLAYER), 60 * 60 * 1000);
    }
  }

  /**
   * This is called from stop, completion, a failed setup, the shutdown timer and onDestroy, so it
   * must work when there is no player. It always broadcasts PLAYER_STOPPED and resets the buffer
   * level to 0.
   */
  private void doStopWork() {
    Log.i("LogTag", "doStopWork -->");
    if (mediaPlayer != null) {
      Log.i("LogTag", "stopped the media player");
      // stop is called only while playing, but release frees the player in any state. Nulling the
      // field lets the next doStartWork create a fresh one.
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // clean up the notification
    if (mNM != null) {
      mNM.cancel(R.string.local_service_label);
    }
    // tell everyone about the stop
    bufferPercentage = 0;
    Log.i("LogTag", "about to send stop message...");
    mHandler.sendEmptyMessage(PLAYER_STOPPED);
    Log.i("LogTag", "doStopWork <--");
  }

  private void showNotification() {
    // mNM is fetched only here, so it stays null until the first notification; the stop and
    // destroy paths check for that.
    mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    // The PendingIntent to launch our activity if the user selects this notification
    Intent notificationIntent = new Intent(this, RedcastMediaController.class);
    notificationIntent.putExtras(podcast);
    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the extras
    // always carry the podcast now playing.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
    	notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    // Set the icon, scrolling text and timestamp, and the info for the views that show in the
    // notification panel.
    Notification notification = new Notification.Builder(this)
    	.setSmallIcon(R.drawable.play_notify)
    	.setTicker(getText(R.string.local_service_label))
    	.setWhen(System.currentTimeMillis())
    	.setContentTitle(getText(R.string.local_service_label))
    	.setContentText(podcast.getString("title"))
    	.setContentIntent(contentIntent)
    	.build();

    // Send the notification.
    // We use a string id because it is a unique number.  We use it later to cancel.
    mNM.notify(R.string.local_service_label, notification);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Only a bind whose action is the fully qualified IPodcastService name gets the binder; any
    // other action gets null and no connection.
    return IPodcastService.class.getName().equals(intent.getAction()) ? mBinder : null;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.i("LogTag", "called onUnbind");
    // Returning true asks the system to call onRebind when clients bind again.
    return true;
  }

}
