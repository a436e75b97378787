/*
 * Loads the candidates and, for an existing group, its current name and members, then sends the
 * edit back through the service and closes once the reply says it worked. The activity learns of
 * each step only through bus events, and only between onResume and onPause, when it is registered.
 * candidates and names are parallel lists; the adapter shows names, so a checked list position is
 * also an index into candidates. Every call that shows the progress bar is matched by an event
 * handler that hides it again.
 */
package com.ralsato.ui.tokk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.tokk.Chat;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Creates a group chat (EXTRA_GROUP_ID missing or 0), or renames, changes the members of and
 * deletes an existing one. The watches and users that can be picked come from
 * TokkService.fetchIndividualChats, which then reports the edited group with its name and members.
 */
public class TokkGroupActivity extends BaseActivity {

    /**
     * Read once in onCreate; its value 0 also picks the "new" title and hides the delete button.
     */
    public static final String EXTRA_GROUP_ID = "GroupId";

    @Inject
    Bus bus;
    @Inject
    TokkService service;

    private int groupId;
    /**
     * Not kept in the saved state, so a recreated activity, after a rotation for example, starts
     * with false and fetches again.
     */
    private boolean loaded = false;
    /**
     * Watches and users that can be members, in list order. names holds their labels at the same
     * positions.
     */
    private final List<ChatWrapper> candidates = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Wraps the names list itself, so every change to names must be followed by
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;

    private EditText nameEt;
    private ListView participantsList;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tokk_group);

        // A missing extra gives 0, the id that means a new group.
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(groupId == 0 ? R.string.title_activity_tokk_group_new : R.string.title_activity_tokk_group_edit);
        }

        nameEt = findViewById(R.id.tokk_group_name_et);
        progressBar = findViewById(R.id.pb_loading);
        participantsList = findViewById(R.id.tokk_group_participants_list);
        // Multiple choice is what lets save read every checked row with getCheckedItemPositions.
        participantsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        participantsList.setAdapter(adapter);

        Button saveButton = findViewById(R.id.tokk_group_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Button deleteButton = findViewById(R.id.tokk_group_delete);
        // A new group has no id yet, so there is nothing to delete.
        deleteButton.setVisibility(groupId == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the fetch starts, so the events it leads to can reach the subscriber
        // methods.
        bus.register(this);
        // Loaded once, so a return from the background keeps what was typed and checked.
        if (!loaded) {
            loaded = true;
            showLoading(true);
            service.fetchIndividualChats(this, groupId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; while unregistered this activity gets no
        // events.
        bus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onNewChats(TokkEvent.NewChats event) {
        // The first candidate that arrives already hides the progress bar.
        showLoading(false);
        addCandidate(event.chatWrapper);
    }

    /**
     * The edited group: its name fills the field and its members are checked. A member that is not
     * among the watches and users is added to the list, so saving keeps it.
     */
    @Subscribe
    public void onGroupChatRetrieved(TokkEvent.GroupChatRetrieved event) {
        showLoading(false);
        // On failure the field stays empty and nothing is checked, but the candidates already
        // listed remain.
        if (!event.isSuccess || event.chatWrapper == null) {
            Toast.makeText(this, R.string.tokk_loading_error, Toast.LENGTH_LONG).show();
            return;
        }
        nameEt.setText(event.chatWrapper.name);
        for (Chat participant : event.chatWrapper.participants) {
            // addCandidate matches on type and id, so a member already listed is checked where it
            // stands. With A at 0 and B at 1, members B and C check position 1, then add C at 2
            // and check it.
            int position = addCandidate(new ChatWrapper(participant, null));
            participantsList.setItemChecked(position, true);
        }
    }

    @Subscribe
    public void onCreateGroup(TokkEvent.CreateGroup event) {
        showLoading(false);
        // Success closes the screen; failure keeps it open with the user's input, so they can try
        // again.
        if (event.baseResponse.isSuccessfull()) {
            Toast.makeText(this, R.string.tokk_group_created, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.tokk_group_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onGroupUpdated(TokkEvent.GroupUpdated event) {
        showLoading(false);
        if (event.isSuccess) {
            Toast.makeText(this, R.string.tokk_group_updated, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.tokk_group_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onDelete(TokkEvent.Delete event) {
        showLoading(false);
        if (event.response.isSuccessfull()) {
            Toast.makeText(this, R.string.tokk_group_deleted, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.tokk_group_delete_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the position of the watch or user, adding it when it is not listed yet. Each one is
     * posted twice by the service, the second time with its avatar.
     */
    private int addCandidate(ChatWrapper wrapper) {
        // A linear scan by type and id, not by name; on a match the entry stored first stays in
        // the list and the new wrapper is not stored.
        for (int i = 0; i < candidates.size(); i++) {
            ChatWrapper candidate = candidates.get(i);
            if (candidate.type == wrapper.type && candidate.id == wrapper.id) {
                return i;
            }
        }
        // Added at the same index in both lists, which keeps them parallel.
        candidates.add(wrapper);
        names.add(wrapper.name);
        adapter.notifyDataSetChanged();
        // The new entry is last, so its position is the size minus one.
        return candidates.size() - 1;
    }

    private void save() {
        // Trimmed, so a name of spaces only counts as empty.
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEt.setError(getString(R.string.tokk_group_name_required));
            return;
        }

        ArrayList<ChatWrapper> participants = new ArrayList<>();
        // A position that was never checked reads as false, so rows the user never touched are
        // left out.
        SparseBooleanArray checked = participantsList.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            if (checked.get(i)) {
                participants.add(candidates.get(i));
            }
        }
        // A group needs at least one member, so nothing is sent without one.
        if (participants.isEmpty()) {
            Toast.makeText(this, R.string.tokk_group_participants_required, Toast.LENGTH_LONG).show();
            return;
        }

        // Stays visible until the CreateGroup or GroupUpdated handler hides it.
        showLoading(true);
        // Id 0 creates the group (CreateGroup event); any other id updates it (GroupUpdated).
        service.createGroup(groupId, name, participants);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.tokk_group_delete_confirmation)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the Delete handler hides the bar and
                        // closes the screen on success.
                        showLoading(true);
                        service.deleteGroup(groupId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showLoading(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
