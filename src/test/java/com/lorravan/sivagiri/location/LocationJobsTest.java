/*
 * Drives the location features under Robolectric. The settings screen's location switch should
 * publish GPS fixes to the database and to the shared preferences only while a user is signed in.
 * The two range wheels store a range that a new screen shows again. The map screen centres on one
 * target's stored location and follows it. Each test starts from an emptied database, an enabled
 * GPS provider and a granted fine-location permission. It then feeds fixes through the shadow
 * location manager and idles the main looper, so queued callbacks and database writes run before
 * it asserts.
 */
package com.lorravan.sivagiri.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.ui.auth.SignInActivity;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.activity.EmergencySettingsActivity;
import com.lorravan.sivagiri.activity.MapsActivity;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.lorravan.sivagiri.EmergencyTestSupport.markersOf;
import static com.lorravan.sivagiri.EmergencyTestSupport.positionOf;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /**
     * The application under test; the tests cast it to LocationService to ask whether location
     * updates are running and to reach its map.
     */
    private Application app;
    private LocationManager locationManager;
    private CommonPreference prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Empties every node, so a path nothing has written reads back as null, which the
        // signed-out test checks for /users_locations.
        FirebaseDatabase.getInstance().getReference().removeValue();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider the fixes come from is enabled and fine location is granted before any
        // screen is built or any fix is fed.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = new CommonPreference(app);
        // Runs whatever the resets above queued on the main looper, so no stale callback fires
        // inside a test.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a fresh GPS fix with accuracy 5 and the current wall-clock and elapsed-realtime
     * times, hands it to the shadow location manager, then idles the main looper so the listeners
     * and any write they start finish before the caller asserts.
     */
    private void feed(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs in through the sign-in screen by typing the email into text1 and pressing button1,
     * then returns the new user's uid, which keys that user's node under /users_locations.
     */
    private String signIn(String email) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(android.R.id.text1)).setText(email);
        signIn.findViewById(android.R.id.button1).performClick();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** As the wheel does when the user turns it: the value changes, then the listener hears of it. */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // The listener is called by hand with the old and new values, because
        // NumberPicker.setValue changes the value without notifying its listener.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void trackingPublishesFixesWhileTheSwitchIsOn() {
        String uid = signIn("anna@example.org");
        EmergencySettingsActivity settings = Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get();
        Switch location = settings.findViewById(R.id.switchLocation);
        assertFalse(location.isChecked());

        // With a user signed in, the first click turns tracking on; the toast, the "Stats" value
        // "user" and the started flag each show that it began.
        location.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Location services enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("user", prefs.getSPValue("Stats"));
        assertTrue(((LocationService) app).isLocationServiceStarted());

        // The fix 8.5241, 76.9366 is expected under the user's node in the shape GeoFire writes:
        // the coordinate pair in "l" and a geohash string in "g". The same values are kept as
        // strings in the preferences.
        feed(8.5241, 76.9366);
        Map<?, ?> node = (Map<?, ?>) read("/users_locations/" + uid);
        assertEquals(Arrays.asList(8.5241, 76.9366), node.get("l"));
        assertTrue(node.get("g") instanceof String);
        assertEquals("8.5241", prefs.getSPValue("latitude"));
        assertEquals("76.9366", prefs.getSPValue("longitude"));

        // The second click turns the preference off at once, yet the service is still started
        // until the next fix arrives.
        location.performClick();
        assertFalse(new SPrefernce(app).isLocationEnabled());
        feed(8.53, 76.94); // the next fix stops the updates and is not shared
        assertFalse(((LocationService) app).isLocationServiceStarted());
        // A fix fed after updates stopped must change neither the stored node nor the stored
        // latitude, so both still hold 8.5241.
        feed(9.0, 77.0);
        assertEquals(Arrays.asList(8.5241, 76.9366), ((Map<?, ?>) read("/users_locations/" + uid)).get("l"));
        assertEquals("8.5241", prefs.getSPValue("latitude"));

        // reopened, the screen shows the stored state
        Switch again = Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get().findViewById(R.id.switchLocation);
        assertFalse(again.isChecked());
    }

    @Test
    public void theSwitchStartsNothingWithoutASignedInUser() {
        // With nobody signed in, the click must leave the preference off and start no updates, and
        // a fed fix must write nothing, so /users_locations stays absent.
        EmergencySettingsActivity settings = Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switchLocation)).performClick();
        ShadowLooper.idleMainLooper();
        feed(8.5241, 76.9366);
        assertFalse(new SPrefernce(app).isLocationEnabled());
        assertFalse(((LocationService) app).isLocationServiceStarted());
        assertNull(read("/users_locations"));
    }

    @Test
    public void rangeWheelsStoreAndRestoreTheRange() {
        EmergencySettingsActivity settings = Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get();
        NumberPicker km = settings.findViewById(R.id.np);
        NumberPicker metres = settings.findViewById(R.id.np2);
        TextView range = settings.findViewById(R.id.rangeTextView);
        // A fresh screen shows 1 on the km wheel and the "00" label on the metres wheel, read
        // together as "1 . 0 Km".
        assertEquals(1, km.getValue());
        assertEquals("00", metres.getDisplayedValues()[metres.getValue()]);
        assertEquals("1 . 0 Km", range.getText().toString());

        // Turning km to 3 and metres to index 5 stores "3.5": the metres index becomes the tenths
        // digit, and on reopening it is labelled "500".
        turn(km, 3);
        turn(metres, 5);
        assertEquals("3.5", prefs.getSPValue("range"));
        assertEquals("3 . 5 Km", range.getText().toString());

        EmergencySettingsActivity reopened = Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get();
        km = reopened.findViewById(R.id.np);
        metres = reopened.findViewById(R.id.np2);
        // The km labels start at the wheel's minimum, so value minus minimum indexes them; the
        // metres labels are indexed by the value directly.
        assertEquals("3", km.getDisplayedValues()[km.getValue() - km.getMinValue()]);
        assertEquals("500", metres.getDisplayedValues()[metres.getValue()]);
        assertEquals("3 . 5 Km", ((TextView) reopened.findViewById(R.id.rangeTextView)).getText().toString());
        assertEquals("3.5", prefs.getSPValue("range"));
    }

    @Test
    public void mapShowsAndFollowsTheTarget() throws Exception {
        // "call" starts as "incoming", so finding "none" afterwards shows that opening the map
        // screen reset it.
        prefs.setSPValue("call", "incoming");
        GeoFire geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference("/users_locations"));
        // The target u1 is stored through GeoFire under /users_locations, the node the tracking
        // test writes to, and the intent names the same id and coordinates.
        geoFire.setLocation("u1", new GeoLocation(8.5, 76.9));
        Intent intent = new Intent(app, MapsActivity.class)
                .putExtra("targetLatitude", "8.5").putExtra("targetLongitude", "76.9").putExtra("targetUserId", "u1");
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.map);
        TextView shown = (TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        // The map fragment's first child shows the centre and the target id, and the map holds
        // exactly one marker, at the target's position.
        assertEquals("Centre: 8.5, 76.9\nu1", shown.getText().toString());
        List<Marker> markers = markersOf(((LocationService) app).getMap());
        assertEquals(1, markers.size());
        assertEquals(8.5, positionOf(markers.get(0)).latitude, 0);
        assertEquals(76.9, positionOf(markers.get(0)).longitude, 0);
        assertEquals("none", prefs.getSPValue("call"));

        // Moving u1 must move both the centre text and its one marker to 8.6, 77.1; the write for
        // u2 at 1.0, 1.0 must add no marker, so only the named target is followed.
        geoFire.setLocation("u1", new GeoLocation(8.6, 77.1));
        geoFire.setLocation("u2", new GeoLocation(1.0, 1.0));
        ShadowLooper.idleMainLooper();
        assertEquals("Centre: 8.6, 77.1\nu1", shown.getText().toString());
        assertEquals(1, markers.size());
        assertEquals(8.6, positionOf(markers.get(0)).latitude, 0);
        assertEquals(77.1, positionOf(markers.get(0)).longitude, 0);

        // Tapping home in the action bar must finish the map screen.
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());
    }
}
