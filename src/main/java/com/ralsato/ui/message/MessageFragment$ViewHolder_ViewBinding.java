/*
 * Looks up the four views of one message row (sender, text, time and avatar) and stores them in a
 * MessageFragment.ViewHolder; unbind() nulls them again and throws if it is called a second time.
 */
package com.ralsato.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.ralsato.R;

public class MessageFragment$ViewHolder_ViewBinding implements Unbinder {
  private MessageFragment.ViewHolder target;

  @UiThread
  public MessageFragment$ViewHolder_ViewBinding(MessageFragment.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a different view type, so
    // message_row_item must contain all four ids.
    target.txtFrom = Utils.findRequiredViewAsType(source, R.id.message_from, "field 'txtFrom'", TextView.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.message_message, "field 'txtMessage'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.message_time, "field 'txtTime'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'imgUser'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragment.ViewHolder target = this.target;
    // The check runs before anything is cleared, so a repeated unbind() changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtFrom = null;
    target.txtMessage = null;
    target.txtTime = null;
    target.imgUser = null;
  }
}
