/*
 * Exercises the bus screens against the in-process database, which setUp fills with five buses
 * under "bus" and their positions under "bus_locations", written through GeoFire. The passenger
 * test opens the list from the hub, taps rows and reads the markers that BusSingleMapActivity puts
 * on its map. The all-buses test checks one marker per positioned bus and the type buttons'
 * visibility filter. The driver tests answer the scanner with a code, check in, feed GPS fixes and
 * read back what was published. Every helper that acts idles the main looper afterwards, so
 * database callbacks and posted work run before the assertions.
 */
package com.lorravan.sivagiri.bus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lorravan.sivagiri.HomeActivity;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.activity.EmergencySettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static com.lorravan.sivagiri.EmergencyTestSupport.markersOf;
import static com.lorravan.sivagiri.EmergencyTestSupport.positionOf;
import static com.lorravan.sivagiri.EmergencyTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bus part through its screens: passenger list and map, the all-buses map with its type filter, the driver's check-in. */
@RunWith(RobolectricTestRunner.class)
public class BusTrackingTest {

    /**
     * The list is checked row by row against this order, so the numbers are kept ascending;
     * GeoFire stores each position under bus_locations/<number>/l as [latitude, longitude].
     */
    private static final String[][] BUSES = {
            // number, name, owner, type, latitude, longitude
            {"KL01A100", "Sivagiri Express", "Raman", "OR", "8.7379", "76.7163"},
            {"KL01B200", "Coastal Line", "Gopi", "LS", "8.8932", "76.6141"},
            {"KL01C300", "Temple Fast", "Latha", "FP", "8.5241", "76.9366"},
            {"KL01D400", "Hill Super", "Anil", "SF", "9.4981", "76.3388"},
            {"KL01E500", "Town Ordinary", "Mini", "OR", "8.6069", "76.8326"},
    };

    /**
     * Root of the in-process database, shared by setUp and the helpers that write buses.
     */
    private DatabaseReference db;

    @Before
    public void setUp() {
        // Each test starts signed out; only the driver test signs a user in.
        FirebaseAuth.getInstance().signOut();
        db = FirebaseDatabase.getInstance().getReference();
        GeoFire positions = new GeoFire(db.child("bus_locations"));
        for (String[] bus : BUSES) {
            register(bus[0], bus[1], bus[2], bus[3]);
            positions.setLocation(bus[0], new GeoLocation(Double.parseDouble(bus[4]), Double.parseDouble(bus[5])));
        }
        // One idle lets all the queued writes land before any screen reads them.
        idle();
    }

