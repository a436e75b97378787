package com.ralsato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.model.LoginV2;
import com.ralsato.model.Session;
import com.ralsato.model.User;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.UserService;
import com.ralsato.service.event.LoginEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.forgotpassword.ForgotPasswordActivity;
import com.ralsato.util.TimeUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Sign-in screen. The demo account is signed in locally by DemoManager, any other account through
 * the v2 token call. Both answer with a LoginEvent; the session is then started, the user profile
 * stored with its password, and MainActivity routes the signed-in user on.
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_RESET_PASSWORD_MESSAGE = "reset_password_message";

    private static final String APP_BUILD = "1.1a";

    @Inject SessionManager sessionManager;
    @Inject AccountApiV2 accountApiV2;
    @Inject UserService userService;
    @Inject Bus bus;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.login_message) TextView loginMessage;
    @BindView(R.id.email_address) FormEditText emailEt;
    @BindView(R.id.password) FormEditText passwordEt;
    @BindView(R.id.button_sign_in) Button signInButton;

    /**
     * The password typed for the sign-in in progress, stored with the user profile once it
     * arrives. It is null while no sign-in is in progress, and profile events are then ignored.
     */
    private String mPendingPassword;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        showBackArrow(true);
        setToolbarTitle(R.string.title_activity_login);

        // Sent by the password screens after a reset request or a password change.
        int messageId = getIntent().getIntExtra(EXTRA_RESET_PASSWORD_MESSAGE, 0);
        if (messageId != 0) {
            loginMessage.setText(messageId);
            loginMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
        // A pending token call is dropped; the user signs in again from the form.
        compositeDisposable.clear();
        if (mPendingPassword != null) {
            mPendingPassword = null;
            signInButton.setEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @OnClick(R.id.button_sign_in)
    public void onSignIn() {
        final String email = emailEt.getText().toString().trim();
        final String password = passwordEt.getText().toString();
        final int whiteLabelId = getResources().getInteger(R.integer.white_label_id);
        final LoginV2 login = new LoginV2(whiteLabelId, email, password, APP_BUILD, TimeUtil.currentTimeZoneOffset());

        if (DemoManager.isDemoUserAccount(email, password)) {
            // "demo" is not an email address, so the field checks are skipped for it.
            hideKeyboard();
            startSignIn(password);
            // Stored with the session, so the demo mode is restored after a restart.
            sessionManager.setDemoMode(true);
            // Posts the LoginEvent at once.
            DemoManager.INSTANCE.Login(this, bus, login);
            return;
        }

        // Both fields are checked so each one shows its own error.
        boolean emailValid = emailEt.testValidity();
        boolean passwordValid = passwordEt.testValidity();
        if (!emailValid || !passwordValid) {
            return;
        }

        if (!checkForConnectionAndAirPlaneMode(true)) {
            return;
        }

        hideKeyboard();
        startSignIn(password);
        sessionManager.setDemoMode(false);

        compositeDisposable.add(accountApiV2.login(login)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> bus.post(new LoginEvent.GetLoginEvent(BaseResponse.create(responseBody.string()))),
                        throwable -> bus.post(new LoginEvent.GetLoginEvent(BaseResponse.create(throwable, null)))));
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * The welcome screen starts the registration flow when it gets the CREATE_ACCOUNT extra.
     */
    @OnClick(R.id.create_account)
    public void onCreateAccount() {
        if (checkForConnectionAndAirPlaneMode(false)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("CREATE_ACCOUNT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe
    public void onLogin(LoginEvent.GetLoginEvent event) {
        if (mPendingPassword == null) {
            return;
        }

        if (event.response.isSuccessfull() && !TextUtils.isEmpty(event.getAccessToken())) {
            Timber.i("Login succeeded.");
            sessionManager.start(new Session(event.getAccessToken(), event.getExpDate()));
            // The profile arrives as UserEvent.Get (at once in demo mode).
            userService.get();
        } else {
            String message = !TextUtils.isEmpty(event.response.message) ?
                    event.response.message : getString(R.string.login_failed);
            signInFailed(message);
        }
    }

    @Subscribe
    public void onGetUser(UserEvent.Get event) {
        if (mPendingPassword == null) {
            return;
        }

        if (event.error == null && event.user != null) {
            User user = event.user;
            // The password is kept (encrypted) with the user; ConfirmEmailActivity and the demo
            // mode restore read it back.
            user.setPassword(mPendingPassword);
            sessionManager.setUser(user);
            mPendingPassword = null;

            toMainActivity();
        } else {
            signInFailed(getString(R.string.login_failed));
        }
    }

    private void startSignIn(String password) {
        mPendingPassword = password;
        signInButton.setEnabled(false);
    }

    private void signInFailed(String message) {
        Timber.e("Login failed: " + message);
        mPendingPassword = null;
        sessionManager.destroy();
        sessionManager.setDemoMode(false);
        DemoManager.INSTANCE.Logout();
        signInButton.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * MainActivity checks the new token and opens the map (or the confirm email or server
     * unavailable screen), as it does for a user who is already signed in at launch.
     */
    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
