/*
 * Drives a fixed four-screen sign-up sequence: each subclass finds its own position by looking up
 * its class in registrationFlow, and onCreate reports that position to the application object.
 * nextStep, prevStep and goToStep turn positions into Intents, with -1 meaning there is no step in
 * that direction. Stepping back from the first screen goes to WelcomeActivity instead. goToStep
 * substitutes fixed extras for the first and last screens and clears the back stack when it
 * reaches the map.
 */
package com.ralsato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsato.model.Device;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.WelcomeActivity;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.createaccount.TermsOfServiceActivity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity;
import com.ralsato.ui.map.MapActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Step tracking only applies to subclasses whose class appears in registrationFlow; any other
 * subclass gets index -1.
 */
public abstract class BaseRegistrationActivity extends BaseActivity {
    /**
     * The order of the list is important.
     */
    private List<Class<? extends Activity>> registrationFlow = new ArrayList<Class<? extends Activity>>(){{
        // A class's position in this list is its step number: 0 account creation, 1 email
        // confirmation, 2 terms, 3 map; goToStep relies on 0 and 3.
        add(CreateAccountStep1Activity.class);
        add(ConfirmEmailActivity.class);
        add(TermsOfServiceActivity.class);
        add(MapActivity.class);
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int flowIndex = getFlowIndex();

        // Activities outside the flow leave the recorded step unchanged.
        if (flowIndex > -1) {
            setRegistrationStep(flowIndex);
        }
    }

    protected void setRegistrationStep(int step){
        ((RalsaToApplication)getApplication()).setRegistrationStep(step);
    }

    protected int getFlowIndex(){
        // Matches the exact runtime class, so a subclass of a listed activity is not found and
        // yields -1.
        int index = registrationFlow.indexOf(this.getClass());
        Timber.i("getFlowIndex()= " + index);
        return index;
    }

    protected int nextFlowIndex(){
        int next;
        int current = getFlowIndex();

        // From the last step (3) there is no next step, so the result is -1; from an activity
        // outside the flow current is -1, which gives 0, the first step.
        if (current == registrationFlow.size()-1) {
            next = -1;
        } else {
            next = current + 1;
        }
        Timber.i("nextFlowIndex()= " + next);

        return next;
    }

    protected int prevFlowIndex(){
        int prev;
        int current = getFlowIndex();

        // Both the first step and an unlisted activity have no previous step.
        if (current <= 0) {
            prev = -1;
        } else {
            prev = current - 1;
        }
        Timber.i("prevFlowIndex()= " + prev);

        return prev;
    }

    public void nextStepAndFinish(){
        Timber.i("nextStepAndFinish()");
        // finish still runs when nextStep starts nothing because this is already the last step.
        nextStep(Bundle.EMPTY);
        finish();
    }

    public void nextStepAndFinish(Bundle args){
        Timber.i("nextStepAndFinish()");
        nextStep(args);
        finish();
    }

    protected void nextStep(){
        int nextFlowIndex = nextFlowIndex();
        Timber.i("nextStep(" + nextFlowIndex + ")");

        if (nextFlowIndex > -1) {
            goToStep(nextFlowIndex, Bundle.EMPTY);
        }
    }

    protected void prevStep(){
        int prevFlowIndex = prevFlowIndex();

        if (prevFlowIndex > -1) {
            goToStep(prevFlowIndex, Bundle.EMPTY);
        }else{
            // With no earlier step, going back leaves the flow for the welcome screen and clears
            // the activities above it.
            Intent prevIntent = new Intent(this, WelcomeActivity.class);
            prevIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(prevIntent);

            finish();
        }
    }

    protected void nextStep(Bundle args){
        int nextFlowIndex = nextFlowIndex();

        if (nextFlowIndex > -1) {
            goToStep(nextFlowIndex, args);
        }
    }

    protected void goToStep(int index, Bundle args) {
        // A null bundle restarts the flow at step 0 rather than failing later in putExtras.
        if (args == null) {
            Timber.e("goToStep(" + index + ") : args is null. Sets index to 0.");
            index = 0;
        }

        if(index == 0 || index == 3){ //if Create account step OR Map
            // For steps 0 and 3 the caller's bundle is discarded and replaced with fixed extras,
            // so arguments passed to these steps never arrive.
            args = new Bundle();
            args.putInt("deviceTypeId", Device.DeviceType.JOON3.id);
            args.putBoolean("returnToSender", true);

            if(index == 3) //If MAP
                args.putBoolean("com.ralsato.action.account_created", true);
        }

        Class<? extends Activity> activityClass = registrationFlow.get(index);
        Timber.i("startActivity( " + activityClass.getName() + " ), index= " + index);

        // Reaching the map adds CLEAR_TOP and NEW_TASK flags, so the sign-up screens are removed
        // from the back stack.
        Intent intent = new Intent(this, activityClass);

        /*
      Needs to clear the activities from the stack
      */
        if(index == 3 ) //MAP
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtras(args);

        startActivity(intent);
    }

    protected Class<? extends Activity> getNextIntent(){
        // Must not be called from the last step, where nextFlowIndex returns -1 and get(-1) throws
        // IndexOutOfBoundsException.
        return registrationFlow.get(nextFlowIndex());
    }
}
