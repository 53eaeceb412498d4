package com.lorravan.sivagiri;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.utils.CommonPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests: the in-process database, preferences, screens, touches, fields of stand-ins. */
public final class EmergencyTestSupport {

    private EmergencyTestSupport() {
    }

    /** Runs what is due on the main thread, with the next frame (which lets posted work past a pending layout). */
    public static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The value at a database path as the app would read it (null when absent). */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** A field of an object, declared by its class or a superclass (stand-ins keep their state private, as the real ones do). */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    /** The markers the map stand-in holds (it has no public accessor, as the real map has none). */
    @SuppressWarnings("unchecked")
    public static List<Marker> markersOf(GoogleMap map) throws Exception {
        return (List<Marker>) field(map, "markers");
    }

    /** Where the map stand-in's marker stands (the app reads no position back, so the stand-in has no getter). */
    public static LatLng positionOf(Marker marker) throws Exception {
        return (LatLng) field(marker, "position");
    }

    static CommonPreference prefs() {
        return new CommonPreference(RuntimeEnvironment.getApplication());
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, uid + "@example.org", name, null));
    }

    /** Starts the screen and runs what it posted. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the activity started, checked to be of the given type. */
    static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    /** Opens the next screen the activity started, checked to be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(expected, next(from, expected));
    }

    /** The screen started for a result (checked to be of the given type); forgets what was started before. */
    static ShadowActivity.IntentForResult forResult(Activity from, Class<?> expected) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return request;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger on the middle of a list row: a tap, or held down for a second (a long press). */
    static void touch(RecyclerView parent, int row, boolean hold) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View target = parent.getChildAt(row);
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        long up = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, up, hold ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
