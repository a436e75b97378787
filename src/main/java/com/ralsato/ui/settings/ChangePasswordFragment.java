/*
 * Lets the user set a new password. It shows a toolbar with a cancel icon as the up indicator and
 * a save action in the options menu. On save it checks that the password and confirmation fields
 * are both non-empty and equal, then sends the password through UserApi.changePassword. The host
 * activity must implement Callbacks, which onCreate enforces, and it hears onPasswordChanged after
 * the server accepts the change. The callbacks reference is cleared in onDetach, and the async
 * handlers check both the activity and callbacks for null because a response can arrive after the
 * fragment has detached.
 */
package com.ralsato.ui.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.api.v2.UserApi;
import com.ralsato.ui.BaseFragment;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordFragment extends BaseFragment {
    @Inject UserApi userApi;
    @BindView(R.id.toolbar) Toolbar  mToolbar;
    @BindView(R.id.password)         FormEditText txtPassword;
    @BindView(R.id.confirm_password) FormEditText txtConfirmPassword;

    /**
     * Host activity, set in onCreate and nulled in onDetach.
     */
    private Callbacks callbacks;

    public static Fragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails at creation with a clear message instead of with a ClassCastException on the cast
        // below.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement ChangePasswordFragment.Callbacks");
        }

        callbacks = (Callbacks) getActivity();
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Must come before the toolbar setup, because mToolbar is only filled by binding.
        ButterKnife.bind(this, view);

        final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(mToolbar);
        // getSupportActionBar is checked for null before each setting is applied.
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // Invalid input shows the same error toast as a failed request and never reaches
                // the server.
                if (valid()) {
                    updatePassword();
                } else {
                    displayError();
                }
                // The save event is consumed whether or not the input was valid.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updatePassword() {
        // The request body is a single-entry map under the key "password"; the confirmation value
        // is not sent.
        Map<String, String> updates = Collections.singletonMap("password", txtPassword.getText().toString());
        userApi.changePassword(updates, new ResponseCallback() {
            @Override
            public void success(Response response) {
                // getActivity returns null once the fragment has left its activity, and in that
                // case the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.password_updated_tost), Toast.LENGTH_SHORT).show();
                }
                // callbacks is null after onDetach, so a late response does not notify a departed
                // host.
                if (callbacks != null) {
                    callbacks.onPasswordChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.reset_password_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Implemented by the host activity; onPasswordChanged fires once for each successful request.
     */
    public interface Callbacks {
        void onPasswordChanged();
    }

    /**
     * Returns false if either field's text is null or empty. Otherwise it compares the two strings
     * exactly with equals, so "abc" and "abc " do not match.
     */
    private boolean valid() {
        String password = "";
        if (txtPassword.getText() != null && txtPassword.getText().length() > 0) {
            password = txtPassword.getText().toString();
        } else {
            return false;
        }

        String confirmPassword = "";
        if (txtConfirmPassword.getText() != null && txtConfirmPassword.getText().length() > 0) {
            confirmPassword = txtConfirmPassword.getText().toString();
        } else {
            return false;
        }

        return password.equals(confirmPassword);
    }

    private void displayError() {
        // Unlike the response handlers, this calls getActivity without a null check; it is only
        // reached from a menu tap while the fragment is attached.
        Toast.makeText(getActivity(), getActivity().getString(R.string.reset_password_error), Toast.LENGTH_LONG)
             .show();

    }
}
