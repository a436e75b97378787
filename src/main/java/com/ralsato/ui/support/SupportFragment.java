/*
 * Builds the support screen: help links that open in a browser, the app version line, a navigation
 * drawer that routes to other screens, and hidden log tools unlocked by rapid tapping. The host
 * activity must implement Callbacks, which is checked in onCreate. The host is told ready on every
 * resume. Event registration is tied to onResume/onPause, so onGetUser stores the current user
 * only while the screen is visible. That stored user is passed to RxLogger when logs are sent,
 * either directly or after the storage permission flow finishes. Two tap listeners share one click
 * counter and timestamp, and the volume-up state set by myOnKeyPressed decides whether the
 * full-log switch appears.
 */
package com.ralsato.ui.support;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.R;
import com.ralsato.api.v2.RxLogger;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.model.Device;
import com.ralsato.model.User;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.apprating.AppRate;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SupportFragment extends BaseFragment
{

	/**
	 * Request code passed to requestForPermissions by the send-log listener;
	 * onRequestPermissionsResult only acts on results carrying this value.
	 */
	private final static int	REQ_PERMISSIONS	= 7200;

	/**
	 * Hidden section holding the full-log switch, shown or hidden by ShowFullLogOptions.
	 */
	@BindView(R.id.Layout_FullLogs)
	View						Layout_FullLogs;
	@BindView(R.id.LinearLayoutLog)
	LinearLayout				LinearLayoutLog;
	@BindView(R.id.SwitchFullLog)
	Switch						SwitchFullLog;
	/**
	 * Made visible whenever the full-log switch is toggled.
	 */
	@BindView(R.id.Textview_FullLogsInfos)
	TextView					Textview_FullLogsInfos;

	@BindView(R.id.EnableDisableLog)
	TextView					txtLog;
	/**
	 * Ten quick taps on this button reveal the clear, send and reset-rating actions.
	 */
	@BindView(R.id.buttonShowOptions)
	Button						mbuttonShowOptions;
	@BindView(R.id.ClearLog)
	TextView					txtClearLog;
	@BindView(R.id.SendLog)
	TextView					txtSendLog;
	@BindView(R.id.ResetAppRate)
	TextView					txtResetAppRate;
	@BindView(R.id.version_info)
	TextView					txtVersionInfo;


	/**
	 * Stays null until a UserEvent.Get arrives with a user and no error, so a log sent before that
	 * receives null.
	 */
	private User				mUser					= null;

	@Inject
	UserService					userService;
	@Inject
	DeviceService				deviceService;
	@Inject
	SettingsApiV2				settingsApiV2;

	@BindView(R.id.drawer_layout)
	DrawerLayout				drawerLayout;
	/**
	 * ButterKnife treats this binding as optional, so the bind call does not fail if the layout
	 * has no toolbar.
	 */
	@Nullable
	@BindView(R.id.toolbar)
	Toolbar						toolbar;

	@BindView(R.id.navigation_view)
	NavigationView	navigationView;
	private RelativeLayout	navigationHeader;

	@Inject
	AppPreferencesManager	preferencesManager;

	/**
	 * The host activity, cast in onCreate after the instanceof check.
	 */
	private Callbacks	callbacks;
	
	public static SupportFragment newInstance()
	{
		return new SupportFragment();
	}

	public interface Callbacks
	{
		void ready();

		void loading();
	}

	private			long	mLastClick				= 0;
	private			int		mNbClick				= 0;
	/**
	 * Shared by mButtonOptionsListener and mLogsOptionsListener, so taps on the options button and
	 * on the version text add to the same streak.
	 */
	private			long	mLastButtonClick		= 0;
	private			int		mNbButtonClick			= 0;
	/**
	 * True only while volume up is held down, as last reported through myOnKeyPressed.
	 */
	private	boolean	mVolumeUp				= false;

	// ======================================================================
	// Lifecycle
	// ======================================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment cannot work without a host that implements Callbacks, so a wrong host fails
		// fast here rather than later in onResume.
		if(!(getActivity() instanceof Callbacks))
			throw new IllegalArgumentException("Should implement callbacks");

		callbacks = (Callbacks)getActivity();

		// Tap streaks restart from zero whenever the fragment is created.
		mLastClick				= 0;
		mNbClick				= 0;
		mLastButtonClick		= 0;
		mNbButtonClick			= 0;

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		final View view = inflater.inflate(R.layout.fragment_support, container, false);
		// Binding has to happen before any @BindView field below is touched.
		ButterKnife.bind(this, view);

		AppCompatActivity activityCompat = (AppCompatActivity) getActivity();
		activityCompat.setSupportActionBar(toolbar);

		// The title and up arrow are hidden so that the drawer toggle's icon is the only
		// navigation control in the toolbar.
		if (null != activityCompat.getSupportActionBar())
		{
			activityCompat.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			activityCompat.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_open_drawer, R.string.navigation_close_drawer)
		{


			/**
			 * Called when a drawer has settled in a completely open state.
			 *
			 * @param drawerView The drawer view which became visible.
			 */
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);

			}
		};

		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		// Makes the toolbar icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();

		// Initialize the navigation drawer
		navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);
		navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
		// Returning false leaves the tapped item unmarked as selected.
		navigationView.setNavigationItemSelectedListener(item -> {

			handleNavigationItemSelected(item);
			return false;
		});

		// Device-dependent menu items are set once per view creation, from the device list as it
		// stands now.
		updateNavigationMenu();

		TextView familyViewTextView = navigationHeader.findViewById(R.id.TextView_FamilyView);

		// The header's family-view entry closes the drawer and returns to the map with this view's
		// id as the stored command.
		familyViewTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
				backToMap(R.id.TextView_FamilyView);

			}
		});

		ShowLogInfo(true);


		// getVersionInfo throws if the package lookup fails; in that case the version line is
		// hidden rather than left empty.
		try
		{
			txtVersionInfo.setText(getVersionInfo());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			txtVersionInfo.setVisibility(View.GONE);
		}
		mbuttonShowOptions.setOnClickListener(mButtonOptionsListener);

		txtClearLog.setOnClickListener(mTxtClearLog);
		txtSendLog.setOnClickListener(mTxtSendLogListener);
		txtResetAppRate.setOnClickListener(mTxtResetAppRateListener);

		// The version text is the second tap target; its streak can also reveal the full-log
		// switch.
		txtVersionInfo.setOnClickListener(mLogsOptionsListener );

		// The stored value is applied before the listener is attached, so restoring the state
		// neither writes the preference again nor reveals the info text.
		SwitchFullLog.setChecked( preferencesManager.isFullLogs() );
		SwitchFullLog.setOnCheckedChangeListener(mOnCheckedChangeFullLogsListener);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Paired with unregisterForEvents in onPause, so onGetUser receives events only between
		// resume and pause.
		registerForEvents();

		// The return value is discarded; mUser is filled only through onGetUser.
		userService.get();

		callbacks.ready();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		unregisterForEvents();
	}

	@Subscribe
	public void onGetUser(UserEvent.Get event)
	{
		// An error or a null user leaves the previously stored user unchanged.
		if(null == event.error && null != event.user)
			mUser = event.user;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Logs are sent only for this screen's request code and only when isAllPermissionsGranted
		// approves the result; super is called in every case afterwards.
		if (REQ_PERMISSIONS == requestCode && isAllPermissionsGranted(requestCode, R.string.permissions_external_storage_is_disabled, R.string.permission_request_external_storage_message, permissions, grantResults)) {
			RxLogger.getInstance().sendLog(getActivity(), mUser);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPermissionsGranted() {
		RxLogger.getInstance().sendLog(getActivity(), mUser);
	}

	public void myOnKeyPressed(int keyAction, int keyCode)
	{
		// Remember whether the volume up key is currently held down
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// KeyEvent.ACTION_DOWN is 0, so mVolumeUp is true while the key is down and false
			// after any other action, such as ACTION_UP; other keys leave it unchanged.
			mVolumeUp = (keyAction == 0);
		}
	}

	// ======================================================================
	// Tap listeners
	// ======================================================================

	@OnClick({R.id.QuickStartGuideTitle, R.id.QuickStartGuideSummary})
	public void onQuickStartGuide(View v)
	{
		// Bring up the quick start guide on a web page
		OpenUrl(getString(R.string.support_quick_start_guide_link));
	}


	@OnClick({R.id.FrequentlyAskedQuestionsTitle, R.id.FrequentlyAskedQuestionsSummary})
	public void onFrequentlyAskedQuestions(View v)
	{
		OpenUrl(getString(R.string.support_frequently_asked_questions_link));
	}


	@OnClick({R.id.HowToVideoTitle, R.id.HowToVideoSummary})
	public void oHowToVideo(View v)
	{
		OpenUrl(getString(R.string.support_how_to_video_features_link));
	}

	/**
	 * Checks for a handler before starting the intent and shows a toast naming the URL if none
	 * exists. The catch block still covers a start that fails despite that check.
	 */
	private void OpenUrl(String url)
	{
		try
		{
			Intent  browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null)
			{
				startActivity(browserIntent);
			}
			else
			{
				String text = String.format(getString(R.string.no_application_found_to_handle_url), url);
				Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
			}
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@OnClick(	R.id.SupportLinkSummary)
	public void onSupportLinkClick(View v)
	{
		String url = getString(R.string.ralsato_dotcom_support);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://" + url));
		startActivity(i);
	}

	@OnClick(R.id.FilipTOSLinkSummary)
	public void onFilipTosClicked()
	{
		openLink(R.string.filip_tos_url);
	}

	/**
	 * The string resource must hold a full URI, scheme included, because it is parsed as is.
	 */
	private void openLink(int uriResource)
	{
		Uri uri = Uri.parse(getString(uriResource));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private String getVersionInfo() throws PackageManager.NameNotFoundException
	{
		// Get the app version name and version code from the package manager
		PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		// The format string receives the version name and then the numeric version code.
		return getString(R.string.support_version_info, packageInfo.versionName, packageInfo.versionCode);
	}

	// Clear the log repository
	private View.OnClickListener mTxtClearLog = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Toast.makeText(getActivity(), "Logs cleared", Toast.LENGTH_SHORT).show();;

			RxLogger.getInstance().clearLogs();
		}
	};

	/**
	 * Without write access to external storage, the screen asks for it under REQ_PERMISSIONS, and
	 * sending continues in onRequestPermissionsResult; otherwise logs are sent at once.
	 */
	private View.OnClickListener mTxtSendLogListener = v -> {
		if(!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			requestForPermissions(REQ_PERMISSIONS, R.string.permission_request_log_message, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		else
			RxLogger.getInstance().sendLog(getActivity(), mUser);
	};

	// Reset the App Rating window
	private View.OnClickListener mTxtResetAppRateListener = v -> {
        // Resets the rating state first, then confirms with a dialog that can only be closed
        // through its OK button.
        AppRate.getInstance(getActivity(), settingsApiV2).resetRateApp();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name).setMessage("App Rating Resetted").setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
		Timber.i("App Rating Resetted.");
	};

	private View.OnClickListener mButtonOptionsListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// A gap of more than 300 ms resets the count before it is incremented, so that tap
			// counts as 1. The first tap ever measures against 0 and always resets. For example,
			// ten taps 200 ms apart reach 10 on the tenth tap. An eleventh tap counts 11 and does
			// not trigger again until a new streak starts.
			long now		= System.currentTimeMillis();

			long elapsedTime = now - mLastButtonClick;
			mLastButtonClick = now;

			if (elapsedTime > 300)
			{
				mNbButtonClick = 0;
			}

			mNbButtonClick++;

			// Level 1 : Clear logs and Send Logs
			if (mNbButtonClick == 10)
			{
				ShowLogOptions(true);
			}
		}
	};

	private View.OnClickListener mLogsOptionsListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			long now		= System.currentTimeMillis();

			long elapsedTime = now - mLastButtonClick;
			mLastButtonClick = now;

			if (elapsedTime > 300)
			{
				mNbButtonClick = 0;
			}

			mNbButtonClick++;

			// Full logs option is shown only while volume up is held
			if (mNbButtonClick == 10)
			{
				// Whether volume up is held at the tenth tap decides if the full-log section is
				// shown or hidden.
				ShowFullLogOptions(mVolumeUp);
			}
		}
	};

	/**
	 * show chooses between VISIBLE and GONE, and nothing changes when the layout has no log
	 * section.
	 */
	private void ShowLogInfo(boolean show)
	{
		if (null != LinearLayoutLog)
		{
			Timber.i("Log infos is shown : " + show);

			LinearLayoutLog.setVisibility(!show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Unhides the clear, send and reset-rating actions.
	 */
	private void ShowLogOptions(boolean show)
	{
		txtClearLog.setVisibility(View.VISIBLE);
		txtSendLog.setVisibility(View.VISIBLE);
		txtResetAppRate.setVisibility(View.VISIBLE);
	}

	/**
	 * Always unhides the three log actions; only the full-log section follows show.
	 */
	private void ShowFullLogOptions(boolean show)
	{
		txtClearLog.setVisibility(View.VISIBLE);
		txtSendLog.setVisibility(View.VISIBLE);
		txtResetAppRate.setVisibility(View.VISIBLE);

		if (null != Layout_FullLogs)
		{
			Timber.i("Log Full Logs option is shown : " + show);

			Layout_FullLogs.setVisibility(!show ? View.GONE : View.VISIBLE);
		}
	}

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeFullLogsListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton v, boolean isChecked)
		{
			// The choice is saved immediately, and the info text appears on any toggle, on or off.
			preferencesManager .setFullLogs(isChecked);
			Textview_FullLogsInfos .setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Stores the command for the map screen to read. CLEAR_TOP returns to an existing MapActivity
	 * in the task and removes the activities above it, and the host activity is finished as well.
	 */
	private void backToMap(int command) {
		preferencesManager.setDashBoardCommand(command);
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.ralsato.fromCache", true);
		startActivity(intent);
		getActivity().finish();
	}

	private void handleNavigationItemSelected(final MenuItem item) {
		// The drawer closes before the guards, so it closes even when the tap leads nowhere
		// because there is no activity or no ready connection.
		drawerLayout.closeDrawers();

		if ((getActivity() == null)) {
			return;
		}

		if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
			return;
		}

		// Read once per tap; screens that need devices are skipped when the list is null.
		final List<Device> devices = deviceService.getListDevices();

		switch (item.getItemId()) {
			// Logout and map both go through backToMap and differ only in the item id stored as
			// the command.
			case R.id.navigation_item_logout: {
				backToMap(item.getItemId());

				break;
			}
			case R.id.navigation_item_settings: {
				final Intent intent = new Intent(getActivity(), AppSettingsActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.navigation_item_daily_planner: {
				final Intent intent = new Intent(getActivity(), DailyPlannerActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.navigation_item_contacts: {
				final Intent intent = new Intent(getActivity(), ContactListActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.navigation_item_safe_zones: {
				final Intent intent = new Intent(getActivity(), SafeZoneActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.navigation_item_my_account: {
				if (devices != null) {
					final Intent intent = new Intent(getActivity(), EditProfileActivity.class);
					// The list is copied into a Device array sized to the list and passed under
					// the devices extra key shared by the account, leaderboard and message
					// screens.
					final Device[] deviceArray = devices.toArray(new Device[devices.size()]);
					intent.putExtra("com.ralsato.service.extra.devices", (Serializable) deviceArray);
					startActivity(intent);
				}

				break;
			}
			case R.id.navigation_item_leaderboard: {
				if (devices != null) {
					final Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
					final Device[] deviceArray = devices.toArray(new Device[devices.size()]);
					intent.putExtra("com.ralsato.service.extra.devices", (Serializable) deviceArray);
					startActivity(intent);
				}

				break;
			}
			case R.id.navigation_item_message: {
				if (devices != null) {
					final Intent intent = new Intent(getActivity(), TokkActivity.class);
					final Device[] deviceArray = devices.toArray(new Device[devices.size()]);
					intent.putExtra("com.ralsato.service.extra.devices", (Serializable) deviceArray);
					startActivity(intent);
				}

				break;
			}

			case R.id.navigation_item_map: {
				backToMap(item.getItemId());

				break;
			}
		}
	}

	// ======================================================================
	// Helper Methods
	// ======================================================================

	private boolean isPrimaryUser(final Collection<Device> devices) {
		// Returns true as soon as any device is not a guest. An empty collection returns false.
		for (final Device device : devices) {
			if (!device.isGuest()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows the devices group only when the device list is not empty. Contacts, safe zones and the
	 * daily planner stay visible only for a primary user, so an empty list hides all three.
	 */
	private void updateNavigationMenu() {
		if (navigationView == null) {
			return;
		}

		final Menu menu = navigationView.getMenu();
		if (menu == null) {
			return;
		}

		final List<Device> devices = deviceService.getListDevices();

		menu.setGroupVisible(R.id.group_devices, !devices.isEmpty());

		final boolean isPrimary = isPrimaryUser(devices);

		MenuItem menuItem = menu.findItem(R.id.navigation_item_contacts);
		if (menuItem != null) {
			menuItem.setVisible(isPrimary);
		}

		menuItem = menu.findItem(R.id.navigation_item_safe_zones);
		if (menuItem != null) {
			menuItem.setVisible(isPrimary);
		}

		menuItem = menu.findItem(R.id.navigation_item_daily_planner);
		if (menuItem != null) {
			menuItem.setVisible(isPrimary);
		}
	}
}
