/*
 * Totals each device's step counts for today, the current week and the current month, and ranks
 * devices by any of the three. The constructor first records today's date parts, then builds one
 * DeviceSummary per DeviceReport. Each summary puts every step report into a single period with
 * getTimePeriodForDate and adds its count to the matching totals. Today's counts also go into the
 * week and month totals. The ranking methods all sort and return the same shared list.
 */
package com.ralsato.ui.leaderboard;

import com.ralsato.model.leaderboard.DeviceReport;
import com.ralsato.model.leaderboard.LeaderboardData;
import com.ralsato.model.leaderboard.StepCountReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LeaderboardReport {

    /**
     * These hold today's day of year, week of year, month and year from the default Calendar.
     * DeviceSummary reads them from the outer instance, so the constructor must set them before it
     * builds any summary.
     */
    int todayDay, todayWeek, todayMonth, todayYear;
    private List<DeviceSummary> deviceSummaries;

    public class DeviceSummary {
        private int deviceId;
        /**
         * currentCalendar holds the moment this summary was built and is used for the 14-day
         * closeness test and for the month test on Week reports. calendar is a scratch instance
         * that is reused for each Week report.
         */
        private Calendar currentCalendar = Calendar.getInstance();
        private Calendar calendar = Calendar.getInstance();

        private int todayStepCount = 0;

        public int getDeviceId() {
            return deviceId;
        }

        public int getTodayStepCount() {
            return todayStepCount;
        }

        public int getWeekStepCount() {
            return weekStepCount;
        }

        public int getMonthStepCount() {
            return monthStepCount;
        }

        private int weekStepCount = 0;
        private int monthStepCount = 0;

        DeviceSummary(DeviceReport deviceReport) {
            deviceId = deviceReport.deviceId();

            for (StepCountReport stepCountReport : deviceReport.stepCountReports()) {
                TimePeriod timePeriod = getTimePeriodForDate(stepCountReport.getStartTime());

                switch (timePeriod) {
                    // A report from today also belongs to this week and this month, so it adds to
                    // all three totals.
                    case Today:
                        todayStepCount += stepCountReport.getCount();
                        weekStepCount += stepCountReport.getCount();
                        monthStepCount += stepCountReport.getCount();
                        break;
                    case Week:
                        weekStepCount += stepCountReport.getCount();
                        // A week can span two months; only count toward the month if it is the current one
                        calendar.setTime(stepCountReport.getStartTime());
                        if (currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                            monthStepCount += stepCountReport.getCount();
                        }
                        break;
                    case Month:
                        // Month reaches only reports from this year and month that are neither
                        // from today nor from the current week.
                        monthStepCount += stepCountReport.getCount();
                        break;
                    default:
                        break;
                }

            }
        }

        /**
         * Checks run from narrowest to widest, so each report falls into exactly one period. A
         * null time, or another year outside the current week, gives Unknown, which counts nowhere.
         */
        private TimePeriod getTimePeriodForDate(Date startTime) {
            if (startTime == null)
                return TimePeriod.Unknown;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);

            boolean sameYear = todayYear == calendar.get(Calendar.YEAR);
            // A week can span two years, so the week check relies on closeness in time, not the year.
            boolean nearToday = Math.abs(calendar.getTimeInMillis() - currentCalendar.getTimeInMillis())
                    < 14L * 24 * 60 * 60 * 1000;

            // 14 days is 1,209,600,000 ms. For example, on 2 January a report from 30 December
            // fails sameYear, but it is 3 days away, so it counts as Week if its WEEK_OF_YEAR
            // equals todayWeek.
            if (sameYear && todayDay == calendar.get(Calendar.DAY_OF_YEAR))
                return TimePeriod.Today;
            else if (nearToday && todayWeek == calendar.get(Calendar.WEEK_OF_YEAR))
                return TimePeriod.Week;
            else if (sameYear && todayMonth == calendar.get(Calendar.MONTH))
                return TimePeriod.Month;
            else
                return TimePeriod.Unknown;
        }
    }

    public LeaderboardReport(LeaderboardData leaderboardData) {
        Calendar calendar = Calendar.getInstance();
        todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        todayWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayYear = calendar.get(Calendar.YEAR);

        deviceSummaries = new ArrayList<>();
        for (DeviceReport deviceReport : leaderboardData.data().deviceReports()) {
            deviceSummaries.add(new DeviceSummary(deviceReport));
        }
    }

    public List<DeviceSummary> getTodayRanking() {
        // This sorts the shared list in place, highest count first because rhs is compared with
        // lhs, and returns that same list. A later week or month ranking therefore reorders a list
        // already returned here. Ties keep their earlier order because Collections.sort is stable.
        Collections.sort(deviceSummaries, (lhs, rhs) -> Integer.compare(rhs.todayStepCount, lhs.todayStepCount));
        return deviceSummaries;
    }

    List<DeviceSummary> getWeekRanking() {
        Collections.sort(deviceSummaries, (lhs, rhs) -> Integer.compare(rhs.weekStepCount, lhs.weekStepCount));
        return deviceSummaries;
    }

    List<DeviceSummary> getMonthRanking() {
        Collections.sort(deviceSummaries, (lhs, rhs) -> Integer.compare(rhs.monthStepCount, lhs.monthStepCount));
        return deviceSummaries;
    }

    public enum TimePeriod {
        Unknown, Today, Week, Month
    }
}
