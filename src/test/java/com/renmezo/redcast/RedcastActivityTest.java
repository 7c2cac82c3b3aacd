/*
 * Runs RedcastActivity under Robolectric against a feed served by TestFeed. A two-item RSS
 * document must list both titles and open the controller with the tapped podcast's extras. A 404
 * must show the error toast and leave the list empty. The feed is read on a background thread, so
 * each test polls with waitFor before asserting.
 */
package com.renmezo.redcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedcastActivityTest {
  private HttpServer feed;

  @After
  public void tearDown() {
    // Stops the server each test started, freeing its port.
    feed.stop(0);
  }

  @Test
  public void listsTheFeedAndOpensTheControllerForTheTappedPodcast() throws Exception {
    feed = TestFeed.serve(200, TestFeed.RSS);
    RedcastActivity activity = Robolectric.buildActivity(RedcastActivity.class).setup().get();
    ListView list = activity.getListView();
    // Polls until the result posted by loadPodcasts has added both titles to the adapter.
    TestFeed.waitFor(() -> list.getCount() == 2);
    assertEquals("Redcast", activity.getTitle());
    assertEquals("First", list.getItemAtPosition(0));
    assertEquals("Second", list.getItemAtPosition(1));

    // Position 1 is podcast id 1, the second item, so the extras must come from that Bundle.
    list.performItemClick(null, 1, 1);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(RedcastMediaController.class.getName(), opened.getComponent().getClassName());
    assertEquals(1, opened.getIntExtra("id", -1));
    assertEquals("Second", opened.getStringExtra("title"));
    assertEquals(TestFeed.URL_2, opened.getStringExtra("url"));
    assertEquals(TestFeed.URL_2,
        PodcastConfig.getInstance().podcastApp.getPodcastById(1).getString("url"));
  }

  @Test
  public void anUnreadableFeedShowsAToastAndAnEmptyList() throws Exception {
    // A 404 makes URL.openStream throw, so readFeed fails and the listener gets null.
    feed = TestFeed.serve(404, "gone");
    RedcastActivity activity = Robolectric.buildActivity(RedcastActivity.class).setup().get();
    TestFeed.waitFor(() -> ShadowToast.getLatestToast() != null);
    assertEquals("Could not read the podcast feed", ShadowToast.getTextOfLatestToast());
    // The null result leaves the adapter untouched.
    assertEquals(0, activity.getListView().getCount());
  }
}
