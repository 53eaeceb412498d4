/*
 * Shows every bus on a Google Map, one marker per bus, and lets four buttons filter the markers by
 * bus type. Once the map is ready, a value listener on the "bus" node refills busDetailsList and
 * detailsKey. After its first call, it attaches a child listener on "bus_locations" whose
 * onChildAdded stores each position and adds a marker. Markers, locations and details are matched
 * by list index, and the field i serves as the shared cursor both for adding markers and for the
 * filter loops. Both listeners are removed in onDestroy.
 */
package com.lorravan.sivagiri.bus;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;

import java.util.ArrayList;
import java.util.List;

public class MapsActivityAllBuses extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Markers in the order they were added; index n pairs with busDetailsList and location at n.
     */
    public List<Marker> markers = new ArrayList<>();

    public List<BusDetails> busDetailsList = new ArrayList<>();
    public List<String> locatonKey = new ArrayList<>();
    public List<String> detailsKey = new ArrayList<>();
    /**
     * Positions in arrival order, including ones that got no marker, so this list can be longer
     * than markers.
     */
    public List<LatLng> location   = new ArrayList<>();

    /**
     * Scratch count reused by onChildAdded and by each filter button.
     */
    public int size;
    private GoogleMap mMap;
    private DatabaseReference busDetails, busLocation;
    private ValueEventListener detailsListener;
    private ChildEventListener locationListener;
    /**
     * Makes sure the location listener is attached once, although onDataChange runs on every
     * change to the details.
     */
    private boolean locationsListened;
    public int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_all_buses);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All Firebase work starts in onMapReady, so mMap is set before any marker is added.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Details and locations come from separate nodes; onChildAdded pairs them by arrival index
        // i, so the two must list buses in the same order. Locations are listened to once the
        // details are in.
        busDetails = FirebaseDatabase.getInstance().getReference("bus");
        busLocation = FirebaseDatabase.getInstance().getReference("bus_locations");


        // The four buttons filter on the type values "OR", "LS", "FP" and "SF".
        final FloatingActionButton fabOR = findViewById(R.id.fab_OR);
        final FloatingActionButton fabLS = findViewById(R.id.fab_LS);
        final FloatingActionButton fabFP = findViewById(R.id.fab_FP);
        final FloatingActionButton fabSF = findViewById(R.id.fab_SF);

        // GET BUS DETAILS
        busDetails.addValueEventListener(detailsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each onDataChange carries the whole node, so the lists are filled afresh.
                busDetailsList.clear();
                detailsKey.clear();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    BusDetails busDetails = snapshot.getValue(BusDetails.class);
                    busDetailsList.add(busDetails);
                    detailsKey.add(snapshot.getKey());
                }
                // Firebase then delivers every existing location after the details are present, so
                // those early locations find details at their index.
                if (!locationsListened) {
                    locationsListened = true;
                    // locationListener is assigned later in onMapReady, which has returned by the
                    // time Firebase delivers this callback on the main thread.
                    busLocation.addChildEventListener(locationListener);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //GET BUS LOCATION
        locationListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Reads entries "0" and "1" of the bus's "l" child as latitude and longitude, the
                // same layout BusesListingFragment reads.
                Double latitude = dataSnapshot.child("l").child("0").getValue(Double.class);
                Double longitude = dataSnapshot.child("l").child("1").getValue(Double.class);
                location.add(new LatLng(latitude, longitude));
                locatonKey.add(dataSnapshot.getKey());
                size = detailsKey.size();

                // A marker is added only when details exist at index i; a location beyond them is
                // kept in location but gets no marker.
                if(i < size) {
                    mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(MapsActivityAllBuses.this));
                    Marker mark = mMap.addMarker(new MarkerOptions()
                            .position(location.get(i))
                            .title(detailsKey.get(i))
                            .snippet("Bus name : " + busDetailsList.get(i).getName() + "\nOwner : " + busDetailsList.get(i).getOwner() + "\nType : " + busDetailsList.get(i).getType() + "\nStarts At : " + busDetailsList.get(i).getStart() + "\nStops At : " + busDetailsList.get(i).getStop()));
                    mark.showInfoWindow();
                    mark.setVisible(false);
                    // The camera follows each new marker, so after the initial load it rests on
                    // the last bus added.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location.get(i)));
                    markers.add(mark);
                    // i is a field shared with the filter buttons, which leave it at markers.size().
                    i++;
                    mark.setVisible(true);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Each filter walks every marker. A marker of the matching type is shown and the camera
        // centres on it, a marker of any of the other three types is hidden, and any other type
        // keeps its visibility. For types [OR, LS, FP], pressing this button shows marker 0, hides
        // 1 and 2, and leaves i at 3.
        fabOR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                size = markers.size();
                for(i = 0; i < size; i++) {
                    // Markers and details share the index i; buses without a marker yet are
                    // skipped. A null type throws here.
                    if(busDetailsList.get(i).getType().equals("OR"))
                        addMark(i);
                    String type = busDetailsList.get(i).getType();
                    if(type.equals("FP") || type.equals("SF") || type.equals("LS"))
                        hideMark(i);
                }
            }
        });

        // Same loop as the button above, with "LS" as the type shown.
        fabLS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                size = markers.size();
                for(i = 0; i < size; i++) {
                    if(busDetailsList.get(i).getType().equals("LS"))
                        addMark(i);
                    String type = busDetailsList.get(i).getType();
                    if(type.equals("FP") || type.equals("SF") || type.equals("OR"))
                        hideMark(i);
                }
            }
        });

        // Same loop, with "FP" as the type shown.
        fabFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                size = markers.size();
                for(i = 0; i < size; i++) {
                    if(busDetailsList.get(i).getType().equals("FP"))
                        addMark(i);
                    String type = busDetailsList.get(i).getType();
                    if(type.equals("LS") || type.equals("OR") || type.equals("SF"))
                        hideMark(i);
                }
            }
        });

        // Same loop, with "SF" as the type shown.
        fabSF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                size = markers.size();
                for(i = 0; i < size; i++) {
                    if(busDetailsList.get(i).getType().equals("SF"))
                        addMark(i);
                    String type = busDetailsList.get(i).getType();
                    if(type.equals("FP") || type.equals("LS") || type.equals("OR"))
                        hideMark(i);
                }
            }
        });
    }

    /**
     * Shows marker i with its info window and moves the camera to its stored position; when
     * several markers match in one filter loop, the camera ends on the last of them.
     */
    public void addMark(int i) {

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(MapsActivityAllBuses.this));
        markers.get(i).showInfoWindow();
        markers.get(i).setVisible(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location.get(i)));
    }

    /**
     * Hides marker i without removing it, so a later filter can show it again.
     */
    public void hideMark(int i) {
        markers.get(i).setVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // busDetails is set only in onMapReady; if the map never became ready, no listeners were
        // attached.
        if (busDetails != null) {
            busDetails.removeEventListener(detailsListener);
            busLocation.removeEventListener(locationListener);
        }
    }


}
