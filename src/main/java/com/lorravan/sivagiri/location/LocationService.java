/*
 * Runs as the application object and drives fused location updates. initLocationService builds the
 * preference helpers, a GeoFire handle on users_locations and a GoogleApiClient whose connect
 * callback asks for fixes when fine-location permission is granted. Each fix takes one of two
 * paths chosen by the "Stats" preference: "bus" forwards it to registered OnLocationChngeListner
 * objects such as BusLocationService, while any other value writes the signed-in user's position
 * to GeoFire and caches it as latitude and longitude strings. Both paths remove updates once the
 * location preference is off.
 */
package com.lorravan.sivagiri.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LocationService extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    SPrefernce mPreference = null;
    CommonPreference mCommonPreference = null;

    private boolean locationServiceStarted = false;
    private boolean drawLocation = false;
    private GoogleMap map = null;
    /**
     * Static so getContext can return the application from code that holds no Context; it stays
     * null until the constructor runs.
     */
    private static Context mContext;

    private GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;

    private Location mCurrentLocation = null;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private GeoFire geoFire;

    private DatabaseReference mDatabase;
    private DatabaseReference geoFireDBRef;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(getApplicationContext());
    }

    public LocationService()
    {
        mContext = this;
    }

    /**
     * Must run before the first fix: onLocationChanged reads mCommonPreference and mPreference,
     * which stay null until this sets them.
     */
    public void initLocationService() {
        mPreference = new SPrefernce(this);
        mCommonPreference = new CommonPreference(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        geoFireDBRef = FirebaseDatabase.getInstance().getReference("/users_locations");
        geoFire = new GeoFire(geoFireDBRef);
        buildGoogleApiClient();
    }

    /**
     * connect() returns at once; the request for fixes happens later in onConnected or not at all
     * if onConnectionFailed is called instead.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for a fix about every 10000 ms, accepts them as often as every 5000 ms, and a
        // displacement of 0 means fixes arrive even when the device has not moved.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setSmallestDisplacement(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without the permission no request is made and locationServiceStarted stays false;
        // nothing in this class requests again later.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            locationServiceStarted = true;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the flag is cleared; updates are not requested again here when the connection comes
        // back.
        locationServiceStarted=false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        locationServiceStarted=false;
    }


    /**
     * Holding weak references means a listener with no other strong reference can be collected;
     * its entry stays in the list and is skipped during dispatch.
     */
    private List<WeakReference<OnLocationChngeListner>> locationListners = Collections.synchronizedList(new ArrayList<WeakReference<OnLocationChngeListner>>());

    public void addLocationListner(OnLocationChngeListner ll){
        // Adding the same listener twice creates two entries, so it is called twice per fix until
        // removed.
        locationListners.add(new WeakReference<>(ll));
    }
    /**
     * Walks the whole list and drops every entry whose referent is the same object, so duplicates
     * are all removed; cleared entries never match a non-null argument.
     */
    public void removeLocationListner(OnLocationChngeListner ll){
        for(Iterator<WeakReference<OnLocationChngeListner>> it = locationListners.iterator();it.hasNext();){
            final WeakReference<OnLocationChngeListner> weakRef = it.next();
            if(weakRef.get()==ll){
                it.remove();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(mCommonPreference.getSPValue("Stats").equals("bus")) {
            // Unlike the other branch there is no return after stopping updates, so the fix that
            // triggered the stop is still forwarded to listeners.
            if (!mPreference.isLocationEnabled()) {
                if (mGoogleApiClient != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    locationServiceStarted = false;
                }
            }
            // Entries whose listener has been collected yield null and are passed over.
            for(WeakReference<OnLocationChngeListner> wr : this.locationListners){
                OnLocationChngeListner ll = wr.get();
                if(ll!=null)
                    ll.onLocationChange(location);
            }
        }
        else
        {
            // The fix is cached before the enabled check, so getCurrentLocation reflects it even
            // when this fix turns updates off.
            mCurrentLocation = location;
            mLastLocation = location;

            if (!mPreference.isLocationEnabled()) {
                if (mGoogleApiClient != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    locationServiceStarted = false;
                }
                return;
            }

            FirebaseAuth auth = FirebaseAuth.getInstance();
            // With no signed-in user the fix is only cached in memory; nothing is written to
            // GeoFire or preferences.
            if (auth.getCurrentUser() != null) {
                String uid = auth.getCurrentUser().getUid();
                geoFire.setLocation(uid, new GeoLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));

                // Coordinates are stored as Double.toString text, e.g. 12.5 becomes "12.5", so
                // readers must parse them back.
                mCommonPreference.setSPValue("latitude", Double.toString(mCurrentLocation.getLatitude()));
                mCommonPreference.setSPValue("longitude", Double.toString(mCurrentLocation.getLongitude()));
            }
        }
    }

    public boolean isLocationServiceStarted() {
        return locationServiceStarted;
    }

    public boolean isDrawLocation() {
        return drawLocation;
    }

    public void setDrawLocation(boolean drawLocation) {
        this.drawLocation = drawLocation;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.mCurrentLocation = currentLocation;
    }

    /**
     * Returns whichever instance was constructed last, or null before any exists.
     */
    public static Context getContext()
    {return mContext;}

    /**
     * Implemented by objects that want bus-mode fixes; register with addLocationListner and the
     * call comes on each fix while "Stats" is "bus".
     */
    public interface OnLocationChngeListner {
        void onLocationChange(Location location);
    }
}
