/*
 * Tests RedcastService through its AIDL binder with Robolectric's media player shadow. The tests
 * cover which action gets a binder, playing a podcast by feed position with a notification and
 * callbacks, the hour-long pause timeout, release on stop and on completion, and the toast when
 * the player cannot take a url. setUp loads the feed so positions 0 and 1 exist, gives both urls a
 * four-hour duration and a 10 ms preparation delay, and registers a callback that records each
 * event in heard. Time moves only when the main looper is idled, so each step advances it
 * explicitly.
 */
package com.renmezo.redcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RedcastServiceTest {
  /**
   * 4 × 60 × 60 × 1000 = 14,400,000 ms, long enough that playback completes only where a test
   * idles past it.
   */
  private static final int FOUR_HOURS = 4 * 60 * 60 * 1000;

  private HttpServer feed;
  private RedcastService service;
  private IPodcastService binder;
  private ShadowNotificationManager notifications;
  private final ShadowLooper main = shadowOf(Looper.getMainLooper());
  /**
   * Records callbacks in order, as "started " and "stopped ".
   */
  private final StringBuilder heard = new StringBuilder();

  @Before
  public void setUp() throws Exception {
    feed = TestFeed.serveAndLoad();
    for (String url : new String[] {TestFeed.URL_1, TestFeed.URL_2}) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(FOUR_HOURS, 10));
    }
    service = Robolectric.setupService(RedcastService.class);
    binder = IPodcastService.Stub.asInterface(
        service.onBind(new Intent(IPodcastService.class.getName())));
    binder.registerCallback(new IRemoteServiceCallback.Stub() {
      public void playerStarted() {
        heard.append("started ");
      }

      public void playerStopped() {
        heard.append("stopped ");
      }
    });
    notifications = shadowOf(service.getSystemService(NotificationManager.class));
  }

  @After
  public void tearDown() {
    feed.stop(0);
  }

  /**
   * Reads the service's private player by reflection; null once released.
   */
  private MediaPlayer player() {
    return ReflectionHelpers.getField(service, "mediaPlayer");
  }

  private String notifiedTitle() {
    Notification notification = notifications.getNotification(R.string.local_service_label);
    // The notification's text holds the podcast's title.
    return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  private void play(int id) throws Exception {
    binder.playPodcast(id);
    // One second of looper time lets the player finish its 10 ms preparation and start.
    main.idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void onlyTheInterfaceActionGetsTheBinder() {
    assertNotNull(binder);
    // Any other action gets no binder.
    assertNull(service.onBind(new Intent("other")));
  }

  @Test
  public void playPodcastPlaysItsUrlWithANotification() throws Exception {
    play(1);
    assertEquals(TestFeed.URL_2, shadowOf(player()).getSourceUri().toString());
    assertEquals("Second", notifiedTitle());
    assertEquals("started ", heard.toString());
    assertTrue(binder.isMusicPlaying(1) && !binder.isMusicPlaying(0));
    // getPodcastIndex reports the feed position last played.
    assertEquals(1, binder.getPodcastIndex());
    assertEquals(FOUR_HOURS, binder.getDuration());
    binder.seekTo(60000);
    // Idling runs the posted seek, so the position reflects it.
    main.idle();
    assertTrue(binder.getPosition() >= 60000);
  }

  @Test
  public void pauseStopsThePlayerAnHourLaterUnlessPlayedAgain() throws Exception {
    play(0);
    binder.pauseMusic();
    assertEquals(0, notifications.size());
    // While paused, getDuration returns 0.
    assertEquals(0, binder.getDuration());
    // After 59 minutes the paused player is kept; the 60th minute releases it and fires
    // playerStopped.
    main.idleFor(Duration.ofMinutes(59));
    assertNotNull(player());
    main.idleFor(Duration.ofMinutes(1));
    assertNull(player());
    assertEquals("started stopped ", heard.toString());

    play(0);
    binder.pauseMusic();
    MediaPlayer paused = player();
    // Playing the same podcast again resumes the paused player instead of making a new one and
    // cancels the pending release, so it survives 61 minutes.
    play(0);
    assertTrue(binder.isMusicPlaying(0));
    assertEquals("First", notifiedTitle());
    main.idleFor(Duration.ofMinutes(61));
    assertTrue(binder.isMusicPlaying(0));
    assertEquals(paused, player());

    play(1);
    // Switching to another podcast releases the old player, leaving it in the END state.
    assertEquals(State.END, shadowOf(paused).getState());
    assertTrue(binder.isMusicPlaying(1));
  }

  @Test
  public void stopAndCompletionReleaseThePlayer() throws Exception {
    play(0);
    MediaPlayer playing = player();
    MediaPlayer.OnBufferingUpdateListener buffering =
        ReflectionHelpers.getField(playing, "mOnBufferingUpdateListener");
    // Calls the player's buffering listener directly to report 40 percent, as the platform would
    // while streaming.
    buffering.onBufferingUpdate(playing, 40);
    assertEquals(40, binder.getBufferPercentage());
    binder.stopMusic();
    main.idle();
    assertEquals(State.END, shadowOf(playing).getState());
    assertEquals(0, notifications.size());
    // Stopping resets the buffer percentage to 0.
    assertEquals(0, binder.getBufferPercentage());
    assertEquals("started stopped ", heard.toString());

    play(1);
    // Idling for the full four-hour duration lets playback complete, which also releases the
    // player and fires playerStopped.
    main.idleFor(Duration.ofMillis(FOUR_HOURS));
    assertNull(player());
    assertEquals("started stopped started stopped ", heard.toString());
  }

  @Test
  public void aUrlThePlayerCannotTakeShowsTheErrorToastAndStops() throws Exception {
    // The shadow throws IOException when the second url is set as the data source.
    ShadowMediaPlayer.addException(DataSource.toDataSource(TestFeed.URL_2), new IOException());
    play(1);
    assertEquals("FIXME - player error message", ShadowToast.getTextOfLatestToast());
    // The failure fires playerStopped without playerStarted and leaves no notification.
    assertEquals("stopped ", heard.toString());
    assertEquals(0, notifications.size());
    play(0);
    // The service still plays another podcast after the failure.
    assertTrue(binder.isMusicPlaying(0));
  }
}
