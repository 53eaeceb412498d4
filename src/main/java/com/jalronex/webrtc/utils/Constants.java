/*
 * Process-wide values for a WebRTC client: permission request codes and names, position and size
 * numbers for the local and remote video views, default video settings and two static checks. The
 * typeface and VIDEO_* fields are mutable statics, so any change is seen by all code in the
 * process. isTablet reads the screen size class, and isAuthorizedApplication compares the running
 * app's package name with a fixed list.
 */
package com.jalronex.webrtc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

public class Constants {
    /**
     * Public and non-final, so these stay null until something assigns them.
     */
    public static Typeface BUTTONS_TYPEFACE;
    public static Typeface BRAND_TYPEFACE;
    public static Typeface FONT_ICONS;

    /**
     * REQUEST_CODE_CAMERA requestCode for camera access permissions
     */
    public static final int REQUEST_CODE_CAMERA = 101;

    /**
     * REQUEST_CODE_MIC requestCode for mic access permissions
     */
    public static final int REQUEST_CODE_MIC = 102;

    public static final int REQUEST_CODE_PID_MROOM = 103;

    /**
     * MANDATORY_PERMISSIONS contains list of permissions required for the proper working of app
     */
    public static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
    };

    /**
     * A fixed-size list from Arrays.asList, so entries cannot be added or removed at runtime.
     */
    private static List<String> LIST_PEER = Arrays.asList("com.blissconnect", "com.jalronex.vc",
            "vc.tst.sample", "com.fcatest","com.smartcaredoc","com.medsmash.healthcare",
            "com.jalronex.testwebrtc","cmg.telemedicine","com.lorravan.sivagiri");
    /**
     * Local view while connecting: 100 by 100 at (0, 0).
     */
    public static final int LOCAL_WIDTH_CONNECTING = 100;
    public static final int LOCAL_HEIGHT_CONNECTING = 100;
    public static final int LOCAL_X_CONNECTING = 0;
    public static final int LOCAL_Y_CONNECTING = 0;
    /**
     * Once connected, the local view shrinks to 25 by 25 at (5, 72).
     */
    public static final int LOCAL_WIDTH_CONNECTED = 25;
    public static final int LOCAL_HEIGHT_CONNECTED = 25;
    public static final int LOCAL_X_CONNECTED = 5;
    public static final int LOCAL_Y_CONNECTED = 72;
    /**
     * The remote view uses 25 by 25 at (0, 0).
     */
    public static final int REMOTE_WIDTH = 25;
    public static final int REMOTE_HEIGHT = 25;
    public static final int REMOTE_X = 0;
    public static final int REMOTE_Y = 0;

    public static final String EXTRA_VIDEO_FILE_AS_CAMERA = "org.appspot.apprtc.VIDEO_FILE_AS_CAMERA";

    public static final int STAT_CALLBACK_PERIOD = 1000;
    public static boolean VIDEO_ENABLED = false;
    public static int VIDEO_BITRATE = 800;
    public static int VIDEO_FPS = 30;
    /**
     * The default 640x360 is the same 16:9 ratio that AspectLayout enforces.
     */
    public static int VIDEO_HEIGHT = 360;
    public static int VIDEO_WIDTH = 640;

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits, and the size constants are ordered, so both
        // LARGE and XLARGE screens count as tablets while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAuthorizedApplication(Context ctx, boolean showErrorMsg) {
        String packageName = ctx.getPackageName();
        // This is an exact, case-sensitive string match against LIST_PEER, so a package name with
        // any added suffix is not found.
        return LIST_PEER.contains(packageName);
    }
}
