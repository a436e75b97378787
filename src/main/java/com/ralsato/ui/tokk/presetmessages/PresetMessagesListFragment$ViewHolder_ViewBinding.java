/*
 * Binds one list row's index and message TextViews to a PresetMessagesListFragment.ViewHolder.
 * unbind clears both fields, and it throws if called a second time.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class PresetMessagesListFragment$ViewHolder_ViewBinding implements Unbinder {
  private PresetMessagesListFragment.ViewHolder target;

  @UiThread
  public PresetMessagesListFragment$ViewHolder_ViewBinding(PresetMessagesListFragment.ViewHolder target, View source) {
    this.target = target;

    // Both views are required; if either is missing or is not a TextView, binding throws when the
    // row is inflated.
    target.tvPresetIndex = Utils.findRequiredViewAsType(source, R.id.preset_index, "field 'tvPresetIndex'", TextView.class);
    target.tvPresetMessage = Utils.findRequiredViewAsType(source, R.id.preset_message, "field 'tvPresetMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresetMessagesListFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPresetIndex = null;
    target.tvPresetMessage = null;
  }
}
