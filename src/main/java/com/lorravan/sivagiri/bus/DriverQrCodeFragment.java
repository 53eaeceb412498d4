package com.lorravan.sivagiri.bus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;

/**
 * The signed-in driver's step: scan the bus's QR code to check in, or check out to stop publishing
 * the bus position.
 */
public class DriverQrCodeFragment extends Fragment {

    @BindView(R.id.button_checkout) Button mButtonCheckout;

    private Unbinder unbinder;

    public DriverQrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_qr_code, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.button_letsdrive)
    void onLetsDriveButtonClicked() {
        startActivity(new Intent(getActivity(), QrCodeScanningActivity.class));
    }

    /**
     * Undoes what check-in turned on: QrCodeResultActivity stops writing the position and
     * LocationService stops the updates at its next fix.
     */
    @OnClick(R.id.button_checkout)
    void onCheckoutBusButtonClicked() {
        new CommonPreference(getActivity()).setSPValue("storedata", "false");
        new CommonPreference(getActivity()).setSPValue("Stats", "user");
        new SPrefernce(getActivity()).setLocationEnabled(false);
        Toast.makeText(getActivity(), "Checked out", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
