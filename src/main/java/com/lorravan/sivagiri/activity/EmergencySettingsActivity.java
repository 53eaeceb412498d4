/*
 * Settings screen for emergency features: a switch that turns location tracking on or off, and two
 * wheels that set the emergency range in whole kilometres plus hundreds of metres. The switch
 * writes the enabled flag through SPrefernce and, when a user is signed in, starts the app-wide
 * LocationService. Range changes are saved right away as a "km.index" string under "range" in
 * CommonPreference. loadRangeFromSP reads that string back into the wheels when the screen opens.
 */
package com.lorravan.sivagiri.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.location.LocationService;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

public class EmergencySettingsActivity extends AppCompatActivity {

    NumberPicker kmPicker;
    NumberPicker meterPicker;
    TextView rangeTextView;

    /**
     * Its checked state comes from the stored flag; each toggle writes the flag back.
     */
    private Switch sButtonLocation;
    private LocationService mLocationService = null;
    private SPrefernce mPrefernce = null;
    CommonPreference sharedPref;

    //backbutton from actionbar
    @Override
    public boolean onSupportNavigateUp() {

        finish();
        return false;
    }


    private static EmergencySettingsActivity instance = null;

    public static EmergencySettingsActivity getIt() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        /* shared preference object */
        sharedPref= new CommonPreference(this);

        //handle location on off in emergency settings menu
        mPrefernce = new SPrefernce(this);
        sButtonLocation = findViewById(R.id.switchLocation);
        // Set before the change listener is attached, so restoring the saved state shows no toast
        // and starts nothing.
        if (mPrefernce.isLocationEnabled()) {
            sButtonLocation.setChecked(true);
        }
        // The application object itself is cast to LocationService, so the app must declare that
        // class as its Application.
        mLocationService = (LocationService) getApplicationContext();
        sButtonLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    Toast.makeText(getApplicationContext(), "Location services enabled", Toast.LENGTH_SHORT)
                            .show();

