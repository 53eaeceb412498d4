/*
 * Inflates the passenger tab and binds its button through ButterKnife. A tap replaces the
 * content_busview container with the bus list and records the change on the back stack. The
 * binding made in onCreateView is released in onDestroyView.
 */
package com.lorravan.sivagiri.bus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorravan.sivagiri.R;

/**
 * The passenger tab of BusActivity: its button opens the list of buses.
 */
public class BusUserFragment extends Fragment {

    private Unbinder unbinder;

    public BusUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_user, container, false);
        // The binder is kept so onDestroyView can release the view references it set up.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.button_view_buses)
    void onViewBusesButtonClicked() {
        // addToBackStack lets Back return from the bus list to this tab.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_busview, new BusesListingFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is gone keeps no references to the destroyed views.
        unbinder.unbind();
    }
}
