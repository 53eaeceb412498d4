/*
 * Shows one bus as a marker on a Google Map. The launching intent must carry a serialized
 * BusLocationModel under "coordinates" and a BusModel under "busdetails". onCreate reads both,
 * then requests the map asynchronously. onMapReady places the marker, centres the camera on it and
 * installs an info window adapter that lays out the title and the multi-line snippet. The location
 * listener and marker click methods hold no logic.
 */
package com.lorravan.sivagiri.bus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorravan.sivagiri.R;

public class BusSingleMapActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        LocationListener{

    private GoogleMap mMap;
    private Context mContext;
    private BusLocationModel busLocationModel;
    private BusModel busmodel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_single_map);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mContext = this;
        // An absent extra leaves its field null, which fails with NullPointerException when
        // onMapReady reads it.
        busLocationModel = (BusLocationModel)getIntent().getSerializableExtra("coordinates");
        busmodel = (BusModel)getIntent().getSerializableExtra("busdetails");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread once the map is loaded, so both extras are
        // already read when it runs.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

       BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon);
       LatLng location = new LatLng(busLocationModel.getLatitude(),busLocationModel.getLongitude());
       // The title is the bus number. The snippet joins name, owner, type, start and stop with
       // line breaks, which the custom info window below shows as separate lines.
       final  MarkerOptions marker = new MarkerOptions().position(location).title(busmodel.getNumber() + "").
                snippet("Name :"+busmodel.getName()+"\n"+"Owner :"+busmodel.getOwner()+"\n"+"Type :"+busmodel.getType()+"\n"+"Start :"+busmodel.getStart()+"\n"+"Stop :"+busmodel.getStop()).icon(smallMarkerIcon);
        // Moves without animation and keeps the map's current zoom level.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Null keeps the default window frame and asks getInfoContents for what goes
                // inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {


                // Built in code on each call: a bold, black, centred title above a grey, centred
                // snippet. A plain TextView keeps the \n breaks of the snippet.
                LinearLayout info = new LinearLayout(mContext);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setGravity(Gravity.CENTER);


                TextView title = new TextView(mContext);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(mContext);
                snippet.setTextColor(Color.GRAY);
                snippet.setGravity(Gravity.CENTER);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });
        // Added after the adapter is set; its info window opens when the marker is tapped.
        mMap.addMarker(marker);
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map's default click handling run.
        return false;
    }
    /**
     * This and the three LocationListener callbacks below have empty bodies.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
