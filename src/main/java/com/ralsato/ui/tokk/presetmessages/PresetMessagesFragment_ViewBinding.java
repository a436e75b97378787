/*
 * Connects PresetMessagesFragment to its inflated layout with ButterKnife. It fills the fragment's
 * view fields and sends delete-button clicks to handleDeleteButton through a
 * DebouncingOnClickListener, which ignores rapid repeat clicks. unbind undoes this by clearing the
 * fields and the click listener.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class PresetMessagesFragment_ViewBinding implements Unbinder {
  private PresetMessagesFragment target;

  /**
   * Holds the delete button so that unbind can remove its listener later.
   */
  private View view2131362486;

  @UiThread
  public PresetMessagesFragment_ViewBinding(final PresetMessagesFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has the wrong type; the quoted text names the
    // field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'activitySpinner'", ProgressBar.class);
    target.editTxtMessage = Utils.findRequiredViewAsType(source, R.id.edPresetMessage, "field 'editTxtMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.preset_message_delete, "field 'btnDelete' and method 'handleDeleteButton'");
    target.btnDelete = Utils.castView(view, R.id.preset_message_delete, "field 'btnDelete'", Button.class);
    view2131362486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDeleteButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PresetMessagesFragment target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.activitySpinner = null;
    target.editTxtMessage = null;
    target.btnDelete = null;

    view2131362486.setOnClickListener(null);
    view2131362486 = null;
  }
}
