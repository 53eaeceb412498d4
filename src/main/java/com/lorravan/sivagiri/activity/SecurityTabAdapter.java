/*
 * Supplies the pages of a security view pager: position 0 is MissingKidsFragment and position 1 is
 * CrimeListFragment, each created new whenever the pager asks.
 */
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
                return new MissingKidsFragment();
            case 1:
                return new CrimeListFragment();
            // Only positions 0 and 1 have a page; the reported count comes from tabCount as given
            // by the caller.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
