/*
 * Connects a MessageAdapter.ViewHolder to the views inside its item layout. The constructor looks
 * each view up by id in the source view and stores it on the matching holder field. unbind later
 * nulls those same fields and drops the link to the holder. The constructor has to run before the
 * holder reads its fields, and unbind works once per binding.
 */
package com.ralsato.ui.tokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.ralsato.R;

public class MessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessageAdapter.ViewHolder target;

  @UiThread
  public MessageAdapter$ViewHolder_ViewBinding(MessageAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the layout has no view with that id or it is not of the given
    // class, and the quoted field name goes into the error message.
    target.root = Utils.findRequiredViewAsType(source, R.id.tokk_message_root, "field 'root'", LinearLayout.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.message_day, "field 'tvDay'", TextView.class);
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.tokk_message_content, "field 'messageTv'", TextView.class);
    target.audioIv = Utils.findRequiredViewAsType(source, R.id.message_play_audio, "field 'audioIv'", ImageView.class);
    target.timeStampTv = Utils.findRequiredViewAsType(source, R.id.tokk_message_time_stamp, "field 'timeStampTv'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.photo, "field 'image'", RoundedImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.viewGroup = Utils.findRequiredViewAsType(source, R.id.avatar_layout, "field 'viewGroup'", ViewGroup.class);
    // The lookup is optional, so messageFrom is null when the inflated layout lacks
    // tokk_message_from, and the adapter checks for null before using it.
    target.messageFrom = Utils.findOptionalViewAsType(source, R.id.tokk_message_from, "field 'messageFrom'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding counts as used up even though the
    // holder's fields are still being reset below.
    this.target = null;

    target.root = null;
    target.tvDay = null;
    target.messageTv = null;
    target.audioIv = null;
    target.timeStampTv = null;
    target.image = null;
    target.text = null;
    target.viewGroup = null;
    target.messageFrom = null;
  }
}
