/*
 * Holds one task as sent to and read from the server, with plain getters and setters and no
 * checks, so every value, null lists and strings included, is stored as given. A task names one
 * device in deviceId or several in deviceids. The repeat days have two forms, the int daysOfWeek
 * and the list daysOfWeekArray, and no method keeps the two in step.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A task set for one or more children, with an optional reward. actionDate is yyyy-MM-dd and
 * startTime HH:mm. daysOfWeekArray lists the days a recurring task repeats on, 1 being the first
 * day of the week.
 */
public class Todo extends Identifiable {

    /**
     * deviceId and status have getters but no setters, so only the other fields can be changed
     * through this class.
     */
    private int deviceId;
    private List<Integer> deviceids;
    private String title;
    private String actionDate;
    private String startTime;
    private int daysOfWeek;
    private List<Integer> daysOfWeekArray;
    private int goalCount;
    /**
     * Server state text, such as "OPEN".
     */
    private String status;
    private int icon;

    /**
     * The field is read and written under the capitalized key "Reward".
     */
    @SerializedName("Reward")
    private Reward reward;

    public int getDeviceId() {
        return deviceId;
    }

    public List<Integer> getDeviceids() {
        return deviceids;
    }

    public void setDeviceids(List<Integer> deviceids) {
        this.deviceids = deviceids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public List<Integer> getDaysOfWeekArray() {
        return daysOfWeekArray;
    }

    /**
     * The list is stored as the same object, not copied, so later changes made by the caller show
     * in this task.
     */
    public void setDaysOfWeekArray(List<Integer> daysOfWeekArray) {
        this.daysOfWeekArray = daysOfWeekArray;
    }

    public int getGoalCount() {
        return goalCount;
    }

    public void setGoalCount(int goalCount) {
        this.goalCount = goalCount;
    }

    public String getStatus() {
        return status;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
