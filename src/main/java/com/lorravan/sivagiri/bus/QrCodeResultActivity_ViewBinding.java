/*
 * Connects QrCodeResultActivity's three text views and its check-in button to the inflated layout,
 * and later releases them. The one-argument constructor searches the window's decor view. The
 * two-argument one takes any root and fails through Utils.findRequiredView* when an id is missing.
 * Button clicks go through a DebouncingOnClickListener to onCheckinBusButtonClicked, and unbind
 * nulls the fields and the listener.
 */
package com.lorravan.sivagiri.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorravan.sivagiri.R;

public class QrCodeResultActivity_ViewBinding implements Unbinder {
  private QrCodeResultActivity target;

  private View checkinButtonView;

  @UiThread
  public QrCodeResultActivity_ViewBinding(QrCodeResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrCodeResultActivity_ViewBinding(final QrCodeResultActivity target, View source) {
    this.target = target;

    View view;
    target.mTextview_vehiclenumber = Utils.findRequiredViewAsType(source, R.id.textView_vehiclenumber, "field 'mTextview_vehiclenumber'", TextView.class);
    target.mTextview_vehiclenname = Utils.findRequiredViewAsType(source, R.id.textView_vehiclename, "field 'mTextview_vehiclenname'", TextView.class);
    target.mTextview_vehicleowner = Utils.findRequiredViewAsType(source, R.id.textView_vehicleowner, "field 'mTextview_vehicleowner'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_bus_checkin, "method 'onCheckinBusButtonClicked'");
    checkinButtonView = view;
    // Debouncing drops clicks that arrive right after one is handled, so a rapid double tap checks
    // in once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCheckinBusButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeResultActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws instead of nulling the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextview_vehiclenumber = null;
    target.mTextview_vehiclenname = null;
    target.mTextview_vehicleowner = null;

    checkinButtonView.setOnClickListener(null);
    checkinButtonView = null;
  }
}
