/*
 * Driver tab: its button goes to the QR code step once a user is signed in. A user who is already
 * signed in goes straight there. Anyone else is sent to the FirebaseUI sign-in screen first, and
 * onActivityResult continues to the same step only after a successful sign-in. The binding made in
 * onCreateView is released in onDestroyView.
 */
package com.lorravan.sivagiri.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.lorravan.sivagiri.R;

import java.util.Arrays;

/**
 * The driver tab of BusActivity: a signed-in driver goes on to the QR code step, anyone else signs
 * in first.
 */
public class DriverLoginFragment extends Fragment {

    /**
     * Identifies the sign-in result in onActivityResult; any other request code is ignored.
     */
    private static final int RC_SIGN_IN = 124;

    private Unbinder unbinder;

    public DriverLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.button_login_bus_driver)
    void onLoginDriverButtonClicked() {
        // An existing session skips the sign-in screen entirely.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            showQrCodeStep();
        } else {
            // FirebaseUI offers email/password and Google sign-in, and returns its result through
            // onActivityResult.
            startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.Builder("password").build(),
                                    new AuthUI.IdpConfig.Builder("google.com").build()))
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The step is shown only for this request, a RESULT_OK result and a user who is now
        // present; a cancel leaves the driver on this tab.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK
                && FirebaseAuth.getInstance().getCurrentUser() != null) {
            showQrCodeStep();
        }
    }

    private void showQrCodeStep() {
        // The fragment is swapped with a back stack entry, so Back returns to the login tab.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_busview, new DriverQrCodeFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
