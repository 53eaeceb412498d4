package com.lorravan.sivagiri;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GeoFire's radius query and the on-device storage (stubs/) as the emergency, bus and security screens use them. */
@RunWith(RobolectricTestRunner.class)
public class GeoFireAndStorageTest {

    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void geoQueryReportsKeysEnteringMovingAndLeavingTheRadius() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("/users_locations");
        GeoFire geoFire = new GeoFire(ref);
        geoFire.setLocation("aarhus", new GeoLocation(57.64911, 10.40744));
        geoFire.setLocation("near", new GeoLocation(8.5241, 76.9366));
        geoFire.setLocation("far", new GeoLocation(8.5241, 77.0366)); // about 11 km east
        ref.child("aarhus").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                events.add(snapshot.child("g").getValue() + " " + snapshot.child("l/0").getValue(Double.class)
                        + " " + snapshot.child("l/1").getValue(Double.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        geoFire.queryAtLocation(new GeoLocation(8.5241, 76.9366), 5.0).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                events.add("entered " + key);
            }

            @Override
            public void onKeyExited(String key) {
                events.add("exited " + key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                events.add("moved " + key + " " + location.longitude);
            }

            @Override
            public void onGeoQueryReady() {
                events.add("ready");
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });
        assertTrue(events.isEmpty());
        idle();
        geoFire.setLocation("far", new GeoLocation(8.5241, 76.9666)); // now about 3.3 km away
        geoFire.setLocation("near", new GeoLocation(8.5241, 76.9400));
        idle();
        geoFire.setLocation("near", new GeoLocation(8.6241, 76.9366)); // 11 km north
        idle();
        assertEquals(Arrays.asList("u4pruydqqv 57.64911 10.40744", "entered near", "ready", "entered far",
                "moved near 76.94", "exited near"), events);
    }

    @Test
    public void putFileKeepsACopyOnTheDeviceOrReportsTheError() throws Exception {
        File photo = File.createTempFile("kid", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        final List<Uri> urls = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        for (File file : new File[]{photo, new File(photo.getPath() + ".missing")}) {
            FirebaseStorage.getInstance().getReference().child("missing_kids/" + file.getName()).putFile(Uri.fromFile(file))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                            urls.add(snapshot.getDownloadUrl());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            errors.add(e);
                        }
                    });
        }
        assertTrue(urls.isEmpty());
        idle();
        assertEquals(1, urls.size());
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing_kids/" + photo.getName());
        assertEquals(Uri.fromFile(copy), urls.get(0));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof FileNotFoundException);
    }
}
