/*
 * Binds the views of an AppSettingsFragment layout to that fragment's fields, and clears them
 * again. The constructor looks up each view by id under the given root view and stores it on the
 * target. unbind drops the target reference and nulls every field it set. A binding can be unbound
 * once; a second call throws.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class AppSettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind, and a null value marks the
   * binding as already cleared.
   */
  private AppSettingsFragment target;

  @UiThread
  public AppSettingsFragment_ViewBinding(AppSettingsFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field if the id is absent from the
    // layout or the view has a different type, so a layout change surfaces here rather than as a
    // later null.
    target.btnMetric = Utils.findRequiredViewAsType(source, R.id.metric, "field 'btnMetric'", RadioButton.class);
    target.btnImperial = Utils.findRequiredViewAsType(source, R.id.imperial, "field 'btnImperial'", RadioButton.class);
    target.btnExitsAndEntries = Utils.findRequiredViewAsType(source, R.id.exits_and_entries, "field 'btnExitsAndEntries'", Switch.class);
    target.btnLostConnection = Utils.findRequiredViewAsType(source, R.id.lost_connection, "field 'btnLostConnection'", Switch.class);
    target.btnLowBattery = Utils.findRequiredViewAsType(source, R.id.low_battery, "field 'btnLowBattery'", Switch.class);
    target.languageSpinner = Utils.findRequiredViewAsType(source, R.id.language_spinner, "field 'languageSpinner'", Spinner.class);
    target.showMyLocationSwitch = Utils.findRequiredViewAsType(source, R.id.show_my_location, "field 'showMyLocationSwitch'", Switch.class);
    target.timeFormatRadioGroup = Utils.findRequiredViewAsType(source, R.id.time_format_radio_group, "field 'timeFormatRadioGroup'", RadioGroup.class);
    target.txtVersionInfo = Utils.findRequiredViewAsType(source, R.id.ApplicationVersion, "field 'txtVersionInfo'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    // The toolbar is the only optional view, so this field stays null when the layout has no
    // R.id.toolbar.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSettingsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.btnMetric = null;
    target.btnImperial = null;
    target.btnExitsAndEntries = null;
    target.btnLostConnection = null;
    target.btnLowBattery = null;
    target.languageSpinner = null;
    target.showMyLocationSwitch = null;
    target.timeFormatRadioGroup = null;
    target.txtVersionInfo = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.toolbar = null;
  }
}
