/*
 * Binds LocationHistoryMapFragment's toolbar and its next and previous buttons from the inflated
 * layout, and clears them again in unbind(); no listeners are attached here.
 */
package com.ralsato.ui.locationhistory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class LocationHistoryMapFragment_ViewBinding implements Unbinder {
  private LocationHistoryMapFragment target;

  @UiThread
  public LocationHistoryMapFragment_ViewBinding(LocationHistoryMapFragment target, View source) {
    this.target = target;

    // Optional: a layout without this toolbar id leaves the field null, while both buttons are
    // required and throw when missing or of another type.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'btnNext'", ImageButton.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.button_prev, "field 'btnPrev'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationHistoryMapFragment target = this.target;
    // Because target is nulled just after this check, a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnNext = null;
    target.btnPrev = null;
  }
}
