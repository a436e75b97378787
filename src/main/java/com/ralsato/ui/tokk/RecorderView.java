/*
 * Turns a text view into a stopwatch that shows mm:ss. startTimer records the start time and
 * schedules a runnable that reprints the elapsed time every 100 ms and reschedules itself.
 * stopTimer removes the pending runnable and shows 00:00 again.
 */
package com.ralsato.ui.tokk;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RecorderView extends AppCompatTextView {

	// Elapsed time is printed as an instant, so it must not be shifted by the local zone offset
	private DateTimeFormatter parseFormat = DateTimeFormat.forPattern("mm:ss").withZoneUTC();
	/**
	 * Built on the main looper, so each tick's setText runs on the UI thread.
	 */
	private Handler handler;
	private long startTime;

	public RecorderView(Context context) {
		super(context);
		init(context);
	}

	public RecorderView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		this.handler = new Handler(context.getMainLooper());
		setText("00:00");
	}

	public void startTimer() {
		setText("00:00");
		startTime = DateTime.now().getMillis();
		// The first update comes 100 ms after starting, and until then the view shows 00:00.
		handler.postDelayed(runnable, 100);
	}


	private Runnable runnable = () -> {
		long elapsed = DateTime.now().getMillis() - startTime;
		// The elapsed milliseconds are printed as a UTC instant, for example 75,000 ms shows
		// "01:15". Minutes wrap each hour, so 3,700,000 ms shows "01:40".
		setText(parseFormat.print(elapsed));
		next();
	};

	private void next() {
		handler.postDelayed(runnable, 100);
	}

	public void stopTimer() {
		// Removing the pending post breaks the runnable's self-rescheduling loop.
		handler.removeCallbacks(runnable);
		resetTimer();
	}

	private void resetTimer() {
		setText("00:00");
	}
}
