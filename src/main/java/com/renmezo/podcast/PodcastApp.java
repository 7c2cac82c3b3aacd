package com.renmezo.podcast;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.renmezo.podcast.configuration.IConfig;
import com.renmezo.podcast.configuration.PodcastConfig;

/**
 * The application: it reads the podcast feed and keeps its podcasts, each a Bundle with "id" (its
 * position in the feed), "title" and "url" (its enclosure).
 */
public class PodcastApp extends Application {

  /** Hears the feed's podcasts, or null when the feed could not be read. */
  public interface FeedListener {
    void feedLoaded(List<Bundle> podcasts);
  }

  private List<Bundle> podcasts = new ArrayList<Bundle>();

  @Override
  public void onCreate() {
    super.onCreate();
    PodcastConfig.getInstance().podcastApp = this;
  }

  public Bundle getPodcastById(int id) {
    return podcasts.get(id);
  }

  /**
   * Reads the config's podcast feed off the main thread, then tells the listener on the main thread.
   */
  public void loadPodcasts(final IConfig config, final FeedListener listener) {
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      public void run() {
        List<Bundle> read = null;
        try {
          read = readFeed(config.getPodcastFeed());
        } catch (Exception e) {
          Log.i("LogTag", "could not read the feed " + e);
        }
        final List<Bundle> result = read;
        main.post(new Runnable() {
          public void run() {
            if (result != null) {
              podcasts = result;
            }
            listener.feedLoaded(result);
          }
        });
      }
    }).start();
  }

  // Each <item> of the RSS 2.0 document becomes a podcast.
  private static List<Bundle> readFeed(String feed) throws Exception {
    try (InputStream in = new URL(feed).openStream()) {
      NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("item");
      List<Bundle> read = new ArrayList<Bundle>();
      for (int i = 0; i < items.getLength(); i++) {
        Element item = (Element) items.item(i);
        Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
        Bundle podcast = new Bundle();
        podcast.putInt("id", i);
        podcast.putString("title", item.getElementsByTagName("title").item(0).getTextContent());
        podcast.putString("url", enclosure.getAttribute("url"));
        read.add(podcast);
      }
      return read;
    }
  }
}
