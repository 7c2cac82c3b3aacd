package com.renmezo.redcast;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import com.renmezo.podcast.PodcastApp;
import com.renmezo.redcast.configuration.RedcastConfig;

/**
 * The launcher: lists the titles of the feed's podcasts and opens the media controller for the one
 * tapped.
 */
public class RedcastActivity extends ListActivity {

  private final RedcastConfig config = new RedcastConfig();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // hand this app's settings to the shared code
    RedcastConfig.app = (PodcastApp) getApplication();
    setTitle(config.getScreenName());
    final ArrayAdapter<String> titles =
        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    setListAdapter(titles);
    config.getApp().loadPodcasts(config, new PodcastApp.FeedListener() {
      public void feedLoaded(List<Bundle> loaded) {
        if (loaded == null) {
          Toast.makeText(RedcastActivity.this, R.string.feed_error, Toast.LENGTH_SHORT).show();
          return;
        }
        Log.i("LogTag", "feed has " + loaded.size() + " podcasts");
        for (Bundle podcast : loaded) {
          titles.add(podcast.getString("title"));
        }
      }
    });
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Intent intent = new Intent(this, config.getPodcastMediaControllerClass());
    // a podcast's id is its position in the feed, and so in this list
    intent.putExtras(config.getApp().getPodcastById(position));
    startActivity(intent);
  }
}
