/*
 * Serves a fixed response over local HTTP and routes the app's http feed reads to it by pointing
 * the JVM's HTTP proxy at the server, whatever host the url names. serveAndLoad also loads the
 * two-item RSS into the running PodcastApp. waitFor polls a condition while draining the main
 * looper, where loadPodcasts posts its result.
 */
package com.renmezo.redcast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.redcast.configuration.RedcastConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A feed served on this machine, reached through the JVM's proxy settings. */
class TestFeed {
  static final String URL_1 = "http://podcastsite.example/1.mp3";
  static final String URL_2 = "http://podcastsite.example/2.mp3";
  static final String RSS = "<rss version=\"2.0\"><channel><title>Redcast</title>"
      + "<item><title>First</title><enclosure url=\"" + URL_1 + "\"/></item>"
      + "<item><title>Second</title><enclosure url=\"" + URL_2 + "\"/></item>"
      + "</channel></rss>";

  static HttpServer serve(int status, String body) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Every path gets the same status and body.
    server.createContext("/", exchange -> {
      byte[] bytes = body.getBytes("UTF-8");
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    // Proxy settings are JVM-wide, so the last server started receives every http request.
    System.setProperty("http.proxyHost", server.getAddress().getHostString());
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    return server;
  }

  // serves RSS and loads it into the running PodcastApp, as the launcher does
  static HttpServer serveAndLoad() throws Exception {
    HttpServer server = serve(200, RSS);
    // A one-element array lets the lambda store the result; it stays null when the feed fails, so
    // waitFor then runs to its limit.
    List<?>[] loaded = new List<?>[1];
    PodcastConfig.getInstance().podcastApp.loadPodcasts(new RedcastConfig(), p -> loaded[0] = p);
    waitFor(() -> loaded[0] != null);
    return server;
  }

  // idles the main looper until the condition holds, for ten seconds at most
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 200 rounds of 50 ms make the ten-second limit; when time runs out it returns without
    // failing, leaving the caller's assertions to fail.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
