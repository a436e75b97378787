package com.ralsato.ui.todos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoDevice;
import com.ralsato.service.TodoService;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListFragment;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Lists the todos of one watch. The host activity must implement Callback.
 */
public class TodosListFragment extends BaseFragment {

    private static final String ARG_DEVICE = "device";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.todos_list)
    ListView listViewTodos;

    @Inject
    TodoService todoService;

    private Device theDevice;
    /**
     * Backing list of the adapter; it is created in onCreate before the adapter, which is handed
     * this same list.
     */
    private List<Todo> todoList;
    private TodoAdapter adapter;
    private Callback callback;
    /**
     * Kept from ButterKnife.bind so that onDestroyView can release the views.
     */
    private Unbinder unbinder;

    public static TodosListFragment newInstance(Device device) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        TodosListFragment fragment = new TodosListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(getActivity() instanceof Callback)) {
            throw new IllegalArgumentException("Should implement callbacks");
        }
        callback = (Callback) getActivity();

        if (getArguments() != null) {
            theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
        }

        todoList = new LinkedList<>();
        adapter = new TodoAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todos_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_todos_list);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        listViewTodos.setAdapter(adapter);
        // The list shows the empty view whenever the adapter holds no rows.
        listViewTodos.setEmptyView(view.findViewById(R.id.empty));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a repeated onDestroyView from unbinding twice, which would
        // throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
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

        // These views are looked up in the activity layout, not in this fragment's view.
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        TextView textEmpty = (TextView) getActivity().findViewById(R.id.empty);
        // The empty text is hidden and the spinner shown until onGetTodos reports back.
        textEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Runs on each resume, so returning from the add or review screen reloads the list.
        todoService.getTodos(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Subscribe
    public void onGetTodos(TodoEvent.GetTodos event) {
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.GONE);

        // Clearing first makes a reload replace rows instead of appending duplicates; on failure
        // the list ends up empty.
        adapter.clear();

        if (event.response.isSuccessfull()) {
            if (event.todoReply != null && event.todoReply.getData() != null) {
                // Only the todos of this watch are listed.
                for (TodoDevice todoDevice : event.todoReply.getData().getDevices()) {
                    for (Todo todo : todoDevice.getTodos()) {
                        if (todo.getDeviceId() == theDevice.getId()) {
                            adapter.add(todo);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.todos_error_when_getting_todos), Toast.LENGTH_LONG).show();
        }

        // Called on both paths so that the cleared or refilled list is redrawn.
        adapter.notifyDataSetChanged();

        TextView textEmpty = (TextView) getActivity().findViewById(R.id.empty);
        textEmpty.setText(R.string.todos_enter_first_todo);

        Timber.i("Loading Todos completed");
    }

    @OnItemClick(R.id.todos_list)
    public void openTodo(int index) {
        // index is the row position passed in by the view binding's item-click listener.
        Todo todo = adapter.getItem(index);
        // A todo the child has done waits for the parent's approval on the review screen.
        if (TasksAndRewardsListFragment.getTaskStatus(todo.getStatus()) == TasksAndRewardsListFragment.TaskStatus.PENDING_VALIDATION) {
            callback.review(todo);
        } else {
            callback.edit(todo);
        }
    }

    @OnClick(R.id.button_add)
    public void handleAdd(View view) {
        Todo todo = new Todo();
        List<Integer> deviceIds = new LinkedList<>();
        deviceIds.add(theDevice.getId());
        todo.setDeviceids(deviceIds);
        callback.add(todo);
    }

    public class TodoAdapter extends ArrayAdapter<Todo> {
        TodoAdapter() {
            super(getActivity(), R.layout.row_item_todo, todoList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final Todo todo = getItem(position);
            View view = convertView;

            // Recycled rows are reused as they are; all three texts are overwritten below.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.row_item_todo, parent, false);
            }

            ((TextView) view.findViewById(R.id.todo_title)).setText(todo.getTitle());
            ((TextView) view.findViewById(R.id.todo_time)).setText(todo.getStartTime());

            int statusId;
            // Any status other than COMPLETED or OPEN is shown as awaiting approval.
            switch (TasksAndRewardsListFragment.getTaskStatus(todo.getStatus())) {
                case COMPLETED:
                    statusId = R.string.tasks_and_rewards_message_task_completed;
                    break;
                case OPEN:
                    statusId = R.string.tasks_and_rewards_message_task_in_progress;
                    break;
                default:
                    statusId = R.string.tasks_and_rewards_message_task_awaiting_approval;
                    break;
            }
            ((TextView) view.findViewById(R.id.todo_status)).setText(statusId);

            return view;
        }
    }

    public interface Callback {
        void add(Todo todo);

        void edit(Todo todo);

        void review(Todo todo);
    }
}
