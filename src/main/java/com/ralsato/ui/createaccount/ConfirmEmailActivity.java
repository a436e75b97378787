/*
 * Runs the screen shown while a newly created account waits for email confirmation. onCreate reads
 * the user from the session, shows a Spanish phone image when the selected language is "es", and
 * sets up a toolbar whose back arrow calls prevStep. When the activity is opened with intent data,
 * it swaps the info layout for the progress layout. Every onResume tries to log in with the stored
 * email and password. A successful login starts a session and calls nextStepAndFinish; a failed
 * one is only logged, so the screen stays until a later resume succeeds. The resend button
 * requests a new verification email and reports the outcome in a toast.
 */
package com.ralsato.ui.createaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.AppPreferencesManager;
import com.ralsato.BaseRegistrationActivity;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.model.BodyEmailVerification;
import com.ralsato.model.LoginV2;
import com.ralsato.model.Session;
import com.ralsato.model.User;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.LoginEvent;
import com.ralsato.util.TimeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class ConfirmEmailActivity extends BaseRegistrationActivity {

    @Inject
    SessionManager sessionManager;

    @Inject
    AccountApi accountApi;

    @Inject
    AppPreferencesManager preferencesManager;

    @Inject
    AccountApiV2 accountApiV2;

    Map<String, String> mParams = new HashMap<>();

    private Context mContext;

    private User user;
    private String token;
    private String whiteLabelId;
    private String appVersion;
    private int timeOffset;
    private Disposable loginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        Uri data = getIntent().getData();
        setContentView(R.layout.activity_confirm_email);
        ButterKnife.bind(this, findViewById(android.R.id.content));
        RalsaToApplication app = (RalsaToApplication) getApplication();
        // The user is read once here; onResume and resendConfirmationEmail later take the email
        // and password from this same object.
        user = sessionManager.getUser();
        // Only the image changes for Spanish; every other language keeps the layout's default
        // drawable.
        if (preferencesManager.getSelectedLanguage().equalsIgnoreCase("es")) {
            ImageView phone = (ImageView) findViewById(R.id.phone);
            if (phone != null) {
                phone.setImageDrawable(ContextCompat.getDrawable(ConfirmEmailActivity.this, R.drawable.confirm_email_phone_es));
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(R.string.title_activity_create_account);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prevStep();
                }
            });
        }

        // The integer resource is stored as a string so it can go into the string-valued parameter
        // map.
        whiteLabelId = String.valueOf(getResources().getInteger(R.integer.white_label_id));
        mParams = new HashMap<>();
        mParams.put("WhiteLabelId", whiteLabelId);
        mParams.put("Email", user.getEmail());
        appVersion = "1.1a";
        // Offset from UTC in milliseconds at the current instant, including daylight saving; for
        // example a UTC+2 zone gives 7200000.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime());

        // Opened from the confirmation link: show progress while logging in
        if (data != null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layoutInfos);
            ViewGroup viewGrouploadProgress = (ViewGroup) findViewById(R.id.layoutProgress);

            // The layouts are swapped only when both views exist, so the screen never ends up with
            // both hidden.
            if(viewGroup!=null && viewGrouploadProgress!=null){
                viewGroup.setVisibility(View.GONE);
                viewGrouploadProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.resend_email)
    @SuppressLint("CheckResult")
    public void resendConfirmationEmail(View view) {

        // Reads the integer resource directly instead of the string field set in onCreate, because
        // the request body takes an int.
        int whiteLabelId = getResources().getInteger(R.integer.white_label_id);
        BodyEmailVerification body = new BodyEmailVerification(user.getEmail(), whiteLabelId, true);
        accountApiV2.emailVerification(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    final Toast toast = Toast.makeText(ConfirmEmailActivity.this, R.string.email_sent, Toast.LENGTH_LONG);
                    toast.show();
                }, throwable ->
                {
                    BaseResponse baseResponse = BaseResponse.create(throwable, null);
                    // TextUtils.isEmpty covers both null and "", so either case falls back to the
                    // fixed message.
                    String message = !TextUtils.isEmpty(baseResponse.message) ?
                            baseResponse.message : "Failed to resend confirmation email";
                    final Toast toast = Toast.makeText(ConfirmEmailActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();
                });
    }


    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        super.onResume();
        int whiteLabelId = getResources().getInteger(R.integer.white_label_id);
        // The request is rebuilt on each resume, so the user's current email and password and the
        // current zone offset are sent every time.
        LoginV2 login = new LoginV2(whiteLabelId, user.getEmail(), user.getPassword(), "1.1a", TimeUtil.currentTimeZoneOffset());
        // The subscription is kept so that onPause can cancel a login still in flight.
        loginDisposable = accountApiV2.login(login)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                      // responseBody.string() consumes the body, so it is read once and parsed
                      // into the event.
                      LoginEvent.GetLoginEvent event = new LoginEvent.GetLoginEvent(BaseResponse.create(responseBody.string()));
                      if (event.response.isSuccessfull()){
                          token = event.getAccessToken();
                          String expDate = event.getExpDate();
                          Session session = new Session(token, expDate);
                          // The session must be started before nextStepAndFinish, so the next
                          // screen already sees the new token and expiry.
                          sessionManager.start(session);
                          nextStepAndFinish();
                      }
                      else{
                          // An unsuccessful response usually means the email is not confirmed yet;
                          // no UI change is made, and the next onResume tries again.
                          Timber.e("Login failed - Account creation must be confirmed first! " + event.response.message);
                      }
                    }
                }, e -> Timber.e("Login failed - Account creation must be confirmed first!"));
    }

    @Override
    protected void onPause() {
        // Disposing stops a late result from calling nextStepAndFinish while paused; clearing the
        // field makes a repeat pause a no-op.
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy->ConfirmEmailActivity");
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its enclosing
     * activity.
     */
    public class WhiteLabel{

        int WhiteLabelId;

        public WhiteLabel(int whiteLabelId){
            this.WhiteLabelId = whiteLabelId;
        }

        public int getWhiteLabelId(){
            return WhiteLabelId;
        }
    }
}
