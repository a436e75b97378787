/*
 * Puts the permissions layout's toolbar into the fragment and, if present, its enable-game switch;
 * unbind nulls both fields. The toolbar lookup is required, while the switch lookup may find
 * nothing. unbind is allowed once, and a second call throws.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class WatchPermissionsFragment_ViewBinding implements Unbinder {
  private WatchPermissionsFragment target;

  @UiThread
  public WatchPermissionsFragment_ViewBinding(WatchPermissionsFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Optional lookup: a missing enableGame view leaves the field null instead of throwing.
    target.switchEnableGame = Utils.findOptionalViewAsType(source, R.id.enableGame, "field 'switchEnableGame'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatchPermissionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchEnableGame = null;
  }
}
