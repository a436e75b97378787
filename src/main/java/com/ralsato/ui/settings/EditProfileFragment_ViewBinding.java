/*
 * Finds the edit-profile views in an inflated layout, stores them in the fragment's fields, and
 * routes clicks on the change-password view to the fragment's changePassword method; unbind undoes
 * both. Every lookup is required, so the source hierarchy must contain each id with a view of the
 * expected class, or the constructor throws. The target field also marks whether binding is
 * active: unbind clears it first, so a second unbind throws.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;

public class EditProfileFragment_ViewBinding implements Unbinder {
  private EditProfileFragment target;

  private View view2131362125;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view is of another class, this throws, and the quoted text names
    // the field in the error message.
    target.profilePicker = Utils.findRequiredViewAsType(source, R.id.profile_picker, "field 'profilePicker'", ImageChooser.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'txtFirstName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'txtLastName'", EditText.class);
    target.txtEmailAddress = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'txtEmailAddress'", EditText.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'phoneText'", PhoneText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.change_password, "method 'changePassword'");
    // The clicked view is kept in its own field so unbind can detach the listener later.
    view2131362125 = view;
    // The debouncing listener drops a rapid second tap, so changePassword is not run twice for one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePicker = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtEmailAddress = null;
    target.phoneText = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.navigationView = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    view2131362125.setOnClickListener(null);
    view2131362125 = null;
  }
}