    @Test
    public void passengerListOpensTheMapOfTheTappedBusOnce() throws Exception {
        BusActivity bus = openFromHome(R.id.home_bus, BusActivity.class);
        click(bus, R.id.button_view_buses);
        ListView list = bus.findViewById(R.id.listview_view_buses);
        ListAdapter rows = list.getAdapter();
        assertEquals(BUSES.length, rows.getCount());
        for (int i = 0; i < BUSES.length; i++) {
            // A null convertView builds a fresh row for each position, so the checks do not depend
            // on which rows are on screen.
            View row = rows.getView(i, null, list);
            assertEquals(BUSES[i][0], text(row, R.id.textview_vehicle_number));
            assertEquals(BUSES[i][1], text(row, R.id.textview_vehicle_name));
        }

        // Position 1 is the second seeded bus, KL01B200.
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        idle();
        Intent map = shadowOf(bus).getNextStartedActivity();
        // A later move of that bus must not open its map again.
        new GeoFire(db.child("bus_locations")).setLocation("KL01B200", new GeoLocation(8.9, 76.62));
        idle();
        // Only a second started activity would be returned here, since the first was already taken
        // above.
        assertNull(shadowOf(bus).getNextStartedActivity());

        List<Marker> markers = markersOnSingleMap(map);
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        assertEquals("KL01B200", marker.getTitle());
        // The marker stands where the bus was when its row was tapped, not at the later move to
        // 8.9, 76.62.
        assertEquals(8.8932, positionOf(marker).latitude, 1e-9);
        assertEquals(76.6141, positionOf(marker).longitude, 1e-9);
        // The snippet must carry name, owner and type in this layout, with no space after each
        // colon.
        assertTrue(marker.getSnippet(), marker.getSnippet().contains("Name :Coastal Line\nOwner :Gopi\nType :LS"));

        // A bus not yet on the road opens no map; one stored at whole degrees opens there.
        register("KL01F600", "Night Rider", "Devi", "SF");
        idle();
        // Position 5 is the bus just registered; it has details but no bus_locations entry, so no
        // map is started.
        list.performItemClick(rows.getView(5, null, list), 5, 5);
        idle();
        assertNull(shadowOf(bus).getNextStartedActivity());
        // Whole numbers come back from the database as Long values; the marker must still read
        // back as 9.0.
        db.child("bus_locations/KL01F600/l").setValue(Arrays.asList(9L, 76L));
        idle();
        list.performItemClick(rows.getView(5, null, list), 5, 5);
        idle();
        marker = markersOnSingleMap(shadowOf(bus).getNextStartedActivity()).get(0);
        assertEquals(9.0, positionOf(marker).latitude, 1e-9);

        // Back from the driver tab: an edited bus keeps its row, a new one is listed once.
        ((BottomNavigationView) bus.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_driver);
        idle();
        // Back from the driver tab returns to the passenger tab and its list.
        bus.onBackPressed();
        idle();
        db.child("bus/KL01A100/name").setValue("Sivagiri Superfast");
        register("KL01G700", "Town Circle", "Mini", "OR");
        idle();
        list = bus.findViewById(R.id.listview_view_buses);
        // Five seeded buses plus KL01F600 and KL01G700 make 7; an edited bus listed again as a new
        // row would make 8.
        assertEquals(7, list.getAdapter().getCount());
        // The renamed bus keeps its first row and shows the new name.
        assertEquals("Sivagiri Superfast", text(list.getAdapter().getView(0, null, list), R.id.textview_vehicle_name));
        assertEquals("KL01G700", text(list.getAdapter().getView(6, null, list), R.id.textview_vehicle_number));
        // Back to the passenger tab, then back leaves the bus screen.
        bus.onBackPressed();
        bus.onBackPressed();
        assertTrue(bus.isFinishing());
    }

    @Test
    public void allBusesMapHasOneMarkerPerBusAndEachTypeButtonKeepsOnlyItsType() throws Exception {
        MapsActivityAllBuses map = openFromHome(R.id.home_all_buses, MapsActivityAllBuses.class);
        // markers is the activity's own list, one entry per seeded bus.
        assertEquals(BUSES.length, map.markers.size());
        for (String[] bus : BUSES) {
            Marker marker = markerTitled(map.markers, bus[0]);
            assertEquals(Double.parseDouble(bus[4]), positionOf(marker).latitude, 1e-9);
            assertEquals(Double.parseDouble(bus[5]), positionOf(marker).longitude, 1e-9);
            // startsWith allows more text after the type line.
            assertTrue(marker.getSnippet().startsWith("Bus name : " + bus[1] + "\nOwner : " + bus[2] + "\nType : " + bus[3]));
        }
        // A bus registered while the map is open gets its own details; one not yet on the road has no marker.
        register("KL01F600", "Night Rider", "Devi", "SF");
        // KL01F600 gets a position and KL01G700 none, so only the first gets a marker.
        new GeoFire(db.child("bus_locations")).setLocation("KL01F600", new GeoLocation(8.95, 76.7));
        register("KL01G700", "Town Circle", "Mini", "OR");
        idle();
        assertTrue(markerTitled(map.markers, "KL01F600").getSnippet().startsWith("Bus name : Night Rider\nOwner : Devi\nType : SF"));
        // Checking every bus after each button also shows that the previous button's filter does
        // not linger.
        String[] types = {"OR", "LS", "FP", "SF"};
        int[] buttons = {R.id.fab_OR, R.id.fab_LS, R.id.fab_FP, R.id.fab_SF};
        for (int t = 0; t < types.length; t++) {
            String type = types[t];
            click(map, buttons[t]);
            for (String[] bus : BUSES) {
                assertEquals(type + " " + bus[0], bus[3].equals(type), markerTitled(map.markers, bus[0]).isVisible());
            }
            // The bus added while the map was open is filtered like the others.
            assertEquals(type.equals("SF"), markerTitled(map.markers, "KL01F600").isVisible());
        }
    }

