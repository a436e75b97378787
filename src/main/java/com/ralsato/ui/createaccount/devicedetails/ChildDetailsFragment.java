/*
 * Form for a child's first name, last name, gender and optional profile picture. Tapping the
 * picker checks for camera and storage permission and asks for both if they are missing.
 * Otherwise, or once permission is granted, the picker opens ImageSelector. Activity results pass
 * through onActivityResult to the selector, whose callbacks put the bitmap into the picker and
 * track whether a picture exists. The gender radio swaps the placeholder avatar only while no
 * picture has been chosen. Typing a first name restyles the optional Next button.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.ImageSelector;
import com.ralsato.ui.view.ImageChooser;

import javax.inject.Inject;

public class ChildDetailsFragment extends BaseFragment {
    private static final String TAG = "ChildDetailsFragment";
    private static final int REQUEST_DATE = 0;

    /**
     * Request code for the picture permissions. onRequestPermissionsResult uses it to recognise
     * its own reply.
     */
    private static final int REQ_PERMISSIONS = 7200;

    @BindView(R.id.first_name)
    FormEditText firstNameEt;

    @BindView(R.id.last_name)
    FormEditText lastNameEt;

    @BindView(R.id.gender_radio)
    RadioGroup radioGender;

    /**
     * The Next button is bound optionally, so it may be null in layouts without it. The text
     * watcher checks for that.
     */
    @Nullable
    @BindView(R.id.NextButton)
    Button mNextButton;

    @Inject
    UserService userService;

    private ImageSelector mImageSelector;
    private ImageChooser mProfilePicker;
    /**
     * True while the picker holds a bitmap. Once true, gender changes no longer replace the
     * picture with a placeholder.
     */
    private boolean mChildPictureExist = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_child_details, container, false);

        ButterKnife.bind(this, view);

        // The picker is looked up by hand because it has no @BindView field.
        mProfilePicker = (ImageChooser) view.findViewById(R.id.profile_picker);

        mImageSelector = ImageSelector.create(this, new ImageSelector.Callbacks() {
            @Override
            public void onSelected(Bitmap bitmap) {
                mProfilePicker.setImageBitmap(bitmap);
                // Derived from the picker's bitmap rather than set to true, so a null bitmap
                // leaves the flag false and placeholders keep following gender.
                mChildPictureExist = (mProfilePicker.getImageBitmap() != null);
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeleted() {
                // Recomputed after deletion, so gender placeholders apply again once the picture
                // is gone.
                mChildPictureExist = (mProfilePicker.getImageBitmap() != null);
            }

            @Override
            public void onCancelled() {

            }
        });

        mProfilePicker.setCallback(new ImageChooser.Callback() {
            @Override
            public void choose() {
                // Both permissions must be held. If either is missing, both are requested
                // together.
                if (!hasPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestForPermissions(REQ_PERMISSIONS,
                            R.string.permission_request_profile_picture_message,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    mImageSelector.select(false);
                }
            }
        });

        // A placeholder is shown whenever the picker starts with no bitmap.
        if (mProfilePicker.getImageBitmap() == null) {
            mProfilePicker.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_child_girl));
        }

        firstNameEt.addTextChangedListener(mTextWatcher);
        radioGender.setOnCheckedChangeListener(mOnCheckedChangeListener);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The selector opens only for this fragment's own request code and only when
        // isAllPermissionsGranted agrees. super is called either way.
        if (requestCode == REQ_PERMISSIONS
                && isAllPermissionsGranted(requestCode,
                R.string.permissions_camera_and_photos_are_disabled,
                R.string.permission_request_profile_picture_message,
                permissions, grantResults)) {
            mImageSelector.select(false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userService.get();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, so the selector only handles successful ones.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        mImageSelector.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPermissionsGranted() {
        mImageSelector.select(false);
    }

    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text can change while the fragment is detached from its activity. Every later step
            // needs the activity, so the watcher stops here.
            if (getActivity() == null){
                return;
            }
            // The button starts with the grey border style and disabled colour, and switches to
            // the full-colour style with white text when the first name is non-empty. For example,
            // "" gives grey and "A" gives full colour. Only its look changes, and the last name
            // has no effect.
            int background = R.drawable.background_button_round_border_grey;
            int textColor = getActivity().getColor(R.color.button_disable_state);
            String firstName = firstNameEt.getText().toString();
            if (!TextUtils.isEmpty(firstName)) {
                background = R.drawable.background_button_round_full_color;
                textColor = getActivity().getColor(R.color.white);
            }
            if (mNextButton != null) {
                mNextButton.setBackground(getActivity().getDrawable(background));
                mNextButton.setTextColor(textColor);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only while no picture exists. Male maps to the boy drawable, female to the
                    // girl drawable, and any other id to the other drawable.
                    if (!mChildPictureExist) {
                        int drawableId = R.drawable.ic_child_other;
                        switch (checkedId){
                            case R.id.radio_male:
                                drawableId = R.drawable.ic_child_boy;
                                break;
                            case R.id.radio_female:
                                drawableId = R.drawable.ic_child_girl;
                                break;
                        }
                        Drawable drawable = AppCompatResources.getDrawable(getActivity(), drawableId);
                        mProfilePicker.setImageDrawable(drawable);
                    }
                }
            };

    /**
     * The drawable is rendered into an ARGB_8888 bitmap of its intrinsic size. Below API 21 it is
     * wrapped and mutated first, so changes to it do not affect the shared resource. The drawing
     * area covers the whole bitmap.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        // Bitmap.createBitmap throws for widths or heights of zero or less, so the drawable needs
        // a positive intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
