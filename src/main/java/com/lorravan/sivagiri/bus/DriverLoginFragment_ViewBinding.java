/*
 * Binds DriverLoginFragment to its view. The constructor finds the login button and routes its
 * clicks to onLoginDriverButtonClicked, and unbind undoes this. unbind may run only once; a second
 * call throws because target is already null.
 */
package com.lorravan.sivagiri.bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorravan.sivagiri.R;

public class DriverLoginFragment_ViewBinding implements Unbinder {
  private DriverLoginFragment target;

  private View loginButtonView;

  @UiThread
  public DriverLoginFragment_ViewBinding(final DriverLoginFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the method if the layout has no such button.
    view = Utils.findRequiredView(source, R.id.button_login_bus_driver, "method 'onLoginDriverButtonClicked'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLoginDriverButtonClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    DriverLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener drops the button's reference to the fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
