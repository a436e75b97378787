package com.ralsato.api.v2;

import com.ralsato.model.Todo;
import com.ralsato.model.TodoDelete;
import com.ralsato.model.TodoReply;
import com.ralsato.model.TodoValidation;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths starting with "/" resolve against the host root and drop any path in the base URL. The
 * validation path is relative and keeps it.
 */
public interface TodoApiV2 {
    @GET("/v2/todo")
    Observable<TodoReply> getTodos();

    @POST("/v2/todo")
    Observable<ResponseBody> add(@Body Todo todo);

    @HTTP(method = "DELETE", path = "/v2/todo", hasBody = true)
    Observable<ResponseBody> delete(@Body TodoDelete todoDelete);

    @POST("v2/todo/validation/{deviceid}")
    Observable<ResponseBody> validation(
            @Path("deviceid") int id,
            @Body TodoValidation todoValidation);

}
