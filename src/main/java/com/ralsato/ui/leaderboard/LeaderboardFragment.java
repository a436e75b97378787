/*
 * Shows a step-count leaderboard for the devices passed in the hosting activity's intent, ranked
 * by day, week or month. onResume starts a fetch and blocks touches, and the data comes back
 * through the onGetLeaderboardData event, not through the fetch callback. That handler turns the
 * data into a LeaderboardReport and rebuilds the list. The list's first row is a day/week/month
 * selector, and picking a period sets menuIndex and rebuilds it, so menuIndex, listItems and
 * leaderboardReport are shared by the event handler, the selector callback and the adapter.
 * LeaderboardReport sorts each device's step reports into today, this week and this month,
 * relative to the moment it was built.
 */
package com.ralsato.ui.leaderboard;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.FilipCallback;
import com.ralsato.model.Device;
import com.ralsato.model.leaderboard.DeviceReport;
import com.ralsato.model.leaderboard.LeaderboardData;
import com.ralsato.model.leaderboard.StepCountReport;
import com.ralsato.service.LeaderboardService;
import com.ralsato.service.event.LeaderboardEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

import timber.log.Timber;

public class LeaderboardFragment extends BaseFragment implements ISelectorMenu {
	/**
	 * Key for the Device array that onCreate reads from the hosting activity's intent.
	 */
	public static final String EXTRA_DEVICES = "com.ralsato.service.extra.devices";

	/**
	 * Read only by getDevice, to find the name and photo for a ranked device id.
	 */
	private List<Device> devices;
	@BindView(R.id.leaderboard_list) ListView listView;
	@BindView(R.id.activity_spinner) ProgressBar activitySpinner;

	/**
	 * This same list backs every LeaderboardAdapter, so clearing and refilling it changes what the
	 * adapter shows.
	 */
	private List<ListItem> listItems;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@Inject
	LeaderboardService leaderboardService;

	@Inject
	ImageManager imageManager;

	/**
	 * Stays null until the first GetLeaderboardData event arrives.
	 */
	private LeaderboardReport leaderboardReport;

	/**
	 * 0 ranks by today, 1 by week, and any other value by month, both when ranking and when
	 * choosing which step count to show.
	 */
	private int menuIndex = 0;

	public LeaderboardFragment() {
		// Required empty public constructor
	}

