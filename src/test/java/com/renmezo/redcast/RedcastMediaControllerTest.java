/*
 * Drives RedcastMediaController against a real RedcastService in one Robolectric process. The feed
 * is loaded first so the app holds podcast 1. ShadowMediaPlayer is given the second url's timing,
 * and the application shadow is told to answer the screen's bind with the service's own binder.
 * The test then checks the title, and that start plays this podcast and redraws the controller. It
 * also checks that a notification is raised whose tap intent reopens this screen with its extras,
 * that pause clears the notification, and that the stop button releases the service's player.
 */
package com.renmezo.redcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RedcastMediaControllerTest {

  @Test
  public void theScreenControlsItsPodcastThroughTheService() throws Exception {
    HttpServer feed = TestFeed.serveAndLoad();
    // MediaInfo(60000, 10) gives a 60-second duration and a 10 ms preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestFeed.URL_2), new MediaInfo(60000, 10));
    Application app = PodcastConfig.getInstance().podcastApp;
    RedcastService service = Robolectric.setupService(RedcastService.class);
    // the host's part: hand the real service's binder to the screen's bind
    Intent bind = new Intent(app, RedcastService.class).setAction(IPodcastService.class.getName());
    // The intent must match the screen's bind intent, with the same component and action, for
    // Robolectric to hand back this binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bind, new ComponentName(app, RedcastService.class), service.onBind(bind));
    Intent open = new Intent(app, RedcastMediaController.class)
        .putExtras(PodcastConfig.getInstance().podcastApp.getPodcastById(1));
    RedcastMediaController screen =
        Robolectric.buildActivity(RedcastMediaController.class, open).setup().get();
    // Idling delivers the posted onServiceConnected, so service is set before start is called.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Second", ((TextView) screen.findViewById(R.id.title)).getText().toString());

    // Hidden first, so isShowing can only turn true again through the playerStarted callback's
    // refresh.
    screen.mediaController.hide();
    screen.start();
    // One second of looper time covers the 10 ms preparation delay, so playback has begun.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(screen.isPlaying());
    assertTrue(screen.mediaController.isShowing());
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    Notification notification = shadowOf(manager).getNotification(R.string.local_service_label);
    Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(RedcastMediaController.class.getName(), tapped.getComponent().getClassName());
    assertEquals(1, tapped.getIntExtra("id", -1));
    assertEquals("Second", tapped.getStringExtra("title"));

    screen.pause();
    assertFalse(screen.isPlaying());
    assertEquals(0, shadowOf(manager).size());
    screen.findViewById(R.id.stop).performClick();
    // mediaPlayer is the service's private field, read by reflection; null means it was released.
    assertNull(ReflectionHelpers.getField(service, "mediaPlayer"));
    feed.stop(0);
  }
}
