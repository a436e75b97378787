package com.ralsato.ui.todos;

import android.app.Fragment;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.Todo;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts a {@link TodoReviewFragment} for the todo passed under ARG_TODO and closes once the
 * approval or rejection has been accepted.
 */
public class TodoReviewActivity extends SingleFragmentActivity implements TodoReviewFragment.Callback {

    public static final String ARG_TODO = "todo";

    @Override
    protected Fragment createFragment() {
        return TodoReviewFragment.newInstance((Todo) getIntent().getSerializableExtra(ARG_TODO));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_todo_fragment;
    }

    @Override
    public void onValidation(TodoEvent.Validation event) {
        // On failure the screen stays open so the parent can try again.
        if (!event.response.isSuccessfull()) {
            Toast.makeText(this, getString(R.string.tasks_and_rewards_validation_failed), Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }
}
