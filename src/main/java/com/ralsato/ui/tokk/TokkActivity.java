/*
 * Shows one list of Tokk conversations, built from the TokkEvent.NewChats posts that follow the
 * two fetches started in onResume. Each post is merged into chats by type and id. ChatAdapter
 * draws each entry with its avatar, falling back to the ImageManager caches and then to a stock
 * icon. A tap hands the chosen wrapper to the service before opening the conversation screen. The
 * bus subscription is held only while resumed, so posts arriving while paused are not received.
 */
package com.ralsato.ui.tokk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Lists the Tokk conversations: the watches and users first, then the groups. A tap opens the
 * conversation in TokkMessageActivity; a long tap on a group, or the add button, opens
 * TokkGroupActivity. The list is fetched again on every resume.
 */
public class TokkActivity extends BaseActivity {

    @Inject
    Bus bus;
    @Inject
    TokkService service;
    /**
     * Shared avatar cache: user photos are added here, and ChatAdapter reads from it.
     */
    @Inject
    ImageManager imageManager;

    /**
     * One entry per conversation, keyed by type and id. TokkService posts each watch and user
     * twice, the second time with its avatar, and the later post replaces the earlier one.
     */
    private final List<ChatWrapper> chats = new ArrayList<>();
    /**
     * The adapter reads chats directly, so every change to chats must be followed by
     * notifyDataSetChanged.
     */
    private ChatAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tokk);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_tokk);
        }

        progressBar = findViewById(R.id.pb_loading);
        adapter = new ChatAdapter(this);
        listView = findViewById(R.id.tokk_chats_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));
        // The position is mapped through the adapter, which holds the same order as chats.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChatWrapper wrapper = adapter.getItem(position);
                // Only groups can be edited.
                if (wrapper.type != TokkService.Participant.GROUP.getValue()) {
                    // Returning false leaves the long tap unconsumed for a watch or user chat.
                    return false;
                }
                openGroup(wrapper.id);
                return true;
            }
        });

        FloatingActionButton addGroupButton = findViewById(R.id.tokk_add_group);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup(0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);

        // Clearing before refetching means only conversations posted after this resume are listed.
        chats.clear();
        adapter.notifyDataSetChanged();
        // The spinner stays up, and the list hidden, until the first NewChats post arrives.
        showLoading(true);
        // Watches and users come from the first call, groups from the second. Id 0 matches no
        // group, so no GroupChatRetrieved follows the first call.
        service.fetchIndividualChats(this, 0);
        service.fetchGroupChats();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onNewChats(TokkEvent.NewChats event) {
        ChatWrapper wrapper = event.chatWrapper;
        Timber.i("onNewChats(" + wrapper.type + ", " + wrapper.id + ")");
        // Any post, even the first of many, ends the loading state.
        showLoading(false);

        // User photos are kept so the conversation screen can show them.
        if (wrapper.type == TokkService.Participant.USER.getValue() && wrapper.bitmap.size() > 0) {
            imageManager.addUserPhoto(wrapper.id, wrapper.bitmap.get(0));
        }

        // Matches on both type and id, so equal ids of different types stay separate entries. For
        // example, device 5 posted first without and then with an avatar keeps its place in the
        // list and gains the avatar.
        for (int i = 0; i < chats.size(); i++) {
            ChatWrapper chat = chats.get(i);
            if (chat.type == wrapper.type && chat.id == wrapper.id) {
                // An avatar already received is kept when the later post has none.
                if (wrapper.bitmap.isEmpty()) {
                    wrapper.bitmap = chat.bitmap;
                }
                chats.set(i, wrapper);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // A conversation seen for the first time is appended, so the list keeps arrival order.
        chats.add(wrapper);
        adapter.notifyDataSetChanged();
    }

    /**
     * The wrapper becomes the service's current conversation, which TokkMessageActivity shows
     * at once and which sendMessage writes to.
     */
    private void openChat(ChatWrapper wrapper) {
        service.setChatWrapper(wrapper);
        Intent intent = new Intent(this, TokkMessageActivity.class);
        // The extras repeat the id, type and name for TokkMessageActivity.
        intent.putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, wrapper.id);
        intent.putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, wrapper.type);
        intent.putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_NAME, wrapper.name);
        startActivity(intent);
    }

    /**
     * Group id 0 creates a new group. Groups cannot be changed in demo mode.
     */
    private void openGroup(int groupId) {
        if (DemoManager.INSTANCE.isDemoModeRunning()) {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(this);
            return;
        }
        Intent intent = new Intent(this, TokkGroupActivity.class);
        // A long tap passes the group's own id; the add button passes 0.
        intent.putExtra(TokkGroupActivity.EXTRA_GROUP_ID, groupId);
        startActivity(intent);
    }

    private void showLoading(boolean show) {
        // The progress bar and the list are always shown opposite to each other.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private class ChatAdapter extends ArrayAdapter<ChatWrapper> {

        ChatAdapter(Context context) {
            super(context, R.layout.row_item_tokk_chat, chats);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; every field below is set
            // again on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item_tokk_chat, parent, false);
            }

            ChatWrapper wrapper = getItem(position);
            TextView name = convertView.findViewById(R.id.chat_name);
            TextView type = convertView.findViewById(R.id.chat_type);
            RoundedImageView photo = convertView.findViewById(R.id.photo);

            name.setText(wrapper.name);

            // Avatar order: the wrapper's own bitmap first; then ImageManager.getImage for devices
            // or getUserPhoto for users; then a stock drawable. For example, a user chat with id
            // 12 and no bitmap asks getUserPhoto(12) and shows ic_boy if that returns null.
            Bitmap bitmap = null;
            if (wrapper.bitmap.size() > 0) {
                bitmap = wrapper.bitmap.get(0);
            }
            if (wrapper.type == TokkService.Participant.DEVICE.getValue()) {
                type.setText(R.string.tokk_chat_type_device);
                if (bitmap == null) {
                    bitmap = imageManager.getImage(wrapper.id);
                }
            } else if (wrapper.type == TokkService.Participant.USER.getValue()) {
                type.setText(R.string.tokk_chat_type_user);
                if (bitmap == null) {
                    bitmap = imageManager.getUserPhoto(wrapper.id);
                }
            } else {
                // Any type other than device or user is labelled as a group with its participant
                // count and never looks up a cached image.
                type.setText(getString(R.string.tokk_chat_type_group, wrapper.participantsList.size()));
            }

            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            } else {
                // Groups fall back to ic_group, and every other type to ic_boy.
                photo.setImageResource(wrapper.type == TokkService.Participant.GROUP.getValue() ? R.drawable.ic_group : R.drawable.ic_boy);
            }

            return convertView;
        }
    }
}
