/*
 * Binds the four views of one call-log row into a CallLogFragment.ViewHolder by resource id, and
 * unbind releases those references. The holder's constructor reaches this class through
 * ButterKnife.bind.
 */
package com.ralsato.ui.calllog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.ralsato.R;

public class CallLogFragment$ViewHolder_ViewBinding implements Unbinder {
  private CallLogFragment.ViewHolder target;

  @UiThread
  public CallLogFragment$ViewHolder_ViewBinding(CallLogFragment.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name goes into that message.
    target.imgType = Utils.findRequiredViewAsType(source, R.id.call_type, "field 'imgType'", ImageView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.call_description, "field 'txtDescription'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'txtTime'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'imgUser'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogFragment.ViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgType = null;
    target.txtDescription = null;
    target.txtTime = null;
    target.imgUser = null;
  }
}
