/*
 * The hub that joins the app: one entry per screen that nothing else starts, and the list of
 * categories that DetailActivity knows, each opening it with the "category" extra. It asks for the
 * location permission and checks the store's version of the app in the background.
 */
package com.lorravan.sivagiri;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.lorravan.sivagiri.activity.DetailActivity;
import com.lorravan.sivagiri.activity.GamesActivity;
import com.lorravan.sivagiri.activity.SecuritySystemActivity;
import com.lorravan.sivagiri.bus.BusActivity;
import com.lorravan.sivagiri.bus.MapsActivityAllBuses;
import com.lorravan.sivagiri.firebase.auth.FirebaseAuthenticationActivity;
import com.lorravan.sivagiri.utils.CommonPreference;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // One button per entry of the categories array is added here, in array order.
        LinearLayout categories = findViewById(R.id.categories);
        // category is final so that each listener captures its own string.
        for (final String category : getResources().getStringArray(R.array.categories)) {
            Button entry = new Button(this);
            entry.setText(category);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own text is the extra, so the strings in the array are exactly
                    // what DetailActivity receives.
                    startActivity(new Intent(HomeActivity.this, DetailActivity.class).putExtra("category", category));
                }
            });
            categories.addView(entry);
        }

        // Asks only while the permission is not granted; this activity does not override the
        // result callback, so request code 1 is not read here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // onPostExecute receives the store's version string; when it is null, nothing is shown.
        new VersionChecker(getPackageName()) {
            @Override
            protected void onPostExecute(String storeVersion) {
                // NameNotFoundException comes from getPackageInfo; it is caught and ignored.
                try {
                    // Any difference counts, not only a newer store version: store 2.0 against
                    // installed 2.1 still shows the dialog.
                    if (storeVersion != null && !storeVersion.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
                        new AlertDialog.Builder(HomeActivity.this).setMessage("Version " + storeVersion + " is in the store")
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this package's page through the market scheme.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                    }
                                }).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // the app's own package is always installed
                }
            }
        }.execute();
    }

    public void openVideos(View v) {
        startActivity(new Intent(this, ArchiveActivity.class));
    }

    public void openPhotos(View v) {
        startActivity(new Intent(this, PhotosActivity.class));
    }

    public void openMessages(View v) {
        startActivity(new Intent(this, MessagesActivity.class));
    }

    public void openLive(View v) {
        startActivity(new Intent(this, LiveActivity.class));
    }

    public void openGames(View v) {
        startActivity(new Intent(this, GamesActivity.class));
    }

    public void openEmergency(View v) {
        CommonPreference prefs = new CommonPreference(this);
        // Both flags must be the exact string "true"; a null value just fails equals, since "true"
        // is the receiver.
        boolean setUp = "true".equals(prefs.getSPValue("profileUpdated")) && "true".equals(prefs.getSPValue("emergency_requirements_met"));
        // Needs a signed-in user and both flags; for example, a user who is signed in but has no
        // updated profile still goes to FirebaseAuthenticationActivity.
        startActivity(new Intent(this, FirebaseAuth.getInstance().getCurrentUser() != null && setUp ? EmergencyHome.class : FirebaseAuthenticationActivity.class));
    }

    public void openBus(View v) {
        startActivity(new Intent(this, BusActivity.class));
    }

    public void openAllBuses(View v) {
        startActivity(new Intent(this, MapsActivityAllBuses.class));
    }

    public void openSecuritySystem(View v) {
        startActivity(new Intent(this, SecuritySystemActivity.class));
    }
}
