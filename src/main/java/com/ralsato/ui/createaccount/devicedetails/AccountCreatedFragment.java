/*
 * Shows the summary of a newly created account. On view creation it asks UserService for the user,
 * and the resulting event fills the welcome line, full name, phone and email, then requests the
 * user's image, whose event sets a circular avatar. Otto event subscriptions are registered only
 * between onResume and onPause.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsato.R;
import com.ralsato.model.User;
import com.ralsato.service.UserService;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class AccountCreatedFragment extends BaseFragment {
    @Inject
    UserService userService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_account_created, container, false);
        ButterKnife.bind(this, view);
        // The reply arrives as a UserEvent.Get, handled by onGetUser.
        userService.get();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Subscribe
    public void onGetUser(UserEvent.Get event) {
        // Events carrying an error or no user are ignored, leaving the views as the layout left
        // them.
        if (event.error == null && event.user != null) {
            User user = event.user;

            // Views are looked up in the activity rather than in this fragment's own view, and
            // each one is filled only if it is found.
            TextView userWelcome = (TextView) getActivity().findViewById(R.id.TextView_Welcome);
            if(userWelcome != null)
                userWelcome.setText(String.format(getString(R.string.add_watch_sub_title), user.getFirstName()));

            TextView userFullName = (TextView) getActivity().findViewById(R.id.Textview_FullName);
            if(userFullName != null)
                userFullName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

            TextView userPhone = (TextView) getActivity().findViewById(R.id.Textview_Phone);
            if(userPhone != null)
                userPhone.setText(user.getPhone());

            TextView userEmail = (TextView) getActivity().findViewById(R.id.Textview_Email);
            if(userEmail != null)
                userEmail.setText(user.getEmail());

            // The image is requested only after a user has loaded, because the request takes that
            // user.
            userService.getImage(user);
        }
    }

    @Subscribe
    public void onGetImage(UserEvent.GetImage event) {
        if (event.theImage != null) {
            ImageView userImage = (ImageView) getActivity().findViewById(R.id.ImageUser);
            if(userImage != null){
                // Wraps the bitmap in a circular drawable fitted with FIT_CENTER; an event without
                // an image leaves the view unchanged.
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), event.theImage);
                drawable.setCircular(true);
                userImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                userImage.setImageDrawable(drawable);
            }

        }
    }
}
