/*
 * Sets a new password using a reset token taken from the hosting activity's intent. The password
 * field is checked against the confirmation field and the app's password rules, and a valid
 * submission posts the token and password through the account API's callback-style call. Success
 * opens the login screen with a password-updated message; failure shows a toast unless the
 * fragment has left its activity.
 */
package com.ralsato.ui.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.SameValueValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.OperatorApi;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.PasswordValidator;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PasswordUpdateFragment extends BaseFragment {

    @Inject AccountApi accountApi;
    @Inject OperatorApi operatorApi;

    private static final String PASSWORD_PARAMETER = "password";
    private static final String TOKEN_PARAMETER = "token";

    private View view;

    public static PasswordUpdateFragment newInstance() {
        PasswordUpdateFragment fragment = new PasswordUpdateFragment();
        return fragment;
    }

    public PasswordUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password_update, container, false);
        FormEditText password = (FormEditText) view.findViewById(R.id.password);
        // AndValidator passes only if both checks pass. For example, "Secret1" against
        // confirmation "Secret2" fails with passwords_do_not_match shown on the password field,
        // and the error appears only when testValidity runs.
        EditText confirmPassword = (EditText) view.findViewById(R.id.confirm_password);

        //Validate Password Match
        password.addValidator(new AndValidator(
                new SameValueValidator(confirmPassword, getString(R.string.passwords_do_not_match)),
                new PasswordValidator(getActivity())
        ));

        // Binding happens after the validators are set up; here it only attaches the submit click
        // listener.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.submit_update_password)
    public void onUpdatePassword(View view) {
        FormEditText password = (FormEditText) this.view.findViewById(R.id.password);
        // If validation fails, the errors are shown on the field and no request is made.
        if (password.testValidity()) {
            updatePassword();
        }
    }

    public void updatePassword() {
        FormEditText password = (FormEditText) view.findViewById(R.id.password);
        // When the intent has no "token" extra this is null, and the null is still put into the
        // request map.
        String token = getActivity().getIntent().getStringExtra("token");

        Map<String, String> passwordRequest = new HashMap<>();
        passwordRequest.put(TOKEN_PARAMETER, token);
        passwordRequest.put(PASSWORD_PARAMETER, password.getText().toString());
        // The request runs asynchronously, and exactly one of the two callbacks below fires later.
        accountApi.changeTokenPassword(passwordRequest, new ResponseCallback() {
            @Override
            public void success(Response response) {
                toLoginActivity();
            }

            @Override
            public void failure(RetrofitError error) {
                // Once the fragment has left its activity there is no context for the toast, so
                // the failure is ignored.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), R.string.could_not_reset_password,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void toLoginActivity() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        // The message is passed as a string resource id under "reset_password_message", for the
        // login screen to read.
        bundle.putInt("reset_password_message", R.string.password_updated);
        i.putExtras(bundle);
        startActivity(i);
    }
}
