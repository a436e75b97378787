/*
 * Connects CreateAccountStep2Fragment to its inflated layout. The constructor looks up the
 * toolbar, avatar chooser, phone text and Next button, failing if any is missing or of the wrong
 * type, and sets a debounced click listener on the Next button that calls onNext. unbind clears
 * those fields and the listener and may run only once; a second call throws IllegalStateException.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;

public class CreateAccountStep2Fragment_ViewBinding implements Unbinder {
  private CreateAccountStep2Fragment target;

  /**
   * Kept so that unbind can remove the click listener from the same Next button view.
   */
  private View view2131362105;

  @UiThread
  public CreateAccountStep2Fragment_ViewBinding(final CreateAccountStep2Fragment target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.avatarImageChooser = Utils.findRequiredViewAsType(source, R.id.profile_picker, "field 'avatarImageChooser'", ImageChooser.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'phoneText'", PhoneText.class);
    // Looked up once, then used both as the mNextButton field and as the click target.
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onNext'");
    target.mNextButton = Utils.castView(view, R.id.button_next, "field 'mNextButton'", Button.class);
    view2131362105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateAccountStep2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.avatarImageChooser = null;
    target.phoneText = null;
    target.mNextButton = null;

    view2131362105.setOnClickListener(null);
    view2131362105 = null;
  }
}
