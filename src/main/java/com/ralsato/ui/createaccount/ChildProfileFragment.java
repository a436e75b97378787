/*
 * Collects the child's first name during registration and hands it to the host activity. onCreate
 * binds the host as Callbacks, and Next calls it only when the name field passes its validators.
 */
package com.ralsato.ui.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

/**
 * Asks for the child's first name and passes it to the host through Callbacks once it is valid.
 */
public class ChildProfileFragment extends BaseFragment {

    private Callbacks callbacks;
    private FormEditText firstNameEt;

    public static ChildProfileFragment newInstance() {
        return new ChildProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A host that does not implement Callbacks makes creation throw at once, not later when
        // Next is tapped.
        if (getActivity() instanceof Callbacks) {
            callbacks = (Callbacks) getActivity();
        } else {
            throw new IllegalArgumentException("Activity should implement Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_child_profile, container, false);
        firstNameEt = (FormEditText) view.findViewById(R.id.first_name);
        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return view;
    }

    private void onNext() {
        // When a validator fails, testValidity returns false and nothing is passed on, so the user
        // stays here.
        if (firstNameEt.testValidity()) {
            // The keyboard is hidden before the host moves on to the next screen.
            hideKeyboard();
            // Surrounding spaces are trimmed, so "  Mia " arrives as "Mia".
            callbacks.onChildProfileCompleted(firstNameEt.getText().toString().trim());
        }
    }

    public interface Callbacks {
        void onChildProfileCompleted(String childFirstName);
    }
}
