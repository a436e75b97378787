/*
 * Hosts a ContactFragment for creating or editing a contact and receives its outcomes through
 * ContactCallbacks. loadFragment picks edit mode when the launching intent carries a Contact extra
 * and create mode otherwise, passing the primary-user flag in both cases. A detailed save returns
 * the contact and flags to the caller as an activity result. The plain save, delete and cancel
 * callbacks show a toast where relevant and finish. The Otto bus registration spans onResume to
 * onPause.
 */
package com.ralsato.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.contact.Contact;
import com.ralsato.service.ContactService;
import com.ralsato.ui.AsyncFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import timber.log.Timber;

public class ContactEditActivity extends AsyncFragmentActivity implements
        ContactCallbacks {

    @Inject Bus             bus;
    @Inject ContactService contactService;
    private Contact theContact;

    /**
     * EXTRA_CONTACT is used both in the launching intent and in the result intent built by the
     * detailed save.
     */
    public static final  String EXTRA_CONTACT                = "theContact";
    public static final String EXTRA_CONTACT_ACCOUNT_PRESENT = "account_present";
    public static final String EXTRA_PRIMARY_USER = "PrimaryUser";
    public static final String EXTRA_CONTACT_ROLE_CHANGED    = "ContactRoleChanged";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the window resize when the soft keyboard opens, so the form's lower fields stay
        // reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onPause means bus events reach this
        // activity only while it is in the foreground.
        bus.register(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    protected void loadFragment() {
        // getExtras returns null when the intent has no extras at all, so that is checked before
        // containsKey.
        if ((getIntent().getExtras() != null) && (getIntent()
                .getExtras()
                .containsKey(EXTRA_CONTACT))) {

            theContact = (Contact) getIntent().getSerializableExtra(EXTRA_CONTACT);

            // A missing primary-user extra defaults to false.
            setFragment(ContactFragment.newInstance(theContact, getIntent().getBooleanExtra(EXTRA_PRIMARY_USER, false)));
        } else {
            setFragment(ContactFragment.newInstance(getIntent().getBooleanExtra(EXTRA_PRIMARY_USER, false)));
        }
    }

    /**
     * No result is set here, so a caller waiting for a result receives the default
     * RESULT_CANCELED.
     */
    @Override
    public void onSaveComplete() {
        Toast.makeText(this,
                       getString(R.string.save_success),
                       Toast.LENGTH_SHORT)
             .show();
        Timber.i("Contact onSaveComplete");
        finish();
    }

    @Override
    public void onSaveComplete(boolean hasAccountInfo, Contact contact, boolean accountPresent, boolean roleChanged) {
        Timber.i("Contact onSaveComplete");
        Toast.makeText(this,
                getString(R.string.save_success),
                Toast.LENGTH_SHORT)
                .show();

        Intent i = new Intent();
        i.putExtra(EXTRA_CONTACT, contact);
        i.putExtra(EXTRA_CONTACT_ROLE_CHANGED, roleChanged);
        // The account-present extra is written only when hasAccountInfo is true, while
        // role-changed is always written, so callers should check for that key's presence.
        if (hasAccountInfo) {
            i.putExtra(EXTRA_CONTACT_ACCOUNT_PRESENT, accountPresent);
        }

        // setResult must come before finish for the caller to receive this intent.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onSaveFailed() {
        Timber.e("Contact onSaveFailed(): " + getString(R.string.save_failed,
                                                        getString(R.string.contact)));
    }

    @Override
    public void onDeleteComplete() {
        Toast.makeText(this,
                       getString(R.string.contact_deleted),
                       Toast.LENGTH_SHORT)
             .show();
        Timber.e( "Contact onDeleteComplete()");
        finish();

    }

    @Override
    public void onDeleteFailed() {
        Toast.makeText(this,
                       getString(R.string.contact_delete_failed,
                                 "contact"),
                       Toast.LENGTH_LONG)
             .show();
        Timber.e( "Contact onDeleteFailed(): " + getString(R.string.contact_delete_failed,
                                                         getString(R.string.contact)));
    }

    @Override
    public void onCancel() {
        finish();
    }
}
