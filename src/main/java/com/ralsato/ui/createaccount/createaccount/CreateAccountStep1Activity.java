/*
 * Runs account creation as two fragments in one activity: CreateAccountFragment collects name,
 * email and password, and CreateAccountStep2Fragment supplies the rest of the registration.
 * onUserRegistrationCreated keeps the first step's User and switches to step two.
 * onUserRegistrationComplete builds a new registration, and saveUser merges the step-one details
 * into it before sending it through AccountService. The outcome arrives as an AccountEvent on the
 * Otto bus and is handled by onGetAccountCreate while the activity is between onStart and onStop.
 * mIndex tracks the shown step, and mbRegistrationCompleted blocks a second submission until a
 * failure or a back step resets it.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.model.Address;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.service.AccountService;
import com.ralsato.service.event.AccountEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import timber.log.Timber;
import android.view.WindowManager;

public class CreateAccountStep1Activity extends BaseRegistrationActivity implements CreateAccountFragment.Callbacks,
        CreateAccountStep2Fragment.Callbacks {

    @Inject SessionManager sessionManager;
    @Inject Bus bus;

    @Inject
    AccountService accountService;

    private CreateAccountFragment   createAccountStep1;
    private CreateAccountStep2Fragment createAccountStep2;

    /**
     * Set to 1 while step one is shown and 2 for step two; onBackPressed uses it to choose between
     * showing step one and leaving.
     */
    private int     mIndex;
    /**
     * Set when a registration is sent; cleared on a failed response, on back navigation and in
     * resetRegistration.
     */
    private boolean mbRegistrationCompleted= false;

    // memory variable used to store User
    private User    theUser;

    // used to store User data for Step 1
    private User    userStep1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);

        createAccountStep1 = new CreateAccountFragment();
        // Both fragments are created once, and moving back and forth reuses these same instances.
        createAccountStep2 = new CreateAccountStep2Fragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contentFragment, createAccountStep1);
        transaction.commit();
        mIndex= 1;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // clear session
        sessionManager.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a result posted while the
        // activity is stopped reaches no subscriber here.
        bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void resetRegistration()
    {
        mbRegistrationCompleted = false;
    }

    // Step 2 -> user details are ready
    @Override
    public void onUserRegistrationComplete(UserRegistration userRegistration) {
        Timber.i("onUserRegistrationComplete(): Already completed:" + mbRegistrationCompleted);

        // Blocks a repeated submission from the last step while one is already outstanding.
        if(!mbRegistrationCompleted) {
            mbRegistrationCompleted = true;

            User tmpUser = new User();

            String strPhoto =userRegistration.getUser().getPhoto();
            // A null or empty photo is sent as an empty string.
            if(!TextUtils.isEmpty(strPhoto))
                tmpUser.setPhoto(userRegistration.getUser().getPhoto());
            else
                tmpUser.setPhoto("");
            tmpUser.setFirstName(userRegistration.getUser().getFirstName());
            tmpUser.setLastName(userRegistration.getUser().getLastName());
            tmpUser.setEmail(userRegistration.getUser().getEmail());
            tmpUser.setPassword(userRegistration.getUser().getPassword());
            tmpUser.setPhone(userRegistration.getUser().getPhone());

            // The address sent always has these fixed street, city and country values; the address
            // inside the incoming registration is not copied.
            Address address = new Address();
            address.setStreetAddress("address");
            address.setCity("city");
            address.setCountryId(2);

            UserRegistration tmpUserRegistration = new UserRegistration(tmpUser, address);

            saveUser(tmpUserRegistration);
        }else{
            Timber.e("Error: Registration already done!");
        }
    }

    // Step 1 -> form filled in, move to Step 2
    @Override
    public void onUserRegistrationCreated(User user) {
        // Must run before onUserRegistrationComplete, because saveUser reads the step-one fields
        // from userStep1.
        userStep1= user;

        // open Step 2
        advanceTo(createAccountStep2, 2);
    }

    @Override
    public void onBackPressed() {
        // Trace: on step two, mIndex goes from 2 to 1 and step one is shown again; on step one, it
        // goes from 1 to 0 and prevStep runs.
        mIndex--;
        if (mIndex < 1){
            prevStep();
        }else{
            // Going back allows a fresh submission from step two later.
            mbRegistrationCompleted = false;
            advanceTo(createAccountStep1, 1);
        }
    }

    private void saveUser(final UserRegistration userRegistration) {
        RalsaToApplication filipApplication = (RalsaToApplication) getApplication();
        userRegistration.getUser().setOperatorId(filipApplication.getOperatorId());
        userRegistration.getUser().setDeviceType(getIntent().getIntExtra("deviceTypeId", 0));
        userRegistration.setWhiteLabelId(getResources().getInteger(R.integer.white_label_id));

        // take the account details entered in Step 1
        userRegistration.getUser().setFirstName(userStep1.getFirstName());
        userRegistration.getUser().setLastName(userStep1.getLastName());
        userRegistration.getUser().setEmail(userStep1.getEmail());
        userRegistration.getUser().setPassword(userStep1.getPassword());

        // theUser is the object the success handler stores in the session and reads the email and
        // device type from.
        theUser = userRegistration.getUser();
        // set User Address
        Address addr = userRegistration.getAddress();
        theUser.setState(addr.getState());

        // Nothing is returned here; the result comes back through onGetAccountCreate.
        accountService.CreateAccount(userRegistration);
    }

    private void advanceTo(Fragment targetFragment , int nextIndex) {
        // A fragment that is already added cannot be added again, so it is removed first; step
        // one, put in by replace in onCreate, takes this path when the user comes back to it.
        if (targetFragment.isAdded()) {
            // remove it first so it can be added again
            getFragmentManager().beginTransaction().remove(targetFragment).commit();
        }
        mIndex= nextIndex;
        // Each move uses add and is pushed onto the back stack, so the new step is layered over
        // the container's current content.
        getFragmentManager().beginTransaction().add(R.id.contentFragment, targetFragment).addToBackStack(null).commit();
    }

    @Subscribe
    public void onGetAccountCreate(AccountEvent.GetAccountCreate load) {
        String strErrorMsg    = load.response.message;
        String strErrorData = load.response.data;

        // On success, the locally built theUser, not anything in the response, becomes the session
        // user.
        if (load.response.isSuccessfull()) {
            Timber.i("User = " + theUser.toString());

            sessionManager.setUser(theUser);

            Intent intent = new Intent(CreateAccountStep1Activity.this, getNextIntent());
            intent.putExtra("email", theUser.getEmail());
            intent.putExtra("deviceTypeId", theUser.getDeviceType());

            startActivity(intent);
            finish();

        } else {
            // Re-enables submission so the user can correct the form and try again.
            mbRegistrationCompleted= false;

            // Display server error message to the user
            if (!TextUtils.isEmpty(strErrorMsg)) {
                // Example: message 'Email taken' with data 'x' gives 'Email taken x'; an empty
                // message falls back to the default text, and the data is dropped.
                if (!TextUtils.isEmpty(strErrorData))
                    strErrorMsg = strErrorMsg + " " + strErrorData;
            }
            else {
                // No error message received from the server
                strErrorMsg = "Error when creating account" ;
            }

            if (!TextUtils.isEmpty(strErrorMsg)) {
                Timber.e("onGetAccountCreate failed : " + strErrorMsg);
                Toast.makeText(this, strErrorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
