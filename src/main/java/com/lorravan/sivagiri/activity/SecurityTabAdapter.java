package com.lorravan.sivagiri.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorravan.sivagiri.fragments.CrimeListFragment;
import com.lorravan.sivagiri.fragments.MissingKidsFragment;

class SecurityTabAdapter extends FragmentStatePagerAdapter {
    int tabCount;

    public SecurityTabAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                MissingKidsFragment tab1 = new MissingKidsFragment();
                return tab1;
            case 1:
                CrimeListFragment tab2 = new CrimeListFragment();
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
