/*
 * Hosts the bus screens in content_busview and switches between a user fragment and a driver login
 * fragment from a bottom navigation bar. onCreate shows the user fragment first without a
 * back-stack entry. Each later tab choice replaces the content and pushes the transaction, so Back
 * undoes tab switches one at a time before leaving the activity.
 */
package com.lorravan.sivagiri.bus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorravan.sivagiri.R;

public class BusActivity extends AppCompatActivity {

    private TextView mTextMessage;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_user:
                    ft.replace(R.id.content_busview,new BusUserFragment());
                     // The back-stack entry lets Back restore the fragment shown before this tab
                     // choice.
                     ft.addToBackStack(null);
                     ft.commit();
                    return true;
                case R.id.navigation_driver:
                    ft.replace(R.id.content_busview,new DriverLoginFragment());
                     ft.addToBackStack(null);
                     ft.commit();
                    return true;
            }
            // Unknown item ids return false, so the bar does not mark them as selected.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);

        mTextMessage = findViewById(R.id.message);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft= fragmentManager.beginTransaction();
        // Runs on every creation; after recreation it replaces whatever fragment the system
        // restored with a fresh BusUserFragment.
        ft.replace(R.id.content_busview,new BusUserFragment());
        ft.commit();
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }
}
