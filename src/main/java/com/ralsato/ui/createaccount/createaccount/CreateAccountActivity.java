/*
 * Hosts CreateAccountFragment as the form screen and submits a finished UserRegistration through
 * AccountApi. onUserRegistrationComplete hands the registration to saveUser. saveUser sets the
 * operator, device type and white-label ids, copies the address into the user kept in theUser, and
 * starts the request. The inner callback's success stores theUser in SessionManager, opens the
 * next registration screen with the email and device type, and finishes this activity.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.FilipCallback;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.Address;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.client.Response;

public class CreateAccountActivity extends BaseRegistrationActivity implements CreateAccountFragment.Callbacks {
    @Inject
    AccountApi accountApi;

    @Inject
    SessionManager sessionManager;

    private CreateAccountFragment frag;

    // memory variable used to store User
    private User theUser;

    private HashMap<String, Integer> countryMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is placed into R.id.contentFragment, so the layout set here must contain
        // that container.
        setContentView(R.layout.activity_device_details);

        // Step 1
        frag = new CreateAccountFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contentFragment, frag);
        transaction.commit();

        // Lets the window resize when the soft keyboard opens instead of having the form covered
        // by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    // Step 1 -> user details are ready
    @Override
    public void onUserRegistrationComplete(UserRegistration userRegistration) {
        saveUser(userRegistration);
    }

    // interface for Step 2
    @Override
    public void onUserRegistrationCreated(User user) {
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's prevStep instead of the default activity handling.
        prevStep();
    }

    public AccountApi getApi() {
        return accountApi;
    }

    private void saveUser(final UserRegistration userRegistration) {
        CreateUserCallback callback = new CreateUserCallback(this);
        RalsaToApplication filipApplication = (RalsaToApplication) getApplication();
        userRegistration.getUser().setOperatorId(filipApplication.getOperatorId());
        // The device type comes from the launching intent; if the extra is absent it defaults to
        // 0.
        userRegistration.getUser().setDeviceType(getIntent().getIntExtra("deviceTypeId", 0));
        userRegistration.setWhiteLabelId(getResources().getInteger(R.integer.white_label_id));

        // theUser is kept in a field because the success callback uses it, not the User returned
        // by the server, for the session and the next screen.
        theUser = userRegistration.getUser();
        // set User Address
        Address addr = userRegistration.getAddress();
        theUser.setState(addr.getState());
        theUser.setStreetAddress(addr.getStreetAddress());
        theUser.setCity(addr.getCity());
        theUser.setZipCode(addr.getZipCode());
        // The request is asynchronous; moving to the next screen happens only in
        // CreateUserCallback.success.
        accountApi.create(userRegistration, callback);
    }

    private class CreateUserCallback extends FilipCallback<User> {
        CreateUserCallback(Context context) {
            super(context);
        }

        @Override
        public void success(User user, Response response) {
            // The server's user argument is ignored; the locally built theUser, with the address
            // fields copied in saveUser, is what the session stores.
            sessionManager.setUser(theUser);

            Intent intent = new Intent(CreateAccountActivity.this, getNextIntent());
            intent.putExtra("email", theUser.getEmail());
            intent.putExtra("deviceTypeId", theUser.getDeviceType());

            startActivity(intent);
            // Finishing removes this form from the task, so back from the next screen does not
            // return here.
            finish();
        }
    }

}
