/*
 * Fills the scan fragment's three view fields from a root view and clears them on unbind. The
 * content frame and phone text lookups are required, while the next button lookup is optional and
 * leaves null when the view is absent. unbind may run once; a second call throws
 * IllegalStateException.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.ralsato.ui.view.phonetext.PhoneText;

/**
 * Keeps the target only until unbind, which uses the null target to detect a repeated call.
 */
public class ScanQrCodeFragment_ViewBinding implements Unbinder {
  private ScanQrCodeFragment target;

  @UiThread
  public ScanQrCodeFragment_ViewBinding(ScanQrCodeFragment target, View source) {
    this.target = target;

    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrame'", ViewGroup.class);
    target.mPhoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'mPhoneText'", PhoneText.class);
    // Optional lookup, so a layout without NextButton binds with mNextButton left null.
    target.mNextButton = Utils.findOptionalViewAsType(source, R.id.NextButton, "field 'mNextButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanQrCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call fails fast.
    this.target = null;

    target.mContentFrame = null;
    target.mPhoneText = null;
    target.mNextButton = null;
  }
}
