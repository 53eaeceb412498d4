/*
 * Shows the bus whose number arrives in the "vehiclename" extra by reading it from the "bus" node
 * of Firebase Realtime Database, then streams the device's location for that bus into
 * "/bus_locations" through GeoFire. fetchQrCodeDetails fills the three text views and sets the
 * static mVehicleno only when the number exists as a child key, and every later location write
 * checks that field. The activity registers itself with the application-wide LocationService. Its
 * onLocationChange calls save a point only after the check-in button has put "true" under the
 * "storedata" preference key.
 */
package com.lorravan.sivagiri.bus;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.location.LocationService;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

public class QrCodeResultActivity extends AppCompatActivity implements LocationService.OnLocationChngeListner{

    DatabaseReference rootRef;
    DatabaseReference childRef;

    @BindView(R.id.textView_vehiclenumber) public TextView mTextview_vehiclenumber;
    @BindView(R.id.textView_vehiclename) public TextView mTextview_vehiclenname;
    @BindView(R.id.textView_vehicleowner) public TextView mTextview_vehicleowner;
    // The scanned number once it is found under "bus"; null while unchecked or not registered.
    public static String mVehicleno;

    /**
     * Raw scanned text from the intent; when the extra is absent it is null, and ""+vehiclenumber
     * then becomes the string "null" in the lookup.
     */
    public String vehiclenumber ;

    private DatabaseReference geoFireDBRef;
    private GeoFire geoFire;
    /**
     * Latest fix from LocationService; null until the first onLocationChange, and the check-in
     * button starts the service only when this is already set.
     */
    private Location mLastLocation;
    private LocationService mLocationService = null;
    private DatabaseReference mDatabase;
    private SPrefernce mPrefernce = null;
    /**
     * Kept so onDestroy can detach this same listener instance from childRef.
     */
    private ValueEventListener mBusListener;

    CommonPreference sharedPref;


private Boolean mStoretoFirebase = false;
    /**
     * Does nothing until the lookup has confirmed the bus. Setting "storedata" to "true" makes
     * each following onLocationChange write a point, and the service is started here only if a fix
     * is already known and the service is not yet running.
     */
    @OnClick(R.id.button_bus_checkin)
    public void onCheckinBusButtonClicked() {
        if (mVehicleno == null) return;
        mPrefernce.setLocationEnabled(true);
        sharedPref.setSPValue("storedata","true");
        if (mPrefernce.isLocationEnabled()) {

            Toast.makeText(QrCodeResultActivity.this, "" +mLastLocation, Toast.LENGTH_SHORT).show();
            Toast.makeText(QrCodeResultActivity.this, "" +mLocationService.isLocationServiceStarted(), Toast.LENGTH_SHORT).show();
            if (null != mLastLocation && !mLocationService.isLocationServiceStarted()) {
                mLocationService.initLocationService();
            }

        }
    }

    /**
     * Writes mLastLocation under the key mVehicleno in "/bus_locations"; callers must ensure
     * mLastLocation is set, which onLocationChange does just before calling. The toast is shown as
     * soon as the write is issued, not when it completes.
     */
    public void storeToFirebase()
    {


        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        geoFireDBRef = FirebaseDatabase.getInstance().getReference("/bus_locations");
        geoFire = new GeoFire(geoFireDBRef);
        geoFire.setLocation(""+mVehicleno, new GeoLocation(
                mLastLocation.getLatitude(),
                mLastLocation.getLongitude()));
        Toast.makeText(QrCodeResultActivity.this, "Saved to firebase" , Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code_result);
        ButterKnife.bind(this);


        vehiclenumber = getIntent().getStringExtra("vehiclename");

        // Reset because the field is static and would otherwise carry a bus confirmed by an
        // earlier instance of this screen.
        mVehicleno = null;

        mStoretoFirebase = false;

        sharedPref = new CommonPreference(QrCodeResultActivity.this);
        mPrefernce = new SPrefernce(this);

        sharedPref.setSPValue("Stats","bus");
        fetchQrCodeDetails();




        // The application context is cast to LocationService, so the running Application must be
        // that class or this throws ClassCastException.
        this.mLocationService = (LocationService) this.getApplicationContext();

        // assign the activity to handle events
        this.mLocationService.addLocationListner(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-added on each resume because onPause removes it, so location updates stop reaching
        // this screen while it is paused.
        mLocationService.addLocationListner(this);
    }



    @Override
    protected void onPause() {
        mLocationService.removeLocationListner(this);
        super.onPause();
    }

    /**
     * Attaches a persistent listener to the whole "bus" node, so onDataChange runs once with the
     * current data and again on every change to any bus, repeating the lookup and its toast each
     * time.
     */
    public void fetchQrCodeDetails()
    {
        // get reference to 'bus' node
        rootRef = FirebaseDatabase.getInstance().getReference();
        childRef = rootRef.child("bus");


        childRef.addValueEventListener(mBusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a single valid key is looked up, so the text is used only as a registered bus number.
                if((""+vehiclenumber).matches("[^/.#$\\[\\]\\x00-\\x1F\\x7F]+") && dataSnapshot.child(""+vehiclenumber).exists())
                {
                    mVehicleno = vehiclenumber;
                    String vehicleName = dataSnapshot.child(
                            ""+vehiclenumber)
                            .child("name")
                            .getValue(String.class);
                    String ownerName = dataSnapshot.child(""+vehiclenumber)
                            .child("owner")
                            .getValue(String.class);

                    mTextview_vehiclenumber.setText(vehiclenumber);
                    mTextview_vehiclenname.setText(vehicleName);
                    mTextview_vehicleowner.setText(ownerName);

                    // On a match the service starts at once so fixes begin arriving, but they are
                    // saved only after check-in.
                    mPrefernce.setLocationEnabled(true);
                    if (mPrefernce.isLocationEnabled() && !mLocationService.isLocationServiceStarted()) {
                        mLocationService.initLocationService();
                    }


                }
                else
                {
                    // Shown both for a number not registered under "bus" and for text the pattern
                    // rejects.
                    Toast.makeText(QrCodeResultActivity.this, "Invalid QR Code", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onLocationChange(Location location) {
        System.out.println("Locations : " + location.getLatitude() + " X "+location.getLongitude() );
        // Stored before the check so a later check-in press sees the newest fix.
        mLastLocation = location;
        if(sharedPref.getSPValue("storedata").equals("true") && mVehicleno != null)
            storeToFirebase();


    }

    @Override
    protected void onDestroy() {
        // Detaches the Firebase listener so its callbacks stop updating this activity's views once
        // it is destroyed.
        childRef.removeEventListener(mBusListener);
        super.onDestroy();
    }




}
