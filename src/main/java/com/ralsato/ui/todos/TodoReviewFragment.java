package com.ralsato.ui.todos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.RewardConfirmation;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoValidation;
import com.ralsato.service.TodoService;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Shows a todo the child has done and lets the parent approve or reject it. The host activity must
 * implement Callback; the result comes back as a TodoEvent.Validation while resumed.
 */
public class TodoReviewFragment extends BaseFragment {

    /**
     * Argument key private to this fragment; it only has to match between newInstance and
     * onCreate.
     */
    private static final String ARG_TODO = "todo";

    @Inject
    TodoService todoService;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.todo_review_title)
    TextView textTitle;
    @BindView(R.id.todo_review_time)
    TextView textTime;
    @BindView(R.id.todo_review_reward)
    TextView textReward;

    private Todo theTodo;
    /**
     * The host activity, held from onCreate until onDetach.
     */
    private Callback callback;

    public interface Callback {
        void onValidation(TodoEvent.Validation event);
    }

    public static TodoReviewFragment newInstance(Todo todo) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TODO, todo);
        TodoReviewFragment fragment = new TodoReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failing here, at creation, exposes a host without Callback before any view is built or
        // any event arrives.
        if (!(getActivity() instanceof Callback)) {
            throw new IllegalArgumentException("Should implement callbacks");
        }
        callback = (Callback) getActivity();

        if (getArguments() != null) {
            theTodo = (Todo) getArguments().getSerializable(ARG_TODO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_review, container, false);
        ButterKnife.bind(this, view);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the action bar, and its back arrow calls the activity's
        // onBackPressed rather than an up navigation.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_todo_review);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        textTitle.setText(theTodo.getTitle());
        textTime.setText(theTodo.getStartTime());
        // Without a reward, the reward line is removed from the layout rather than left blank.
        if (theTodo.getReward() != null) {
            textReward.setText(theTodo.getReward().getMessage());
        } else {
            textReward.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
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
    public void onValidation(TodoEvent.Validation event) {
        // callback is cleared only in onDetach, which comes after onPause has unregistered this
        // subscriber.
        callback.onValidation(event);
    }

    /**
     * The view binding wires this to the approve button; handleReject works the same way with
     * false.
     */
    @OnClick(R.id.button_todo_approve)
    public void handleApprove() {
        sendValidation(true);
    }

    @OnClick(R.id.button_todo_reject)
    public void handleReject() {
        sendValidation(false);
    }

    /**
     * Sends confirmation 1 to approve and 0 to reject. Nothing is sent in demo mode or when the
     * todo has no reward.
     */
    private void sendValidation(boolean approved) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            if (theTodo.getReward() != null) {
                TodoValidation validation = new TodoValidation();
                validation.setTodoId(theTodo.getId());
                RewardConfirmation reward = new RewardConfirmation();
                reward.setRewardId(theTodo.getReward().getId());
                reward.setConfirmation(approved ? 1 : 0);
                validation.setReward(reward);
                todoService.validationTodo(theTodo.getDeviceId(), validation);
                Timber.i("Todo validation API called : Approved:" + approved);
            } else {
                Timber.e("Error, getReward is null.");
            }
        } else {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
    }
}
