/*
 * Drives a screen for adding or editing a contact linked to the user's devices. When the arguments
 * carry a serialized Contact, the form is filled from it and saving edits it; otherwise saving
 * adds a new one. Devices arrive from the device service on every resume and are shown as one
 * tagged switch per device, and those switches later decide which devices a saved contact applies
 * to. Saves, deletes, image loads and user data come back as bus events to the Subscribe handlers,
 * which hide the progress dialog and report to the host activity through ContactCallbacks.
 * Contacts can also be imported from the phone book, with dialogs for picking among several
 * numbers or emails.
 */
package com.ralsato.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Optional;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.makeramen.RoundedImageView;
import com.ralsato.ConnectionManager;
import com.ralsato.CountriesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Country;
import com.ralsato.model.Device;
import com.ralsato.model.contact.Contact;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.ImageSelector;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * The host activity must implement ContactCallbacks, and onCreate enforces this. Subscribe
 * handlers only receive events between onResume and onPause.
 */
public class ContactFragment extends BaseFragment {

    /**
     * Argument key for the serialized Contact being edited. Its presence alone is what switches
     * the fragment into edit mode.
     */
    private static final String ARG_CONTACT = "editedContact";
    /**
     * Argument key for the primary flag stored by both factories. No code here reads it back;
     * primary handling comes from the contact itself.
     */
    private static final String ARG_PRIMARY_USER = "PrimaryUser";

    /**
     * Services and managers supplied by dependency injection, which must happen before
     * onCreateView touches them.
     */
    @Inject UserService userService;
    @Inject CountriesManager countriesManager;
    @Inject ImageManager imageManager;
    @Inject ContactService contactService;
    @Inject ImageStore imageStore;
    @Inject DeviceService deviceService;
    @Inject AccountApi accountApi;