                    startLocationService();
                } else {
                    Toast.makeText(getApplicationContext(), "Location services disabled", Toast.LENGTH_SHORT)
                            .show();

                    // Turning off only clears the stored flag; no stop call on the service is made
                    // here.
                    mPrefernce.setLocationEnabled(false);
                }

            }
        });


        /* Range pickers */
        kmPicker = findViewById(R.id.np);
        // Kmunit and munit hold a single value each and act only as unit labels beside the number
        // wheels.
        NumberPicker Kmunit = findViewById(R.id.np1);
        meterPicker = findViewById(R.id.np2);
        NumberPicker munit = findViewById(R.id.np3);
        rangeTextView = findViewById(R.id.rangeTextView);

        //Init Km picker
        String[] nums = {"1", "2", "3", "4", "5", "6"};
        // Values run 1 to 5, and value v shows nums[v - 1], so the km wheel offers 1 to 5 km.
        kmPicker.setMinValue(1);
        kmPicker.setMaxValue(nums.length - 1);
        kmPicker.setDisplayedValues(nums);
        kmPicker.setWrapSelectorWheel(false);
        // The label shows the km value and the meter wheel's index, e.g. 2 km with "300" selected
        // reads "2 . 3 Km".
        kmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                //Display the newly selected number from range interval
                rangeTextView.setText(Integer.toString(newVal) + " . " + meterPicker.getValue() + " Km");

                //set Emergency Range
                setEmergencyRange();
            }
        });
        //END Km Picker

        //Init Meter picker
        String[] meterValues = {"00", "100", "200", "300", "400", "500", "600", "700", "800", "900"};
        // Index i shows meterValues[i], i.e. i hundred metres. Wrapping lets the wheel roll from 900 back
        // to 00.
        meterPicker.setMinValue(0);
        meterPicker.setMaxValue(meterValues.length - 1);
        meterPicker.setDisplayedValues(meterValues);
        meterPicker.setWrapSelectorWheel(true);
        meterPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected number from range interval
                rangeTextView.setText(kmPicker.getValue() + " . " + Integer.toString(newVal) + " Km");

                //set Emergency Range
                setEmergencyRange();
            }
        });
        //End Meter Picker

        String[] kmUnitValues = {"Km"};
        Kmunit.setMinValue(0);
        Kmunit.setMaxValue(kmUnitValues.length - 1);
        Kmunit.setDisplayedValues(kmUnitValues);

        String[] meterUnitValues = {"m"};
        munit.setMinValue(0);
        munit.setMaxValue(meterUnitValues.length - 1);
        munit.setDisplayedValues(meterUnitValues);

        // NumberPicker.setValue does not fire the change listeners, so loading the saved range
        // doesn't rewrite it.
        loadRangeFromSP();
    }


    /**
     * Only a signed-in Firebase user gets tracking. Without one, nothing is stored or started.
     */
    private void startLocationService(){

        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();

        if(mFirebaseAuth.getCurrentUser()!=null){
            mPrefernce.setLocationEnabled(true);
            //Launch Location Service to collect user current location
            if (mPrefernce.isLocationEnabled() && (!mLocationService.isLocationServiceStarted())) {
                //Set user running this application
                sharedPref.setSPValue("Stats","user");

                mLocationService.initLocationService();
            }

        }


    }

    /**
     * Stored as "km.index", e.g. 3 km with "500" selected is saved as "3.5", the second part being
     * hundreds of metres.
     */
    private void setEmergencyRange(){

        //set Emergency Range
        sharedPref.setSPValue("range", Integer.toString(kmPicker.getValue()) + "." + Integer.toString(meterPicker.getValue()));

    }

    private void loadRangeFromSP(){

        //Get Emergency Range
        String range = sharedPref.getSPValue("range");

        // A missing or zero range is shown as the minimum of 1 km and 0 m.
        if (range == null || range.equals("") || range.equals("0") || range.equals("0.0") || range.equals("0.00")) {
            //Set default range to 1.0
            range = "1.0";
        }

        //Split range into km and meter parts
        String[] kmAndmeter = range.split("\\.", 0);

        // Only "1" to "5" move the km wheel; any other value leaves it at its minimum of 1.
        switch (kmAndmeter[0]) {

            case "1":
                kmPicker.setValue(1);
                break;
            case "2":
                kmPicker.setValue(2);
                break;
            case "3":
                kmPicker.setValue(3);
                break;
            case "4":
                kmPicker.setValue(4);
                break;
            case "5":
                kmPicker.setValue(5);
                break;
            case "0":
                // Reached for a stored range such as "0.5". The range is still shown, but the km
                // wheel stays at 1.
                Toast.makeText(mLocationService, "Minimum range is 1 km", Toast.LENGTH_SHORT).show();
                break;
        }

        //Set Meter picker value
        int rangeIndex = -1;
        // Turns a single-digit meter part into a wheel index. Anything else keeps -1, which the
        // next switch ignores.
        switch (kmAndmeter[1]) {

            case "0":
                rangeIndex = 0;
                break;
            case "1":
                rangeIndex = 1;
                break;
            case "2":
                rangeIndex = 2;
                break;
            case "3":
                rangeIndex = 3;
                break;
            case "4":
                rangeIndex = 4;
                break;
            case "5":
                rangeIndex = 5;
                break;
            case "6":
                rangeIndex = 6;
                break;
            case "7":
                rangeIndex = 7;
                break;
            case "8":
                rangeIndex = 8;
                break;
            case "9":
                rangeIndex = 9;
                break;

        }
        switch (rangeIndex) {

            case 0:
                meterPicker.setValue(0);
                break;
            case 1:
                meterPicker.setValue(1);
                break;
            case 2:
                meterPicker.setValue(2);
                break;
            case 3:
                meterPicker.setValue(3);
                break;
            case 4:
                meterPicker.setValue(4);
                break;
            case 5:
                meterPicker.setValue(5);
                break;
            case 6:
                meterPicker.setValue(6);
                break;
            case 7:
                meterPicker.setValue(7);
                break;
            case 8:
                meterPicker.setValue(8);
                break;
            case 9:
                meterPicker.setValue(9);
                break;

        }

        //Show range
        rangeTextView.setText(kmAndmeter[0] + " . " + kmAndmeter[1] + " Km");
    }

    private Context getContext() {
        return LocationService.getContext();
    }

}
