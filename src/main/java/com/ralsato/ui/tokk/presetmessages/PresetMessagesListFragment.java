/*
 * Shows a device's preset messages in a ListView. On each resume it registers for events, shows
 * the spinner and asks TokkService for the list. The GetPresetMessages event then builds a new
 * adapter over the returned messages and hides the add button once the count reaches
 * mMaxPresetMessages. Add taps and row taps go to the host's Callbacks; in demo mode, rows before
 * position 14 show a popup instead.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.model.tokk.presetmessages.PresetMessages;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

public class PresetMessagesListFragment extends BaseFragment {

    public static final String ARG_DEVICE_ID = "deviceId";

    private Callbacks callbacks;

    @Inject TokkService tokkService;

    @Inject
    SessionManager sessionManager;

    @Inject
    TokenManager tokenManager;

    @Inject
    AccountApiV2 accountApiV2;

    @Nullable
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.button_add) FloatingActionButton addButton;
    @BindView(R.id.activity_spinner) ProgressBar activitySpinner;
    @BindView(R.id.preset_messages_list)
    ListView listView;
    @BindView(R.id.empty)
    TextView empty;

    private int deviceId;
    private PresetMessagesAdapter adapter;
    private PresetMessages presetMessages;
    /**
     * Cap on messages: with 20 or more the add button is hidden, and with 19 it stays visible.
     */
    private int mMaxPresetMessages=20;

    public PresetMessagesListFragment() {}

    public static Fragment newInstance(int deviceId) {
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_ID, deviceId);
        PresetMessagesListFragment fragment = new PresetMessagesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before the cast so that a host without Callbacks fails in onCreate.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement AlarmsFragment.Callbacks");
        }
        callbacks = (Callbacks) getActivity();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        deviceId = getArguments().getInt(ARG_DEVICE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preset_messages, container, false);
        ButterKnife.bind(this, view);
        // The back button may be absent from the layout; it is looked up directly and wired only
        // if it is found.
        ImageButton backButton = view.findViewById(R.id.back_button);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
        // The list is fetched on every resume, so coming back from the edit screen reloads it.
        ShowLoading(true);
        tokkService.fetchPresetMessages(getActivity(), deviceId);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @OnClick(R.id.button_add)
    public void onAddButtonClicked() {
        callbacks.addPresetMessage(deviceId);
    }

    @OnItemClick(R.id.preset_messages_list)
    public void editPresetMessage(int position) {
        // In demo mode only positions 14 and above open. Position 14 (row "15.") opens the editor,
        // while position 3 shows the popup.
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            callbacks.editPresetMessage(deviceId, adapter.getItem(position));
        }
        else if(position >=14)
        {
            callbacks.editPresetMessage(deviceId, adapter.getItem(position));
        }
        else
        {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
    }

    @Subscribe
    public void onGetPresetMessages(TokkEvent.GetPresetMessages event) {
        // The spinner is hidden and the list shown before the response is checked, so this happens
        // on failure too.
        ShowLoading(false);

        if (event.response.isSuccessfull()) {
            // This must be assigned before the adapter is built, because the adapter constructor
            // reads it. A missing list is shown as an empty one.
            presetMessages = event.presetMessages;
            // A new adapter is built for each response rather than refreshing the old one.
            adapter = new PresetMessagesAdapter(getActivity());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            if(presetMessages != null && presetMessages.messages() != null) {
                // The add button is found through the activity's views, not through the addButton
                // field.
                View addBtn = getActivity().findViewById(R.id.button_add);
                if(addBtn != null)
                    addBtn.setVisibility(presetMessages.messages().size() >= mMaxPresetMessages ? View.GONE : View.VISIBLE);
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_preset_messages), Toast.LENGTH_LONG).show();
        }

    }

    public interface Callbacks {
        void addPresetMessage(int deviceId);
        void editPresetMessage(int deviceId, PresetMessage presetMsg);
    }

    /**
     * An inner class, so its constructor can read the fragment's presetMessages field.
     */
    private class PresetMessagesAdapter extends ArrayAdapter<PresetMessage> {

        private Context mContext;

        public PresetMessagesAdapter(Context context) {
            // A null PresetMessages object or a null list is shown as an empty list.
            super(context, 0, presetMessages != null && presetMessages.messages() != null
                    ? presetMessages.messages() : new ArrayList<PresetMessage>());
            mContext = context;
        }

        @NonNull @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row keeps its ViewHolder in the tag, so its views are bound only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_item_preset_message, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PresetMessage msg = getItem(position);
            // Numbers are 1-based: position 0 is shown as "1.".
            viewHolder.tvPresetIndex.setText(String.format("%d.", (position+1)));
            if(msg != null){
                viewHolder.tvPresetMessage.setText(msg.getMessage());
            }

            return convertView;
        }
    }

    /**
     * Static holder that is bound once for each inflated row view.
     */
    static class ViewHolder {
        @BindView(R.id.preset_index) TextView tvPresetIndex;
        @BindView(R.id.preset_message) TextView tvPresetMessage;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The empty view is always hidden here, and the list shows only when loading is false.
     */
    private void ShowLoading(boolean isLoading) {
        showActivitySpinner(isLoading);
        empty.setVisibility(View.GONE);
        listView.setVisibility((!isLoading) ? View.VISIBLE : View.GONE);
    }

    private void showActivitySpinner(Boolean isShow) {
        activitySpinner.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

}
