/*
 * Runs the emergency screen: it raises an alert to nearby users, answers alerts from others, and
 * offers dial, SMS and share shortcuts. Raising an alert runs a GeoFire query on the stored
 * position, pushes one record per other user found to the notifications node, and opens the
 * conference screen in a room named after the caller's uid. When the activity is started with
 * alert extras, it shows a dialog that cannot be cancelled, plays a looping sound, and lets the
 * user open a map or join the sender's room. The preference keys "call", "in_call" and the target
 * coordinates carry that choice into onResume. SMS to the stored friend or family lists first goes
 * through a chain of runtime permission requests.
 */
package com.lorravan.sivagiri;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorravan.sivagiri.activity.EmergencyListActivity;
import com.lorravan.sivagiri.activity.EmergencySettingsActivity;
import com.lorravan.sivagiri.activity.MapsActivity;
import com.lorravan.sivagiri.activity.ProfileActivity;
import com.lorravan.sivagiri.conference.ConferenceInitiater;
import com.lorravan.sivagiri.conference.NativeLogin;
import com.lorravan.sivagiri.friendsandfamily.FriendsFamilyRootActivity;
import com.lorravan.sivagiri.json.EmergencyContact;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.LocationServiceChecker;
import com.lorravan.sivagiri.utils.SPrefernce;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmergencyHome extends AppCompatActivity {
    /**
     * Wrapper used only at logout, to turn the stored location-enabled flag off before local data
     * is cleared.
     */
    private SPrefernce mPrefernce = null;
    private DatabaseReference mDatabase;

    /**
     * Key-value store shared by nearly every method here: position ("latitude", "longitude"),
     * identity ("uid", "disp_name", "profile_url"), search radius ("range"), contact lists and the
     * call-state flags.
     */
    CommonPreference sharedPref;
    private Gson gson;
    private DatabaseReference mfriendsDBRef;
    /**
     * The looping alert sound started by showEmergencyDialog; it is null whenever no sound is
     * playing, which is what onDestroy checks before stopping it.
     */
    android.media.MediaPlayer mMediaPlayer;
    /**
     * Separate player for the calling sound, driven only by startCallingSound and
     * stopCallingSound.
     */
    android.media.MediaPlayer mp;
    ImageView emergencyButton;
    LocationServiceChecker mLocationServiceChecker;

    LottieAnimationView animationView;

    /**
     * Alert details copied from the launch intent extras in onCreate and read later by the
     * dialog's button handlers; each stays null when its extra is absent.
     */
    String dataHeading, dataMessage, dataLatitude, dataLongitude, dataSenderId, dataSenderName, dataSenderPic;
    /**
     * Id of the local "emergency" table row that markAsAttended updates.
     */
    String dbRowId;
    /**
     * Local SQLite database opened in onCreate and closed in onDestroy, so markAsAttended can only
     * run between those two calls.
     */
    SQLiteDatabase emergencyDb;

    /**
     * Request codes that let onRequestPermissionsResult tell the phone-state result apart from the
     * SMS result.
     */
    private static final int READ_PHONE_STATE_PERMISSION_CODE = 4235;
    private static final int SMS_PERMISSION_CODE = 3625;
    /**
     * Node holding every user's position; GeoFire reads it to find users within the search radius.
     */
    DatabaseReference mGeoFireRef = FirebaseDatabase.getInstance().getReference("/users_locations");
    /**
     * Each alert adds a child under this node through push(), so every alert gets its own
     * generated key.
     */
    final DatabaseReference notifications = FirebaseDatabase.getInstance().getReference("/notifications");
    /**
     * Built from mGeoFireRef when the activity object is constructed, before onCreate runs.
     */
    GeoFire geoFire = new GeoFire(mGeoFireRef);


    private float acelVal; //current acceleration including gravity
    private float acelLast; //last acceleration including gravity
    private float shake; //acceleration apart from gravity

    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_home_activity);
        mLocationServiceChecker = new LocationServiceChecker();
        System.out.println("Emergency Home actviity onCreate ------------");

        emergencyButton = findViewById(R.id.emergencyButton);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        // finish() only schedules the close; the rest of this method still runs during this call.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
        }

        mPrefernce = new SPrefernce(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mfriendsDBRef = FirebaseDatabase.getInstance().getReference();
        sharedPref = new CommonPreference(EmergencyHome.this);
        gson = new Gson();
        // Resets the call state on every create, so a stale "incoming" value does not make
        // onResume jump to the map.
        sharedPref.setSPValue("call", "none");
        // The boolean result is ignored here; the call only triggers the permission prompt early.
        requestReadPhoneStatePermission();


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The listener is registered on every create and unregistered in onDestroy, so readings
        // arrive while the activity is alive.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // Starting both readings at gravity means a phone at rest gives a delta near zero on the
        // first sensor event, rather than a jump from zero.
        acelVal = SensorManager.GRAVITY_EARTH;
        acelLast = SensorManager.GRAVITY_EARTH;
        shake = 0.00f;


        // Opens the database with MODE_PRIVATE, which keeps it private to this app.
        emergencyDb = this.openOrCreateDatabase("EmergencyDB", MODE_PRIVATE, null);
        // Each known key is copied into its field; unknown keys are ignored. Each value is cast to
        // String, so an extra stored as another type would throw a ClassCastException.
        if(getIntent().getExtras()!=null) {
            for (String key : getIntent().getExtras().keySet()) {
                if(key.equals("heading")) {
                    dataHeading = (String)getIntent().getExtras().get(key);
                }if(key.equals("message")) {
                    dataMessage = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("latitude")) {
                    dataLatitude = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("longitude")) {
                    dataLongitude = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("sender_uid")) {
                    dataSenderId = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("sender_name")) {
                    dataSenderName = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("sender_photo")) {
                    dataSenderPic = (String)getIntent().getExtras().get(key);
                }
                if(key.equals("db_row_id")) {
                    dbRowId = (String)getIntent().getExtras().get(key);
                }

            }
            // The dialog needs both the sender id (used for the room and the map target) and the
            // name (used for the title). For example, a launch with only "heading" and "message"
            // shows no dialog.
            if(dataSenderId!=null && dataSenderName!=null){
                showEmergencyDialog();
            }
        }
        animationView = findViewById(R.id.animation_view_emergency);
        animationView.playAnimation();

    }

    /**
     * Works out a decaying shake score from the change in total acceleration between readings and
     * shows a toast when the score passes 12.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            acelLast = acelVal;
            // Magnitude of the acceleration vector, gravity included; at rest this is about 9.8.
            acelVal = (float) Math.sqrt(x*x + y*y + z*z);
            float delta = acelVal - acelLast; //perform low-cut filter
            // Each reading keeps 90% of the old score and adds the new change. Example: from rest
            // (score 0, last 9.81), a reading of 22 gives a delta of 12.19 and a score of 12.19,
            // so the toast shows. A second reading of 22 gives a delta of 0 and a score of 10.97,
            // so it does not.
            shake = shake * 0.9f + delta;
            if (shake > 12){
                Toast.makeText(EmergencyHome.this,"READY TO SHAKE",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.emergency_home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this,EmergencySettingsActivity.class));
        }if (id == R.id.action_profile) {
            Intent i = new Intent(this,ProfileActivity.class);
            i.putExtra("parentActivity","EmergencyHome");
            startActivity(i);
        }if (id == R.id.action_logout) {
            // Sign-out completes asynchronously. The cleanup in the listener runs after it
            // finishes, whatever the task's result.
            AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    mPrefernce.setLocationEnabled(false);
                    // The uid is read before clearLocalData runs, so the topic name is still built
                    // from the signed-in user's id.
                    String userId = sharedPref.getSPValue("uid");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("pushNotification" + userId);
                    clearLocalData();
                    goToHomeScreen();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        emergencyButton.setClickable(true);
        String status = sharedPref.getSPValue("call");
        if(status.equals("incoming")) {
            Intent to = new Intent(this, MapsActivity.class);
            to.putExtra("targetLatitude", sharedPref.getSPValue("targetLatitude"));
            to.putExtra("targetLongitude", sharedPref.getSPValue("targetLongitude"));
            to.putExtra("targetUserId", sharedPref.getSPValue("targetUserId"));
            startActivity(to);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
        if (mMediaPlayer != null) {
            stopNotificationSound();
        }
        emergencyDb.close();
    }

    /**
     * Clears every key in the named preference file and writes the change synchronously with
     * commit. The local variable hides the sharedPref field only inside this method.
     */
    private void clearLocalData() {
        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_thasmai), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Sets "in_call" to true, starts the looping alert sound, and builds a custom dialog from the
     * alert fields. Each of its three buttons stops the sound and hides the dialog before doing
     * its own work.
     */
    private void showEmergencyDialog() {
        sharedPref.setSPValue("in_call", "true");
        startNotificationSound();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the looping alert sound stops only through one of the
        // three buttons, which all call stopNotificationSound, or when the screen is destroyed.
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.emergency_dialog, null);

        ImageView imageView = dialogLayout.findViewById(R.id.dialog_imageview);
        // The sender photo is loaded with the application context, so the image request is not
        // tied to this activity's lifecycle.
        Glide.with(getApplicationContext()).load(dataSenderPic).into(imageView);

       TextView heading = dialogLayout.findViewById(R.id.titleTextView);
       heading.setText(dataSenderName);

       TextView message = dialogLayout.findViewById(R.id.msgTextView);
       message.setText(dataSenderName+" is in an emergency situation! You can find the user's location by going to Maps Or Start a live video call with "+dataSenderName);

        // Dismiss button: it is the only path that sets "in_call" back to false, and it leaves the
        // local row unmarked.
        TextView cancelButton = dialogLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNotificationSound();
                sharedPref.setSPValue("in_call", "false");
                dialog.hide();
            }
        });
        // Map button: marks the row, then opens the map directly with the sender's coordinates and
        // id as extras.
        TextView mapButton = dialogLayout.findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNotificationSound();
                dialog.hide();
                // dbRowId comes only from the "db_row_id" extra, so it is null when the
                // notification did not include it, and then nothing is marked.
                markAsAttended(dbRowId);
                sharedPref.setSPValue("in_call", "true");
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                intent.putExtra("targetLatitude", dataLatitude);
                intent.putExtra("targetLongitude", dataLongitude);
                intent.putExtra("targetUserId", dataSenderId);
                startActivity(intent);
            }
        });

        // Video button: saves the target values in preferences as well as passing extras, so that
        // after the conference screen returns, onResume sees "incoming" and opens the map.
        TextView videoButton = dialogLayout.findViewById(R.id.videoButton);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNotificationSound();
                dialog.hide();
                markAsAttended(dbRowId);
                sharedPref.setSPValue("targetLatitude", dataLatitude);
                sharedPref.setSPValue("targetLongitude", dataLongitude);
                sharedPref.setSPValue("targetUserId", dataSenderId);
                sharedPref.setSPValue("call", "incoming");

                Intent intent = new Intent(getApplicationContext(), NativeLogin.class);
                ConferenceInitiater conf = new ConferenceInitiater();
                int jwtTokenValidityinDays = 256;
                sharedPref.setSPValue("in_call", "true");
                String displayName = sharedPref.getSPValue("disp_name");
                // The room is the sender's uid, the same room name the sender used in
                // onClickEmergency, so both sides end up in one conference.
                String roomNumber = dataSenderId;
                // The same value is passed both as the third token argument and as the bandwidth
                // extra.
                intent.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN), conf.getJwtTokenBliss(roomNumber, displayName, jwtTokenValidityinDays));
                intent.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME), displayName);
                intent.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER), roomNumber);
                intent.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), jwtTokenValidityinDays);
                intent.putExtra(getString(R.string.INTENT_EXTRA_MYID), conf.getMyID());
                startActivityForResult(intent, 120);
            }
        });

        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Opens the home activity with a plain intent and does not finish this one.
     */
    public void goToHomeScreen() {
        startActivity(new Intent(this,HomeActivity.class));
    }

    /**
     * Button handler that raises an alert: it checks location, disables the button, notifies
     * nearby users, and then opens the caller's own conference room. Both early returns leave the
     * button clickable.
     */
    public void onClickEmergency(View view) {
        mediaplayedcalled = true;
        // Even if the location service is on, the stored coordinates may still be empty, which the
        // next check catches.
        if(!mLocationServiceChecker.isLocationEnabled(getApplicationContext())){
            mLocationServiceChecker.showLocationEnableAlertDialog(this);
            return;
        }

        String lat  =  sharedPref.getSPValue("latitude");
        String lng = sharedPref.getSPValue("longitude");
        if("".equals(lat) || "".equals(lng)) {
            Toast.makeText(getApplicationContext(), "Please enable location service and try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // This stops repeat taps from sending duplicate alerts while the conference screen opens;
        // onResume turns the button back on.
        emergencyButton.setClickable(false);

        String range = sharedPref.getSPValue("range");
        // Any empty or zero radius falls back to 1.0. Example: a stored "0.00" becomes 1.0. A
        // value such as "0.000" or a non-numeric string is not matched here and goes straight to
        // parseDouble, which throws on the non-numeric case.
        if(range==null || range.equals("") || range.equals("0") || range.equals("0.0") || range.equals("0.00"))  {
            range = "1.0";
        }
        // GeoFire measures this radius in kilometres. The coordinates come from preferences, so
        // the query is centred on the last stored position, not a fresh fix.
        final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(Double.parseDouble(lat), Double.parseDouble(lng)), Double.parseDouble(range));
        // Notify every other user found within the range
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                String currentUserId = sharedPref.getSPValue("uid");
                // The caller's own entry is in the same location node, so this check keeps the
                // alert from being sent to the caller.
                if(!currentUserId.equals(key)) {
                    String latitude = sharedPref.getSPValue("latitude");
                    String longitude = sharedPref.getSPValue("longitude");
                    String senderName = sharedPref.getSPValue("disp_name");
                    String senderPhoto = sharedPref.getSPValue("profile_url");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("target_uid", key);
                    map.put("sender_uid", currentUserId);
                    map.put("sender_photo", senderPhoto);
                    map.put("sender_name", senderName);
                    map.put("latitude", latitude);
                    map.put("longitude", longitude);
                    map.put("heading", getApplicationContext().getResources().getString(R.string.push_notifn_heading));
                    map.put("message", getApplicationContext().getResources().getString(R.string.push_notifn_message));
                    notifications.push().setValue(map);
                }

            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Only the users within the range at the time of the alert are notified.
                geoQuery.removeAllListeners();
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });

        // This runs right away, without waiting for the query; notifications keep arriving in the
        // background while the conference screen starts.
        sharedPref.setSPValue("call", "outgoing");


        Intent intent = new Intent(this, NativeLogin.class);
        ConferenceInitiater conf = new ConferenceInitiater();
        int jwtTokenValidityinDays = 256;
        sharedPref.setSPValue("in_call", "true");
        String displayName = sharedPref.getSPValue("disp_name");
        // The caller's uid names the room, which matches the room number a receiver builds from
        // sender_uid.
        String roomNumber = sharedPref.getSPValue("uid");
        Toast.makeText(this, ""+roomNumber, Toast.LENGTH_SHORT).show();
        intent.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN), conf.getJwtTokenBliss(roomNumber, displayName, jwtTokenValidityinDays));
        intent.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME), displayName);
        intent.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER), roomNumber);
        intent.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), jwtTokenValidityinDays);
        intent.putExtra(getString(R.string.INTENT_EXTRA_MYID), conf.getMyID());
        startActivityForResult(intent, 120);

    }

    /**
     * Each of these handlers opens the dialer with the number filled in, using ACTION_DIAL, so the
     * user still has to press call.
     */
    public void callPolice(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:100"));
        startActivity(callIntent);
    }

    public void callFireForce(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:101"));
        startActivity(callIntent);
    }


    public void callAmbulance(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:108"));
        startActivity(callIntent);
    }

    public void callHospital(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:108"));
        startActivity(callIntent);
    }

    public void callWHL(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:181"));
        startActivity(callIntent);
    }
    public void callContacts(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // With an empty number after "tel:", the dialer opens with nothing filled in.
        callIntent.setData(Uri.parse("tel:"));
        startActivity(callIntent);
    }

    /**
     * The "previousActivity" extra tells the contacts screen which screen opened it.
     */
    public void goToContacts(View view){
        Intent intent = new Intent(this,FriendsFamilyRootActivity.class);
        intent.putExtra("previousActivity", "EmergencyHome");
        startActivity(intent);
    }

    public void gotoEmeregencyList(View view) {
        startActivity(new Intent(this,EmergencyListActivity.class));
    }
    /**
     * On API 23 and later, phone-state permission comes first, then SMS. If either is missing,
     * this call only requests it, and the user must tap again after granting. Below API 23,
     * permissions are granted at install, so the SMS is sent directly.
     */
    public void callFriends(View view) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M){
            if(requestReadPhoneStatePermission()) {
                int permissioncheck =  ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
                if (permissioncheck == PackageManager.PERMISSION_GRANTED) {
                    sendSMSFriends();
                }else {
                    requestReadAndSendSmsPermission();
                }
            }

        } else {
            sendSMSFriends();
        }
    }

    /**
     * The rationale check's result is discarded; both READ_SMS and SEND_SMS are always requested
     * together.
     */
    private void requestReadAndSendSmsPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_SMS);
        ActivityCompat.requestPermissions(EmergencyHome.this,new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS},SMS_PERMISSION_CODE);
    }

    /**
     * Returns true only if phone-state permission is already granted. Otherwise it requests the
     * permission (both branches make the same request) and returns false.
     */
    public boolean requestReadPhoneStatePermission() {
        int permissioncheck =  ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissioncheck != PackageManager.PERMISSION_GRANTED ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(EmergencyHome.this,new String[]{Manifest.permission.READ_PHONE_STATE},READ_PHONE_STATE_PERMISSION_CODE);
            }else {
                ActivityCompat.requestPermissions(EmergencyHome.this,new String[]{Manifest.permission.READ_PHONE_STATE},READ_PHONE_STATE_PERMISSION_CODE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_CODE:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestReadAndSendSmsPermission();
                }else {
                    Toast.makeText(getApplicationContext(),"Read phone state permission denied!",Toast.LENGTH_SHORT).show();
                }
                break;
            case SMS_PERMISSION_CODE:
                if(!(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Toast.makeText(getApplicationContext(),"SMS Permission denied",Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Sends the same help text with a map link to the stored position to each contact in the
     * "friends" JSON list, one message per contact, followed by a toast.
     */
    private void sendSMSFriends(){
        try {
            String lat  =  sharedPref.getSPValue("latitude");
            String lng = sharedPref.getSPValue("longitude");
            if("".equals(lat) || "".equals(lng)) {
                Toast.makeText(getApplicationContext(), "Please enable location service and try again", Toast.LENGTH_SHORT).show();
                return;
            }
            String jsonString = sharedPref.getSPValue("friends");

            Type type = new TypeToken<List<EmergencyContact>>(){}.getType();
            // Gson returns null for null input. If the stored value is missing, the loop below
            // throws, and the catch shows the failure toast.
            ArrayList<EmergencyContact> emergencyContacts =  gson.fromJson(jsonString, type);

            String google_maps = "http://maps.google.com/maps?daddr="+sharedPref.getSPValue("latitude") +","+sharedPref.getSPValue("longitude");
            StringBuffer smsMessage = new StringBuffer();
            smsMessage.append("Help Me urgent!\n");
            smsMessage.append("I am at the following location...\n");
            smsMessage.append(Uri.parse(google_maps));
            // An empty list sends nothing and shows no toast. An exception during one send skips
            // every contact after it.
            for (EmergencyContact contact : emergencyContacts)
            {
                SmsManager.getDefault().sendTextMessage(contact.getContact(), null, smsMessage.toString(), null, null);
                Toast.makeText(getApplicationContext(), "SMS SENT To "+contact.getName(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "SMS sending failed! ",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same permission flow as callFriends, but it ends in sendSMSFamily.
     */
    public void callFamily(View view) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M){
            if(requestReadPhoneStatePermission()) {
                int permissioncheck =  ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
                if (permissioncheck == PackageManager.PERMISSION_GRANTED) {
                    sendSMSFamily();
                }else {
                    requestReadAndSendSmsPermission();
                }
            }

        } else {
            sendSMSFamily();
        }
    }

    /**
     * Same as sendSMSFriends, but it reads the list from the "family" preference key.
     */
    private void sendSMSFamily(){
        try {
            String lat  =  sharedPref.getSPValue("latitude");
            String lng = sharedPref.getSPValue("longitude");
            if("".equals(lat) || "".equals(lng)) {
                Toast.makeText(getApplicationContext(), "Please enable location service and try again", Toast.LENGTH_SHORT).show();
                return;
            }
            String jsonString = sharedPref.getSPValue("family");

            Type type = new TypeToken<List<EmergencyContact>>(){}.getType();
            ArrayList<EmergencyContact> familyContacts =  gson.fromJson(jsonString, type);

            String google_maps = "http://maps.google.com/maps?daddr="+sharedPref.getSPValue("latitude") +","+sharedPref.getSPValue("longitude");
            StringBuffer smsMessage = new StringBuffer();
            smsMessage.append("Help Me urgent!\n");
            smsMessage.append("I am at the following location...\n");
            smsMessage.append(Uri.parse(google_maps));
            for (EmergencyContact contact : familyContacts)
            {
                SmsManager.getDefault().sendTextMessage(contact.getContact(), null, smsMessage.toString(), null, null);
                Toast.makeText(getApplicationContext(), "SMS SENT To "+contact.getName(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "SMS sending  failed! ",
                    Toast.LENGTH_SHORT).show();
        }
    }
    private boolean mediaplayedcalled = false;

    /**
     * Creates a new looping player on every call. stopCallingSound must come next, since it
     * releases the player and sets mp to null.
     */
    private void startCallingSound() {
        mp = MediaPlayer.create(this, R.raw.calling_audio);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(true);
        mp.start();
    }

    private void stopCallingSound() {
        mp.stop();
        mp.release();
        mp = null;
    }
    /**
     * The alert sound loops until stopNotificationSound releases it. It plays on the music stream,
     * so the media volume controls it.
     */
    private void startNotificationSound() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.calleside_audio);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();

    }

    /**
     * Needs a live player, because it calls stop and release on mMediaPlayer directly; setting the
     * field to null afterwards lets onDestroy skip a second release.
     */
    private void stopNotificationSound() {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * Shares the help text and a map link to the stored position through the system chooser, so
     * the user picks the app. Empty coordinates stop the method before anything is built.
     */
    public void shareLocation(View view) {
        String lat  =  sharedPref.getSPValue("latitude");
        String lng = sharedPref.getSPValue("longitude");
        if("".equals(lat) || "".equals(lng)) {
            Toast.makeText(getApplicationContext(), "Please enable location service and try again", Toast.LENGTH_SHORT).show();
            return;
        }
        String google_maps = "It's an Emergency,Please help me,"+" \"THASMAI\" brings you my location.\n"+"http://maps.google.com/maps?daddr="+sharedPref.getSPValue("latitude") +","+sharedPref.getSPValue("longitude"); // location as the parameter

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, google_maps);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share your location"));
    }

    /**
     * Writes the text "false" into the "dismissed" column of the matching "emergency" row in
     * EmergencyDB.
     */
    private void markAsAttended(String rowId){
        ContentValues cValues = new ContentValues();
        cValues.put("dismissed", "false");
        // This updates only rows whose id equals rowId. Without a row id there is no row to mark.
        if (rowId != null) {
            emergencyDb.update("emergency", cValues, "id" + "=?", new String[]{rowId});
        }
    }


    @Override
    public void onBackPressed() {
        this.onSupportNavigateUp();
    }
}
