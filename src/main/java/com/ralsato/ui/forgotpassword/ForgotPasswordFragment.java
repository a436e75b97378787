/*
 * Lets a user ask for a password reset by email address. The layout is inflated and bound, and a
 * text watcher restyles the submit button as the address field empties or fills. A click validates
 * the address and sends it through the account service. On success a dialog is shown, the session
 * and demo state are cleared, and dismissing the dialog restarts the task at the welcome screen;
 * on failure a toast shows the server's message when one can be read. Every request subscription
 * goes into one composite container that onStop clears, so results that arrive after the fragment
 * stops are dropped.
 */
package com.ralsato.ui.forgotpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.OperatorApi;
import com.ralsato.service.AccountService;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.WelcomeActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

import timber.log.Timber;

public class ForgotPasswordFragment extends BaseFragment {

    @Inject AccountApi accountApi;
    @Inject OperatorApi operatorApi;
    @Inject AccountService accountService;
    @Inject SessionManager sessionManager;

    @BindView(R.id.reset_email_address)
    FormEditText reset_email_address;

    @BindView(R.id.submit_reset_password)
    Button btnSubmitResetPassword;

    private View view;
    /**
     * Collects each reset-request subscription; clear() in onStop disposes them but keeps the
     * container usable, so a click after the fragment restarts can still add new ones.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    public ForgotPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // Binding must come before the listener is added, because reset_email_address stays null
        // until ButterKnife fills it from the inflated view.
        ButterKnife.bind(this, view);
        reset_email_address .addTextChangedListener(mTextWatcher);

        return view;
    }

    @OnClick(R.id.submit_reset_password)
    public void onResetPassword(View view) {
        FormEditText reset_email_address = (FormEditText) this.view.findViewById(R.id.reset_email_address);
        // testValidity runs the field's validators and, if any fails, shows the error on the
        // field; nothing is sent in that case.
        if (reset_email_address.testValidity()) {
            Disposable disposable = accountService
                .updatePassword(reset_email_address.getText().toString())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        new AlertDialog.Builder(getContext())
                            .setTitle(R.string.edit_profile_password_reset_title)
                            .setMessage(R.string.edit_profile_password_reset_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .setOnDismissListener(dialog -> {
                                // finishAffinity closes this activity and the ones beneath it in
                                // the task, so the welcome screen starts with nothing behind it.
                                getActivity().finishAffinity();
                                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                startActivity(i);
                                getActivity().finish();
                            })
                            .create()
                            .show();

                        // These run straight after show(), not on dismissal, so the session and
                        // demo state are already cleared while the dialog is still on screen.
                        sessionManager.destroy();
                        DemoManager.INSTANCE.Logout();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String errorMessage = getString(R.string.toast_error_change_password);
                        try {
                            // A throwable that is not an HttpException makes this cast throw
                            // ClassCastException; the catch below logs it and the default
                            // change-password string is kept.
                            HttpException exception = (HttpException) throwable;
                            if (exception != null && exception.response() != null && exception.response().errorBody() != null) {
                                // The raw body is stored before parsing, so it becomes the message
                                // when parsing fails or there is no "message" key. For example,
                                // {"message":"Unknown email"} toasts "Unknown email", while a
                                // plain-text body "Bad request" toasts as is.
                                errorMessage = exception.response().errorBody().string();
                                JSONObject errorJson = new JSONObject(errorMessage);
                                if (errorJson.has("message")) {
                                    errorMessage = errorJson.getString("message");
                                }
                            }
                        } catch (Exception ex) {
                            Timber.e("Error in onResetPassword(): " + ex.getMessage());
                        }
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            compositeDisposable.add(disposable);
        }
    }

    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The watcher can fire while the fragment has no activity; getActivity() then returns
            // null and restyling is skipped.
            Context context = getActivity();

            if (context != null) {
                String reset_email_address_text = reset_email_address.getText().toString();
                int button_background = R.drawable.background_button_round_border_black;
                int text_color = context.getColor(R.color.black);
                // Only emptiness is checked, not validity. An empty field gives a black-bordered
                // button with black text; typing "a" switches to the filled background with white
                // text; deleting back to empty restores the border.
                if (!TextUtils.isEmpty(reset_email_address_text)) {
                    button_background = R.drawable.button_round_timex_color;
                    text_color = context.getColor(R.color.white);
                }
                btnSubmitResetPassword.setBackground(context.getDrawable(button_background));
                btnSubmitResetPassword.setTextColor(text_color);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    private void toLoginActivity() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reset_password_message", R.string.check_your_email);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposes any pending reset request so its callbacks cannot reach this fragment once it
        // has stopped.
        compositeDisposable.clear();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Focus returns to the address field on every resume, not only on first display.
        reset_email_address.requestFocus();
    }
}
