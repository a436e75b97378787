/*
 * Creates or edits one preset message for a device. The host passes a device id, an index and the
 * text through newInstance's arguments, and onCreate reads them back. onCreateView then picks new
 * mode (index -1, delete hidden) or edit mode (text filled in, delete shown). The save menu item
 * checks the text, sets isSaving, and sends an add or an edit either to TokkService or, in demo
 * mode, to DemoManager, while a spinner shows and the window ignores touches. Otto result events
 * arrive only between onResume and onPause: on success the activity finishes, and on failure a
 * toast shows and save is enabled again.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class PresetMessagesFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use the
     * same strings.
     */
    private static final String ARG_DEVICE_ID = "deviceId";
    private static final String ARG_PRESET_MESSAGE_INDEX = "presetMessage_index";
    private static final String ARG_PRESET_MESSAGE_TEXT = "presetMessage_text";

    @Inject
    TokkService tokkService;

    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.activity_spinner)
    ProgressBar activitySpinner;
    @BindView(R.id.edPresetMessage)
    EditText editTxtMessage;
    @BindView(R.id.preset_message_delete)
    Button btnDelete;

    /**
     * Host activity, cast in onCreate and set to null again in onDetach.
     */
    private Callbacks callbacks;
    private int deviceId = -1;
    /**
     * -1 means a new message; this value picks the title, whether delete is visible, and add
     * versus edit in saveOrUpdate.
     */
    private int mIndex = -1;
    /**
     * Starts as the text from the arguments; valid() overwrites it with the current edit-box text
     * just before a save.
     */
    private String mMessage= "";
    /**
     * Read by onPrepareOptionsMenu to keep save disabled. It is reset only by the failure
     * branches, because a successful save finishes the activity.
     */
    private boolean isSaving = false;

    public PresetMessagesFragment() {}

    /**
     * Pass -1 as presetMessageIndex to open the screen for a new message.
     */
    public static Fragment newInstance(int deviceId, int presetMessageIndex, String presetMessageText) {
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_ID, deviceId);
        args.putInt(ARG_PRESET_MESSAGE_INDEX, presetMessageIndex);
        args.putString(ARG_PRESET_MESSAGE_TEXT, presetMessageText);
        Fragment fragment = new PresetMessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the cast so that a host without Callbacks fails here with a clear
        // message.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity should implements Callbacks");
        }
        callbacks = (Callbacks) getActivity();
        // Without arguments the defaults stay in place (device -1, index -1, empty text), so the
        // screen opens as a new message.
        if(getArguments() != null) {
            deviceId = getArguments().getInt(ARG_DEVICE_ID);
            mIndex = getArguments().getInt(ARG_PRESET_MESSAGE_INDEX);
            mMessage = getArguments().getString(ARG_PRESET_MESSAGE_TEXT);
        }
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called and the
        // save action is missing.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_preset_message, container, false);
        // Binding has to happen before newPresetMessage or populatePresetMessage, because both of
        // them touch bound views.
        ButterKnife.bind(this, view);

        int titleId;
        if (mIndex == -1) {
            titleId = R.string.title_activity_preset_messages_new;
            newPresetMessage();
        } else {
            populatePresetMessage();
            titleId = R.string.title_activity_preset_messages_edit;
        }

        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(titleId);
        }

        // The navigation icon is set to the cancel drawable above; a tap on it is reported to the
        // host rather than handled here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while resumed; results that arrive while paused are not
        // delivered to this fragment.
        registerForEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @OnClick(R.id.preset_message_delete)
    public void handleDeleteButton(){
        // In demo mode no delete request is sent and a popup is shown instead.
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokkService.deletePresetMessage(deviceId, mIndex);
        } else {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
    }

    /**
     * Hide delete button
     */
    private void newPresetMessage() {
        btnDelete.setVisibility(View.GONE);
    }

    /**
     * Set preset message in textbox and show delete button
     */
    private void populatePresetMessage() {
        editTxtMessage.setText(mMessage);
        btnDelete.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onAddPresetMessage(TokkEvent.AddPresetMessage response) {
        // Hiding the spinner also clears FLAG_NOT_TOUCHABLE, so the window takes touches again
        // whatever the outcome.
        showActivitySpinner(false);
        if (response.response.isSuccessfull()) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(),
                    getText(R.string.preset_messages_addding_api_failure),
                    Toast.LENGTH_LONG).show();
            isSaving = false;
            // Makes onPrepareOptionsMenu run again with isSaving false, which enables save again.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Subscribe
    public void onDelete(TokkEvent.Delete event) {
        // On success the host is told before the activity finishes; on failure the host is only
        // notified.
        if(event.response.isSuccessfull()) {
            callbacks.onDeleteComplete();
            getActivity().finish();
        } else {
            callbacks.onDeleteFailed();
        }
    }

    @Subscribe
    public void onDeleteFailed(TokkEvent.DeletePresetMessageFailed failed){
        callbacks.onDeleteFailed();
    }

    @Subscribe
    public void onEditPresetMessage(TokkEvent.EditPresetMessage response) {
        showActivitySpinner(false);
        if (response.response.isSuccessfull()) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(),
                    getText(R.string.preset_message_save_failed),
                    Toast.LENGTH_LONG).show();
            isSaving = false;
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While a save is in flight, the save action stays disabled whenever the menu is prepared
        // again.
        menu.findItem(R.id.action_save).setEnabled(!isSaving);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This menu supplies the action_save item that onPrepareOptionsMenu and
        // onOptionsItemSelected look up.
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_save) {
            // Returning true marks the tap as handled, so the super class does not process it.
            handleSave(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void handleSave(MenuItem item) {
        // Disabling first stops a second tap from sending a duplicate request. The item is
        // re-enabled when validation fails or the save request fails.
        item.setEnabled(false);
        if (valid()) {
            saveOrUpdate();
        } else {
            item.setEnabled(true);
        }
    }

    private void saveOrUpdate() {
        // Set before the request so that any menu rebuild during the request still leaves save
        // disabled.
        isSaving = true;
        if(mIndex == -1)
            addPresetMessage(mMessage);
        else
            editPresetMessage(mIndex, mMessage);
    }

    /**
     * Add Preset Message
     */
    private void addPresetMessage(String msg) {
        showActivitySpinner(true);
        // A new message is built with id -1; an edit uses mIndex as the id instead.
        PresetMessage tmpMsg = new PresetMessage(-1, msg);
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokkService.addPresetMessage(deviceId, tmpMsg);
        } else {
            // In demo mode the message goes to DemoManager instead of the service.
            DemoManager.INSTANCE.addPresetMessage(tmpMsg);
        }
    }
    /**
     * Edit Preset Message
     */
    private void editPresetMessage(int msgId, String msg) {
        showActivitySpinner(true);
        PresetMessage tmpMsg = new PresetMessage(msgId, msg);
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokkService.editPresetMessage(deviceId, msgId, tmpMsg);
        } else {
            DemoManager.INSTANCE.editPresetMessage(msgId, tmpMsg);
        }
    }

    /**
     * Showing the spinner sets FLAG_NOT_TOUCHABLE on the whole window, blocking input while a
     * request runs; hiding it clears the flag.
     */
    private void showActivitySpinner(Boolean isShow) {
        if (isShow) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.VISIBLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * As a side effect this copies the edit-box text into mMessage, which saveOrUpdate then sends.
     * Only null or zero-length text fails: "" is rejected, but "  " passes.
     */
    private boolean valid(){
        boolean valid = true;
        mMessage = editTxtMessage.getText().toString();
        if(TextUtils.isEmpty(mMessage))valid = false;
        return valid;
    }

    /**
     * The hosting activity must implement this; onCreate enforces it.
     */
    public interface Callbacks {
        void onSaveComplete();
        void onSaveFailed();
        void onDeleteComplete();
        void onDeleteFailed();
        void onCancel();
    }

}
