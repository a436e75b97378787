/*
 * Connects a ContactFragment to its inflated layout. The constructor looks up each widget by id,
 * casts it to the field's declared type and assigns it to the fragment. It attaches debounced
 * click listeners to the delete button and the Layout_Your_Contacts view, and an item-selected
 * listener to the relationship spinner. Most lookups are required and throw when the id is absent
 * or the view has the wrong type. The relationship spinner and textView_Title may be missing,
 * which leaves those fields null. unbind may run once; it nulls every field and detaches each
 * listener it attached, skipping the spinner if it was never found.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;

public class ContactFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind detects this and throws.
   */
  private ContactFragment target;

  /**
   * Delete button, kept so unbind can remove its click listener.
   */
  private View view2131362148;

  /**
   * Set only when the spinner exists in the layout; it stays null otherwise, and unbind checks for
   * that.
   */
  private View spinnerRelationshipView;

  /**
   * The Layout_Your_Contacts view, kept so unbind can remove its click listener.
   */
  private View view2131361884;

  @UiThread
  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.profilePicker = Utils.findRequiredViewAsType(source, R.id.profile_picker, "field 'profilePicker'", ImageChooser.class);
    // txtFirstName, txtLastName and txtEmailAddress bind the TextInputLayout containers; the
    // EditTexts inside them are bound separately below as firstNameTv, lastNameTv and
    // emailAddressTv.
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.input_layout_first_name, "field 'txtFirstName'", TextInputLayout.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.input_layout_last_name, "field 'txtLastName'", TextInputLayout.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'txtPhone'", PhoneText.class);
    target.txtEmailAddress = Utils.findRequiredViewAsType(source, R.id.input_layout_email_address, "field 'txtEmailAddress'", TextInputLayout.class);
    target.guestContainer = Utils.findRequiredViewAsType(source, R.id.guest_container, "field 'guestContainer'", LinearLayout.class);
    target.switchEmergencyContact = Utils.findRequiredViewAsType(source, R.id.emergency_contact, "field 'switchEmergencyContact'", Switch.class);
    target.firstNameTv = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstNameTv'", EditText.class);
    target.lastNameTv = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameTv'", EditText.class);
    target.emailAddressTv = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'emailAddressTv'", EditText.class);
    // Bound as a plain View without a cast, so any widget type at this id is accepted.
    target.emergencyContainer = Utils.findRequiredView(source, R.id.emergency_container, "field 'emergencyContainer'");
    target.txtApplyTo = Utils.findRequiredViewAsType(source, R.id.apply_to, "field 'txtApplyTo'", TextView.class);
    target.deviceContainer = Utils.findRequiredViewAsType(source, R.id.device_container, "field 'deviceContainer'", LinearLayout.class);
    // A single lookup serves both the btnDelete field and its click listener.
    view = Utils.findRequiredView(source, R.id.contact_delete, "field 'btnDelete' and method 'handleDeleteButton'");
    target.btnDelete = Utils.castView(view, R.id.contact_delete, "field 'btnDelete'", Button.class);
    view2131362148 = view;
    // The debounced listener keeps a quick double tap from calling handleDeleteButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleDeleteButton();
      }
    });
    // The relationship spinner is optional in the layout
    view = source.findViewById(R.id.relationship_spinner);
    // The field is assigned even when view is null; only the listener setup below depends on the
    // view being found.
    target.spinnerRelationship = Utils.castView(view, R.id.relationship_spinner, "field 'spinnerRelationship'", Spinner.class);
    // The listener is attached only when the spinner was found, and its reference is kept so
    // unbind can detach it.
    if (view != null) {
      spinnerRelationshipView = view;
      ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
          // Only the selected position reaches the fragment; the parent, view and id arguments are
          // dropped.
          target.handleRelationshipSelected(position);
        }

        // Clearing the selection triggers no action in the fragment.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
    target.otherRelationshipInput = Utils.findRequiredViewAsType(source, R.id.other_relation_ship_text_input, "field 'otherRelationshipInput'", TextInputLayout.class);
    target.otherRelationshipEdit = Utils.findRequiredViewAsType(source, R.id.other_relation_ship_edit_text, "field 'otherRelationshipEdit'", EditText.class);
    target.txtContact_Info = Utils.findRequiredViewAsType(source, R.id.Textview_contact_Info, "field 'txtContact_Info'", TextView.class);
    target.txtGuardian_Info = Utils.findRequiredViewAsType(source, R.id.Textview_guardian_Info, "field 'txtGuardian_Info'", TextView.class);
    // Optional lookup: it yields null instead of throwing when the layout lacks TextView_Title, so
    // the fragment must null-check textView_Title.
    target.textView_Title = Utils.findOptionalViewAsType(source, R.id.TextView_Title, "field 'textView_Title'", TextView.class);
    target.radioGroup_Contacts = Utils.findRequiredViewAsType(source, R.id.radioGroup_Contacts, "field 'radioGroup_Contacts'", RadioGroup.class);
    target.chatSchoolMode_container = Utils.findRequiredViewAsType(source, R.id.chatSchoolMode_container, "field 'chatSchoolMode_container'", ViewGroup.class);
    target.switchChatSchoolMode = Utils.findRequiredViewAsType(source, R.id.switchChatSchoolMode, "field 'switchChatSchoolMode'", Switch.class);
    // This layout is bound as a field and also made clickable, with clicks routed to
    // handleYourContacts.
    view = Utils.findRequiredView(source, R.id.Layout_Your_Contacts, "field 'layout_Your_Contacts' and method 'handleYourContacts'");
    target.layout_Your_Contacts = Utils.castView(view, R.id.Layout_Your_Contacts, "field 'layout_Your_Contacts'", ViewGroup.class);
    view2131361884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleYourContacts();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactFragment target = this.target;
    // A second unbind throws instead of clearing already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.profilePicker = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtPhone = null;
    target.txtEmailAddress = null;
    target.guestContainer = null;
    target.switchEmergencyContact = null;
    target.firstNameTv = null;
    target.lastNameTv = null;
    target.emailAddressTv = null;
    target.emergencyContainer = null;
    target.txtApplyTo = null;
    target.deviceContainer = null;
    target.btnDelete = null;
    target.spinnerRelationship = null;
    target.otherRelationshipInput = null;
    target.otherRelationshipEdit = null;
    target.txtContact_Info = null;
    target.txtGuardian_Info = null;
    target.textView_Title = null;
    target.radioGroup_Contacts = null;
    target.chatSchoolMode_container = null;
    target.switchChatSchoolMode = null;
    target.layout_Your_Contacts = null;

    view2131362148.setOnClickListener(null);
    view2131362148 = null;
    // Mirrors the constructor's guard, because the spinner listener exists only if the spinner was
    // found.
    if (spinnerRelationshipView != null) {
      ((AdapterView<?>) spinnerRelationshipView).setOnItemSelectedListener(null);
      spinnerRelationshipView = null;
    }
    // Removes the last listener, which captures the fragment through target.
    view2131361884.setOnClickListener(null);
    view2131361884 = null;
  }
}
