/*
 * Lets the user edit a child's profile for the Device passed in the arguments: gender, first and
 * last name, and a profile picture. Once the view exists, the profile and picture are loaded
 * either from DeviceApi or, in demo mode, from DemoManager after a delay. populateFields then
 * copies them into the radio group and text fields. Saving runs isValidProfile, then saveFields
 * copies the form back into the ChildProfile and sends it. The result returns as a
 * DeviceEvent.UpdateProfile on the Otto bus, received only between onResume and onPause, and is
 * passed on to the host activity's Callback.
 */
package com.ralsato.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.ImageSelector;
import com.ralsato.ui.view.ImageChooser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ChildProfileEditFragment extends BaseFragment {
    /**
     * Bundle key for the serialized Device, written by newInstance and read back in onCreate.
     */
    public static final String ARG_DEVICE = "Device";

    @BindView(R.id.gender_radio)
    RadioGroup radioGender;
    @BindView(R.id.first_name)
    EditText txtFirstName;
    @BindView(R.id.last_name)
    EditText txtLastName;

    @Nullable
    @BindView(R.id.TextView_Title)
    TextView txtChildTitle;
    @BindView(R.id.input_layout_first_name)
    TextInputLayout txtInputFirstName;
    @BindView(R.id.input_layout_last_name)
    TextInputLayout txtInputLastName;

    @BindView(R.id.profile_picker)
    ImageChooser imageChooser;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.activity_spinner)
    ProgressBar activitySpinner;

    /**
     * Injected fields have no access modifier so the generated injector in the same package can
     * assign them directly.
     */
    @Inject
    Bus bus;
    @Inject
    DeviceApi mDeviceApi;
    @Inject
    DeviceApiV2 mDeviceApiV2;
    @Inject
    Retrofit.Builder retrofit;
    @Inject
    AppPreferencesManager appPreferencesManager;
    @Inject
    DeviceService deviceService;
    @Inject
    ImageManager imageManager;

    private Callback callback;
    private Handler handler;
    private static final int REQUEST_DATE = 100;
    /**
     * Read from the arguments in onCreate and stays null if there are none. Its id keys every load
     * and save.
     */
    private Device theDevice;
    /**
     * Set only when loading finishes. populateFields and saveFields both dereference it, so it
     * must be loaded before either runs.
     */
    private ChildProfile theChildProfile;
    private static SimpleDateFormat GMTTimeFormatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);

    /**
     * True while the chooser holds a real bitmap rather than a gender placeholder. It stops gender
     * changes from replacing the picture and is passed to imageSelector.select.
     */
    private boolean mChildPictureExist = false;
    private static final int REQ_PERMISSIONS = 7200;
    private ImageSelector imageSelector;

    /**
     * Characters removed from names, both as they are typed, through malphaNumericFilter, and from
     * loaded values, through cleanInputText.
     */
    private static final String FILTERS_CHARACTERS = "$&()*+,/<>=@[]_~`{}|";
    private InputFilter malphaNumericFilter;

    protected RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    public ChildProfileEditFragment(){
        GMTTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        malphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted text must be a substring of the list. Typing "@" returns ""
                // and drops it, while pasting "a@" is not a substring, so null is returned and the
                // text is kept as is.
                if(source != null && FILTERS_CHARACTERS.contains("" + source))
                    return "";
                return null;
            }
        };
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Placeholder icons follow the chosen gender only while no real picture is shown.
                // Male and female get their own icons; any other id, including -1 when the group
                // is cleared, gets the neutral one.
                if(!mChildPictureExist) {
                    final int drawableId;
                    switch (checkedId) {
                        case R.id.radio_male:
                            drawableId = R.drawable.ic_child_boy;
                            break;
                        case R.id.radio_female:
                            drawableId = R.drawable.ic_child_girl;
                            break;
                        default:
                            drawableId = R.drawable.ic_child_other;
                            break;
                    }
                    final Drawable drawable = AppCompatResources.getDrawable(ChildProfileEditFragment.this.getActivity(), drawableId);
                    imageChooser.setImageDrawable(drawable);
                }

            }
        };

    }
    /**
     * Passing the device through the arguments bundle lets it survive fragment recreation;
     * onCreate reads it back.
     */
    public static ChildProfileEditFragment newInstance(Device device) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        ChildProfileEditFragment fragment = new ChildProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement Callback, otherwise creation fails here with a
        // ClassCastException.
        if (!(getActivity() instanceof Callback))
            throw new ClassCastException(getActivity().toString() + " must implement Callback");

        callback = (Callback) getActivity();
        if (getArguments() != null) {
            theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_child_profile_edit, container, false);
        ButterKnife.bind(this, rootView);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The navigation button notifies the host that the edit was cancelled, without saving
        // anything.
        toolbar.setNavigationOnClickListener(view -> callback.onEditCanceled());
        txtChildTitle.setText(getString(R.string.child_profile, theDevice.getFirstName()));

        imageSelector = ImageSelector.create(this, new ImageSelector.Callbacks() {

            @Override
            public void onSelected(Bitmap bitmap) {
                imageChooser.setImageBitmap(bitmap);
                // The flag is derived from what the chooser actually holds, so a null bitmap
                // leaves it false.
                mChildPictureExist = imageChooser.getImageBitmap() != null;
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDeleted() {
                // Deleting clears the picture and restores the placeholder for whichever gender
                // button is checked, using the same mapping as the radio listener.
                imageChooser.setImageBitmap(null);
                mChildPictureExist = imageChooser.getImageBitmap() != null;
                final int drawableId;
                if(((RadioButton)radioGender.findViewById(R.id.radio_male)).isChecked()) {
                    drawableId = R.drawable.ic_child_boy;
                }else if(((RadioButton)radioGender.findViewById(R.id.radio_female)).isChecked()) {
                    drawableId = R.drawable.ic_child_girl;
                }else{
                    drawableId = R.drawable.ic_child_other;
                }
                final Drawable drawable = AppCompatResources.getDrawable(ChildProfileEditFragment.this.getActivity(), drawableId);
                imageChooser.setImageDrawable(drawable);

            }
        });
        imageChooser.setCallback(() -> {
            // Camera and storage permissions are both required. If either is missing, selection
            // resumes later from onRequestPermissionsResult or onPermissionsGranted.
            if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestForPermissions(REQ_PERMISSIONS, R.string.permission_request_profile_picture_message, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                imageSelector.select(mChildPictureExist);
            }
        });

        radioGender.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // One filter instance serves both fields. setFilters replaces the whole filter array, so
        // any filters set in the layout are dropped.
        txtFirstName.setFilters(new InputFilter[]{malphaNumericFilter});
        txtLastName.setFilters(new InputFilter[]{malphaNumericFilter});

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // In demo mode the data is loaded in onResume instead, so this network load runs only
       // outside demo mode.
       if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            ShowLoading(true);
           // Both requests run on a new thread and deliver on the main thread. Image errors become
           // a null bitmap, so a failed picture does not fail the zip; only a profile error
           // reaches the error handler.
           Observable.zip(mDeviceApi.getChildProfile(theDevice.getId()), mDeviceApi.getChildImage(theDevice.getId())
                   .map(response -> parseImageResponse(response))
                   .onErrorReturn(error -> null), Pair::create)
                   .subscribeOn(Schedulers.newThread())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe((pair) -> {
                               theChildProfile = pair.first;
                               // A last name of exactly one space is how saveFields stores an
                               // empty last name, so it is shown blank here.
                               if (theChildProfile.getLastName().compareToIgnoreCase(" ")==0) {
                                   theChildProfile.setLastName("");
                               }
                               populateFields();
                               // A null bitmap means the image request failed or did not return
                               // status 200, so the placeholder stays.
                               if (pair.second != null) {
                                   imageChooser.setImageBitmap(pair.second);
                                   mChildPictureExist = imageChooser.getImageBitmap() != null;
                               }
                               ShowLoading(false);

                           }
                   , error -> {
                               // The fragment may be detached when the error arrives. The toast is
                               // skipped without an activity, but the spinner is still hidden.
                               if(getActivity() != null){
                                   Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_child_profile), Toast.LENGTH_SHORT).show();
                               }
                               ShowLoading(false);
                       });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this fragment's picture request is handled here, and the base class is called
        // afterwards in every case.
        if(requestCode == REQ_PERMISSIONS) {
            if(isAllPermissionsGranted(requestCode, R.string.permissions_camera_and_photos_are_disabled,
                     R.string.permission_request_profile_picture_message, permissions, grantResults)) {
                imageSelector.select(mChildPictureExist);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Bus subscriptions are active only while the fragment is resumed, so an UpdateProfile
        // posted while paused never reaches it.
        registerForEvents();

        if (DemoManager.INSTANCE.isDemoModeRunning()) {
            ShowLoading(true);
            // Demo mode imitates a network delay with getRandomDelay(1, 2) before showing demo
            // data on the main thread, and this repeats on every resume.
            handler = new Handler(getActivity().getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    theChildProfile = DemoManager.INSTANCE.getChildProfile(theDevice.getId());
                    if (theChildProfile.getLastName().compareToIgnoreCase(" ")==0) {
                        theChildProfile.setLastName("");
                    }
                    populateFields();
                    Bitmap bmp = DemoManager.INSTANCE.getDeviceImage(theDevice.getId());
                    imageChooser.setImageBitmap(bmp);
                    // The demo image may be null, which leaves the flag false and the placeholder
                    // in place.
                    mChildPictureExist = imageChooser.getImageBitmap() != null;

                    ShowLoading(false);
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // Saving is blocked with a popup in demo mode, so handleSave runs only against the
                // real API.
                if (!DemoManager.INSTANCE.isDemoModeRunning())
                    handleSave();
                else {
                    DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onGetChildProfile(DeviceEvent.GetChildProfileV2 event) {
        // There are three outcomes. Success with data parses the JSON into a ChildProfile and then
        // fetches the picture; success without data and outright failure both show the same error
        // toast.
        if(event.response.isSuccessfull()) {
            if(event.response.data!= null) {

                Gson gson = new Gson();
                theChildProfile = gson.fromJson(event.response.data, ChildProfile.class);
                populateFields();
                mDeviceApi.getChildImage(theDevice.getId(), new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        try {
                            // Only a non-null decoded bitmap replaces the current image, so an
                            // undecodable body leaves the chooser unchanged.
                            Bitmap bm = BitmapFactory.decodeStream(response.getBody().in());
                            if(bm!=null) {
                                imageChooser.setImageBitmap(bm);
                                mChildPictureExist = imageChooser.getImageBitmap() != null;
                            }
                        } catch (IOException e) {
                            Timber.e("Error when decoding device image");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Timber.e("Error when retrieving device image");
                    }
                });
            }else{
                if(getActivity() != null){
                    Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_child_profile), Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            if(getActivity() != null){
                Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_child_profile), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void ShowLoading(boolean showLoading) {
        this.activitySpinner.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    public static String getLocalTimeString(Date date) {
        // Joda style "S-" means a short date with no time part, formatted in the device's default
        // locale.
        return new DateTime(date).toString(DateTimeFormat.patternForStyle("S-", Locale.getDefault()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or gallery, never reach
        // imageSelector.
        if (resultCode != Activity.RESULT_OK)
            return;
        imageSelector.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPermissionsGranted() {
        imageSelector.select(mChildPictureExist);
    }

    /**
     * Gender codes map 1 to male, 2 to female and anything else to other. saveFields writes 0 for
     * other, so a loaded 3 is saved back as 0.
     */
    public void populateFields() {
        int genderId = theChildProfile.getGender();
        int genderButtonId;
        switch (genderId) {
            case 1:
                genderButtonId = R.id.radio_male;
                break;
            case 2:
                genderButtonId = R.id.radio_female;
                break;
            default:
                genderButtonId = R.id.radio_other;
                break;
        }

        final RadioButton btnGender = (RadioButton) radioGender.findViewById(genderButtonId);
        btnGender.setChecked(true);

        // Loaded names are stripped of the filtered characters; for example "Ann_Marie" becomes
        // "AnnMarie".
        txtFirstName.setText(cleanInputText(theChildProfile.getFirstName()));
        txtLastName.setText(cleanInputText(theChildProfile.getLastName()));
    }
    private String cleanInputText(String value) {
        if(!TextUtils.isEmpty(value)) {
            // Removes every occurrence of each listed character, one character at a time. Null and
            // empty values are returned unchanged.
            for(int i = 0; i < FILTERS_CHARACTERS.length(); i++) {
                value = value.replace(FILTERS_CHARACTERS.substring(i, i + 1), "");
            }
        }
        return value;
    }

    public void saveFields() {
        if (((RadioButton)radioGender.findViewById(R.id.radio_male)).isChecked()) {
            theChildProfile.setGender(1);
        }
        else if (((RadioButton)radioGender.findViewById(R.id.radio_female)).isChecked()) {
            theChildProfile.setGender(2);
        }
        else {
            theChildProfile.setGender(0);
        }

        // Names are stored exactly as the fields hold them, with no trimming.
        theChildProfile.setFirstName(txtFirstName.getText().toString());
        theChildProfile.setLastName(txtLastName.getText().toString());
        // The picture is sent as Base64 text, and an empty string is sent when the chooser holds
        // no bitmap.
        if(imageChooser.getImageBitmap() != null) {
           theChildProfile.setPhoto(ImageUploaderUtil.toBase64(imageChooser.getImageBitmap()));
        }
        else {
           theChildProfile.setPhoto("");
        }
        theChildProfile.setUpdate(true);

        // The form has no birth date, so the loaded one is kept; today is sent only when none
        // was loaded.
        if (theChildProfile.getBirthDate() == null) {
            theChildProfile.setBirthDate(new Date());
        }

        // An empty last name is sent as a single space; the loaders turn it back into "".
        if (TextUtils.isEmpty(theChildProfile.getLastName())) {
            theChildProfile.setLastName(" ");
        }
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {

            // The outcome is posted as UpdateProfile on the bus and reaches onChildProfileUpdated
            // only while the fragment is resumed. On failure, retrofit.build() supplies the
            // Retrofit instance that BaseResponse.create uses to build the error response.
            mDeviceApi.updateChildProfile(theDevice.getId(), theChildProfile).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                                bus.post(new DeviceEvent.UpdateProfile(BaseResponse.SUCCESS));
                            }
                            , throwable -> {
                                bus.post(new DeviceEvent.UpdateProfile(BaseResponse.create(throwable, retrofit.build())));
                            });

        }else {
            // The demo branch stores the profile in DemoManager and posts no event, so the host
            // callback is not called from this path.
            DemoManager.INSTANCE.updateChildProfile(theDevice.getId(), theChildProfile);
        }
    }

    @Subscribe
    public void onChildProfileUpdated(DeviceEvent.UpdateProfile event) {
        // On success the host receives the device and the current picture, which may be null.
        if (event.response.isSuccessfull())
            callback.onEditComplete(theDevice, imageChooser.getImageBitmap());
        else {
            String failureMessage = event.response.message;
            String detailFailureMessage = event.response.data;
            if(!TextUtils.isEmpty(failureMessage)){
                // For parameter errors the server detail is appended; for example, "Missing
                // parameter" with data "firstName" becomes "Missing parameter: firstName".
                if(failureMessage.contains("Invalid parameter") || failureMessage.contains("Missing parameter")){
                    failureMessage = !TextUtils.isEmpty(detailFailureMessage) ? failureMessage+": "+detailFailureMessage : failureMessage;
                }
            }
            Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_SHORT).show();

        }
        // Cached images and the device list are cleared after every outcome, success or failure.
        deviceService.clearImages();
        imageManager.updateAll(true);
        deviceService.clearListDevices();
    }

    private void handleSave() {
        if (isValidProfile())
            saveFields();
    }

    private boolean isValidProfile() {
        // Only the first name is checked, so an empty last name passes.
        TextInputLayout[]  arrayTxtInputLayouts = {
                 txtInputFirstName
        };
        boolean result = true;
        for(TextInputLayout txtInputLayout: arrayTxtInputLayouts) {
            if (txtInputLayout.getEditText() != null  && !(TextUtils.isEmpty(txtInputLayout.getEditText().getText().toString()))) {
                    txtInputLayout.setErrorEnabled(false);
                    txtInputLayout.setError(null);
            } else {
                txtInputLayout.setErrorEnabled(true);
                txtInputLayout.setError(getString(R.string.error_field_required));
                // Any empty field makes the result false, while the loop still goes on to mark
                // every remaining field.
                result &= false;
            }
        }
        return result;
    }

    private Bitmap parseImageResponse(Response response) {
        try {
            // Only status 200 is decoded. Any other status, or an IOException while reading, gives
            // null.
            if (response.getStatus() == 200) {
                return BitmapFactory.decodeStream(response.getBody().in());
            }
        }catch (IOException e) {
            Timber.e("Error parsing Image Response : "+e.getMessage());
        }

        return null;
    }


    /**
     * Contract the host activity must implement; onCreate checks for it and onDetach drops the
     * reference.
     */
    public interface Callback {
        void onEditComplete(Device device, Bitmap childImage);

        void onEditCanceled();
    }

    /* BEGIN Imperial Units */
    private int calculateHeightInInches(float heightCm) {
        // Returns only the inches beyond whole feet. For example, 180 cm is 70.87 in, which is 5
        // ft, leaving 10.87 and a result of 10.
        final double trueHeight = heightCm / 2.54;
        int feetHeight = (int) Math.floor(trueHeight / 12);
        return (int) Math.floor(trueHeight - (feetHeight * 12));
    }

    private double calculateHeightInCm(double heightInches) {
        // Multiplies by 2.54 cm per inch; 10 inches gives 25.4.
        return heightInches * 2.54;
    }

    private double calculateWeightInKg(double weightPounds) {
        // Multiplies by 0.453592 kg per pound; 10 lb gives 4.53592.
        return weightPounds * 0.453592;
    }

    private int calculateWeightInLbs(float weightKg) {
        // The cast truncates toward zero; for example, 20 kg gives 44.09 and returns 44.
        return (int) (weightKg / 0.453592);
    }
    /* END Imperial Units */
}
