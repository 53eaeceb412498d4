/*
 * Application object that tracks position in one of two roles picked by the "status" preference.
 * For "user" it requests fused updates and writes the signed-in user's position to
 * users_locations; for any other value it acts for a bus, requesting and publishing only while
 * QrCodeResultActivity holds a vehicle number and status is true, keyed by that number in
 * bus_locations. initLocationService must run first; it fixes the GeoFire node and starts the
 * client, whose connect callback requests fixes. Both roles cache each published position as
 * latitude and longitude strings and drop updates once the location preference is disabled;
 * setVehicleNumber and changestatus switch bus publishing off and on.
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
import android.widget.Toast;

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
import com.lorravan.sivagiri.bus.QrCodeResultActivity;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

public class OverallLocationService extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    SPrefernce mPreference = null;
    CommonPreference mCommonPreference = null;

    private boolean locationServiceStarted = false;
    private boolean drawLocation = false;
    private GoogleMap map = null;

    private GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;

    public String mVehiclenumber = null;
    QrCodeResultActivity qrCodeResultActivity=null;


    public boolean status=true;

    private Location mCurrentLocation = null;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private GeoFire geoFire;

    private DatabaseReference mDatabase;
    private DatabaseReference geoFireDBRef;

    /**
     * Set in the constructor so getContext can return the application to code without a Context;
     * null before construction.
     */
    private static Context mContext;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(getApplicationContext());
    }

    public OverallLocationService()
    {
        mContext = this;

    }

    /**
     * The GeoFire node is chosen once here; onConnected and onLocationChanged re-read "status" on
     * each call but keep writing to whichever node was picked at this point.
     */
    public void initLocationService() {
        mPreference = new SPrefernce(this);
        mCommonPreference = new CommonPreference(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        if(mCommonPreference.getSPValue("status").equals("user"))
        {
            geoFireDBRef = FirebaseDatabase.getInstance().getReference("/users_locations");
            geoFire = new GeoFire(geoFireDBRef);
            buildGoogleApiClient();
        }
        else {

            geoFireDBRef = FirebaseDatabase.getInstance().getReference("/bus_locations");
            geoFire = new GeoFire(geoFireDBRef);
            buildGoogleApiClient();
        }
    }

    /**
     * connect() is asynchronous; the request for fixes is made later from onConnected.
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

        // User role: same request as bus role, about every 10000 ms, no faster than 5000 ms,
        // reported even with zero movement.
        if(mCommonPreference.getSPValue("status").equals("user"))
        {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setSmallestDisplacement(0);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Without fine-location permission no request is made and locationServiceStarted stays
            // false.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                locationServiceStarted = true;
            }
        }
        else
        {
            // Bus role requests fixes only if a vehicle number is present when the client connects
            // and status is true; otherwise no request is made, and onConnected is the only place
            // this class requests updates.
            mVehiclenumber= QrCodeResultActivity.mVehicleno;
            if (mVehiclenumber != null && !mVehiclenumber.isEmpty() && !mVehiclenumber.equals("null") && status) {
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(10000);
                mLocationRequest.setFastestInterval(5000);
                mLocationRequest.setSmallestDisplacement(0);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Requesting location services...", Toast.LENGTH_SHORT).show();
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    locationServiceStarted = true;
                }
            }
        }
    }

    /**
     * Only the flag is cleared; this class does not request updates again on reconnect.
     */
    @Override
    public void onConnectionSuspended(int i) {
        locationServiceStarted=false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        locationServiceStarted=false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(mCommonPreference.getSPValue("status").equals("user"))
        {
            // The fix is cached before the enabled check, so getCurrentLocation reflects it even
            // when updates are being stopped.
            mCurrentLocation = location;
            Toast.makeText(this, "Changed", Toast.LENGTH_SHORT).show();
            mLastLocation = location;

            if (!mPreference.isLocationEnabled()) {
                if (mGoogleApiClient != null) {
                    Toast.makeText(this, "Stopping location services...", Toast.LENGTH_SHORT).show();
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    locationServiceStarted = false;
                }
                return;
            }

            FirebaseAuth auth = FirebaseAuth.getInstance();
            // With no signed-in user the fix is only cached; nothing reaches GeoFire or
            // preferences.
            if (auth.getCurrentUser() != null) {
                String uid = auth.getCurrentUser().getUid();
                geoFire.setLocation(uid, new GeoLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));

                mCommonPreference.setSPValue("latitude", Double.toString(mCurrentLocation.getLatitude()));
                mCommonPreference.setSPValue("longitude", Double.toString(mCurrentLocation.getLongitude()));
            }
        }
        else
        {
            // The vehicle check comes before any state change, so while no number is set or status
            // is false each fix is dropped entirely: not cached, and the disabled-location check
            // is never reached.
            mVehiclenumber= QrCodeResultActivity.mVehicleno;
            if (mVehiclenumber != null && !mVehiclenumber.isEmpty() && !mVehiclenumber.equals("null") && status) {
            mCurrentLocation = location;
            Toast.makeText(this, "Changed", Toast.LENGTH_SHORT).show();
            mLastLocation = location;

            if (!mPreference.isLocationEnabled()) {
                if (mGoogleApiClient != null) {
                    Toast.makeText(this, "Stopping location services...", Toast.LENGTH_SHORT).show();
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    locationServiceStarted = false;
                }
                return;
            }
                // Keyed by vehicle number, one entry per vehicle is overwritten on each fix; the
                // concatenation turns the value into its own text.
                geoFire.setLocation("" + mVehiclenumber, new GeoLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));

                // Uses the same preference keys as the user role, so in bus role latitude and
                // longitude hold the bus position, as text such as "12.5".
                mCommonPreference.setSPValue("latitude", Double.toString(mCurrentLocation.getLatitude()));
                mCommonPreference.setSPValue("longitude", Double.toString(mCurrentLocation.getLongitude()));
            }
        }
    }

    /**
     * Only re-enables publishing; if no updates were requested at connect time, fixes still do not
     * arrive.
     */
    public void changestatus ()
    {
        status=true;
    }

    /**
     * The toast shows "null" because a null reference concatenated with "" becomes that text;
     * status false is what stops publishing, since the next fix reloads the vehicle number anyway.
     */
    public void setVehicleNumber()
    {
        mVehiclenumber=null;
        Toast.makeText(getBaseContext(),""+mVehiclenumber,Toast.LENGTH_SHORT).show();
        status=false;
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
    {
        return mContext;
    }

}
