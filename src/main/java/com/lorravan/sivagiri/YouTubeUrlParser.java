/*
 * Finds the video id in a YouTube link: watch?v=<id>, youtu.be/<id> or embed/<id>.
 */
package com.lorravan.sivagiri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeUrlParser {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|embed/)([\\w-]+)");

    public static String getVideoId(String url) {
        Matcher matcher = VIDEO_ID.matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
