package com.ralsato.ui.todos;

import android.app.Fragment;
import android.content.Intent;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.Todo;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts a {@link TodosListFragment} for the watch passed under EXTRA_DEVICE. Rows open the
 * add/edit screen, or the review screen for a todo waiting for approval.
 */
public class TodosListActivity extends SingleFragmentActivity implements TodosListFragment.Callback {

    /**
     * Callers must put a Device here; createFragment passes it unchecked to the fragment.
     */
    public static final String EXTRA_DEVICE = "device";

    @Override
    protected Fragment createFragment() {
        return TodosListFragment.newInstance((Device) getIntent().getSerializableExtra(EXTRA_DEVICE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_todo_fragment;
    }

    @Override
    public void add(Todo todo) {
        // Nothing opens unless checkForConnectionAndAirPlaneMode(false) returns true; edit and
        // review share this guard.
        if (checkForConnectionAndAirPlaneMode(false)) {
            final Intent intent = new Intent(this, AddTodoActivity.class);
            // Using the target's own ARG_TODO constant keeps the key in step with what
            // AddTodoActivity reads.
            intent.putExtra(AddTodoActivity.ARG_TODO, todo);
            startActivity(intent);
        }
    }

    @Override
    public void edit(Todo todo) {
        if (checkForConnectionAndAirPlaneMode(false)) {
            final Intent intent = new Intent(this, AddTodoActivity.class);
            intent.putExtra(AddTodoActivity.ARG_TODO, todo);
            startActivity(intent);
        }
    }

    @Override
    public void review(Todo todo) {
        if (checkForConnectionAndAirPlaneMode(false)) {
            final Intent intent = new Intent(this, TodoReviewActivity.class);
            intent.putExtra(TodoReviewActivity.ARG_TODO, todo);
            startActivity(intent);
        }
    }
}
