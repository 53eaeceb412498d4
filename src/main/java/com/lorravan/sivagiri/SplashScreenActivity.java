/*
 * Shows a splash layout for one second, then routes the app based on extras in the launching
 * intent. An intent carrying "sender_uid" is treated as an emergency request: it is stored in a
 * local SQLite table and forwarded to EmergencyHome with its details and the new row id. Otherwise
 * the "notiType" value picks LiveActivity, ArchiveActivity, PhotosActivity or MessagesActivity.
 * Anything else, including no extras at all, goes to HomeActivity. Every launch also resets the
 * "in_call" preference to "false".
 */
package com.lorravan.sivagiri;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.lorravan.sivagiri.utils.CommonPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashScreenActivity extends AppCompatActivity {

    SQLiteDatabase emergencyDb;
    CommonPreference sharedPref;

    /**
     * Starts as "" rather than null so the equals checks below still work when no "notiType" extra
     * arrives.
     */
    String newPostNotification = "";

    String dataHeading;
    String dataMessage;
    String dataLatitude;
    String dataLongitude;
    String dataSenderId;
    String dataSenderName;
    String dataSenderPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getIntent().getExtras() != null) {
                    // Each recognised key is copied into its field, and unknown keys are ignored.
                    // Values are cast to String, so an extra of another type under one of these
                    // keys throws ClassCastException.
                    for (String key : getIntent().getExtras().keySet()) {

                        if (key.equals("notiType")) {
                            newPostNotification = (String) getIntent().getExtras().get(key);
                        }

                        if (key.equals("heading")) {
                            dataHeading = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("message")) {
                            dataMessage = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("latitude")) {
                            dataLatitude = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("longitude")) {
                            dataLongitude = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("sender_uid")) {
                            dataSenderId = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("sender_name")) {
                            dataSenderName = (String) getIntent().getExtras().get(key);
                        }
                        if (key.equals("sender_photo")) {
                            dataSenderPic = (String) getIntent().getExtras().get(key);
                        }


                    }
                }

                sharedPref = new CommonPreference(getApplicationContext());

                sharedPref.setSPValue("in_call", "false");

                // An emergency takes priority: when sender_uid is present, notiType is never
                // consulted.
                if (dataSenderId != null) {
                    String db_row_id = pushEmeregencyRequestToLocalDB(dataSenderId, dataSenderName, dataSenderPic,
                            dataLatitude, dataLongitude
                    );

                    Intent intent = new Intent(SplashScreenActivity.this, EmergencyHome.class);

                    intent.putExtra("heading", dataHeading);
                    intent.putExtra("message", dataMessage);
                    intent.putExtra("latitude", dataLatitude);
                    intent.putExtra("longitude", dataLongitude);
                    intent.putExtra("sender_uid", dataSenderId);
                    intent.putExtra("sender_name", dataSenderName);
                    intent.putExtra("sender_photo", dataSenderPic);
                    // db_row_id is the string form of the inserted row id, so the next screen can
                    // refer to the stored request.
                    intent.putExtra("db_row_id", db_row_id);
                    startActivity(intent);
                } else if (newPostNotification.equals("live video")) {
                    Intent intent = new Intent(SplashScreenActivity.this, LiveActivity.class);
                    startActivity(intent);
                } else if (newPostNotification.equals("video")) {
                    Intent intent = new Intent(SplashScreenActivity.this, ArchiveActivity.class);
                    startActivity(intent);
                } else if (newPostNotification.equals("photo")) {
                    Intent intent = new Intent(SplashScreenActivity.this, PhotosActivity.class);
                    startActivity(intent);
                } else if (newPostNotification.equals("message")) {
                    Intent intent = new Intent(SplashScreenActivity.this, MessagesActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    startActivity(intent);
                }

                // Runs on every path, so the splash leaves the back stack once the target screen
                // starts.
                finish();
            }
        }, 1000L);


    }

    /**
     * Opens or creates the private "EmergencyDB" database, makes sure the emergency table exists,
     * and inserts one row with the current time and dismissed set to "true". A missing name, photo,
     * latitude or longitude is stored as NULL. Returns the new row id as a string. Because id is INTEGER PRIMARY
     * KEY it is the rowid, and executeInsert gives -1 if the insert fails.
     */
    private String pushEmeregencyRequestToLocalDB(String senderId, String senderName, String senderPhoto,
                                                  String latitude, String longitude
    ) {
        emergencyDb = this.openOrCreateDatabase("EmergencyDB", MODE_PRIVATE, null);
        emergencyDb.execSQL("CREATE TABLE IF NOT EXISTS emergency" +
                " (id INTEGER PRIMARY KEY, senderId VARCHAR, senderName VARCHAR, senderPhoto VARCHAR," +
                "latitude VARCHAR,longitude VARCHAR,sendTime VARCHAR,dismissed VARCHAR)");

        SQLiteStatement statement = emergencyDb.compileStatement
                ("INSERT INTO emergency (senderId, senderName, senderPhoto, latitude,longitude,sendTime,dismissed) " +
                        "VALUES (?, ?, ?, ?, ?, ?,?)");

        statement.bindString(1, senderId);
        DatabaseUtils.bindObjectToProgram(statement, 2, senderName);
        DatabaseUtils.bindObjectToProgram(statement, 3, senderPhoto);
        DatabaseUtils.bindObjectToProgram(statement, 4, latitude);
        DatabaseUtils.bindObjectToProgram(statement, 5, longitude);
        statement.bindString(6, getCurrentTime());
        statement.bindString(7, "true");


        String rowId = Long.toString(statement.executeInsert());
        statement.close();
        emergencyDb.close();
        return rowId;
    }

    /**
     * Formats the current time with the default locale and time zone on a 12-hour clock. For
     * example, 14:05 appears as "02:05 PM" after the day, month and year.
     */
    private String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return df.format(c.getTime());
    }
}
