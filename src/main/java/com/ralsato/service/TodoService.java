package com.ralsato.service;

import android.content.Context;
import android.os.Handler;

import com.ralsato.DemoManager;
import com.ralsato.api.v2.TodoApiV2;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoDelete;
import com.ralsato.model.TodoReply;
import com.ralsato.model.TodoValidation;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.TodoEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class TodoService {

    private Bus bus;
    private Retrofit.Builder retrofit;
    private TodoApiV2 todoApiV2;
    private Handler handler;

    @Inject
    public TodoService(Bus bus, TodoApiV2 todoApiV2, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.todoApiV2 = todoApiV2;
        this.retrofit = retrofit;
    }

    public void getTodos(Context context) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            // On error the GetTodos event carries a null reply, so subscribers must check the
            // status before reading the data.
            todoApiV2
                    .getTodos()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result ->
                            bus.post(new TodoEvent.GetTodos(BaseResponse.SUCCESS, result)),
                            error -> bus.post(new TodoEvent.GetTodos(BaseResponse.create(error, retrofit.build()), null))
                    );
        } else {
            // The Handler on the context's main looper makes the demo reply arrive on the UI
            // thread, the same thread the live observeOn delivers to.
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TodoReply todoReply = DemoManager.INSTANCE.getTodoReply();
                    bus.post(new TodoEvent.GetTodos(BaseResponse.SUCCESS, todoReply));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    public void addTodo(Todo todo) {
        todoApiV2
                .add(todo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> bus.post(new TodoEvent.Add(BaseResponse.SUCCESS, todo)),
                        error -> bus.post(new TodoEvent.Add(BaseResponse.create(error, retrofit.build()), todo))
                );
    }

    /**
     * The Delete event carries only the status; the server's reply is ignored.
     */
    public void deleteTodo(TodoDelete todoDelete) {
        todoApiV2
                .delete(todoDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> bus.post(new TodoEvent.Delete(BaseResponse.SUCCESS)),
                        error -> bus.post(new TodoEvent.Delete(BaseResponse.create(error, retrofit.build())))
                );
    }

    /**
     * Same flow, written with explicit Consumer classes instead of lambdas; the ResponseBody is
     * discarded and only the status is posted.
     */
    public void validationTodo(int todoId, TodoValidation validation) {
        todoApiV2
                .validation(todoId, validation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody result) throws Exception {
                        bus.post(new TodoEvent.Validation(BaseResponse.SUCCESS));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        bus.post(new TodoEvent.Validation(BaseResponse.create(error, retrofit.build())));
                    }
                });
    }
}
