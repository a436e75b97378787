/*
 * Connects ScheduleDeviceListFragment's view fields to views in an inflated layout and clears them
 * again. The constructor looks up each required view by id and type, failing if one is missing or
 * of the wrong type; unbind nulls the fields and may be called only once.
 */
package com.ralsato.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.ralsato.R;

public class ScheduleDeviceListFragment_ViewBinding implements Unbinder {
  private ScheduleDeviceListFragment target;

  @UiThread
  public ScheduleDeviceListFragment_ViewBinding(ScheduleDeviceListFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.devicePhoto = Utils.findRequiredViewAsType(source, R.id.device_photo, "field 'devicePhoto'", RoundedImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.no_alarms_text = Utils.findRequiredViewAsType(source, R.id.no_alarms_text, "field 'no_alarms_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleDeviceListFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.devicePhoto = null;
    target.deviceName = null;
    target.no_alarms_text = null;
  }
}
