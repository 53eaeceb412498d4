/*
 * Binds the button_view_buses click to BusUserFragment.onViewBusesButtonClicked and removes that
 * binding in unbind, which may be called only once.
 */
package com.lorravan.sivagiri.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorravan.sivagiri.R;

public class BusUserFragment_ViewBinding implements Unbinder {
  private BusUserFragment target;

  private View viewBusesButtonView;

  @UiThread
  public BusUserFragment_ViewBinding(final BusUserFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the bound method when the view is absent from source.
    view = Utils.findRequiredView(source, R.id.button_view_buses, "method 'onViewBusesButtonClicked'");
    viewBusesButtonView = view;
    // Debouncing drops further clicks until the main thread re-enables the listener after the
    // first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewBusesButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws. The first clears the listener, so the view no longer holds the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBusesButtonView.setOnClickListener(null);
    viewBusesButtonView = null;
  }
}
