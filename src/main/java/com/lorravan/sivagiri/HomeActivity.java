/*
 * The hub that joins the app: one entry per screen that nothing else starts, and the list of
 * categories that DetailActivity knows, each opening it with the "category" extra.
 */
package com.lorravan.sivagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    // issue 3 entries

    // issue 6 entries

    // issue 7 entries
    public void openBus(android.view.View view) {
        startActivity(new android.content.Intent(this, com.lorravan.sivagiri.bus.BusActivity.class));
    }

    public void openAllBuses(android.view.View view) {
        startActivity(new android.content.Intent(this, com.lorravan.sivagiri.bus.MapsActivityAllBuses.class));
    }

    // issue 8 entries
}
