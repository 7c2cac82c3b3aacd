package com.renmezo.podcast.configuration;

import com.renmezo.podcast.PodcastApp;

/**
 * The one place where the shared code finds the running PodcastApp.
 */
public class PodcastConfig {

  private static final PodcastConfig instance = new PodcastConfig();

  /* set by PodcastApp.onCreate */
  public PodcastApp podcastApp;

  public static PodcastConfig getInstance() {
    return instance;
  }
}
