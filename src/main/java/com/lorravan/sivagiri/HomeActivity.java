/*
 * The hub that joins the app: one entry per screen that nothing else starts, and the list of
 * categories that DetailActivity knows, each opening it with the "category" extra.
 */
package com.lorravan.sivagiri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorravan.sivagiri.activity.DetailActivity;
import com.lorravan.sivagiri.activity.GamesActivity;
import com.lorravan.sivagiri.activity.SecuritySystemActivity;
import com.lorravan.sivagiri.bus.BusActivity;
import com.lorravan.sivagiri.bus.MapsActivityAllBuses;
import com.lorravan.sivagiri.firebase.auth.FirebaseAuthenticationActivity;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        LinearLayout categories = (LinearLayout) findViewById(R.id.categories);
        for (final String category : getResources().getStringArray(R.array.categories)) {
            Button entry = new Button(this);
            entry.setText(category);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeActivity.this, DetailActivity.class).putExtra("category", category));
                }
            });
            categories.addView(entry);
        }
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
        startActivity(new Intent(this, FirebaseAuthenticationActivity.class));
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
