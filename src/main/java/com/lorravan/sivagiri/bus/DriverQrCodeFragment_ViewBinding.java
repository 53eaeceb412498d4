/*
 * Binds DriverQrCodeFragment to its view. The constructor finds the checkout and lets-drive
 * buttons, stores the checkout button in the fragment's mButtonCheckout field, and routes each
 * button's clicks to the matching fragment method. unbind clears that field and both listeners and
 * may run only once; a second call throws.
 */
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

  private View checkoutButtonView;

  private View letsDriveButtonView;

  @UiThread
  public DriverQrCodeFragment_ViewBinding(final DriverQrCodeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_checkout, "field 'mButtonCheckout' and method 'onCheckoutBusButtonClicked'");
    // Checks that the found view is a Button before storing it in the fragment field, and fails
    // with the field name otherwise.
    target.mButtonCheckout = Utils.castView(view, R.id.button_checkout, "field 'mButtonCheckout'", Button.class);
    checkoutButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCheckoutBusButtonClicked();
      }
    });
    // Only the click is bound here; the view is kept just so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.button_letsdrive, "method 'onLetsDriveButtonClicked'");
    letsDriveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLetsDriveButtonClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    DriverQrCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call hit the check above.
    this.target = null;

    target.mButtonCheckout = null;

    checkoutButtonView.setOnClickListener(null);
    checkoutButtonView = null;
    letsDriveButtonView.setOnClickListener(null);
    letsDriveButtonView = null;
  }
}
