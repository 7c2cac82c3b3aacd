/*
 * Lists the fixed settings one app hands to the shared podcast code; loadPodcasts reads only
 * getPodcastFeed, while the Redcast screens use the screen name, the app, and the controller and
 * service classes.
 */
package com.renmezo.podcast.configuration;

import com.renmezo.podcast.PodcastApp;

/**
 * An app's fixed settings, handed to the shared podcast code.
 */
public interface IConfig {
  String getAppName();
  String getPackageName();
  String getScreenName();
  String getRenmezoUrl();
  String getReferenceUrl();
  String getAnalyticsUrl();
  String getPodcastFeed();
  String getNewsFeed();
  String getBackgroundColor();
  String getTextColor();
  String getBorderColor();
  String getAppVersion();
  String getAuthority();
  PodcastApp getApp();
  /**
   * Used with new Intent to start and bind the playback service.
   */
  Class getServiceClass();
  Class getPodcastMediaControllerClass();
  String getAppId();
  String getShareUrl();
  String getFbShareMsg();
  String getTwShareMsg();
  String getEmailShareMsg();
  String getSmsShareMsg();
  String getFbShareThumbnail();
}
