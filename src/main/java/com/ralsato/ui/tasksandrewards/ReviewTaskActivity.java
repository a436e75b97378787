/*
 * Hosts ReviewTaskFragment for the task in the ARG_TASK intent extra and handles its callbacks.
 * loading and ready switch between the loading mask and the fragment container. A finished or
 * failed delete always closes the screen, with a toast when it failed. A validation closes it only
 * on success, and on failure shows a toast and stays open.
 */
package com.ralsato.ui.tasksandrewards;

import android.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.Todo;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.SingleFragmentActivity;

public class ReviewTaskActivity extends SingleFragmentActivity implements ReviewTaskFragment.Callback {

    public static String ARG_TASK = "task";

    @Override
    protected Fragment createFragment() {
        return ReviewTaskFragment.newInstance((Todo) getIntent().getSerializableExtra(ARG_TASK));
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_task_fragment;
    }

    @Override
    public void loading() {
        // Both views are looked up in the layout from getLayoutId on each call.
        View loadingMask = findViewById(R.id.loading_mask);
        View fragmentContainer = findViewById(R.id.fragment_container);

        loadingMask.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void ready() {
        View loadingMask = findViewById(R.id.loading_mask);
        View fragmentContainer = findViewById(R.id.fragment_container);

        loadingMask.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteComplete(TodoEvent.Delete event) {
        // An unsuccessful delete response shows the same toast as onDeleteFailed, and the screen
        // closes either way.
        if (event.response.isSuccessfull() == false) {
            Toast.makeText(this, getString(R.string.tasks_and_rewards_delete_failed), Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    public void onDeleteFailed(TodoEvent.DeleteFailed event) {
        Toast.makeText(this, getString(R.string.tasks_and_rewards_delete_failed), Toast.LENGTH_LONG).show();

        finish();
    }

    @Override
    public void onValidation(TodoEvent.Validation event) {
        // On failure the activity stays open with the fragment still shown.
        if (event.response.isSuccessfull() == false) {
            Toast.makeText(this, getString(R.string.tasks_and_rewards_validation_failed), Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }
}
