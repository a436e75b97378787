/*
 * Connects the three fixed settings entries to their SettingsFragment handlers and disconnects
 * them in unbind. It stores no views in the fragment; each clicked view stays in a field of this
 * binder so unbind can reach it. All three lookups are required, so a layout missing any of the
 * ids makes the constructor throw. Unbinding a second time throws because target is already null.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View view2131362578;

  private View view2131362576;

  private View view2131362574;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // One local is reused for all three lookups; the fields keep each view.
    View view;
    view = Utils.findRequiredView(source, R.id.setting_units_and_push_notifications, "method 'handleUnitsAndPushNotifications'");
    view2131362578 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUnitsAndPushNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_profile, "method 'handleEditMyProfile'");
    view2131362576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleEditMyProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_contacts, "method 'handleContacts'");
    view2131362574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleContacts();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each listener releases the anonymous listener that holds the fragment.
    view2131362578.setOnClickListener(null);
    view2131362578 = null;
    view2131362576.setOnClickListener(null);
    view2131362576 = null;
    view2131362574.setOnClickListener(null);
    view2131362574 = null;
  }
}
