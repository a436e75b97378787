/*
 * Defines the bus events for to-do operations. Most extend Base, which keeps the BaseResponse and
 * logs its message at error level when it is not the SUCCESS instance. DeleteFailed instead wraps
 * an exception through ErrorEvent.
 */
package com.ralsato.service.event;

import com.ralsato.model.Todo;
import com.ralsato.model.TodoReply;
import com.ralsato.model.common.BaseResponse;

import timber.log.Timber;

public class TodoEvent {

    public static class Base {
        public Base(BaseResponse theResponse) {
            this.response = theResponse;

            // Only the shared SUCCESS instance skips logging, so the response passed in must be
            // non-null.
            if (this.response != BaseResponse.SUCCESS) {
                Timber.e(this.response.message);
            }

        }

        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Todos success
    //************************************************************************************
    public final static class GetTodos extends Base
    {
        /**
         * The reply is stored without regard to whether the response succeeded.
         */
        public GetTodos( BaseResponse theResponse, TodoReply theReply )
        {
            super(theResponse);
            this.todoReply = theReply;
        }

        public final TodoReply todoReply;

    }

    //************************************************************************************
    // Add
    //************************************************************************************
    public final static class Add extends Base
    {
        /**
         * Holds the to-do item passed in, which the event does not check against the response.
         */
        public Add( BaseResponse theResponse, Todo theTodo )
        {
            super(theResponse);
            this.todo = theTodo;
        }

        public final Todo todo;
    }


    //************************************************************************************
    // Delete Success
    //************************************************************************************
    public final static class Delete extends Base
    {
        public Delete(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Delete Failed Event Result
    //************************************************************************************
    public static final class DeleteFailed extends ErrorEvent
    {
        /**
         * Deletion failures carry an exception instead of a response, so Base does not log them.
         */
        public DeleteFailed(Exception exception)
        {
            super(exception);
        }

    }

    //************************************************************************************
    // Validation failed
    //************************************************************************************
    public final static class Validation extends Base
    {
        /**
         * Validation problems arrive as a response; Base logs a non-success one when the event is
         * built.
         */
        public Validation(BaseResponse theResponse)
        {
            super(theResponse);
        }

    }

}
