package com.ralsato.ui.todos;

import android.app.Fragment;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.Todo;
import com.ralsato.service.TodoService;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import retrofit.RetrofitError;

/**
 * Hosts an {@link AddTodoFragment} for the todo passed under ARG_TODO, or for a new todo. Saving an
 * existing todo goes through TodoService; the screen closes once it is stored.
 */
public class AddTodoActivity extends SingleFragmentActivity implements AddTodoFragment.Callback {

    public static final String ARG_TODO = "todo";

    @Inject
    Bus bus;

    @Inject
    TodoService todoService;

    @Override
    protected Fragment createFragment() {
        Todo todo = (Todo) getIntent().getSerializableExtra(ARG_TODO);
        if (todo == null) {
            todo = new Todo();
        }
        return AddTodoFragment.newInstance(todo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_todo_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onAdd(TodoEvent.Add event) {
        // The failure toast shows the message carried by the response itself.
        if (event.response.isSuccessfull()) {
            onSaveComplete(event.todo);
        } else {
            Toast.makeText(this, event.response.message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeleteFailure(Todo todo) {
        Toast.makeText(this, getString(R.string.tasks_and_rewards_delete_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteSuccess(Todo todo) {
        finish();
    }

    @Override
    public void onSaveStart(Todo todo) {
        todoService.addTodo(todo);
    }

    @Override
    public void onSaveFailure(Todo todo, RetrofitError error) {
        // The generic save-failed text is shown here; the RetrofitError is not displayed.
        Toast.makeText(this, getString(R.string.save_failed, "todo"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveComplete(Todo todo) {
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
        finish();
    }
}