    @Test
    public void driverChecksInPublishesEachFixAndChecksOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant comes before the screens open, so they can request location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("driver1", "driver@example.org", "Driver", null));

        BusActivity bus = openFromHome(R.id.home_bus, BusActivity.class);
        ((BottomNavigationView) bus.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_driver);
        idle();
        // Logging in and then pressing the drive button must start the scanning screen.
        click(bus, R.id.button_login_bus_driver);
        click(bus, R.id.button_letsdrive);
        Intent scanner = shadowOf(bus).getNextStartedActivity();
        assertEquals(QrCodeScanningActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanning screen is built from the captured intent and answered with the bus number;
        // the result screen it starts is kept in a controller so it can be paused and resumed
        // later.
        ActivityController<QrCodeResultActivity> result = Robolectric.buildActivity(QrCodeResultActivity.class,
                scan(Robolectric.buildActivity(QrCodeScanningActivity.class, scanner).setup().get(), "KL01B200")).setup();
        idle();
        QrCodeResultActivity screen = result.get();
        // The result screen shows the details stored under bus/KL01B200.
        assertEquals("KL01B200", text(screen.getWindow().getDecorView(), R.id.textView_vehiclenumber));
        assertEquals("Coastal Line", text(screen.getWindow().getDecorView(), R.id.textView_vehiclename));
        assertEquals("Gopi", text(screen.getWindow().getDecorView(), R.id.textView_vehicleowner));

        fix(8.9012, 76.6201);
        assertEquals("[8.8932, 76.6141]", position("KL01B200"));   // not checked in yet
        click(screen, R.id.button_bus_checkin);
        fix(8.9012, 76.6201);
        // After check-in, each fix overwrites the bus's stored position.
        assertEquals("[8.9012, 76.6201]", position("KL01B200"));
        fix(8.9104, 76.6257);
        assertEquals("[8.9104, 76.6257]", position("KL01B200"));

        // A second BusActivity, used as a passenger, must see the last fix on the bus's map.
        BusActivity passenger = Robolectric.buildActivity(BusActivity.class).setup().get();
        idle();
        click(passenger, R.id.button_view_buses);
        ListView list = passenger.findViewById(R.id.listview_view_buses);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        Marker marker = markersOnSingleMap(shadowOf(passenger).getNextStartedActivity()).get(0);
        assertEquals(8.9104, positionOf(marker).latitude, 1e-9);
        assertEquals(76.6257, positionOf(marker).longitude, 1e-9);

        // Check-out happens while the result screen is paused; resuming it afterwards must not
        // bring publishing back, as the unchanged position below shows.
        result.pause();
        click(bus, R.id.button_checkout);
        result.resume();
        // The driver's own sharing, switched on after check-out, writes the driver's position again.
        Robolectric.buildActivity(EmergencySettingsActivity.class).setup().get().findViewById(R.id.switchLocation).performClick();
        fix(8.9200, 76.6300);
        assertEquals("[8.9104, 76.6257]", position("KL01B200"));
        // The new fix lands only under the user's own entry; Double.toString drops the trailing
        // zeros, hence "8.92".
        assertEquals("[8.92, 76.63]", String.valueOf(read("users_locations/driver1/l")));
    }

    @Test
    public void unknownQrCodeShowsInvalidChecksInNothingAndStopsListeningWhenClosed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The driver scanned a bus before, so positions are being read.
        Robolectric.buildActivity(QrCodeResultActivity.class,
                scan(Robolectric.buildActivity(QrCodeScanningActivity.class).setup().get(), "KL01B200")).setup().pause();
        idle();
        // Two codes that match no bus number: an unknown number and a URL.
        for (String code : new String[] {"KL99Z999", "https://example.org/bus"}) {
            Intent result = scan(Robolectric.buildActivity(QrCodeScanningActivity.class).setup().get(), code);
            ActivityController<QrCodeResultActivity> screen = Robolectric.buildActivity(QrCodeResultActivity.class, result).setup();
            idle();
            assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
            // Check-in on an invalid scan plus a fix must write no position for the unknown
            // number, which is checked after the loop.
            click(screen.get(), R.id.button_bus_checkin);
            fix(8.9012, 76.6201);
            // Each result screen is destroyed before the next, so that its listeners are gone.
            screen.pause().stop().destroy();
        }
        assertNull(read("bus_locations/KL99Z999"));
        // Scanning the bus again publishes nothing before its own check-in.
        Robolectric.buildActivity(QrCodeResultActivity.class,
                scan(Robolectric.buildActivity(QrCodeScanningActivity.class).setup().get(), "KL01B200")).setup();
        idle();
        fix(8.9012, 76.6201);
        // Neither the earlier paused screen nor this new one has checked in, so the seeded
        // position stays.
        assertEquals("[8.8932, 76.6141]", position("KL01B200"));
        int shown = ShadowToast.shownToastCount();
        register("KL01F600", "Night Rider", "Devi", "SF");
        idle();
        // No new toast after a bus change shows that the destroyed screens no longer react to the
        // bus node.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    // helpers

    private void register(String number, String name, String owner, String type) {
        // Start and stop are the same for every test bus; only name, owner and type are checked.
        Map<String, String> details = new HashMap<>();
        details.put("name", name);
        details.put("owner", owner);
        details.put("type", type);
        details.put("start", "Varkala");
        details.put("stop", "Kollam");
        // Nothing idles here; callers idle once after one or more registrations.
        db.child("bus").child(number).setValue(details);
    }

    private static void idle() {
        // Runs only what is due now, without moving the clock forward.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks like a user; idling lets ButterKnife's debouncing accept the next click. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the hub, presses its entry button, checks which screen that starts, and builds that
     * screen from the same intent.
     */
    private static <T extends Activity> T openFromHome(int entry, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the hub's permission request
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Answers the scanning screen's scanner request with contents; returns the screen it opens. */
    private static Intent scan(QrCodeScanningActivity scanning, String contents) {
        ShadowActivity shadow = shadowOf(scanning);
        // The scanning screen starts the capture activity for a result when it is set up; the test
        // answers that request as if a code had been read.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
        // Receiving the result makes the scanning screen start the result screen, whose intent is
        // returned without opening it.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(QrCodeResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A fix from the device's GPS, as the host's LocationManager reports it. */
    private static void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the location to the listeners registered on it; the
        // idle lets the database write that follows land.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    private static String position(String number) {
        // String.valueOf turns an absent value into "null" and a stored list into "[lat, lng]" for
        // comparison.
        return String.valueOf(read("bus_locations/" + number + "/l"));
    }

    private static List<Marker> markersOnSingleMap(Intent intent) throws Exception {
        assertEquals(BusSingleMapActivity.class.getName(), intent.getComponent().getClassName());
        BusSingleMapActivity activity = Robolectric.buildActivity(BusSingleMapActivity.class, intent).setup().get();
        idle();
        // mMap is private to the activity, so it is read by reflection, and its markers the same
        // way.
        return markersOf((GoogleMap) field(activity, "mMap"));
    }

    private static Marker markerTitled(List<Marker> markers, String title) {
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) return marker;
        }
        // A missing marker fails with its title instead of a later NullPointerException.
        throw new AssertionError("no marker " + title);
    }
}