    /**
     * View fields bound by ButterKnife in onCreateView. They are unusable before that call.
     */
    @BindView(R.id.profile_picker) ImageChooser profilePicker;
    @BindView(R.id.phone) PhoneText txtPhone;
    @BindView(R.id.Layout_Your_Contacts) ViewGroup layout_Your_Contacts;
    @BindView(R.id.input_layout_first_name) TextInputLayout txtFirstName;
    @BindView(R.id.input_layout_email_address) TextInputLayout txtEmailAddress;
    @BindView(R.id.input_layout_last_name) TextInputLayout txtLastName;
    @BindView(R.id.first_name) EditText firstNameTv;
    @BindView(R.id.last_name) EditText lastNameTv;
    @BindView(R.id.email_address) EditText emailAddressTv;
    @BindView(R.id.apply_to) TextView txtApplyTo;
    @BindView(R.id.other_relation_ship_text_input) TextInputLayout otherRelationshipInput;
    @BindView(R.id.other_relation_ship_edit_text) EditText otherRelationshipEdit;
    @BindView(R.id.emergency_contact) Switch switchEmergencyContact;
    @BindView(R.id.switchChatSchoolMode) Switch switchChatSchoolMode;
    @BindView(R.id.contact_delete) Button btnDelete;
    @BindView(R.id.Textview_contact_Info) TextView txtContact_Info;
    @BindView(R.id.Textview_guardian_Info) TextView txtGuardian_Info;
    @BindView(R.id.chatSchoolMode_container) ViewGroup chatSchoolMode_container;
    @BindView (R.id.radioGroup_Contacts) RadioGroup  radioGroup_Contacts;
    /**
     * Nullable because the layout may not contain these views, so every use must tolerate their
     * absence.
     */
    @Nullable @BindView(R.id.relationship_spinner) Spinner spinnerRelationship;
    @Nullable @BindView(R.id.TextView_Title) TextView textView_Title;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.guest_container) LinearLayout guestContainer;
    @BindView(R.id.device_container) LinearLayout deviceContainer;
    @BindView(R.id.emergency_container) View emergencyContainer;

    /**
     * Request code for the phone-book picker. onActivityResult sends every other code to the image
     * selector.
     */
    private static final int PICK_CONTACT      = 1500;
    /**
     * Permission request codes that onRequestPermissionsResult uses to resume the blocked action.
     */
    private static final int PERMISSION_CODE_CAMERA   = 101;
    private static final int PERMISSION_CODE_CONTACTS = 104;

    /**
     * Set only in edit mode, from the arguments. Several methods read it without a null check and
     * rely on isEditing being true at those points.
     */
    private Contact    editedContact;
    private String[]   relationshipList;
    private boolean    isEditing;
    private boolean    isPreviousGuest;
    private ImageSelector imageSelector;
    private Dialog mProgressDialog;
    private ContactCallbacks callbacks;

    /**
     * Holds only the non-guest devices from the last device event. Its order matches the switches
     * in deviceContainer, and the save and validation code walks it to find each device's switch
     * by tag.
     */
    private List<Device> availableDeviceList = new ArrayList<>();

    // Contact book
    private ContactPhoneBook mContactPhoneBook;
    /**
     * True only when an edit turns a plain contact into a guardian. It is reset at every save
     * attempt and passed to onSaveComplete after a successful edit.
     */
    private boolean mbRoleHasChanged = false;

    /**
     * Live phone check run on every keystroke. It only ever sets an error and never clears one.
     */
    protected TextWatcher mPhoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Parsing with an empty default region means libphonenumber needs an international
                // prefix to resolve the country. Without one it throws, and the catch below
                // swallows it, so no error is shown.
                String number = txtPhone.getGsmNumber();

                if (TextUtils.isEmpty(number))
                    return;

                Phonenumber.PhoneNumber phone = phoneUtil.parse(number, "");

                String nationalNumber = "" + phone.getNationalNumber();
                int countryCode = phone.getCountryCode();
                int minLength = countriesManager.getMinPhoneLenght(countryCode);

                // Stays quiet while the national number is shorter than the country minimum, and
                // also when it passes the country length check with at most 10 digits. For
                // example, if the minimum is 10, a 9-digit entry shows nothing, while an 11-digit
                // one fails the 10-digit cap and gets the error.
                if ((TextUtils.isEmpty(nationalNumber) ||
                        nationalNumber.length() < minLength) ||
                        (countriesManager.IsGsmNumberLengthValid(countryCode,nationalNumber) &&
                                nationalNumber.length() <= 10 ))
                    return;

                txtPhone.setError(getString(R.string.invalid_phone_number));

            } catch (NumberParseException e) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //region Events

    public static Fragment newInstance(boolean isPrimary) {
        // Factory for add mode, because no contact argument is stored.
        Bundle args   = new Bundle();
        args.putBoolean(ARG_PRIMARY_USER, isPrimary);
        Fragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for edit mode. The contact must be Serializable so it can travel in the arguments
     * bundle.
     */
    public static Fragment newInstance(Contact contact, boolean isPrimary) {
        Bundle args   = new Bundle();
        args.putSerializable(ARG_CONTACT, contact);
        args.putBoolean(ARG_PRIMARY_USER, isPrimary);

        Fragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast when the host activity cannot receive save and delete results.
        if (getActivity() instanceof ContactCallbacks){
            callbacks = (ContactCallbacks)getActivity();
        } else {
            throw new IllegalArgumentException("Activity should implements Callbacks");
        }

        // Needed so onCreateOptionsMenu adds the save action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // Binding must come first, because every step below uses the bound views.
        ButterKnife.bind(this, view);

        // Edit mode depends only on whether a contact argument exists, not on its content.
        this.isEditing = (getArguments() != null && getArguments().containsKey(ARG_CONTACT));

        initializeToolbar();
        // Results of the image selector are shown in the profile picker. A delete clears the
        // bitmap and restores the default placeholder.
        imageSelector = ImageSelector.create(this, new ImageSelector.Callbacks() {
            @Override
            public void onSelected(final Bitmap bitmap) {
                profilePicker.setImageBitmap(bitmap);
            }

            @Override
            public void onError(String message){
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeleted() {
                profilePicker.setImageBitmap(null);
                profilePicker.restoreDefault();
            }

            @Override
            public void onCancelled() {
                // Handle event if required.
            }
        });

        // Clicked to select profile picture
        profilePicker.setCallback(() -> {
            // Camera and storage must both be granted. Otherwise a request is made and the
            // selection resumes from onRequestPermissionsResult.
            if(!hasPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                requestForPermissions(PERMISSION_CODE_CAMERA, R.string.permission_request_profile_picture_message, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            }
            // The flag tells the selector whether a picture already exists, presumably so it can
            // offer a delete option.
            imageSelector.select(profilePicker.getImageBitmap() != null);
        });

        // The last entry of this array is treated as the free-text option by
        // handleRelationshipSelected.
        relationshipList = getResources().getStringArray(R.array.contacts_relationships_array);

        // This listener is installed before populateContact checks a radio button. It fires during
        // population too, and the guardian branch then forces chat mode off, so populateContact
        // has to restore that value afterwards.
        radioGroup_Contacts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_contact){
                    txtContact_Info.setVisibility(View.VISIBLE);
                    txtGuardian_Info.setVisibility(View.GONE);
                    chatSchoolMode_container.setVisibility(View.GONE);
                } else {
                    txtContact_Info.setVisibility(View.GONE);
                    txtGuardian_Info.setVisibility(View.VISIBLE);
                    chatSchoolMode_container.setVisibility(View.VISIBLE);
                    switchChatSchoolMode.setChecked(false);
                }
            }
        });

        if(isEditing) {
            editedContact = (Contact) getArguments().getSerializable(ARG_CONTACT);
            isPreviousGuest = editedContact.isGuest();

            // Fetched asynchronously. The result comes back as a GetImage event that onGetImage
            // filters by contact id.
            contactService.getImage(getActivity(), editedContact.getId());
            populateContact();
            // The email of a primary contact is shown but locked and greyed. Other edited contacts
            // keep it editable.
            if(editedContact.isPrimary()) {
                txtEmailAddress.setEnabled(false);
                emailAddressTv.setTextColor(getResources().getColor(R.color.litegray, null));
            } else {
                txtEmailAddress.setVisibility(View.VISIBLE);
            }
        } else {
            // Add mode: nothing to delete, no chat-mode option until the guardian radio is chosen,
            // and the phone-book import row is offered.
            btnDelete.setVisibility(View.GONE);
            txtEmailAddress.setVisibility(View.VISIBLE);

            chatSchoolMode_container.setVisibility(View.GONE);
            layout_Your_Contacts.setVisibility(View.VISIBLE);
        }

        // The received country list is ignored. A fixed two-entry list with US as the default is
        // installed instead.
        countriesManager.setonCountriesUpdated(new CountriesManager.Callbacks() {
            @Override
            public void onCountriesUpdated(List<Country> countries) {
                ArrayList<Country> listCountryToAdd = new ArrayList<>();
                Country country0 = new Country(1, 1,1, "US", "USA", "United States");
                Country country1 = new Country(2, 0,52, "MX", "MX", "Mexico");
                listCountryToAdd.add(country0);
                listCountryToAdd.add(country1);
                txtPhone.setCountryList(listCountryToAdd, "US");

                // The edited phone is applied only after the country list is in place.
                if(isEditing)
                    txtPhone.setPhoneNumber(editedContact.getPhone());
                txtPhone.showCountriesCode(true);
            }

            @Override
            public void onCountriesFailed() {
            }
        });

        // Attached once, on the inner phone text field of the PhoneText view.
        txtPhone.getPhone().addTextChangedListener(mPhoneTextWatcher);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later events cannot reach an activity that is gone. Handlers that use
        // callbacks assume events stop before detach.
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
        // The dialog stays up until the device list event arrives or the fragment pauses. Devices
        // are reloaded on every resume.
        ShowProgress(getActivity(), true);
        Timber.i("-> getDevices()");
        deviceService.getDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog before unregistering, since no event will arrive to hide it afterwards.
        ShowProgress(getActivity(), false);
        unregisterForEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request code other than the phone-book picker belongs to the image selector,
        // including codes it started itself.
        if (requestCode != PICK_CONTACT) {
            imageSelector.handleActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {
                if( data != null && data.getData() != null) {
                    // Returns null when the activity is gone or the contact row cannot be read. In
                    // that case the fields below stay cleared.
                    mContactPhoneBook = getContact(data.getData());

                    // Clean fields
                    firstNameTv.setText("");
                    // Cleared first so values from an earlier import or manual entry do not mix
                    // with the new contact.
                    lastNameTv.setText("");
                    txtPhone.setText("");
                    emailAddressTv.setText("");

                    profilePicker.setImageBitmap(null);
                    profilePicker.restoreDefault();

                    // Update fields from Contact Book
                    if(mContactPhoneBook != null) {

                        firstNameTv.setText(mContactPhoneBook.getFirstName());
                        lastNameTv.setText(mContactPhoneBook.getLastName());

                        // A phone-book photo replaces the placeholder only when the contact has
                        // one.
                        if(mContactPhoneBook.getPhoto() != null)
                            profilePicker.setImageBitmap(mContactPhoneBook.getPhoto());

                        // Prompt user to select phone and/or email addresses
                        if(mContactPhoneBook.getPhoneNumbers() != null &&
                                mContactPhoneBook.getPhoneNumbers().size() >= 1) {
                            // Email selection is chained after the phone selection. It is offered
                            // directly only when the contact has no phone numbers.
                            selectPhoneNumber(getActivity(), mContactPhoneBook.getPhoneNumbers());
                        } else if(mContactPhoneBook.getEmailAddresses() != null &&
                                mContactPhoneBook.getEmailAddresses().size() >= 1){
                            selectEmailAddress(getActivity(), mContactPhoneBook.getEmailAddresses());
                        }
                    }
                    else {
                        Timber.e("Error when retrieving contact");
                    }
                }
                else
                    Timber.e("Error when getting phone contacts list!");
            }
        }
    }

    @OnClick(R.id.contact_delete)
    public void handleDeleteButton() {
        // In demo mode deletion is refused. Otherwise confirmation comes back as a Confirmed bus
        // event handled by onDeleteConfirmed.
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            ContactDeleteConfirmationDialog.confirm().show(getFragmentManager(), "DELETE_CONTACT_CONFIRMATION_DIALOG");
        } else {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
    }

    @OnClick(R.id.Layout_Your_Contacts)
    public void handleYourContacts(){

        // Without the contacts permission, a request is made and showYourContactsList runs from
        // onRequestPermissionsResult once it is granted.
        if(!hasPermissions("android.permission.READ_CONTACTS")) {
            requestForPermissions(PERMISSION_CODE_CONTACTS, R.string.permission_request_contacts_message, "android.permission.READ_CONTACTS");
            return;
        }

        showYourContactsList(getActivity());
    }

    @Optional
    @OnItemSelected(R.id.relationship_spinner)
    public void handleRelationshipSelected(int position) {
        // The spinner tag remembers the last handled position, so a repeated callback for the same
        // item does nothing.
        Integer tag =  (Integer)spinnerRelationship.getTag();
        if(tag !=null && tag.intValue() == position) // Already done!
            return;

        spinnerRelationship.setTag(position);
        // The last array entry means a custom relationship: the free-text field appears. For
        // example, with 5 entries, position 4 shows it and clears any text equal to a preset
        // entry, so a preset never passes for custom text.
        if(position == relationshipList.length - 1) {
            otherRelationshipInput.setVisibility(View.VISIBLE);

            if(Arrays.asList(relationshipList).contains(otherRelationshipEdit.getText().toString())) {
                otherRelationshipEdit.setText("");
            }
        }
        else {
            // A preset choice hides the field but still copies its text into it, so the edit text
            // always holds the current relationship.
            otherRelationshipInput.setVisibility(View.GONE);
            otherRelationshipEdit.setText( relationshipList[position] );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs only outside demo mode, with a ready connection, and when isValid accepts the
        // phone. handleSave then runs the fuller valid check. The item is consumed even when
        // nothing is saved.
        if (item.getItemId() == R.id.action_save) {
            if(!DemoManager.INSTANCE.isDemoModeRunning()) {
                if(ConnectionManager.INSTANCE.isConnectedAndReady() && isValid())
                    handleSave(item);
            }else {
                DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe public void onNewContactGetDevice(final DeviceEvent.All event) {
        // The dialog opened in onResume is closed whether or not the device list arrived.
        ShowProgress(getActivity(), false);

        // Keep the state of switches already shown so a reload does not discard the user's choices.
        Map<Integer, Boolean> previousChecks = shownSwitchStates(deviceContainer, availableDeviceList);

        // The list and the views are rebuilt together so each device keeps exactly one switch.
        availableDeviceList.clear();
        deviceContainer.removeAllViews();
        if(event.theDevices!=null) {

            Timber.i("<- getDevice: "+(event.theDevices != null ? String.valueOf(event.theDevices.size()) + " device(s) found" : "no device found"));
            // Guest devices are excluded, so they get no switch and cannot be linked to the
            // contact.
            for (Device d : event.theDevices) {
                if(d.isGuest() == false)
                    availableDeviceList.add(d);
            }
            populateDevices();
            // Previous switch states are reapplied by device-id tag, overriding the defaults that
            // populateDevices set. Devices that vanished are skipped because their view is not
            // found.
            for (Map.Entry<Integer, Boolean> previousCheck : previousChecks.entrySet()) {
                Switch restored = (Switch) deviceContainer.findViewWithTag(previousCheck.getKey());
                if (restored != null) {
                    restored.setChecked(previousCheck.getValue());
                }
            }
            // Only editing paths refresh the emergency section with the new device list. In add
            // mode the layout's own visibility stands.
            if(isEditing)
                updateEmergencyContainer();
        } else {
            // A null device list is reported to the user, and the views stay empty.
            final String msg = getActivity().getString(R.string.toast_error_devices_list);
            Timber.i(msg);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe public void onAddContact(final ContactEvent.Add event) {
        ShowProgress(getActivity(), false);
        // Stays false unless a successful guest save returns data containing the account_present
        // key.
        boolean hasFilipAccount =false;

        if (event.response.isSuccessfull()) {

            // Extra data is parsed only for guests. A parse failure is logged and does not turn
            // the save into a failure.
            if(event.contact.isGuest() && !TextUtils.isEmpty(event.response.data)) {
                try {
                    JSONObject dataJSON = new JSONObject(event.response.data);
                    if(dataJSON.has("id"))
                        dataJSON.getInt("id");
                    if(dataJSON.has("account_present"))
                        hasFilipAccount = dataJSON.getBoolean("account_present");
                }
                catch (Exception e) {
                    Timber.e("Error when creating BaseResponse : " + e.getMessage());
                }
            }
            // A new contact is always reported with the role-change flag set to true.
            callbacks.onSaveComplete(event.contact.isGuest(),event.contact, hasFilipAccount,true);
        } else {
            // Rebuilding the options menu re-inflates the save item, which brings back the enabled
            // state handleSave turned off.
            getActivity().invalidateOptionsMenu();
            String msg = event.response.message;
            String additionalInfo = event.response.data;

            if (!TextUtils.isEmpty(msg)) {
                // Server messages become localized text. For example, "Contact already exists"
                // with data containing "email" shows the duplicate-email string, while "Invalid
                // parameter" with data "phone" shows "Invalid parameter: phone".
                if (msg.contains("Contact already exists") && !TextUtils.isEmpty(additionalInfo)) {
                    if(additionalInfo.contains("email"))
                        msg = getString(R.string.contact_email_already_exists);
                    else if(additionalInfo.contains("phone"))
                        msg = getString(R.string.contact_phone_already_exists);
                } else if (msg.contains("Invalid parameter") && !TextUtils.isEmpty(additionalInfo)) {
                    msg = msg + ": " + additionalInfo;
                } else if (msg.contains("HTTP")) {
                    // Messages mentioning HTTP, and empty messages, fall back to the generic
                    // save-failed text.
                    msg = getString(R.string.contact_save_failed);
                }
            }
            else
                msg = getString(R.string.contact_save_failed);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

            Timber.e("onAddContact(): " + event.response.message + ", Status="+event.response.status + ", (" + event.contact.toString() + ")");
            // The host is told after the toast, so it can react to the failure.
            callbacks.onSaveFailed();
        }
    }

    @Subscribe public void onEditContact(final ContactEvent.Edit event) {
        ShowProgress(getActivity(), false);
        boolean hasFilipAccount = false;

        if (event.response.isSuccessfull()) {
            if(event.contact.isGuest() && !TextUtils.isEmpty(event.response.data)) {
                try {
                    JSONObject dataJSON = new JSONObject(event.response.data);
                    if(dataJSON.has("id"))
                        dataJSON.getInt("id");
                    if(dataJSON.has("account_present"))
                        hasFilipAccount = dataJSON.getBoolean("account_present");
                }
                catch (Exception e) {
                    Timber.e("Error when creating BaseResponse : " + e.getMessage());
                }
            }
            // Unlike onAddContact, this reports whether handleSave saw a contact-to-guardian
            // change.
            callbacks.onSaveComplete(event.contact.isGuest(),event.contact, hasFilipAccount,mbRoleHasChanged);
        } else {
            // Same message mapping as onAddContact, shown as a short toast. Here the menu is
            // rebuilt only after the toast and the log entry.
            String msg = event.response.message;
            String additionalInfo = event.response.data;

            if (!TextUtils.isEmpty(msg)) {
                if (msg.contains("Contact already exists") && !TextUtils.isEmpty(additionalInfo)) {
                    if(additionalInfo.contains("email"))
                        msg = getString(R.string.contact_email_already_exists);
                    else if(additionalInfo.contains("phone"))
                        msg = getString(R.string.contact_phone_already_exists);
                } else if (msg.contains("Invalid parameter") && !TextUtils.isEmpty(additionalInfo)) {
                    msg = msg + ": " + additionalInfo;
                } else if (msg.contains("HTTP")) {
                    msg = getString(R.string.contact_save_failed);
                }
            }
            else
                msg = getString(R.string.contact_save_failed);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            Timber.e("onEditContact(): " + msg);

            getActivity().invalidateOptionsMenu();
            callbacks.onSaveFailed();
        }
    }

    @Subscribe public void onDeleteConfirmed(final ContactDeleteConfirmationDialog.Confirmed event) {
        // Reached only after the delete confirmation. Delete is hidden in add mode, so
        // editedContact is set here.
        contactService.deleteContact(editedContact);
    }

    @Subscribe public void onDelete(final ContactEvent.Delete event) {
        callbacks.onDeleteComplete();
    }

    @Subscribe public void onDeleteFailed(final ContactEvent.DeleteFailed event) {
        callbacks.onDeleteFailed();
    }

    @Subscribe public void onGetImage(final ContactEvent.GetImage data) {
        // Images for other contacts, or any image while adding, are ignored. A null image restores
        // the placeholder.
        if(editedContact != null && data.theContactId == editedContact.getId()) {
            profilePicker.setImageBitmap(data.theImage);
            if(data.theImage == null)
                profilePicker.restoreDefault();
        }
    }

    @Subscribe public void onGetUser(final UserEvent.Get event) {

        // Errors are ignored, leaving the country spinner unchanged.
        if (event.error != null)
            return;

        String phone = event.user.getPhone();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        try {
            // The user's phone must be in international form, because the empty region gives
            // libphonenumber no default. A parse failure leaves the spinner unchanged.
            phoneNumber = phoneUtil.parse(phone, "");
            Integer countryCode = phoneNumber.getCountryCode();
            txtPhone.setCountrySpinner(countryCode);

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
    }

    @Subscribe public void onGuestConfirmed(final ContactGuestDialog.Confirmed event) {
        callbacks.onSaveComplete();
    }

    /**
     * Once every requested permission is granted, the action that asked for it is resumed for
     * its request code. A denial leaves the action undone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied. For
        // example, results {GRANTED, DENIED} yield false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (!granted)
            return;
        switch(requestCode) {
            case PERMISSION_CODE_CAMERA:
                imageSelector.select(profilePicker.getImageBitmap() != null);
                break;
            case PERMISSION_CODE_CONTACTS:
                showYourContactsList(getActivity());
                break;
        }
    }

    //endregion

    private boolean isValid() {
        // Phone-only check used before saving. An empty number sets the field error. A parse
        // failure only logs and returns false with no visible error.
        boolean bValidPhone = false;

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = null;
            String number = txtPhone.getGsmNumber();

            if (TextUtils.isEmpty(number)) {
                txtPhone.setError(getString(R.string.invalid_phone_number));
                Timber.e(getString(R.string.invalid_phone_number));
                return bValidPhone;
            }
            // As in the text watcher, the empty region means only numbers that carry their own
            // country prefix parse.
            phone = phoneUtil.parse(number, "");

            String nationalNumber = "" + phone.getNationalNumber();
            int countryCode = phone.getCountryCode();

            // Rejected when the country length check fails or there are more than 10 national
            // digits. Unlike the watcher, there is no minimum-length grace here.
            if (TextUtils.isEmpty(nationalNumber) ||
                    (!countriesManager.IsGsmNumberLengthValid(countryCode,nationalNumber)) ||
                            nationalNumber.length() > 10 ) {
                txtPhone.setError(getString(R.string.invalid_phone_number));
                Timber.e(getString(R.string.invalid_phone_number));
                return bValidPhone;
            }

            bValidPhone = true;

        } catch (NumberParseException e) {
            Timber.e("isValid() :" + e.getMessage());
        }
        return bValidPhone;
    }

    private void handleSave(final MenuItem item) {

        // Saving works from the devices shown now. Any later device event replaces this list's
        // contents in place.
        final List<Device> deviceList = availableDeviceList;
        // A failed check leaves the save item enabled so the user can retry.
        if(valid(deviceList) == false) {
            item.setEnabled(true);
            return;
        }

        if(isEditing) {
            if(editedContact != null) {
                // Role-change confirmation applies only to non-primary contacts being edited.
                // Adding and primary contacts go straight to saveOrUpdate.
                if(!editedContact.isPrimary()) {
                    int resourceId = -1;
                    boolean neddToDisplayDialog = false;

                    // Reset on each attempt, so a cancelled or earlier change does not carry over.
                    mbRoleHasChanged = false;

                    // Compares the stored role with the radio selection. Guardian to contact and
                    // contact to guardian both ask first, but only contact to guardian sets
                    // mbRoleHasChanged.
                    if (editedContact.isGuest()) {
                        if (((RadioButton) radioGroup_Contacts.findViewById(R.id.radio_contact)).isChecked()) {
                            // Guest to contact
                            resourceId = R.string.contact_guardian_to_contact_info;
                            neddToDisplayDialog = true;
                        }
                    } else {
                        if (((RadioButton) radioGroup_Contacts.findViewById(R.id.radio_guardian)).isChecked()) {
                            // Contact to guest
                            resourceId = R.string.contact_to_guardian_info;
                            neddToDisplayDialog = true;
                            mbRoleHasChanged  = true;
                        }
                    }

                    if(neddToDisplayDialog && (resourceId != -1)) {
                        // Ask the user to confirm the role change before saving
                        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        // Inflated without a parent because the dialog owns the layout.
                        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_contact_change, null);
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setTitle(R.string.contact_to_guardian_info_title);
                        dialogBuilder.setView(dialogLayout);
                        dialogBuilder.setCancelable(false);

                        // Confirming runs the save. If the save starts, the item is disabled until
                        // a failure rebuilds the menu.
                        dialogBuilder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                item.setEnabled(!saveOrUpdate(deviceList));
                            }
                        });

                        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // The dialog must be shown before findViewById can find its content view.
                        final AlertDialog dialog = dialogBuilder.create();
                        dialog.show();

                        // The message format gets the first name for both of its arguments.
                        final TextView textViewInfo = (TextView) dialog.findViewById(R.id.Textview_info);
                        if(textViewInfo != null)
                            textViewInfo.setText(getString(resourceId, firstNameTv.getText().toString(), firstNameTv.getText().toString()));

                        // Returns here so the save waits for the dialog's confirm button.
                        return;
                    }
                }
            }
        }
        // saveOrUpdate returns true once a request is sent, which disables the item and blocks
        // double submits.
        item.setEnabled(!saveOrUpdate(deviceList));
    }
    /**
     * The order matters: the radio check fires the group listener, which may turn chat mode off,
     * so the chat switch is set from the contact only after it.
     */
    private void populateContact() {

        firstNameTv.setText(editedContact.getFirstName());
        lastNameTv.setText(editedContact.getLastName());
        emailAddressTv.setText(editedContact.getEmail());
        // Emergency state is copied even though the container may later be hidden by
        // updateEmergencyContainer.
        switchEmergencyContact.setChecked(editedContact.isEmergency());

        int id = editedContact.isGuest() ? R.id.radio_guardian : R.id.radio_contact;
        ((RadioButton) radioGroup_Contacts.findViewById(id)).setChecked(true);

        // During onCreateView the device list is usually still empty, so this normally hides the
        // section until devices load.
        updateEmergencyContainer();

        if(editedContact.isPrimary())
            handlePrimaryContact();
        else
            guestContainer.setVisibility(View.VISIBLE);


        // Chat school mode is shown and restored only for guardians. Plain contacts get it forced
        // off.
        if(((RadioButton) radioGroup_Contacts.findViewById(R.id.radio_guardian)).isChecked()) {
            chatSchoolMode_container.setVisibility(View.VISIBLE);
            switchChatSchoolMode.setChecked(editedContact.isEnableChatSchoolMode());
        } else {
            chatSchoolMode_container.setVisibility(View.GONE);
            switchChatSchoolMode.setChecked(false);
        }

        // Loads the stored relationship text into the free-text field.
        otherRelationshipEdit.setText(editedContact.getRelationship());
    }

    /**
     * Shows the emergency section only if the operator_id resource is not 3 and at least one
     * available device has the FILIP type. With no activity attached or no devices, it is hidden.
     */
    private void updateEmergencyContainer() {
        boolean hasFilip = false;
        if (getActivity() != null && getResources().getInteger(R.integer.operator_id) != 3) {
            for (Device device : availableDeviceList) {
                if (device.getType() == Device.DeviceType.FILIP.id) {
                    hasFilip = true;
                    break;
                }
            }
        }
        emergencyContainer.setVisibility(hasFilip ? View.VISIBLE : View.GONE);
    }

    private void updateSpinner( int position ) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            spinnerRelationship.setSelection( position, false );
            otherRelationshipEdit.setText(this.editedContact.getRelationship());
        }, 100);
    }

    /**
     * Primary contacts cannot be deleted, unlinked from devices, or have their emergency flag
     * changed. Their device switches stay in place but hidden.
     */
    private void handlePrimaryContact() {
        btnDelete.setVisibility(View.GONE);
        guestContainer.setVisibility(View.GONE);
        switchEmergencyContact.setEnabled(false);
        switchChatSchoolMode.setEnabled(true);
        txtApplyTo.setVisibility(View.GONE);
        deviceContainer.setVisibility(View.GONE);

        if(editedContact.isGuest()) {
            handlePrimaryGuestContact();
        }
    }

    /**
     * A primary contact who is also a guest has every identity field locked.
     */
    private void handlePrimaryGuestContact() {
        txtFirstName.setEnabled(false);
        txtLastName.setEnabled(false);
        txtPhone.setEnabled(false);
        txtEmailAddress.setEnabled(false);
        switchEmergencyContact.setEnabled(false);
    }

    /**
     * One row per available device. The switch is tagged with the device id, and valid,
     * copyFormValues and the state restore all find it by that tag.
     */
    private void populateDevices() {
        for (final Device device : availableDeviceList) {
            final View layout = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device, deviceContainer, false);

            final RoundedImageView deviceImageIv = (RoundedImageView) layout.findViewById(R.id.device_photo);

            // Outside demo mode images load asynchronously. Each callback checks for an attached
            // activity because it may arrive after the fragment is gone.
            if(!DemoManager.INSTANCE.isDemoModeRunning()) {
                imageStore.getDeviceImage(device, new ImageStore.ImageCallback() {
                    @Override
                    public void success(final Bitmap bitmap) {
                        Activity activity = getActivity();
                        if(activity != null) {
                            // A null bitmap from the store falls back to the device's default
                            // photo.
                            Bitmap photo = bitmap == null ?
                                    imageManager.getDefaultPhoto(device) : bitmap;

                            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), photo);
                            circularDrawable.setCircular(true);
                            deviceImageIv.setImageDrawable(circularDrawable);
                        }
                    }

                    @Override
                    public void failure() {
                        Timber.e("Error occurred loading image.");
                        Activity activity = getActivity();
                        if(activity != null) {
                            // On failure a locally held image is tried first, then the default
                            // photo.
                            Bitmap selectedBitmap = imageManager.getImage(device);
                            if (selectedBitmap == null)
                                selectedBitmap = imageManager.getDefaultPhoto(device);

                            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), selectedBitmap);
                            circularDrawable.setCircular(true);
                            deviceImageIv.setImageDrawable(circularDrawable);
                        }
                    }
                });
            } else {

                // Demo mode uses images from DemoManager with the same default fallback, without
                // any network request.
                Bitmap bitmapImage = DemoManager.INSTANCE.getDeviceImage(device.id);

                Activity activity = getActivity();
                if(activity != null) {
                    bitmapImage = bitmapImage == null ?
                            imageManager.getDefaultPhoto(device) : bitmapImage;

                    RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapImage);
                    circularDrawable.setCircular(true);
                    deviceImageIv.setImageDrawable(circularDrawable);
                }
            }

            final TextView txt = (TextView) layout.findViewById(R.id.device_first_name);
            txt.setText(device.getFirstName());

            final Switch  chk = (Switch) layout.findViewById(R.id.device_active);
            chk.setTag(device.getId());

            // New contacts start linked to every device. Edited contacts reflect their stored
            // device ids.
            if(!isEditing)
                chk.setChecked(true);
            else {
                boolean contactIsLinkedToDevice = contactIsEnabledForDevice(device.getId());
                chk.setChecked(contactIsLinkedToDevice);
            }

            // Rows are added in list order, matching availableDeviceList.
            deviceContainer.addView(layout);
        }
    }

    /**
     * Linear scan with equals over the edited contact's device ids. It needs editedContact to be
     * set, so only edit mode calls it.
     */
    private Boolean contactIsEnabledForDevice(final Integer deviceId) {
        for (final Integer id : editedContact.getDevices())
            if (id.equals(deviceId))
                return true;

        return false;
    }

    /**
     * Returns true only when a request was sent. The empty-phone case focuses the phone field and
     * returns false so the caller keeps save enabled.
     */
    private boolean saveOrUpdate(final List<Device> deviceList) {
        final Contact contact = copyFormValues(deviceList);

        if(TextUtils.isEmpty(contact.getPhone())) {
            Toast.makeText(getContext(), R.string.invalid_phone_number, Toast.LENGTH_LONG).show();
            txtPhone.requestFocus();
            return false;
        }

        // The progress dialog stays up until the Add or Edit event arrives or the fragment pauses.
        ShowProgress(getActivity(), true);
        if(isEditing)
            contactService.editContact(contact);
        else
            contactService.addContact(contact);

        return true;
    }


    /**
     * Builds a fresh Contact from the form instead of changing editedContact. Only the id, device
     * flag and owner device id carry over from the edited contact.
     */
    private Contact copyFormValues(final List<Device> deviceList) {
        final ArrayList<Integer> tempDeviceList = new ArrayList<>();
        // Primary only when editing a primary contact. New contacts are never primary.
        boolean isPrimary = editedContact != null && editedContact.isPrimary() ? true : false;

        for(final Device device : deviceList){
            // Each device in the list must have a switch tagged with its id; populateDevices
            // provides these.
            final Switch chk = (Switch)deviceContainer.findViewWithTag(device.getId());
            if(chk.isChecked())
                tempDeviceList.add(device.id);
        }

        // The picture is resized before it is Base64-encoded. With no picture the photo becomes an
        // empty string.
        final Bitmap bitmap         = ImageUploaderUtil.resizeBitmap(profilePicker.getImageBitmap());
        final Contact contact       = new Contact();

        boolean bIsAGuest = ((RadioButton) radioGroup_Contacts.findViewById(R.id.radio_guardian)).isChecked();

        // Id 0 marks a new contact.
        contact.setId(isEditing ? editedContact.getId(): 0);
        contact.setFirstName(firstNameTv.getText().toString());
        // getGsmNumber is called twice. A null result becomes an empty string, which saveOrUpdate
        // then rejects.
        contact.setPhone(txtPhone.getGsmNumber() != null ? txtPhone.getGsmNumber() : "");
        contact.setGuest(bIsAGuest);
        // The primary flag is always sent as false, even when editing a primary contact.
        contact.setPrimary(false);
        contact.setEmergency(switchEmergencyContact.isChecked());
        // The relationship is always sent as "N/A", whatever the relationship field holds.
        contact.setRelationship("N/A");
        contact.setPhoto(bitmap != null ? ImageUploaderUtil.toBase64(bitmap) : "");
        contact.setDevices(tempDeviceList);

        // A last name is set only when non-blank after trimming. Otherwise it stays as the new
        // Contact left it.
        if(lastNameTv.getText() != null && !TextUtils.isEmpty(lastNameTv.getText().toString())) {
            String lastName = lastNameTv.getText().toString().trim();
            if(!TextUtils.isEmpty(lastName))
                contact.setLastName(lastName);
        }
        // Primary contacts and guardians always send the email text, even if empty, plus the
        // chat-mode switch. Plain contacts send an email only when one was typed and always have
        // chat mode off.
        if(isPrimary)
        {
            contact.setEmail(emailAddressTv.getText().toString());
            contact.setEnableChatSchoolMode(switchChatSchoolMode.isChecked());
        } else {
            if(bIsAGuest) {
                contact.setEmail(emailAddressTv.getText().toString());
                contact.setEnableChatSchoolMode(switchChatSchoolMode.isChecked());
            }
            else {
                if(!TextUtils.isEmpty(emailAddressTv.getText()))
                    contact.setEmail(emailAddressTv.getText().toString());
                contact.setEnableChatSchoolMode(false);
            }
        }
        contact.setPendingInvitation(false);
        // Device ownership is kept from the edited contact. New contacts get false and owner id 0.
        contact.setDevice(isEditing && editedContact.isDevice() ? true : false);
        contact.setOwnerDeviceId(isEditing ? editedContact.getOwnerDeviceId() : 0);

        return contact;
    }

    /**
     * Full form check before saving. It stops at the first failing group: primary device links,
     * required first name, phone, then email. Each failure shows its own error or toast.
     */
    private boolean valid(final List<Device> deviceList) {
        // Only the first name is required among the text inputs.
        final TextInputLayout[] inputs = new TextInputLayout[] {
                txtFirstName
        };

        boolean allFormsValid = true;
        boolean isPrimary = editedContact != null && editedContact.isPrimary() ? true : false;

        // A primary contact must stay linked to at least one shown device. For example, with all
        // switches off the save is refused with the device-list toast.
        if(isPrimary) {
            final List<Integer> tempDeviceList = new ArrayList<>();
            for(final Device device : deviceList){
                final Switch chk = (Switch)deviceContainer.findViewWithTag(device.getId());
                if(chk.isChecked())
                    tempDeviceList.add(device.id);
            }

            if(tempDeviceList.size() < 1) {
                Toast.makeText(getActivity(), R.string.toast_error_devices_list, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        boolean bIsAGuest = ((RadioButton) radioGroup_Contacts.findViewById(R.id.radio_guardian)).isChecked();

        // Check required fields
        for (final TextInputLayout input: inputs) {
            // A missing EditText counts as empty, so the error shows.
            final boolean errorEnabled = input.getEditText() == null || TextUtils.isEmpty(input.getEditText().getText().toString());
            input.setErrorEnabled(errorEnabled);

            if (errorEnabled) {
                input.setError(getString(R.string.error_field_required));
                input.requestFocus();
                allFormsValid &= false;
            } else {
                input.setErrorEnabled(false);
                input.setError(null);
            }
        }
        if(!allFormsValid) {
            hideKeyboard();
            return false;
        }

        // Check for a good phone number
        Phonenumber.PhoneNumber phone = txtPhone.getPhoneNumber();
        String sMobileNumer = txtPhone.getGsmNumber();

        // The phone is parsed with the selected country as region, so national-format entries work
        // here too. Any exception, during parsing or in the checks, marks the phone invalid.
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber enteredPhone = phoneUtil.parse(sMobileNumer, txtPhone.getCurrentCountry());
            String nationalNumber = String.valueOf(enteredPhone.getNationalNumber());

            // The country code comes from the phone view's own parsed number, while the national
            // digits come from this parse. Over 10 digits fails.
            if (TextUtils.isEmpty(nationalNumber) ||
                    (!countriesManager.IsGsmNumberLengthValid(phone.getCountryCode(),nationalNumber)) ||
                    nationalNumber.length() > 10 )
                allFormsValid &= false;
        } catch (Exception e) {
            allFormsValid = false;
        }

        if(!allFormsValid) {
            txtPhone.setError(getString(R.string.invalid_phone_number));
            txtPhone.requestFocus();
            hideKeyboard();
            return false;
        }

        // Email is required for primary contacts and guardians. Plain contacts may have none.
        if(isPrimary || bIsAGuest) {
            allFormsValid &= !emailAddressTv.getText().toString().isEmpty();
            if(!allFormsValid) {
                emailAddressTv.setError(getString(R.string.error_field_required));
                emailAddressTv.requestFocus();
                hideKeyboard();
                return false;
            }
        }
        return allFormsValid;
    }

    private void initializeToolbar() {
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        // The host must be an AppCompatActivity, or the cast fails.
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The up button shows a cancel icon.
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            // This later call wins over the earlier true, so the built-in title stays hidden and
            // the layout's TextView shows the title instead.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

            if (textView_Title != null)
                textView_Title.setText((isEditing ? R.string.title_activity_contact_edit: R.string.title_activity_contact_add));
        }
    }

    /**
     * Showing builds a new non-cancelable dialog and keeps it in mProgressDialog. Hiding cancels
     * it and clears the field, so a second hide does nothing.
     */
    private void ShowProgress(Activity activity, boolean bShow) {

        if(bShow) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_loading_progress, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            mProgressDialog = dialogBuilder.create();
            mProgressDialog.show();
        }
        else {
            if(mProgressDialog != null) {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
        }
    }

    private void showYourContactsList(final Activity activity) {
        // The picked contact's URI comes back to onActivityResult under PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    private boolean isExist(final List<String> list, final String item) {
        if(list == null || TextUtils.isEmpty(item))
            return false;

        for (String str : list) {
            if (str.equalsIgnoreCase(item))
                return true;
        }
        return false;
    }

    /**
     * Reads one picked contact: its display name, structured given and family names, unique phone
     * numbers, unique emails, and photo. Returns null when the activity is gone or the contact URI
     * yields no row.
     */
    private ContactPhoneBook getContact(Uri contactUri)
    {
        Activity activity = getActivity();
        if(activity == null)
            return null;

        String sDisplayName = "";
        String sFirstName = "";
        String sLastnName = "";
        Bitmap b = null;
        ArrayList<String> phoneNumbersList = new ArrayList<>();
        ArrayList<String> emailAdressesList = new ArrayList<>();
        ContactPhoneBook currentContact = null;

        // Only the first row of the contact cursor is used.
        Cursor cContact = activity.getContentResolver().query(contactUri, null, null, null, null);
        if (cContact != null) {
            if (cContact.moveToFirst()) { // true if the cursor is not empty
                String id = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts._ID));
                sDisplayName = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // NAME
                String[] proj = new String[] {
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                };
                String[] args = new String[]{
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id
                };

                // Name data is filtered by the structured-name MIME type and contact id. If there
                // are several rows, only the first, in given-name order, is read.
                Cursor cursorName = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        proj, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        args, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                if (cursorName != null && cursorName.moveToNext()) {
                    sFirstName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    sLastnName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                }
                if (cursorName != null)
                    cursorName.close();

                // PHONES / EMAILS
                String hasPhone = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Phones are queried only when the contact reports having a number, so
                // getPhoneNumbers may be empty.
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (!isExist(phoneNumbersList, phoneNumber)) {
                            phoneNumbersList.add(phoneNumber);
                        }
                    }
                    phones.close();
                }

                // Emails are queried for every contact, with duplicates removed the same way as
                // phones.
                Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                while (emails.moveToNext()) {
                    String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));

                    if(!isExist(emailAdressesList, emailAddress)) {
                        emailAdressesList.add(emailAddress);
                    }
                }
                emails.close();

                // A missing photo gives a null stream and leaves the bitmap null. Read errors are
                // logged, and the contact is still returned without a photo.
                try {
                    if (!TextUtils.isEmpty(id)) {
                        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), photoUri);
                        if(input != null) {
                            b = BitmapFactory.decodeStream(input);
                            input.close();
                        }
                    }
                }
                catch(IOException e) {
                    Timber.e("Error when retrieving contact picture.");
                }

                // The holder copies both lists into its own lists.
                currentContact = new ContactPhoneBook(sDisplayName, sFirstName, sLastnName, phoneNumbersList, emailAdressesList);
                if(b != null)
                    currentContact.setPhoto(b);
                Timber.i("getContact():"+sDisplayName + ", "+ sFirstName + ", " + sLastnName + ", " +  phoneNumbersList.toString() + ", "+ emailAdressesList.toString());
            }
            cContact.close();
        }
        return currentContact;
    }

    /**
     * Strips dashes, spaces and dots, then one leading "+33", "+1" or "0", in that order. For
     * example, "+1 555-123.4567" becomes "5551234567", and "+33 6 12 34 56 78" becomes
     * "612345678".
     */
    private String cleanPhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replace("-", "");
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace(".", "");
        if(phoneNumber.startsWith("+33"))
            phoneNumber = phoneNumber.substring(3);
        if(phoneNumber.startsWith("+1"))
            phoneNumber = phoneNumber.substring(2);
        if(phoneNumber.startsWith("0"))
            phoneNumber = phoneNumber.substring(1);
        return phoneNumber;
    }

    /**
     * The list must hold at least one number, because a single entry is read with get(0) and
     * callers check the size first. Several numbers open a chooser.
     */
    private void selectPhoneNumber(final Activity activity, final ArrayList<String> phoneNumbers) {

        if(phoneNumbers.size() > 1) {
            final CharSequence[] items = phoneNumbers.toArray(new String[phoneNumbers.size()]);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            dialogBuilder.setTitle(R.string.contact_phone_book_select_number);
            ArrayAdapter<String> adapter = new myAdapter( activity, R.layout.dialog_list_phone_row, phoneNumbers);

            // A choice fills the phone field and then goes on to email selection. Cancelling skips
            // email selection entirely.
            dialogBuilder.setAdapter(adapter,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();

                    // The chosen number is looked up in the items array by the clicked position.
                    String chosenItem = items[item].toString();
                    chosenItem = cleanPhoneNumber(chosenItem);
                    txtPhone.setText(chosenItem);

                    // Uses the imported contact kept in mContactPhoneBook, which must still be set
                    // when the dialog is answered.
                    if(mContactPhoneBook.getEmailAddresses() != null &&
                            mContactPhoneBook.getEmailAddresses().size() >= 1) {
                        selectEmailAddress(activity, mContactPhoneBook.getEmailAddresses());
                    }
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        else  { // just 1 number, set it and return
            // With one number there is no dialog, so email selection starts right away.
            String number = phoneNumbers.get(0);
            number = cleanPhoneNumber(number);
            txtPhone.setText(number);

            if(mContactPhoneBook.getEmailAddresses() != null &&
                    mContactPhoneBook.getEmailAddresses().size() >= 1) {
                selectEmailAddress(getActivity(), mContactPhoneBook.getEmailAddresses());
            }
        }
    }

    /**
     * Same rules as selectPhoneNumber: several addresses open a chooser, one is set directly, and
     * the list must not be empty.
     */
    private void selectEmailAddress(final Activity activity, final ArrayList<String> emailAddresses) {
        if(emailAddresses.size() > 1) {
            final CharSequence[] items = emailAddresses.toArray(new String[emailAddresses.size()]);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            dialogBuilder.setTitle(R.string.contact_phone_book_select_email);
            ArrayAdapter<String> adapter = new myAdapter( activity, R.layout.dialog_list_email_row, emailAddresses);

            dialogBuilder.setAdapter(adapter,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();

                    String chosenItem = items[item].toString();
                    // The chosen address replaces whatever the email field held.
                    emailAddressTv.setText(chosenItem);
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        else  { // just 1 address, set it and return
            String emailAddress = emailAddresses.get(0);
            emailAddressTv.setText(emailAddress);
        }
    }

    /**
     * Renders picker rows from a row layout that must contain a TextView with id Textview_Value.
     */
    class myAdapter extends ArrayAdapter<String>
    {
        private int layout;
        /**
         * The holder is a shared field reassigned on each getView call, not kept per row.
         */
        ViewHolder holder;
        private ArrayList<String> list;
        private Context context;
        private final LayoutInflater layoutInflater;

        /**
         * The row layout is inflated here instead of the default ArrayAdapter text view.
         */
        myAdapter(final Context context, int resource, ArrayList<String> objects){
            super(context, resource, objects);
            this.context = context;
            this.layout = resource;
            this.list = objects;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(layout, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.Textview_Value);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }

    /**
     * Data read from the phone book by getContact and kept in mContactPhoneBook while the phone
     * and email choosers are open. The photo is optional and set separately.
     */
    private class ContactPhoneBook
    {
        private String displayName;
        private String firstName;
        private String lastName;
        private ArrayList<String> phoneNumbers = new ArrayList<>();
        private ArrayList<String> emailAddresses = new ArrayList<>();
        private Bitmap photo;

        public ContactPhoneBook(String displayName, String firstName, String lastName, ArrayList<String> phoneNumbers, ArrayList<String> emailAddresses) {
            this.displayName = displayName;
            this.firstName = firstName;
            this.lastName = lastName;
            // The lists are copied, so later changes to the caller's lists do not affect this
            // object.
            this.phoneNumbers.addAll(phoneNumbers);
            this.emailAddresses.addAll(emailAddresses);
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public ArrayList<String> getPhoneNumbers() {
            return phoneNumbers;
        }

        public ArrayList<String> getEmailAddresses() {
            return emailAddresses;
        }

        public Bitmap getPhoto() {
            return photo;
        }

        public void setPhoto(Bitmap photo) {
            this.photo = photo;
        }
    }

}