	public static Fragment newInstance() {
		return new LeaderboardFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<>();
		// Arrays.asList wraps the array in a fixed-size list.
		devices = Arrays.asList((Device[]) getActivity().getIntent().getSerializableExtra(EXTRA_DEVICES));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_leaderboard, container, false);
		// Binding must happen before the toolbar field is used below.
		ButterKnife.bind(this, v);

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// The cast requires the host to be an AppCompatActivity, because only that class has a
		// support action bar.
		activity.setSupportActionBar(toolbar);
		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForEvents();
		// Touches stay blocked until onGetLeaderboardData hides the spinner.
		showActivitySpinner(true);
		// The empty success callback is intended: the data is delivered by the
		// LeaderboardEvent.GetLeaderboardData event. On failure the callback leaves the screen
		// through onBackPressed, and it does nothing if the fragment has already lost its
		// activity.
		leaderboardService.fetchLeaderboardData(getActivity(), new FilipCallback<Boolean>(getActivity()) {

			@Override
			public void failure(Throwable throwable) {
				Activity activity = LeaderboardFragment.this.getActivity();
				if (activity != null) {
					activity.onBackPressed();
					Timber.e("fetchLeaderboardData failed: " + throwable.getMessage());
					Toast.makeText(activity, R.string.toast_error_when_getting_activity_center, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void success(Boolean success, Response response) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterForEvents();
	}

	@Override
	public void OnSelectionChanged(int index) {
		// Called by the selector row's buttons. Storing the index before the rebuild lets both the
		// ranking and getView's step text use the new period.
		menuIndex = index;

		buildListViewItems();
	}

	@Subscribe
	public void onGetLeaderboardData(LeaderboardEvent.GetLeaderboardData event) {
		// The report is built from the event's data each time it arrives, replacing the previous
		// one, and the list is then rebuilt from it.
		leaderboardReport = new LeaderboardReport(event.leaderboardData);
		buildListViewItems();
		showActivitySpinner(false);
	}

	private void showActivitySpinner(Boolean show) {
		if (show) {
			// FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the spinner is
			// visible.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			activitySpinner.setVisibility(View.VISIBLE);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			activitySpinner.setVisibility(View.GONE);
		}
	}

	private void buildListViewItems() {
		// Rebuilds from scratch: one selector row, then one row per device in ranked order. For
		// example, devices with 500, 300 and 800 steps today give rows selector, 800, 500, 300.
		listItems.clear();
		listItems.add(new ListItem(ListItemType.SelectorMenu));

		List<LeaderboardReport.DeviceSummary> rankings = null;
		switch (menuIndex) {
			case 0:
				rankings = leaderboardReport.getTodayRanking();
				break;
			case 1:
				rankings = leaderboardReport.getWeekRanking();
				break;
			default:
				rankings = leaderboardReport.getMonthRanking();
				break;
		}

		for (int i = 0; i < rankings.size(); i++) {
			// Only the top-ranked device gets the FirstUser type and therefore its own layout.
			listItems.add(new ListItem(i == 0 ? ListItemType.FirstUser : ListItemType.OtherUser, rankings.get(i)));
		}

		// A new adapter is set every time, so the ListView redraws all rows, including the
		// selector's highlighted button.
		listView.setAdapter(new LeaderboardAdapter(this));
	}

	private Device getDevice(int deviceId) {
		// Linear search by id. It returns null when the device list has no match, and getView
		// handles that case.
		for (Device device : devices) {
			if (device.id == deviceId) {
				return device;
			}
		}

		return null;
	}

	/**
	 * The selector row uses the one-argument constructor, so its deviceSummary stays null.
	 */
	private class ListItem {
		public ListItemType type;
		public LeaderboardReport.DeviceSummary deviceSummary;

		ListItem(ListItemType type) {
			this.type = type;
		}

		ListItem(ListItemType type, LeaderboardReport.DeviceSummary deviceSummary) {
			this(type);
			this.deviceSummary = deviceSummary;
		}
	}

	private class LeaderboardAdapter extends ArrayAdapter<ListItem> {
		LeaderboardFragment fragment;

		LeaderboardAdapter(LeaderboardFragment fragment) {
			// Passes listItems itself, not a copy, so the adapter reads whatever
			// buildListViewItems last put there.
			super(getActivity(), 0, listItems);
			this.fragment = fragment;
		}

		@Override
		public int getViewTypeCount() {
			// One view type per ListItemType, three in all, so the ListView keeps a separate
			// recycle pool for each.
			return ListItemType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			ListItem listItem = getItem(position);
			// The type is the enum ordinal: 0 for the selector, 1 for the first user and 2 for the
			// others. Because of this, a recycled convertView always comes from a row of the same
			// type, and its tag can be cast to that type's holder.
			return listItem != null ? listItem.type.ordinal() : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
			ListItem listItem = getItem(position);
			View v;

			if (listItem != null) {
				if (listItem.type == ListItemType.SelectorMenu) {
					SelectorMenuViewHolder viewHolder;

					if (convertView == null) {
						// The holder is stored as the view's tag, so a recycled view gets back its
						// holder without new lookups.
						v = getActivity().getLayoutInflater().inflate(R.layout.row_item_selector_menu, parent, false);
						viewHolder = new SelectorMenuViewHolder(v, fragment);
						v.setTag(viewHolder);
					} else {
						v = convertView;
						viewHolder = (SelectorMenuViewHolder) v.getTag();
					}

					// Restores the highlight for the current period every time the row is bound,
					// including when its view is recycled.
					viewHolder.setSelectedIndex(menuIndex);
				} else {
					UserViewHolder viewHolder;

					if (convertView == null) {
						// The layout is chosen only when inflating, since a recycled view of the
						// same type already has the right layout.
						if (listItem.type == ListItemType.FirstUser) {
							v = getActivity().getLayoutInflater().inflate(R.layout.row_item_leaderboard_first, parent, false);
						} else {
							v = getActivity().getLayoutInflater().inflate(R.layout.row_item_leaderboard_other, parent, false);
						}
						viewHolder = new UserViewHolder(v, fragment);
						v.setTag(viewHolder);
					} else {
						v = convertView;
						viewHolder = (UserViewHolder) v.getTag();
					}

					Device device = getDevice(listItem.deviceSummary.deviceId);
					// When no device matches, the name and photo are cleared.
					if (device != null) {
						viewHolder.tvFirstName.setText(device.getFirstName());
						Bitmap bitmap = imageManager.getImage(device);
						// The bitmap is wrapped in a circular RoundedBitmapDrawable so the photo
						// shows as a circle.
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
						roundedDrawable.setCircular(true);
						viewHolder.ivPhoto.setImageDrawable(roundedDrawable);
					} else {
						viewHolder.tvFirstName.setText("");
						viewHolder.ivPhoto.setImageDrawable(null);
					}

					// The selector row is position 0, so the position is the rank: position 1
					// shows "#1" and position 2 shows "#2".
					viewHolder.tvRank.setText("#" + String.valueOf(position));

					// Uses the same menuIndex cases as the ranking, so the count shown is the one
					// the list was sorted by.
					switch (menuIndex) {
						case 0:
							viewHolder.tvSteps.setText(listItem.deviceSummary.getTodayStepCount() + " step(s)");
							break;
						case 1:
							viewHolder.tvSteps.setText(listItem.deviceSummary.getWeekStepCount() + " step(s)");
							break;
						default:
							viewHolder.tvSteps.setText(listItem.deviceSummary.getMonthStepCount() + " step(s)");
							break;
					}
				}
			} else {
				// A null item falls back to convertView as it is.
				v = convertView;
			}

			return v;
		}
	}

	static class SelectorMenuViewHolder {
		@BindView(R.id.btnDay) Button btnDay;
		@BindView(R.id.btnWeek) Button btnWeek;
		@BindView(R.id.btnMonth) Button btnMonth;

		private ISelectorMenu callback;

		/**
		 * The fragment is passed in as the callback, so a button click reaches OnSelectionChanged
		 * and rebuilds the list.
		 */
		SelectorMenuViewHolder(View v, ISelectorMenu callback) {
			ButterKnife.bind(this, v);

			this.callback = callback;
		}

		/**
		 * Sets the styles without reporting the index to the callback.
		 */
		public void setSelectedIndex(int index) {
			// Without this, restyling from getView would call OnSelectionChanged, which sets a new
			// adapter and binds this row again, over and over.
			ISelectorMenu savedCallback = callback;
			callback = null;
			switch (index) {
				case 0:
					onBtnDayClicked();
					break;
				case 1:
					onBtnWeekClicked();
					break;
				default:
					onBtnMonthClicked();
					break;
			}
			callback = savedCallback;
		}

		@OnClick(R.id.btnDay)
		public void onBtnDayClicked() {
			// Exactly one button gets the selected style and the other two get the normal style.
			btnDay.setTextAppearance(R.style.SelectorMenuStateSelected);
			btnWeek.setTextAppearance(R.style.SelectorMenuStateNormal);
			btnMonth.setTextAppearance(R.style.SelectorMenuStateNormal);

			if (callback != null) {
				callback.OnSelectionChanged(0);
			}
		}

		@OnClick(R.id.btnWeek)
		public void onBtnWeekClicked() {
			btnDay.setTextAppearance(R.style.SelectorMenuStateNormal);
			btnWeek.setTextAppearance(R.style.SelectorMenuStateSelected);
			btnMonth.setTextAppearance(R.style.SelectorMenuStateNormal);

			if (callback != null) {
				callback.OnSelectionChanged(1);
			}
		}

		@OnClick(R.id.btnMonth)
		public void onBtnMonthClicked() {
			btnDay.setTextAppearance(R.style.SelectorMenuStateNormal);
			btnWeek.setTextAppearance(R.style.SelectorMenuStateNormal);
			btnMonth.setTextAppearance(R.style.SelectorMenuStateSelected);

			if (callback != null) {
				callback.OnSelectionChanged(2);
			}
		}
	}

	static class UserViewHolder {
		@BindView(R.id.ivPhoto) ImageView ivPhoto;
		@BindView(R.id.tvRank) TextView tvRank;
		@BindView(R.id.tvFirstName) TextView tvFirstName;
		@BindView(R.id.tvSteps) TextView tvSteps;

		UserViewHolder(View v, ISelectorMenu callback) {
			ButterKnife.bind(this, v);
		}
	}

	/**
	 * Holds one DeviceSummary per device report. The three ranking methods sort that same list in
	 * place and return it, so each call reorders what earlier calls returned.
	 */
	protected class LeaderboardReport {
		private List<DeviceSummary> deviceSummaries;

		int todayDay;
		int todayWeek;
		int todayMonth;
		int todayYear;

		LeaderboardReport(LeaderboardData data) {
			// The day, week, month and year are read once here, and every report date is sorted
			// into a period against these values.
			Calendar today = Calendar.getInstance();
			todayDay = today.get(Calendar.DAY_OF_YEAR);
			todayWeek = today.get(Calendar.WEEK_OF_YEAR);
			todayMonth = today.get(Calendar.MONTH);
			todayYear = today.get(Calendar.YEAR);

			deviceSummaries = new ArrayList<>();
			for (DeviceReport deviceReport : data.data().deviceReports()) {
				deviceSummaries.add(new DeviceSummary(deviceReport));
			}
		}

		List<DeviceSummary> getTodayRanking() {
			// Compares o2 with o1, so the largest count comes first. For example, 300 and 500 sort
			// to 500, 300.
			Collections.sort(deviceSummaries, (o1, o2) -> Integer.compare(o2.todayStepCount, o1.todayStepCount));
			return deviceSummaries;
		}

		List<DeviceSummary> getWeekRanking() {
			Collections.sort(deviceSummaries, (o1, o2) -> Integer.compare(o2.weekStepCount, o1.weekStepCount));
			return deviceSummaries;
		}

		List<DeviceSummary> getMonthRanking() {
			Collections.sort(deviceSummaries, (o1, o2) -> Integer.compare(o2.monthStepCount, o1.monthStepCount));
			return deviceSummaries;
		}

		/**
		 * Totals one device's step counts per period. The week and month totals include today's
		 * steps.
		 */
		protected class DeviceSummary {
			private int deviceId;
			private int todayStepCount = 0;
			private int weekStepCount = 0;
			private int monthStepCount = 0;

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

			DeviceSummary(DeviceReport deviceReport) {
				// Each report is added to one or more of the totals according to its period, and
				// Unknown reports are ignored.
				this.deviceId = deviceReport.deviceId();

				for (StepCountReport stepCountReport : deviceReport.stepCountReports()) {
					switch (getTimePeriodForDate(stepCountReport.getStartTime())) {
						// Today's steps also count toward the week and the month. For example, a
						// 100-step report from today adds 100 to all three totals.
						case Today:
							todayStepCount += stepCountReport.getCount();
							weekStepCount += stepCountReport.getCount();
							monthStepCount += stepCountReport.getCount();
							break;
						case Week:
							// Week steps always count toward the week total.
							weekStepCount += stepCountReport.getCount();
							// A week can span two months; only its days in this month count for it.
							Calendar calendarForReport = Calendar.getInstance();
							calendarForReport.setTime(stepCountReport.getStartTime());
							if (todayMonth == calendarForReport.get(Calendar.MONTH)) {
								monthStepCount += stepCountReport.getCount();
							}
							break;
						case Month:
							// A Month report is from this month but outside this week, so it adds
							// only to the month total.
							monthStepCount += stepCountReport.getCount();
							break;
						case Unknown:
							break;
					}
				}
			}

			private TimePeriod getTimePeriodForDate(Date date) {
				// A report with no start time is treated as Unknown and is not counted.
				if (date == null) {
					return TimePeriod.Unknown;
				} else {
					Calendar calendarForDate = Calendar.getInstance();
					calendarForDate.setTime(date);

					// Dates in the current year and month are counted, and so are days of this week
					// in last month, found by closeness in time since a week can span two years.
					// Other dates are Unknown, and so is a null date.
					if (todayYear == calendarForDate.get(Calendar.YEAR) && todayMonth == calendarForDate.get(Calendar.MONTH)) {
						// Example: a report dated earlier this month, in this week, is a Week
						// report. One dated earlier this month, in an earlier week, is a Month
						// report.
						if (todayDay == calendarForDate.get(Calendar.DAY_OF_YEAR)) {
							return TimePeriod.Today;
						} else if (todayWeek == calendarForDate.get(Calendar.WEEK_OF_YEAR)) {
							return TimePeriod.Week;
						} else {
							return TimePeriod.Month;
						}
					} else if (todayWeek == calendarForDate.get(Calendar.WEEK_OF_YEAR)
							&& Math.abs(System.currentTimeMillis() - date.getTime()) < 14L * 24 * 60 * 60 * 1000) {
						return TimePeriod.Week;
					} else {
						return TimePeriod.Unknown;
					}
				}
			}
		}
	}

	/**
	 * The declaration order sets the ordinals that getItemViewType returns, so reordering these
	 * constants changes the view types.
	 */
	private enum ListItemType {
		SelectorMenu, FirstUser, OtherUser
	}

	/**
	 * Unknown is the period for any report that counts toward no total.
	 */
	private enum TimePeriod {
		Unknown, Today, Week, Month
	}
}
