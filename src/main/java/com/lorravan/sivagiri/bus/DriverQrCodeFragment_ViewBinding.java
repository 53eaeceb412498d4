package com.lorravan.sivagiri.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorravan.sivagiri.R;

public class DriverQrCodeFragment_ViewBinding implements Unbinder {
  private DriverQrCodeFragment target;

  private View view2131296395;

  private View view2131296399;

  @UiThread
  public DriverQrCodeFragment_ViewBinding(final DriverQrCodeFragment target, View source) {
    this.target = target;

    View view;
    // The checkout button is both injected into mButtonCheckout and wired to the click handler, so
    // it is looked up once and stored.
    view = Utils.findRequiredView(source, R.id.button_checkout, "field 'mButtonCheckout' and method 'onCheckoutBusButtonClicked'");
    // castView fails if the view under button_checkout is not a Button.
    target.mButtonCheckout = Utils.castView(view, R.id.button_checkout, "field 'mButtonCheckout'", Button.class);
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckoutBusButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_letsdrive, "method 'onLetsDriveButtonClicked'");
    view2131296399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLetsDriveButtonClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    DriverQrCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The injected field is cleared so the fragment does not keep the view after unbinding.
    target.mButtonCheckout = null;

    // Both stored views are released in the order they were bound.
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296399.setOnClickListener(null);
    view2131296399 = null;
  }
}
