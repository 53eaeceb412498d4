/*
 * Builds a two-tab screen in which the tab strip and the pager stay in step. Two tabs are added by
 * string resource, and the pager adapter is told to serve the same count. One listener moves the
 * tab indicator when the page is swiped, and another switches the page when a tab is tapped.
 */
package com.lorravan.sivagiri.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lorravan.sivagiri.R;

/**
 * The security system: the "Missing Kids" and "Crime List" tabs over a pager.
 */
public class SecuritySystemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_system);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The logo appears only because use-logo and show-home are both enabled above.
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.missing_kids));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.crime_list));
        final ViewPager viewPager = findViewById(R.id.pager);
        // The page count of 2 must match the number of tabs added above, or tabs and pages would
        // drift apart.
        viewPager.setAdapter(new SecurityTabAdapter(getSupportFragmentManager(), 2));
        // Swiping a page selects its tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tapping a tab moves the pager to the matching page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
