/*
 * Robolectric tests that drive EmergencyHome through its SOS button, an incoming alert given as
 * intent extras, the dial buttons, SMS and share, the alert history, the options menu and the
 * accelerometer. Before each test, setUp signs a user in, stores uid, name, photo and a position
 * of 10.0, 76.0 in preferences, turns location on and grants READ_PHONE_STATE, and each test then
 * changes only what it examines. The EmergencyTestSupport helpers open activities, click views,
 * take started intents and read or write database paths, while alert rows go straight into the
 * EmergencyDB SQLite table. Results are read back through shadows: started intents, toasts,
 * dialogs, sent SMS and logs.
 */
package com.lorravan.sivagiri;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.lorravan.sivagiri.activity.EmergencyListActivity;
import com.lorravan.sivagiri.activity.EmergencySettingsActivity;
import com.lorravan.sivagiri.activity.MapsActivity;
import com.lorravan.sivagiri.activity.ProfileActivity;
import com.lorravan.sivagiri.conference.NativeLogin;
import com.lorravan.sivagiri.json.EmergencyContact;
import com.lorravan.sivagiri.utils.SPrefernce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.lorravan.sivagiri.EmergencyTestSupport.idle;
import static com.lorravan.sivagiri.EmergencyTestSupport.click;
import static com.lorravan.sivagiri.EmergencyTestSupport.follow;
import static com.lorravan.sivagiri.EmergencyTestSupport.next;
import static com.lorravan.sivagiri.EmergencyTestSupport.open;
import static com.lorravan.sivagiri.EmergencyTestSupport.prefs;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static com.lorravan.sivagiri.EmergencyTestSupport.signIn;
import static com.lorravan.sivagiri.EmergencyTestSupport.touch;
import static com.lorravan.sivagiri.EmergencyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergencyHomeTest {

    /**
     * Built from the latitude and longitude that setUp stores, so it is the expected tail of the
     * SMS body and of the shared text.
     */
    private static final String MAPS_LINK = "http://maps.google.com/maps?daddr=10.0,76.0";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Any data source gets an empty MediaInfo, so ShadowMediaPlayer accepts whatever sound the
        // activity loads instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signIn("me", "Asha");
        // Each inner array is a key and its value, written into the same preferences the activity
        // reads.
        for (String[] pref : new String[][]{{"uid", "me"}, {"disp_name", "Asha"}, {"profile_url", "http://example.org/a.png"},
                {"latitude", "10.0"}, {"longitude", "76.0"}}) {
            prefs().setSPValue(pref[0], pref[1]);
        }
        location(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Switches the master location setting and both the GPS and network providers together, so the
     * activity sees location either fully on or fully off.
     */
    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * One degree of latitude spans about 111.195 km, so north(1.01) is 10.0 + 1.01 / 111.195 ≈
     * 10.00908 at the same longitude, about 1.01 km north of the origin.
     */
    private static GeoLocation north(double km) {
        return new GeoLocation(10.0 + km / 111.195, 76.0);
    }

    /** An alert row as the splash stores it; returns its id. */
    private long alert(String sender, String dismissed) {
        // try-with-resources closes the database, and CREATE IF NOT EXISTS lets the helper run on
        // a fresh database or add rows to an existing one.
        try (SQLiteDatabase db = app.openOrCreateDatabase("EmergencyDB", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS emergency (id INTEGER PRIMARY KEY, senderId VARCHAR, senderName VARCHAR,"
                    + " senderPhoto VARCHAR,latitude VARCHAR,longitude VARCHAR,sendTime VARCHAR,dismissed VARCHAR)");
            // The sender id is stored as the name in lower case ("Ravi" becomes "ravi"), and every
            // row gets the same position, 10.5 and 76.2, and the same send time.
            db.execSQL("INSERT INTO emergency (senderId, senderName, senderPhoto, latitude, longitude, sendTime, dismissed)"
                    + " VALUES (?, ?, '', '10.5', '76.2', '01-01-2026 10:00 AM', ?)", new Object[]{sender.toLowerCase(), sender, dismissed});
            // Ids come from INTEGER PRIMARY KEY and grow with each insert, so max(id) is the row
            // just added.
            return DatabaseUtils.longForQuery(db, "SELECT max(id) FROM emergency", null);
        }
    }

    /** SOS reaches every other user within the range pref (1 km when unset), then opens the call. */
    @Test
    public void sosNotifiesOtherUsersWithinTheRangeAndStartsTheCall() {
        // Places this user at the origin and three others at 0.99, 1.01 and 1.6 km north, on
        // either side of the 1 km and 1.5 km ranges.
        GeoFire geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference("users_locations"));
        geoFire.setLocation("me", north(0));
        geoFire.setLocation("near", north(0.99));
        geoFire.setLocation("edge", north(1.01));
        geoFire.setLocation("far", north(1.6));
        // Each case pairs a range pref with the sorted targets it should reach: empty falls back
        // to 1 km and reaches only near, 1.5 adds edge, far at 1.6 km is never reached, and the
        // sender never notifies itself.
        String[][] cases = {{"", "[near]"}, {"1.5", "[edge, near]"}};
        for (String[] range : cases) {
            // Clears the node so each pass counts only the notifications from its own button
            // press.
            write("notifications", null);
            prefs().setSPValue("range", range[0]);
            EmergencyHome home = open(EmergencyHome.class);
            click(home, R.id.emergencyButton);
            Intent call = next(home, NativeLogin.class);
            assertEquals("me", call.getStringExtra(home.getString(R.string.INTENT_EXTRA_ROOMNUMBER)));
            assertEquals("Asha", call.getStringExtra(home.getString(R.string.INTENT_EXTRA_DISPNAME)));
            List<String> targets = new ArrayList<>();
            // Each value under notifications is one push record, and copying it into a TreeMap
            // sorts the keys so its toString can be compared as a fixed string.
            for (Object sent : ((Map<?, ?>) read("notifications")).values()) {
                Map<?, ?> record = (Map<?, ?>) sent;
                targets.add((String) record.get("target_uid"));
                assertEquals("{heading=" + home.getString(R.string.push_notifn_heading) + ", latitude=10.0, longitude=76.0, message="
                        + home.getString(R.string.push_notifn_message) + ", sender_name=Asha, sender_photo=http://example.org/a.png,"
                        + " sender_uid=me, target_uid=" + record.get("target_uid") + "}", new TreeMap<>(record).toString());
            }
            Collections.sort(targets);
            assertEquals("range " + range[0], range[1], targets.toString());
        }
        // A user who enters the range after the SOS must not be notified: the count stays at the
        // two records (edge and near) left from the last pass.
        geoFire.setLocation("later", north(0.5));
        idle();
        assertEquals(2, ((Map<?, ?>) read("notifications")).size());
        // These preferences mark the call the SOS started as an outgoing call in progress.
        assertEquals("outgoing", prefs().getSPValue("call"));
        assertEquals("true", prefs().getSPValue("in_call"));
    }

    @Test
    public void sosNeedsLocationOnAndAPosition() {
        // With location off, pressing SOS shows an alert dialog instead of sending anything.
        location(false);
        EmergencyHome home = open(EmergencyHome.class);
        click(home, R.id.emergencyButton);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        location(true);
        // Location is on but the stored latitude is empty, so there is no position to send: only a
        // toast appears, no activity starts and no notification is written.
        prefs().setSPValue("latitude", "");
        click(home, R.id.emergencyButton);
        assertEquals("Please enable location service and try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(read("notifications"));
    }

    /** Video joins the sender's room; coming back opens the map once. Cancel only closes. */
    @Test
    public void incomingAlertVideoThenMapOnceAndCancel() {
        // The row starts with dismissed "true", so reading "false" after the video button proves
        // that the button updated the row.
        long row = alert("Ravi", "true");
        // The alert arrives as extras, with the database row id passed as a string.
        Intent alert = new Intent(app, EmergencyHome.class).putExtra("sender_uid", "ravi").putExtra("sender_name", "Ravi")
                .putExtra("sender_photo", "").putExtra("latitude", "10.5").putExtra("longitude", "76.2")
                .putExtra("db_row_id", "" + row);
        ActivityController<EmergencyHome> controller = Robolectric.buildActivity(EmergencyHome.class, alert).setup();
        EmergencyHome home = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.msgTextView)).getText().toString().startsWith("Ravi is in an emergency"));
        dialog.findViewById(R.id.videoButton).performClick();
        // After the video button, the activity no longer holds an alert sound player.
        assertNull(home.mMediaPlayer);
        assertEquals("false", SplashScreenTest.dismissed((int) row));
        Intent call = next(home, NativeLogin.class);
        assertEquals("ravi", call.getStringExtra(home.getString(R.string.INTENT_EXTRA_ROOMNUMBER)));

        // Coming back after the call opens the map on the sender's id and position; a second pause
        // and resume starts nothing, so the map opens only once.
        controller.pause().resume();
        MapsActivity map = follow(home, MapsActivity.class);
        assertEquals("ravi", map.getIntent().getStringExtra("targetUserId"));
        assertEquals("10.5", map.getIntent().getStringExtra("targetLatitude"));
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second activity is recreated as on rotation: the old instance must give up its player,
        // and the new one shows the dialog again.
        ActivityController<EmergencyHome> rotated = Robolectric.buildActivity(EmergencyHome.class, alert).setup();
        EmergencyHome before = rotated.get();
        rotated.recreate();
        assertNull(before.mMediaPlayer);
        EmergencyHome other = rotated.get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only closes the dialog, leaves no player, marks the user as not in a call and
        // starts no activity.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(other.mMediaPlayer);
        assertEquals("false", prefs().getSPValue("in_call"));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void dialsTheEmergencyNumbers() {
        EmergencyHome home = open(EmergencyHome.class);
        // Buttons and numbers are matched by index; ambulance and hospital both dial 108, and the
        // plain dial button opens the dialer with an empty tel: number.
        int[] buttons = {R.id.btnPolice, R.id.btnFire, R.id.btnAmbulance, R.id.btnHospital, R.id.btnWomenHelpline, R.id.btnDial};
        String[] numbers = {"tel:100", "tel:101", "tel:108", "tel:108", "tel:181", "tel:"};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent dial = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(numbers[i], dial.getDataString());
        }
    }

    /** SMS needs SEND_SMS; each contact of the list gets the help text with the maps link. Share sends the link too. */
    @Test
    public void smsToContactsAndShareCarryThePosition() {
        Gson gson = new Gson();
        // Contacts are stored as Gson JSON arrays under the friends and family preference keys.
        prefs().setSPValue("friends", gson.toJson(Arrays.asList(new EmergencyContact("111", "Anu"), new EmergencyContact("222", "Bala"))));
        prefs().setSPValue("family", gson.toJson(Collections.singletonList(new EmergencyContact("333", "Mum"))));
        // Only READ_SMS is granted, so the first SMS click must ask for SEND_SMS and send nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        EmergencyHome home = open(EmergencyHome.class);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        click(home, R.id.btnSmsFriends);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.SEND_SMS));
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Once SEND_SMS is granted, each friend gets the message in list order, so the last one
        // sent went to Bala at 222.
        click(home, R.id.btnSmsFriends);
        assertTrue(ShadowToast.showedToast("SMS SENT To Anu") && ShadowToast.showedToast("SMS SENT To Bala"));
        assertEquals("222", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Help Me urgent!\nI am at the following location...\n" + MAPS_LINK, sms.getLastSentTextMessageParams().getText());
        click(home, R.id.btnSmsFamily);
        assertEquals("333", sms.getLastSentTextMessageParams().getDestinationAddress());

        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent travels in
        // EXTRA_INTENT.
        click(home, R.id.btnShareLocation);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(MAPS_LINK));

        // The last message is cleared first, so the null check below shows that nothing was sent
        // without a position.
        sms.clearLastSentTextMessageParams();
        prefs().setSPValue("latitude", "");
        click(home, R.id.btnSmsFamily);
        assertEquals("Please enable location service and try again", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void alertHistoryShowsTheLastTenNewestFirstAndOpensTheMap() {
        // Writes twelve rows, S1 to S12, and only the newest, S12, has dismissed "false".
        for (int i = 1; i <= 12; i++) {
            alert("S" + i, i == 12 ? "false" : "true");
        }
        EmergencyHome home = open(EmergencyHome.class);
        click(home, R.id.btnAlertHistory);
        EmergencyListActivity history = follow(home, EmergencyListActivity.class);
        RecyclerView list = history.findViewById(R.id.recycleEmergencies);
        // Only ten of the twelve rows are listed, newest id first, so child 0 is S12 and child 1
        // is S11.
        assertEquals(10, list.getAdapter().getItemCount());
        TextView newest = list.getChildAt(0).findViewById(R.id.txt_name), unattended = list.getChildAt(1).findViewById(R.id.txt_name);
        assertEquals("S12", newest.getText().toString());
        assertEquals("S11", unattended.getText().toString());
        int red = ContextCompat.getColor(history, R.color.emergencyColor);
        assertFalse(newest.getCurrentTextColor() == red);
        assertEquals(red, unattended.getCurrentTextColor());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
        // The line above binds position 0 (S12) into S11's view holder; the colour then matches
        // S12's, so each bind sets the colour again rather than keeping the last row's colour.
        assertEquals(newest.getCurrentTextColor(), unattended.getCurrentTextColor());

        // Touching row 1 (S11) opens the map on the stored lower-case sender id and the row's
        // position.
        touch(list, 1, false);
        Intent map = next(history, MapsActivity.class);
        assertEquals("s11", map.getStringExtra("targetUserId"));
        assertEquals("10.5", map.getStringExtra("targetLatitude"));
        assertEquals("76.2", map.getStringExtra("targetLongitude"));
    }

    @Test
    public void menuOpensSettingsAndProfileAndLogsOut() {
        EmergencyHome home = open(EmergencyHome.class);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        next(home, EmergencySettingsActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_profile);
        // The profile screen is told that EmergencyHome opened it.
        assertEquals("EmergencyHome", next(home, ProfileActivity.class).getStringExtra("parentActivity"));

        // The location flag is set first, so that logging out visibly clears it.
        new SPrefernce(home).setLocationEnabled(true);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // idle lets the sign-out and topic unsubscribe finish before the checks.
        idle();
        next(home, HomeActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", prefs().getSPValue("uid"));
        assertEquals("", prefs().getSPValue("disp_name"));
        assertFalse(new SPrefernce(home).isLocationEnabled());
        // The first FirebaseMessaging log shows the unsubscribe from the topic built from
        // "pushNotification" plus the uid.
        assertEquals("unsubscribed from pushNotificationme", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    @Test
    public void aStrongShakeShowsTheToast() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity is set up, so the activity can find it
        // when it registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<EmergencyHome> home = Robolectric.buildActivity(EmergencyHome.class).setup();
        // These readings have magnitudes of 9.81, 13 (the square root of 9 + 16 + 144) and 9.81,
        // and none may show the toast; the 28 reading below must.
        float[][] readings = {{0, 0, 9.81f}, {3, 4, 12}, {0, 0, 9.81f}};
        for (float[] reading : readings) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
        }
        assertFalse(ShadowToast.showedToast("READY TO SHAKE"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 28}).build());
        assertTrue(ShadowToast.showedToast("READY TO SHAKE"));
        // After destroy, the listener must no longer react: a strong reading shows nothing, and
        // the reset clears the earlier toast.
        home.destroy();
        ShadowToast.reset();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 28}).build());
        assertFalse(ShadowToast.showedToast("READY TO SHAKE"));
    }
}
