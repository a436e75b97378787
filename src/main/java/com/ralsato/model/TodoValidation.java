package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class TodoValidation {

    /**
     * Public as well as wrapped by accessors, and boxed, so it can be null.
     */
    @SerializedName("todoid")
    public Integer todoId;

    @SerializedName("Reward")
    private RewardConfirmation reward;

    public Integer getTodoId() {
        return todoId;
    }

    public void setTodoId(Integer todoId) {
        this.todoId = todoId;
    }

    public RewardConfirmation getReward() {
        return reward;
    }

    public void setReward(RewardConfirmation reward) {
        this.reward = reward;
    }
}
