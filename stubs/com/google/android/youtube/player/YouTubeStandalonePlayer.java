package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (not served; the player is
 * another app): an ACTION_VIEW intent for the video's watch page, starting at startTimeMillis.
 */
public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        String url = "https://www.youtube.com/watch?v=" + videoId + (startTimeMillis > 0 ? "&t=" + startTimeMillis / 1000 + "s" : "");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
