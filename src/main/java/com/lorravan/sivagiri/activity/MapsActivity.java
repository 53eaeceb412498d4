/*
 * Shows one user's position on a Google map and keeps it current. onCreate takes a start position
 * from the intent extras and, when a user id is given, listens to that user's location node.
 * onMapReady hands the map to the LocationService application object, which is asked to draw the
 * device's own location as well. The database listener and the map callback both lead into
 * showTarget, which waits until a map and a position both exist, so either may arrive first.
 * onDestroy removes the listener and releases the map from LocationService only while it is still
 * this screen's map.
 */
package com.lorravan.sivagiri.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.location.LocationService;
import com.lorravan.sivagiri.utils.CommonPreference;

/**
 * Map of one user (String extras targetLatitude, targetLongitude, targetUserId): a marker titled with
 * the user id at the given position, moved as /users_locations/<targetUserId> (GeoFire's {g, l:[lat,lng]}) changes.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap mMap;
    /**
     * Created by the first showTarget that has a map and a position; later calls only move it.
     */
    private Marker mTargetMarker;
    /**
     * Set first from the extras, then replaced by each database update. It is null when the extras
     * are missing or cannot be parsed.
     */
    private LatLng mTargetPosition;
    private String mTargetUserId;
    /**
     * The reference and the listener are kept so onDestroy can detach exactly this listener.
     */
    private DatabaseReference mTargetRef;
    private ValueEventListener mTargetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // EmergencyHome.onResume sends the user here while "call" is "incoming"; reset it so the map opens once.
        new CommonPreference(this).setSPValue("call", "none");

        mTargetUserId = getIntent().getStringExtra("targetUserId");
        // For example, the extras "8.5" and "76.9" give LatLng(8.5, 76.9); a missing or
        // non-numeric extra gives null.
        mTargetPosition = toLatLng(getIntent().getStringExtra("targetLatitude"), getIntent().getStringExtra("targetLongitude"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and onMapReady is called once it is ready.
        mapFragment.getMapAsync(this);

        // Without a user id no listener is added, and the marker stays at the position given in
        // the extras.
        if (mTargetUserId != null && !mTargetUserId.isEmpty()) {
            mTargetListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // GeoFire stores the position as l = [lat, lng]; for example l: [8.5, 76.9]
                    // moves the marker to LatLng(8.5, 76.9).
                    DataSnapshot l = dataSnapshot.child("l");
                    Double lat = l.child("0").getValue(Double.class);
                    Double lng = l.child("1").getValue(Double.class);
                    // If either coordinate is missing, the last known position stays on the map.
                    if (lat != null && lng != null) {
                        mTargetPosition = new LatLng(lat, lng);
                        showTarget();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            mTargetRef = FirebaseDatabase.getInstance().getReference("/users_locations").child(mTargetUserId);
            mTargetRef.addValueEventListener(mTargetListener);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The application object must be a LocationService, or this cast throws
        // ClassCastException.
        LocationService app = (LocationService) getApplicationContext();
        app.setMap(mMap);
        app.setDrawLocation(true);
        showTarget();
    }

    private void showTarget() {
        // Returns early until both the map and a position are present; the later of the two
        // callbacks draws the marker.
        if (mMap == null || mTargetPosition == null) {
            return;
        }
        if (mTargetMarker == null) {
            mTargetMarker = mMap.addMarker(new MarkerOptions().position(mTargetPosition).title(mTargetUserId));
        } else {
            mTargetMarker.setPosition(mTargetPosition);
        }
        // The camera follows every move and keeps its current zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mTargetPosition));
    }

    /**
     * Double.parseDouble throws NullPointerException for a null string and NumberFormatException
     * for text that is not a number; both are turned into null.
     */
    private static LatLng toLatLng(String latitude, String longitude) {
        try {
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NullPointerException | NumberFormatException e) {
            return null; // no usable start position: wait for the database
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Unlike the other screens, this one reports Up as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mTargetRef != null) {
            mTargetRef.removeEventListener(mTargetListener);
        }
        LocationService app = (LocationService) getApplicationContext();
        // The shared map is cleared only while it is still this activity's map, so a map
        // registered by a newer screen is left alone.
        if (app.getMap() == mMap) {
            app.setMap(null);
            app.setDrawLocation(false);
        }
        super.onDestroy();
    }
}
