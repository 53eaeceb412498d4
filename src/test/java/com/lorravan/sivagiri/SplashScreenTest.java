/*
 * Drives the splash screen with intents that carry notification extras, then checks where it
 * routes, what it stores in the local SQLite table and what the alert screen does next. Every
 * start goes through launch(), which requires the splash to finish and to reset the in_call
 * preference that setUp sets to "true". An intent with sender extras is routed to EmergencyHome
 * with the stored row's id. That screen shows a dialog with a looping sound, and its map button
 * opens MapsActivity with the sender's coordinates. dismissed() reads the row straight from the
 * database file so the stored flag can be checked before and after.
 */
package com.lorravan.sivagiri;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.lorravan.sivagiri.activity.MapsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static com.lorravan.sivagiri.EmergencyTestSupport.next;
import static com.lorravan.sivagiri.EmergencyTestSupport.open;
import static com.lorravan.sivagiri.EmergencyTestSupport.prefs;
import static com.lorravan.sivagiri.EmergencyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        // The shadow media player needs media info for every data source it is given; answering
        // each source with default info lets EmergencyHome's player prepare and report that it is
        // playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // in_call starts at "true" so launch() can tell that the splash itself wrote "false".
        prefs().setSPValue("in_call", "true");
    }

    private Activity launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // One second of main looper time lets the splash's delayed routing run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals("false", prefs().getSPValue("in_call"));
        return splash;
    }

    @Test
    public void routesByNotificationType() {
        // Each pair is a notiType extra and the screen it must route to; an unlisted value, here
        // "other", falls back to HomeActivity.
        Object[][] routes = {{"video", ArchiveActivity.class},
                {"photo", PhotosActivity.class}, {"message", MessagesActivity.class},
                {"live video", LiveActivity.class}, {"other", HomeActivity.class}};
        for (Object[] route : routes) {
            // A fresh intent for every route keeps one route's extra from carrying into the next.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            next(launch(intent.putExtra("notiType", (String) route[0])), (Class<?>) route[1]);
        }
    }

    /** An alert from a notification is stored unattended, shown with a looping sound, and Map marks it attended. */
    @Test
    public void alertIsStoredShownAndOpensTheMap() {
        signIn("me", "Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("sender_uid", "ravi").putExtra("sender_name", "Ravi")
                .putExtra("sender_photo", "http://example.org/ravi.png")
                .putExtra("latitude", "10.5").putExtra("longitude", "76.2").putExtra("notiType", "video");
        // With sender extras the splash routes to EmergencyHome whatever notiType says; "video"
        // alone would have gone to ArchiveActivity.
        Intent home = next(launch(intent), EmergencyHome.class);
        // The table starts empty in each test, so the first stored alert gets id 1.
        assertEquals("1", home.getStringExtra("db_row_id"));
        assertEquals("ravi", home.getStringExtra("sender_uid"));
        assertEquals("true", dismissed(1));

        EmergencyHome emergency = open(EmergencyHome.class, home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ravi", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        // Both flags must hold, so a sound that plays only once, or one that never started, fails
        // here.
        assertTrue(emergency.mMediaPlayer.isLooping() && emergency.mMediaPlayer.isPlaying());
        assertEquals("true", prefs().getSPValue("in_call"));

        // The map button must close the dialog as well as start MapsActivity.
        dialog.findViewById(R.id.mapButton).performClick();
        assertFalse(dialog.isShowing());
        Intent map = next(emergency, MapsActivity.class);
        assertEquals("10.5", map.getStringExtra("targetLatitude"));
        assertEquals("76.2", map.getStringExtra("targetLongitude"));
        assertEquals("ravi", map.getStringExtra("targetUserId"));
        // Opening the map turns the row's dismissed value from "true" to "false".
        assertEquals("false", dismissed(1));
    }

    /** An alert without a photo is stored and shown; one without a row id still opens the map. */
    @Test
    public void alertWithMissingExtrasIsStoredAndOpensTheMap() {
        signIn("me", "Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("sender_uid", "ravi").putExtra("sender_name", "Ravi").putExtra("latitude", "10.5").putExtra("longitude", "76.2");
        Intent home = next(launch(intent), EmergencyHome.class);
        assertEquals("true", dismissed(1));
        // Without db_row_id there is no stored row to update, and the map must still open with the
        // sender's id.
        home.removeExtra("db_row_id");
        EmergencyHome emergency = open(EmergencyHome.class, home);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mapButton).performClick();
        assertEquals("ravi", next(emergency, MapsActivity.class).getStringExtra("targetUserId"));
    }

    static String dismissed(int id) {
        // Opens the app's EmergencyDB file directly; try-with-resources closes the cursor and the
        // database after every check, and the assertion fails when the row is absent.
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("EmergencyDB", Context.MODE_PRIVATE, null);
             Cursor c = db.rawQuery("SELECT dismissed FROM emergency WHERE id=?", new String[]{"" + id})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
