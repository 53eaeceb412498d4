/*
 * Receives position fixes as a LocationService listener and publishes them to the bus_locations
 * GeoFire node, keyed by vehicle number. Each fix re-reads the vehicle number from
 * QrCodeResultActivity's static field and rebuilds the database references, so no setup call is
 * needed first. The public status flag gates publishing: setVehicleNumber turns it off and
 * changestatus turns it back on.
 */
package com.lorravan.sivagiri.location;

import android.location.Location;
import android.support.v7.app.AppCompatDelegate;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.bus.QrCodeResultActivity;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

public class BusLocationService implements LocationService.OnLocationChngeListner{

    SPrefernce mPreference = null;
    CommonPreference mCommonPreference = null;

    private boolean locationServiceStarted = false;
    private boolean drawLocation = false;
    private GoogleMap map = null;

    private GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;

    public  String mVehiclenumber = null;
    QrCodeResultActivity qrCodeResultActivity=null;



    public boolean status=true;

    private Location mCurrentLocation = null;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private GeoFire geoFire;

    private DatabaseReference mDatabase;
    private DatabaseReference geoFireDBRef;

    public BusLocationService()
    {

    }

    public void changestatus ()
    {


        status=true;

    }

    /**
     * Clearing mVehiclenumber alone would not stop publishing, because the next fix reloads it
     * from QrCodeResultActivity; setting status to false is what blocks the write.
     */
    public void setVehicleNumber()
    {
        mVehiclenumber=null;
        status=false;
    }


    @Override
    public void onLocationChange(Location location) {
        System.out.println("Locations : "+location.getLatitude()+" X "+location.getLongitude());
        mLastLocation=location;
        mVehiclenumber= QrCodeResultActivity.mVehicleno;

        // A fresh GeoFire is built on every fix, so each call depends only on the current database
        // instance and never on earlier state.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        geoFireDBRef = FirebaseDatabase.getInstance().getReference("/bus_locations");
        geoFire = new GeoFire(geoFireDBRef);

        // Only publish while a vehicle number is set and tracking is active
        if (mVehiclenumber != null && !mVehiclenumber.isEmpty() && !mVehiclenumber.equals("null") && status) {


            // Keying by vehicle number keeps a single entry per vehicle, overwritten on each fix;
            // prefixing with "" turns the string into its own text.
            geoFire.setLocation("" + mVehiclenumber, new GeoLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude()));

        }

    }

    public void storelocation() {






    }
}
