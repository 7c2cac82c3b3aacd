/*
 * Supplies this app's fixed settings through the IConfig getters: feed addresses, names and
 * version, colours, share texts, and the service and media controller classes to use. Every value
 * except app lives in a private static field that its getter returns unchanged. app is a public
 * static field that other code must assign.
 */
package com.renmezo.redcast.configuration;

import com.renmezo.podcast.PodcastApp;
import com.renmezo.podcast.configuration.IConfig;
import com.renmezo.redcast.RedcastMediaController;
import com.renmezo.redcast.RedcastService;

public class RedcastConfig implements IConfig {

	/* Podcast and News feed URLs */
	private static String podcastFeed = "http://pipes.yahoo.com/pipes/pipe.run?_id=YOUR_PODCAST_PIPE_ID&_render=rss";
	/**
	 * Both feed addresses ask for RSS output through the _render=rss query parameter.
	 */
	private static String newsFeed = "http://pipes.yahoo.com/pipes/pipe.run?_id=YOUR_NEWS_PIPE_ID&_render=rss";
	
	/**
	 * Full display name from getAppName; screenName below is the shorter label returned by
	 * getScreenName.
	 */
	private static String appName = "The Manchester United Redcast";

	/* App version */
	private static String appVersion = "1.0.0";
	
	/* The screen name */
 	private static String screenName = "Redcast";
	
	/* The app package name */
	private static String packageName = "com.renmezo.redcast";
	
	/* The URI path name */
	private static String authority = "com.renmezo.redcast.Podcast";
	
	/* App maker's web site */
	private static String renmezoUrl = "http://appmaker.example/podcast-app/";	
	
	/* Reference site */
	private static String referenceUrl = "podcastsite.example";
	
	/* Analytics */
	private static String analyticsUrl = "YOUR_ANALYTICS_ID";

	/* Colour configurations */
	private static String backgroundColour = "#E12F22";
	/**
	 * Colours are hex strings of the form #RRGGBB, returned as text by getBackgroundColor,
	 * getTextColor and getBorderColor.
	 */
	private static String textColour = "#FFFFFF";
	private static String borderColour = "#FFFFFF";
	
	/* Service and media controller classes */
	private static Class serviceClass = RedcastService.class;
	/**
	 * Returned as Class objects by getServiceClass and getPodcastMediaControllerClass, so callers
	 * reach the concrete types through IConfig alone.
	 */
	private static Class podcastMediaControllerClass = RedcastMediaController.class;
	
	/**
	 * Not set anywhere in this class, so getApp returns null until other code assigns it.
	 */
	public static PodcastApp app;

	/* App ID */
	private static String appId = "YOUR_APP_ID";
	
	/* Share messages and options */
	private static String shareUrl = "http://podcastsite.example";
	/**
	 * Each share text is returned verbatim by its matching getter; this class fills in nothing.
	 */
	private static String fbShareMessage = "I'm listening to http://xx on the FREE Manchester Utd. Redcast Android app. You can get the Manchester Utd. Redcast app here: http://podcastsite.example";
	private static String twShareMessage = "#listening to http://xx on the #MUFC podcast app from http://podcastsite.example";
	private static String emailShareMessage = "I'm listening to http://xx on the Manchester Utd. Redcast Android app and thought of you... You can get the Manchester Utd. Redcast app here: http://podcastsite.example";
	private static String smsShareMessage = "I'm listening to http://xx on the Manchester Utd. Redcast app and think you might like it too. You can get the app here: podcastsite.example";
	/**
	 * Image address returned unchanged by getFbShareThumbnail.
	 */
	private static String fbShareThumbnail = "http://a3.mzstatic.com/us/r30/Podcasts/v4/cd/f8/0e/cdf80e94-8fd3-611f-a123-2cda26b24e1f/mza_2450560386199802215.170x170-75.jpg";

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}
	
	@Override
	public String getScreenName() {
		return screenName;
	}
	
	@Override
	public String getRenmezoUrl() {
		return renmezoUrl;
	}
	
	@Override
	public String getReferenceUrl() {
		return referenceUrl;
	}
	
	@Override
	public String getAnalyticsUrl() {
		return analyticsUrl;
	}
	
	@Override
	public String getPodcastFeed() {
		return podcastFeed;
	}

	@Override
	public String getNewsFeed() {
		return newsFeed;
	}
	
	@Override	
	public String getBackgroundColor() {
		return backgroundColour;
	}
	
	@Override
	public String getTextColor() {
		return textColour;
	}
	
	@Override
	public String getBorderColor() {
		return borderColour;
	}
	
	@Override
	public String getAppVersion() {
		return appVersion;
	}
	
	@Override
	public String getAuthority() {
		return authority;
	}
	
	@Override
	public PodcastApp getApp() {
		// Can be null; see the app field.
		return app;
	}
	
	@Override
	public Class getServiceClass() {
		// Raw Class type, so callers get no compile-time check on which class they receive.
		return serviceClass;
	}
	
	@Override
	public Class getPodcastMediaControllerClass() {
		return podcastMediaControllerClass;
	}

	@Override	
	public String getAppId() {
		return appId;
	}

	@Override	
	public String getShareUrl() {
		return shareUrl;
	}

	@Override	
	public String getFbShareMsg() {
		return fbShareMessage;
	}

	@Override
	public String getTwShareMsg() {
		return twShareMessage;
	}

	@Override
	public String getEmailShareMsg() {
		return emailShareMessage;
	}
	
	@Override
	public String getSmsShareMsg() {
		return smsShareMessage;
	}

	@Override
	public String getFbShareThumbnail() {
		return fbShareThumbnail;
	}

}
