/*
 * Keeps the day chosen for location history and turns each change of that day into a request to
 * DeviceService. A tap on the calendar widget, next, prev and selectCurrentDay all update
 * selectedDate, mark it on the widget, then call getLocationHistory, which converts the day to a
 * seconds timestamp. The widget only exists after onCreateView, so the stepping methods must not
 * run before it.
 */
package com.ralsato.ui.locationhistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.R;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.inject.Inject;

public class CalendarFragment extends BaseFragment {

    @Inject DeviceService deviceService;

    private CalendarDay selectedDate;
    private MaterialCalendarView calendarView;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView, so a rebuilt view re-selects the last chosen day
        // instead of resetting to today.
        selectedDate = CalendarDay.today();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        calendarView = (MaterialCalendarView) inflater.inflate(R.layout.fragment_calendar, container, false);
        // Capping the widget at today keeps future days from being picked; next applies the same
        // limit in code.
        calendarView.state().edit().setMaximumDate(CalendarDay.today()).commit();
        calendarView.setSelectedDate(selectedDate);
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            selectedDate = date;
            getLocationHistory(selectedDate.getDate());
        });

        return calendarView;
    }

    public void next() {

        // Stepping forward stops at today, while prev has no lower limit.
        if (selectedDate.equals(CalendarDay.today())) return;

        Calendar calendar = selectedDate.getCalendar();
        calendar.add(Calendar.DATE, 1);
        selectedDate = CalendarDay.from(calendar);
        calendarView.setSelectedDate(selectedDate);

        getLocationHistory(selectedDate.getDate());
    }

    public void prev() {

        Calendar calendar = selectedDate.getCalendar();
        calendar.add(Calendar.DATE, -1);
        selectedDate = CalendarDay.from(calendar);
        calendarView.setSelectedDate(selectedDate);

        getLocationHistory(selectedDate.getDate());
    }

    public void selectCurrentDay() {

        selectedDate = CalendarDay.today();
        calendarView.setSelectedDate(selectedDate);

        getLocationHistory(selectedDate.getDate());
    }

    private void getLocationHistory(Date date) {

        // Example: with the default zone at UTC+2 and 5 March selected, local midnight is 4 March
        // 22:00 UTC; adding the 7,200,000 ms offset gives 5 March 00:00 UTC, so the service
        // receives that day's midnight expressed as UTC, in seconds.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date = calendar.getTime();

        org.joda.time.DateTime jodaTime = new org.joda.time.DateTime(date);
        date = jodaTime.toDateTime(org.joda.time.DateTimeZone.UTC).toDate();

        // shift timestamp by the local UTC offset
        long gmtTimestamp = date.getTime();
        int offset = TimeZone.getDefault().getOffset(gmtTimestamp); // UTC Offset in millis
        long utcSeconds = (gmtTimestamp + offset) / 1000L; // turn to seconds

        // The device comes from the activity's static field, so LocationHistoryActivity.onCreate
        // must have set it first.
        deviceService.getLocationHistory(this.getActivity(), LocationHistoryActivity.device, utcSeconds);
    }

    public Date getCurrentDate() {

        return selectedDate.getDate();
    }
}
