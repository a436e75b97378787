/*
 * Hosts the main screen: a map of the user's devices with a sliding status card, plus a welcome
 * screen and a family screen that share one layout and are switched by ShowCurrentView. Device
 * lists arrive as Otto bus events and as local broadcasts, and both feed
 * handleOnGetDevicesAndSafeZones. That method replaces the shared devices collection, fixes
 * mSelectedDeviceId and then calls refresh, which redraws everything through mapPresenter.
 * Per-device settings arrive separately and are cached in mapSettings, which the status card,
 * icons and info bar read. The presenter is a placeholder until onMapReady swaps in the real one.
 * onStart registers the bus and the receiver only after a token check succeeds, and onStop
 * unregisters both.
 */
package com.ralsato.ui.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.SafeZone;
import com.ralsato.model.User;
import com.ralsato.model.contact.ChildInfo;
import com.ralsato.model.contact.PendingInvite;
import com.ralsato.model.contact.UserWhoInvite;
import com.ralsato.service.AppNotificationsService;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.LeaderboardService;
import com.ralsato.service.MapService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.AppNotificationEvent;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.WelcomeActivity;
import com.ralsato.ui.createaccount.devicedetails.DeviceDetailsActivity;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.profile.ChildProfileActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.AssignContactsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.settings.WatchSettingsActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.ralsato.util.BitmapUtil;
import com.ralsato.util.ContactUtil;
import com.ralsato.util.GpsUtil;
import com.slidinglayer.SlidingLayer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Implements the map-ready callback, which swaps in the real presenter, and the logout dialog
 * callbacks, which run logout only on confirmation.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback,
		LogoutConfirmationDialogFragment.Callbacks {

	/**
	 * These three actions, together with the service's onRefresh action, form the IntentFilter
	 * that onStart registers for the receiver declared near the end of this class.
	 */
	public static final String ACTION_UPDATE_DEVICE_STATE = "com.ralsato.action.update_device_status";
	public static final String ACTION_SILENT_LOCATION = "com.ralsato.action.silent_location";
	public static final String ACTION_NOTIFICATIONS_UPDATED = "com.ralsato.action.app_notifications_updated";
	public static final String NEW_ACCOUNT_CREATED = "com.ralsato.action.account_created";
	/**
	 * onNewIntent reads this extra with -1 as the absent value; a valid id is held in
	 * mNewDeviceIdAdded until a device list containing it arrives.
	 */
	public static final String EXTRA_DEVICE_ADDED = "DeviceAdded";
	public static final String EXTRA_DEVICES = "com.ralsato.error_refresh_devices";
	public static final String EXTRA_SELECT_DEVICE = "com.ralsato.select_device";
	public static final String EXTRA_GET_INVITATIONS = "com.ralsato.get_invitations";
	/**
	 * When onStart sees this extra, it posts the service's cached device and safe zone lists on
	 * the bus instead of waiting for a network reply, then removes the extra so it is used once.
	 */
	public static final String EXTRA_FROM_CACHE = "com.ralsato.fromCache";

	private static final int ERROR_LOCATION_TIMEOUT = 10;

	/**
	 * Used by checkLocationPermissions to request access and by onPermissionsDenied to recognise a
	 * refused request, which then switches the "show my location" preference off.
	 */
	public static final String[] LOCATION_PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION };

	@BindView(R.id.layout_infos_bar)
	LinearLayout mLayout_InfoBar;
	@BindView(R.id.txt_infos_bar)
	TextView txtInfosBar;
	@BindView(R.id.icon_information)
	ImageView iconInformation;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	@BindView(R.id.navigation_view)
	NavigationView navigationView;

	@BindView(R.id.layout_txt_bar)
	LinearLayout mLayout_txt_bar;

	@BindView(R.id.layout_multiple_view)
	LinearLayout mlayout_multiple_view;

	@BindView(R.id.button_satellite_view)
	ImageButton button_satellite_view;
	@BindView(R.id.button_expand_reduce)
	ImageButton buttonExpandReduce;

	@BindView(R.id.sliding_layer_profile)
	SlidingLayer statusCardLayer;

	@BindView(R.id.button_map_childs)
	ImageButton buttonMapChilds;

	@BindView(R.id.Button_Open_DashBoard)
	ImageButton mButton_Open_DashBoard;

	@BindView(R.id.Layout_child_bar)
	RelativeLayout mLayout_Child_Bar;

	@BindView(R.id.device_sourceType)
	ImageView m_Device_SourceType;

	@BindView(R.id.layout_infos_watch)
	RelativeLayout mLayout_Infos_Watch;

	@BindView(R.id.childName)
	TextView mChildName;
	@BindView(R.id.device_batteryLevel_gps_date)
	TextView mDevice_BatteryLevel_gps_date;
	@BindView(R.id.layout_device_gps)
	LinearLayout mLayout_Device_GPS;
	@BindView(R.id.device_address)
	TextView mDevice_Address;
	@BindView(R.id.device_city_state)
	TextView mDevice_City_State;
	@BindView(R.id.device_gps_accuracy)
	TextView mDevice_Gps_Accuracy;

	@BindView(R.id.LayoutMapView)
	RelativeLayout mLayoutMapView;
	@BindView(R.id.LayoutWelcomeAndFamily)
	RelativeLayout mLayoutWelcomeAndFamily;
	@BindView(R.id.LayoutFamilyInfos)
	RelativeLayout mLayoutFamilyInfos;
	@BindView(R.id.LayoutWelcomeTitle)
	LinearLayout mLayoutWelcomeTitle;
	@BindView(R.id.LayoutWelcomeInfos)
	LinearLayout mLayoutWelcomeInfos;

	@BindDrawable(R.drawable.device_refresh)
	Drawable startRefreshDevice;
	@BindDrawable(R.drawable.ic_refresh_device)
	Drawable stopRefreshDevice;

	@Inject
	AccountApi accountApi;
	@Inject
	UserApi userApi;
	@Inject
	UserApiV2 userApiV2;
	@Inject
	DeviceApi deviceApi;
	@Inject
	ContactService contactService;
	@Inject
	LeaderboardService leaderboardService;
	@Inject
	SessionManager sessionManager;
	@Inject
	TokenManager tokenManager;
	@Inject
	DeviceService deviceService;
	@Inject
	Bus bus;
	@Inject
	MessageCenterService messageCenterService;
	@Inject
	AppNotificationsService appNotificationsService;
	@Inject
	UserService userService;
	@Inject
	ImageService imageService;
	@Inject
	ImageManager imageManager;
	@Inject
	AppPreferencesManager preferencesManager;
	/**
	 * -1 means no added device is waiting. Otherwise this holds the id of a device reported by
	 * onNewIntent, which handleOnGetDevicesAndSafeZones selects and resets to -1 once that id
	 * appears in a list.
	 */
	private int mNewDeviceIdAdded = -1;

	/**
	 * 0 means no single device is selected and the map shows all devices; any other value is the
	 * id of the device whose details the status card shows.
	 */
	private int mSelectedDeviceId;
	private Menu mMenu;

	/**
	 * Starts as an EmptyMapPresenter so that calls made before onMapReady hit an object rather
	 * than null; onMapReady replaces it with the map-backed presenter.
	 */
	private MapPresenter mapPresenter;
	private boolean mbMapReady;
	/**
	 * Set only by handleOnGetDevicesAndSafeZones when the list is not empty, so an empty list
	 * keeps the previous zones.
	 */
	private Collection<SafeZone> safeZones;
	/**
	 * Ids of devices dimmed on the map; displayDevices hides them on each redraw, and selecting a
	 * device or switching to the all-devices view clears the set.
	 */
	private Set<Integer> hiddenDevices;
	/**
	 * Cache of the last settings received for each device id. addDeviceSettings and
	 * removeDeviceSettings copy every change to the status card fragment, so the two stay in step.
	 */
	private Map<Integer, DeviceSettings> mapSettings = new HashMap<>();
	/**
	 * The device list shown everywhere in this screen; it is replaced, not edited, when a new list
	 * arrives, except for the in-place location update in the receiver.
	 */
	private Collection<Device> devices = new ArrayList<>();
	private StatusCardFragment statusCardFragment;

	private enum ViewType {
		Welcome, FamilyView, MapView
	}

	private enum infoBarState {
		Default, OffLine, ActiveTracking, LowAccuracy
	}

	private enum StatusCardHeight {

		Default, Normal, Small
	}

	/**
	 * The card height depends on both flags: closed forces height 0, and expanded chooses the
	 * normal rather than the small height.
	 */
	private boolean mbStatusCardExpand = true;
	private boolean mbStatusCardOpen = true;
	/**
	 * Set while a location permission request is pending, so checkLocationPermissions does not ask
	 * again until onRequestPermissionsResult clears it.
	 */
	private boolean mbRequestLocationPermissions = false;

	/**
	 * Starts true and is set only to false, once a device list shows the user is not the primary
	 * user; it is stored in preferences before the profile screen opens.
	 */
	private boolean mbPrimaryUser;
	/**
	 * While true and no device is selected, CheckDevices picks the first device as the selection.
	 * It is re-armed when the selected device disappears from a list or a silent location arrives
	 * for an uninitialized device.
	 */
	private boolean mbJustStarted;

	private ViewType mCurrentView = ViewType.MapView;

	/**
	 * Holds the picture subscription from onGetUser; clearing it in onDestroy drops a pending
	 * result before it can touch the views.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	private RelativeLayout navigationHeader;
	private AppNotificationsView mAppNotificationsView;
	/**
	 * Holds -1, the view id of buttonMapChilds (meaning "all devices"), or a device id. It mixes
	 * view ids and device ids, so comparisons against buttonMapChilds.getId() tell the all-devices
	 * mode apart.
	 */
	private int mLastMultipleViewId = -1;
	/**
	 * Remembers which device's contact to add while the contacts permission dialog is open; the
	 * REQ_PERMISSIONS_ADD_CONTACT branch reads it once permission is granted.
	 */
	private Device mDeviceContact = null;

	/**
	 * Count of retries after a failed device fetch; together with mbGetDevicesRetry below it
	 * allows at most one retry after a watch is added.
	 */
	private int mGetDevicesRetries;
	private Dialog mProgressDialog = null;
	private boolean mbGetDevicesRetry = false;
	/**
	 * Guards addContact so that only one MyAsyncTask runs at a time; onPostExecute resets it.
	 */
	private boolean mbAddingContact = false;
	/**
	 * Keeps populateDevice, which runs once per device card, from requesting contacts permission
	 * again while a request is pending.
	 */
	private boolean mbContactsPermissionRequestRunning;
	private Toast mToastToShow;

	/**
	 * Rebuilt on each pending invitations event. A non-empty list turns the Welcome view into the
	 * Family view so the invitations can be confirmed.
	 */
	private List<PendingInvite> mPendingInviteList = new ArrayList<>();
	private Handler mHandler = new Handler();

	private CompoundButton.OnCheckedChangeListener onShowMyLocationChecked = (buttonView, isChecked) -> {
		preferencesManager.setShowMyLocationEnabled(isChecked);
		showMyLocation(isChecked);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav_fragment);
		ButterKnife.bind(this);
		registerForNotifications();
		mGetDevicesRetries = 0;
		mbGetDevicesRetry = false;
		// Zero makes onStart skip its 60-second throttle test entirely, so the first onStart
		// neither forces nor blocks a full reload on the basis of time.
		preferencesManager.setLastTimeMapRequest(0L);
		devices = new ArrayList<>();
		mapPresenter = new EmptyMapPresenter();
		mbMapReady = false;
		hiddenDevices = new HashSet<>();
		mSelectedDeviceId = 0;
		mbPrimaryUser = true;
		mbJustStarted = true;

		// The status card fragment is declared in the layout, so it exists once setContentView has
		// run; its callback re-colors the card when active tracking changes.
		statusCardFragment = (StatusCardFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_status_card);
		statusCardFragment.setToolbarCallBack(mOnStatusCardCallback);

		// The token manager needs the account API before onStart calls checkToken.
		tokenManager.setAccountApi(accountApi, "MapActivity");

		// Initialized before the demo-mode checks below and in the rest of the class, all of which
		// read DemoManager.INSTANCE.
		DemoManager.INSTANCE.Init(RalsaToApplication.getApplication(), bus,
				sessionManager, preferencesManager);

		mAppNotificationsView = new AppNotificationsView(this.preferencesManager);

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_map);
		// The map library calls onMapReady later on the main thread; until then mapPresenter is
		// the empty presenter set above.
		mapFragment.getMapAsync(this);

		setSupportActionBar(toolbar);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_open_drawer,
				R.string.navigation_close_drawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();

		// Inflate the header view at runtime
		navigationHeader = (RelativeLayout) navigationView
				.inflateHeaderView(R.layout.navigation_header);

		navigationView.setBackgroundColor(this.getColor(R.color.timex_color));

		// Returning false from the listener keeps the tapped item from being shown as the selected
		// one in the drawer.
		navigationView
				.setNavigationItemSelectedListener(item -> {
					handleNavigationItemSelected(item);
					return false;
				});

		ViewGroup layoutPlayHowToVideo = ((ViewGroup) mLayoutWelcomeAndFamily
				.findViewById(R.id.LayoutHowToVideo));
		// This view may be absent from the layout, hence the null check before the listener is
		// attached.
		if (layoutPlayHowToVideo != null)
			layoutPlayHowToVideo.setOnClickListener(v -> OpenUrl(getString(R.string.welcome_overview_video_link)));

		Button button_Add_Watch = ((Button) mLayoutWelcomeAndFamily
				.findViewById(R.id.button_AddWatch));
		button_Add_Watch.setOnClickListener(v -> AddWatch());

		TextView mTextFamilyView = (TextView) navigationHeader
				.findViewById(R.id.TextView_FamilyView);
		mTextFamilyView.setOnClickListener(v -> {
			drawerLayout.closeDrawers();
			OpenFamilyView();
		});

		LinearLayout layout_GuardiansContacts = ((LinearLayout) mLayoutFamilyInfos
				.findViewById(R.id.Layout_GuardiansContacts));
		layout_GuardiansContacts.setOnClickListener(v -> OpenContacts());

		// Called when a device picture changes. The callback looks up this screen's own Device
		// with the same id, so the icon is drawn with that instance and its cached settings. The
		// device strip is rebuilt even when no match is found.
		imageManager.setonImageUpdated((d, bitmap) -> {
			Device theDevice = null;
			for (Device device1 : MapActivity.this.devices) {
				if (device1.getId().equals(d.getId())) {
					theDevice = device1;
					break;
				}
			}
			if (theDevice != null) {
				MapActivity.this.updateDeviceIcon(theDevice, getDeviceSettings(theDevice.getId()), bitmap);
				MapActivity.this.updateNavigationPhoto(theDevice, bitmap);
			}
			MapActivity.this.updateMultipleView(mLastMultipleViewId);
		});

		buttonMapChilds.setSelected(false);
		// Starts in "all devices" mode: storing the button's view id in mLastMultipleViewId is how
		// the rest of the class marks that mode.
		mLastMultipleViewId = buttonMapChilds.getId();

		statusCardLayer.setSlidingEnabled(true);

		// Outside demo mode the profile is fetched to save the user id in the default shared
		// preferences and to refresh the user photo; a failure is ignored. In demo mode the demo
		// user's id is stored instead.
		if (!DemoManager.INSTANCE.isDemoModeRunning()) {
			userApi.getUserProfile(new retrofit.Callback<User>() {
				@Override
				public void success(User user, Response response) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
					if (preferences != null) {
						preferences.edit().putInt(
								"userId",
								user.getId()).apply();
					}
					imageManager.updateUserPhoto(user.id);
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
		} else {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (preferences != null) {
				User user = DemoManager.INSTANCE.getDefaultUser();
				preferences.edit().putInt("userId", user.getId()).apply();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A one-element array because the anonymous callback below can only capture effectively
		// final locals, yet it must change this flag.
		final boolean[] refreshDevices = {false};
		Timber.i(("MapActivity.onStart(): Map ready=" + mbMapReady));

		bus.register(this);

		// Keys are device ids stored as strings and values are tracking modes. The map is cleared
		// right after being reloaded into the fragment, so each saved mode is applied once.
		Map<String, Integer> activeTrackingList = preferencesManager.getActiveTrackingModeList();
		if ((activeTrackingList != null)
				&& (activeTrackingList.size() > 0)) {
			// Re-load the Active Tracking modes apply
			Timber.i("ActiveTrackingModeList: " + new JSONObject(activeTrackingList).toString());
			Set set = activeTrackingList.keySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Integer value = activeTrackingList.get(key);
				statusCardFragment.addActiveTrackingMode(Integer.parseInt(key), value);
			}
		}

		preferencesManager.clearActiveTrackingModeList();

		if (preferencesManager.isSilentLocationUpdated()){
				statusCardFragment.updatesCompleted(-1);
		}

		tokenManager.checkToken(sessionManager, new TokenManager.Callbacks() {
			@Override
			public void onTokenChecked(TokenManager.TokenResult result) {
				if (result == TokenManager.TokenResult.Valid
						|| result == TokenManager.TokenResult.ReNewTokenSucceeded) {
					// A positive value is a device id whose settings changed elsewhere. It is
					// reset to 0 before use, and it is acted on only while the map is not ready,
					// because the map-ready block further down requests settings or a full reload
					// anyway.
					int settings = preferencesManager.isDeviceSettingsUpdated();
					if (settings > 0) {
						preferencesManager.setDeviceSettingsUpdated(0);
						if (!mbMapReady)
							for (Device d : MapActivity.this.devices) {
								if (d.getId().compareTo(settings) == 0) {
									Timber.i("-> Force update Settings for device " + d.getFirstName()
											+ " (" + settings + ")");
									MapActivity.this.getDeviceSettings(d);
									break;
								}
							}
					}

					// The three intent cases are exclusive and each extra is removed once handled,
					// so a later onStart on the same intent does not repeat it.
					if (getIntent().getBooleanExtra(EXTRA_FROM_CACHE, false)) {
						// Otto delivers this post straight to onGetDevices, because the bus was
						// registered earlier in this method, so the cached lists are drawn without
						// a network call.
						DeviceEvent.All all = new DeviceEvent.All(deviceService.listDevices, false);
						all.theSafeZones = deviceService.listSafeZones;
						bus.post(all);
						getIntent().removeExtra(EXTRA_FROM_CACHE);
						contactService.getPendingInvitations();
					} else if (getIntent().hasExtra(NEW_ACCOUNT_CREATED)) {
						Timber.i("New account has been created, clear devices list.");
						getIntent().removeExtra(NEW_ACCOUNT_CREATED);
						refreshDevices[0] = true;
						mSelectedDeviceId = 0;
						mLastMultipleViewId = -1;
						mNewDeviceIdAdded = -1;
						deviceService.clearListDevices();
						mCurrentView = ViewType.Welcome;
						preferencesManager.setLastTimeMapRequest(0L);
						contactService.getPendingInvitations();
					} else {
						if (getIntent().hasExtra(EXTRA_GET_INVITATIONS)) {
							getIntent().removeExtra(EXTRA_GET_INVITATIONS);
							contactService.getPendingInvitations();
						}
					}
					if (mCurrentView != ViewType.FamilyView) {
						drawerLayout.closeDrawers();
					}
					devices = new ArrayList<>();
					devices.addAll(deviceService.getListDevices());
					Timber.i(" There is " + devices.size() + " device(s) found in cache.");
					// The default view is shown when devices exist or when an added device is
					// still awaited; displayDefaultView(false) falls back to Welcome or Family.
					boolean displayDefaultView;
					if (devices.isEmpty()
							&& mNewDeviceIdAdded == -1) {
						displayDefaultView = false;
					} else {
						displayDefaultView = true;
						if (MapActivity.this.mCurrentView == ViewType.FamilyView) {
							ShowCurrentView(ViewType.FamilyView);
						} else {
							ShowCurrentView(ViewType.MapView);
						}
					}
					displayDefaultView(displayDefaultView);
					IntentFilter filters = new IntentFilter("com.ralsato.service.action.onRefresh");
					filters.addAction(MapActivity.ACTION_SILENT_LOCATION);
					filters.addAction(MapActivity.ACTION_UPDATE_DEVICE_STATE);
					filters.addAction(MapActivity.ACTION_NOTIFICATIONS_UPDATED);

					// get updates through the local broadcast manager for devices refresh
					LocalBroadcastManager.getInstance(MapActivity.this).registerReceiver(receiver, filters);
					// schedule a service for background updates
					MapService.setServiceAlarm(MapActivity.this);
					// Throttles reloads using the last request time. Example: 45 seconds after the
					// last request, 45000 is not above 60000, so only per-device settings are
					// fetched unless safe zones were flagged as changed; after 90 seconds, all
					// devices and settings are reloaded.
					if (mbMapReady) {
						long lastTimeMapRequest = preferencesManager.getLastTimeMapRequest();
						if (lastTimeMapRequest > 0L) {
							if ((System.currentTimeMillis() - lastTimeMapRequest) > 60 * 1000) {
								Timber.i("onStart getDevicesWithSafeZones() ->");
								refreshDevices[0] = true;
							} else if (preferencesManager.isRefreshSafezoneList()) {
								preferencesManager.setRefreshSafezoneList(false);
								Timber.i("Safezones has been updated, refreshing map and safezones.");
								refreshDevices[0] = true;
							} else {
								Timber.i("Get devices time laps too short. Ignored.");
							}
						}
						if (refreshDevices[0]) {
							Timber.i("=> Request to update all devices & settings");
							deviceService.getDevicesWithSafeZones(MapActivity.this,
									true);
						} else {
							for (Device d : MapActivity.this.devices) {
								Timber.i("=> Request to update Settings for device " + d.getFirstName());
								MapActivity.this.getDeviceSettings(d);
							}
						}
					}
					CheckNotificationsCounter();
					CheckAppNotifications();

					CheckDevices();

					mlayout_multiple_view.setVisibility(View.VISIBLE);

					// Redraws from the cached list without asking for missing pictures, since a
					// fresh list or settings may still be on the way.
					refresh("onStart", false);
				}
			}
		});
	}

	/**
	 * Ignores an id of -1 or null settings. Otherwise it overwrites any earlier entry and hands
	 * the whole map to the status card.
	 */
	private void addDeviceSettings(int deviceId, DeviceSettings settings) {
		if (deviceId == -1 || settings == null) {
			return;
		}

		this.mapSettings.put(deviceId, settings);
		statusCardFragment.updateDevicesSettings(mapSettings);
	}

	/**
	 * Reads only the cache and returns null when no settings have arrived for this id; the Device
	 * overload further down requests them from the server instead.
	 */
	private DeviceSettings getDeviceSettings(int deviceId) {
		if (this.mapSettings.containsKey(deviceId)) {
			return this.mapSettings.get(deviceId);
		}
		return null;
	}

	/**
	 * Also removes the device's active tracking mode from the status card, so that state does not
	 * outlive the device.
	 */
	private void removeDeviceSettings(int deviceId) {
		if (deviceId == -1 || !this.mapSettings.containsKey(deviceId)) {
			return;
		}

		this.mapSettings.remove(deviceId);
		statusCardFragment.removeActiveTrackingMode(deviceId);
		statusCardFragment.updateDevicesSettings(this.mapSettings);
	}

	/**
	 * Opens the add-watch flow only outside demo mode and with a connection. The AssignContacts
	 * extra is true when at least one initialized, non-guest device already exists, which is the
	 * threshold for bAddWatch.
	 */
	private void AddWatch() {
		if (!DemoManager.INSTANCE.isDemoModeRunning()) {
			if (checkForConnectionAndAirPlaneMode(false)) {
				int deviceType = Device.DeviceType.JOON3.id;

				Intent intent = new Intent(this, DeviceDetailsActivity.class);
				intent.putExtra("deviceTypeId",
						deviceType);
				intent.putExtra("returnToSender",
						true);
				boolean bUseAssignContacts = isDevicesValidForAssign(devices,
						true);
				intent.putExtra("AssignContacts",
						bUseAssignContacts);
				startActivity(intent);

				Timber.i("AddWatch clicked. Uses Assign contacts = " + bUseAssignContacts);
			}
		} else {
			DemoManager.INSTANCE.showPopupFeatureNotAllowed(this);
		}
	}

	/**
	 * Fits the map before switching views and clears dimmed devices only when one device is
	 * selected. It then redraws with picture fetching and updates the status card and device strip
	 * for that selection.
	 */
	private void OpenMapView() {
		if (mapPresenter != null && mCurrentView != ViewType.Welcome) {
			mapPresenter.bestFit();
		}

		if (mSelectedDeviceId != 0) {
			hiddenDevices.clear();
		}

		ShowCurrentView(ViewType.MapView);
		refresh("Map View", true);

		displayStatusCard(findDevice(mSelectedDeviceId));

		if (mSelectedDeviceId != 0) {
			updateMultipleView(mSelectedDeviceId);
		}
	}

	/**
	 * A primary user's family list is rebuilt at once; for anyone else pending invitations are
	 * requested, and their handler rebuilds the list when the reply comes.
	 */
	private void OpenFamilyView() {
		Timber.i("Open Family view clicked");
		// devices is checked for null before its size is read.
		if (devices == null || devices.size() <= 0) {
			ShowCurrentView(ViewType.Welcome);
		} else {
			ShowCurrentView(ViewType.FamilyView);
		}

		mbAddingContact = false;
		if (isPrimaryUser(devices)) {
			if (isFamilyView()) {
				updateNavigationHeader();
			}
		} else {
			contactService.getPendingInvitations();
		}
	}

	private void OpenDeviceSettingS(Device device) {
		if (device != null) {
			Intent intent = new Intent(this, ChildProfileActivity.class);
			intent.putExtra("device", device);
			startActivity(intent);
		}
	}

	private void AssignContacts(Device device) {
		if (device != null) {
			Intent intent = new Intent(this, AssignContactsActivity.class);
			intent.putExtra("device", device);

			startActivity(intent);
		}
	}

	/**
	 * Devices are passed as a Device array cast to Serializable, the form the leaderboard screen
	 * reads under this extra key.
	 */
	private void OpenLeaderBoard() {
		if (checkForConnectionAndAirPlaneMode(false)) {
			Intent intent = new Intent(this, LeaderboardActivityV2.class);

			intent.putExtra(
					"com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));

			startActivity(intent);
		}
	}

	private void OpenContacts() {
		if (checkForConnectionAndAirPlaneMode(false)) {
			Intent intent = new Intent(this, ContactListActivity.class);

			startActivity(intent);
		}
	}

	private void updateDeviceIcon(Device device, DeviceSettings settings, Bitmap image) {
		mapPresenter.updateDeviceIcon(device, settings, image);
	}

	@Override
	public void onNewIntent(Intent intent) {

		if (intent != null) {
			// After a removal the selection resets to all devices, cached pictures are dropped and
			// reloaded, and a fresh list is requested so the map loses the removed device.
			if (intent.hasExtra("DeviceRemoved")) {
				int deviceId = intent.getIntExtra("DeviceRemoved", -1);
				if (deviceId != -1) {
					removeDeviceSettings(deviceId);
					mSelectedDeviceId = 0;
					mLastMultipleViewId = -1;
				}
				deviceService.clearImages();
				imageManager.updateAll(true);
				Timber.i("Device removed, getDevices() ->");
				deviceService.getDevicesWithSafeZones(this, false);
			} else if (intent.hasExtra(EXTRA_DEVICE_ADDED)) {
				int deviceId = intent.getIntExtra(EXTRA_DEVICE_ADDED, -1);
				if (deviceId != -1) {
					this.mNewDeviceIdAdded = deviceId;
					this.mbGetDevicesRetry = true;
					Timber.i("New device added, getDevices() & safezones ->");
					deviceService.getDevicesWithSafeZones(this, false);
				}
			} else if (intent.hasExtra(EXTRA_SELECT_DEVICE)) {
				int deviceId = intent.getIntExtra(EXTRA_SELECT_DEVICE, -1);
				if (deviceId != -1) {
					for (Device device : devices) {
						if (device.getId().compareTo(deviceId) == 0) {
							Timber.i("Selects the device " + device.getFirstName() + " (" + deviceId + ") who has checked in.");
							this.mNewDeviceIdAdded = -1;
							showSelectedDevice(device);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Timber.i("MapActivity.onStop()");

		bus.unregister(this);
		MapService.stopServiceAlarm(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		compositeDisposable.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			if (mCurrentView != ViewType.FamilyView) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				ShowCurrentView(ViewType.MapView);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map, menu);
		mMenu = menu;

		// An item with a custom action view does not raise onOptionsItemSelected on its own, so
		// the click is forwarded by hand.
		if (mMenu != null) {
			final MenuItem menuItem = mMenu.findItem(R.id.action_message_center);
			if (menuItem != null) {
				View actionView = menuItem.getActionView();
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionsItemSelected(menuItem);
					}
				});
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_message_center) {
			Intent intent = new Intent(this, MessageCenterActivity.class);
			intent.putExtra(MessageCenterFragment.EXTRA_DEVICES,
					(Serializable) devices.toArray(new Device[devices.size()]));
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		Timber.i("-> onMapReady()");
		mapPresenter = new GoogleMapsMapPresenter(this, map, bus, imageManager);
		mbMapReady = true;

		if (devices == null || devices.size() == 0) {
			setStatusCardHeight(false, null, false);

			mapPresenter.bestFit();

			Timber.i("onMapReady, no device found, getDevicesWithSafeZones() ->");

			deviceService.getDevicesWithSafeZones(this, false);
		} else {
			// displayDevices draws the safe zones too.
			displayDevices(true);

			mapPresenter.bestFit();
		}

		if (preferencesManager.isSatelliteEnabled()) {
			mapPresenter.turnOnSatellite();
		}

		button_satellite_view.setPressed(preferencesManager.isSatelliteEnabled());
		statusCardLayer.setOnInteractListener(mOnInteractListener);
	}

	@Subscribe
	public void onGetUser(UserEvent.Get event) {
		if ((event.error == null) && (event.user != null)) {
			final User user = event.user;
			statusCardFragment.setUser(user);

			TextView mTextViewWelcome = ((TextView) mLayoutWelcomeAndFamily
					.findViewById(R.id.TextView_Welcome));
			if (mTextViewWelcome != null) {
				mTextViewWelcome.setText(String.format(
						getString(R.string.add_watch_sub_title), user.getFirstName()));
			}
			TextView mTextViewFamilyName = ((TextView) mLayoutWelcomeAndFamily
					.findViewById(R.id.Textview_FamilyName));
			if (mTextViewFamilyName != null) {
				mTextViewFamilyName.setText(String.format("%s %s", user.getFirstName(),
						user.getLastName()));
			}
			TextView mTextViewEmail = ((TextView) mLayoutWelcomeAndFamily
					.findViewById(R.id.Textview_Email));
			if (mTextViewEmail != null) {
				mTextViewEmail.setText(user.getEmail());
			}

			compositeDisposable.add(imageService.getUserOrDefaultPicture(user.id)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(bitmap -> {
						ImageView imageView = ((ImageView) mLayoutWelcomeAndFamily
								.findViewById(R.id.ImageUser));
						RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory
								.create(this.getResources(), bitmap);
						mDrawable.setCircular(true);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView.setImageDrawable(mDrawable);
					}));
		}
	}

	@Subscribe
	public void onGetDevices(DeviceEvent.All event) {
		handleOnGetDevicesAndSafeZones(event.theDevices, event.theSafeZones, event.bTimerRefresh);
	}

	private Date getCurrentTime() {
		return new Date();
	}

	private void handleOnGetDevicesAndSafeZones(Collection<Device> result,
												Collection<SafeZone> theSafeZones, boolean bTimerRefresh) {
		// Read before the list is replaced, so a change in count can trigger reloading every
		// picture.
		int nPreviousCount = devices != null ? devices.size() : 0;

		this.devices = result != null ? result : new ArrayList<>();

		Timber.i("-------------------------------------------------------------");
		if (result == null) {
			Timber.i("handleOnGetDevicesAndSafeZones(). No device found.");
		} else {
			String log = "handleOnGetDevicesAndSafeZones(): " + this.devices.size() + " device(s) detected. (previous devices count: " + nPreviousCount + ")";
			if (theSafeZones != null) {
				log = log + ", " + theSafeZones.size() + " safezone(s)";
			}
			log = log + ", Timer Refresh= " + bTimerRefresh;

			Timber.i(log);
			for (Device device : this.devices) {
				Timber.i(" - Device : " + device.getId() + " - " + device.getFirstName() + ", "
						+ " Initialized = " + device.isInitialized() + ", "
						+ " Type = " + device.getType());
			}

			if (this.devices.size() != nPreviousCount) { // Devices deleted/added
				imageManager.updateAll(true);
			}
		}

		mapPresenter.clear();

		// Any successful list ends the retry cycle that a failed fetch could otherwise continue.
		mGetDevicesRetries = 0;
		mbGetDevicesRetry = false;

		statusCardFragment.updateDevicesList(this.devices);

		if (this.devices != null && this.devices.size() > 0) {
			this.safeZones = theSafeZones;

			boolean bFound = false;
			for (Device device : this.devices) {
				if ((mSelectedDeviceId != 0) && (mSelectedDeviceId == device.getId())) {
					bFound = true;
				}
			}

			// If the selected device is gone, the selection falls back to all devices and
			// mbJustStarted is re-armed, so CheckDevices picks the first device again.
			if (!bFound) {
				if (mSelectedDeviceId != 0) {
					mbJustStarted = true;
				}
				mSelectedDeviceId = 0;
			}
		} else {
			mSelectedDeviceId = 0;
		}

		// Example: no selection and mNewDeviceIdAdded 42; when device 42 is in the list it becomes
		// the selection and the pending id returns to -1. If 42 is missing, the pending id is kept
		// for the next list.
		if ((mSelectedDeviceId != 0) || (mNewDeviceIdAdded != -1)) {
			Iterator<Device> iterator = this.devices.iterator();
			while (iterator.hasNext()) {
				Device device = iterator.next();
				if (mSelectedDeviceId != 0) {
					if (device.getId().compareTo(mSelectedDeviceId) == 0) {
						this.mSelectedDeviceId = device.getId();
						mNewDeviceIdAdded = -1;
					}
				} else {
					if (device.getId().compareTo(mNewDeviceIdAdded) == 0) {
						this.mSelectedDeviceId = device.getId();
						mNewDeviceIdAdded = -1;
					}
				}
			}
		}

		if (!isPrimaryUser(devices)) {
			mbPrimaryUser = false;
		}

		// Lists from the background refresh also poll invitations, the notification count, app
		// notifications and every device's settings.
		if (bTimerRefresh) {
			contactService.getPendingInvitations();
			CheckNotificationsCounter();
			CheckAppNotifications();
			for (Device theDevice1 : MapActivity.this.devices) {
				Timber.i("=-> Timer event-getSettings for( " + theDevice1.getFirstName() + " )");
				MapActivity.this.getDeviceSettings(theDevice1);
			}
		}

		displayDefaultView(!this.devices.isEmpty());

		CheckDevices();
		refresh("onGetDevices", false);

		if (this.mapPresenter != null && mCurrentView != ViewType.Welcome) {
			mapPresenter.bestFit();
		}

		// Right after adding a watch the server may return an empty list, so one more fetch is
		// made; the flag is cleared first so this happens at most once.
		if (this.mbGetDevicesRetry && (this.devices == null || this.devices.size() == 0)) {
			// Update after a "Add Watch" process
			Timber.i("Retry to get devices after pairing");
			this.mbGetDevicesRetry = false;
			deviceService.getDevicesWithSafeZones(this, false);
		}
	}

	/**
	 * A long toast disappears after a few seconds, so the timer shows it again on each one-second
	 * tick and cancels it when timeToAppear runs out. Example: 6000 ms keeps it visible for about
	 * six seconds.
	 */
	public void showToast(Context mContext, String message, int timeToAppear){
		mToastToShow = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		CountDownTimer toastCountDown;
		toastCountDown = new CountDownTimer(timeToAppear, 1000 /*Tick duration*/) {
			public void onTick(long millisUntilFinished) {
				mToastToShow.show();
			}
			public void onFinish() {
				mToastToShow.cancel();
			}
		};
		// Show the toast and starts the countdown
		mToastToShow.show();
		toastCountDown.start();
	}
	@Subscribe
	public void onGetDevicesFailed(DeviceEvent.GetFailed event) {
		String log = event.theErrors.toString();
		// The error text is matched against a known server message so that an unverified email
		// gets its own longer toast.
		if (!TextUtils.isEmpty(log) && log.contains("you haven't verified your email yet. Please check your email account for an email")) {
			showToast(this,
					"You haven't verified your email yet. Please check your email account for an email from us.", 6000);
		}
		Timber.e("-> GetDevices Failed: " + log);

		if (checkForConnectionAndAirPlaneMode(false)) {
			// Retries only when a retry was armed by adding a watch and none has been used.
			// Example: a first failure moves the count from 0 to 1 and fetches again; the flag is
			// then cleared, so a second failure does not retry.
			if ((mGetDevicesRetries < 1) && mbGetDevicesRetry) {
				++mGetDevicesRetries;
				Timber.i("Try again getDevices() -> Retry number " + mGetDevicesRetries);
				deviceService.getDevicesWithSafeZones(this, false);
			}
			mbGetDevicesRetry = false;
		}
	}

	@Subscribe
	public void onGetStatusCard(DeviceEvent.Get event) {
		if (mapPresenter != null) {
			Device theDevice = event.theDevice;

			Device device = findDevice(theDevice.getId());

			float nAlpha = 0.0f;
			if ((mSelectedDeviceId != 0) && (device != null) && (mSelectedDeviceId == device.getId())) {
				nAlpha = 1.0f;
			}

			mapPresenter.updateDeviceLocation(
					device, theDevice.getLatitude(), theDevice.getLongitude(),
					theDevice.getRadius(), nAlpha);
		}
	}

	@Subscribe
	public void onGetSettings(DeviceEvent.GetSettings event) {
		final boolean isPrimaryUser = isPrimaryUser(devices);

		Timber.i("-------------------------------------------------------------");
		Timber.i("<- onGetSettings for( " + event.theDevice.getFirstName() + " ), isPrimary=" + isPrimaryUser);

		DeviceSettings oldSetttings = getDeviceSettings(event.theDevice.getId());

		Timber.i("Settings for " + event.theDevice.getFirstName()
				+ ": Automatic Location Updates: " + event.theSettings.isMapRefresh()
				+ ", Set Monitoring Times: " + event.theSettings.isDayTimeOnly()
				+ ", ActiveTracking: " +  event.theSettings.isTurboMode()
                + ", Interval: " + event.theSettings.getInterval()
				+ ", ActiveTrackingOnBreach: " +  event.theSettings.isActiveTrackingOnBreach());

		addDeviceSettings(event.theDevice.getId(), event.theSettings);

		updateStatusCard(this, "onGetSettings", findDevice(mSelectedDeviceId), (mSelectedDeviceId != 0));

		displayDevices(false);

		// The "tracking ended" popup appears only for a primary user outside demo mode, when
		// tracking turned off and the fragment's mode for the device is 0 or 2.
		if (oldSetttings != null
				&& isPrimaryUser
				&& (oldSetttings.isTurboMode() && !event.theSettings.isTurboMode())
				&& !DemoManager.INSTANCE.isDemoModeRunning()) {
			int nTrackingMode = statusCardFragment.getActiveTrackingMode(event.theDevice.getId());
			if (nTrackingMode == 0 || nTrackingMode == 2) {
				Timber.i("Active tracking has ended.");
				statusCardFragment.showPopupActiveTrackingEnded(event.theDevice);
			}
		}
	}

	@Subscribe
	public void onSettingsUpdated(DeviceEvent.SettingsUpdated event) {
		addDeviceSettings(event.theDevice.getId(), event.theSettings);

		updateStatusCard(this, "onSettingsUpdated", findDevice(mSelectedDeviceId), (mSelectedDeviceId != 0));
	}

	@Subscribe
	public void onShortClick(MapPresenter.ShortClick event) {
		if (mapPresenter != null && mCurrentView != ViewType.Welcome) {
			mapPresenter.bestFit();
		}

		if (devices.size() >= 1) {
			mSelectedDeviceId = 0;
			mLastMultipleViewId = -1;
		}

		if ((devices != null) && (devices.size() == 1)) {
			mSelectedDeviceId = devices.iterator().next().getId();
		}

		hiddenDevices.clear();

		refresh("onShortClick", true);

		displayStatusCard(findDevice(mSelectedDeviceId));
	}

	@Subscribe
	public void onDeviceSelected(MapPresenter.DeviceSelected event) {
		if (event.theDevice != null) {
			mSelectedDeviceId = event.theDevice.getId();
			displayStatusCard(findDevice(mSelectedDeviceId));

			updateMultipleView(mSelectedDeviceId);
		} else {
			updateStatusCard(this, "onDeviceSelected", event.theDevice, false);
		}
	}

	@Subscribe
	public void onGetEvents(MessageCenterEvent.GetEvents event) {
		if (event.response.isSuccessfull()) {
			int nEventCount = 0;
			if (event.eventCount.data != null) {
				nEventCount = event.eventCount.data.getCount();
			}
			updateNotificationsCounter(nEventCount);
		}
	}

	@Subscribe
	public void onGetPendingInvitations(ContactEvent.GetPendingInvitations event) {
		mPendingInviteList = new ArrayList<>();
		if (event.response.isSuccessfull()) {
			if (!TextUtils.isEmpty(event.response.data)) {
				try {
					JSONObject jsonObject = new JSONObject(event.response.data);
					if (jsonObject.has("pending_invite")) {
						JSONArray array_pendingInvite = jsonObject.getJSONArray("pending_invite");

						for (int i = 0; i < array_pendingInvite.length(); i++) {
							JSONObject objectInArray = array_pendingInvite.getJSONObject(i);
							PendingInvite oPendingInvit = new PendingInvite();
							List<ChildInfo> listChildInfo = new ArrayList<>();

							String sInvitationId = objectInArray.has("invitationId") ?
									objectInArray.getString("invitationId") : "";
							oPendingInvit.setInvitationId(sInvitationId);

							if (objectInArray.has("userWhoInvite")) {
								String sFirstName = "";
								String sLastName = "";

								JSONObject UserWhoInvite = objectInArray.getJSONObject("userWhoInvite");
								if (UserWhoInvite.has("firstName")) {
									sFirstName = UserWhoInvite.getString("firstName");
								}

								if (UserWhoInvite.has("lastName")) {
									sLastName = UserWhoInvite.getString("lastName");
								}

								UserWhoInvite oUserWhoInvite = new UserWhoInvite(sFirstName, sLastName);
								oPendingInvit.setUserWhoInvite(oUserWhoInvite);
							}

							if (objectInArray.has("childInfo")) {
								JSONArray array_ChildInfo = objectInArray.getJSONArray("childInfo");
								for (int j = 0; j < array_ChildInfo.length(); j++) {
									JSONObject childInfoInArray = array_ChildInfo.getJSONObject(j);
									int nId = 0;
									String sFirstName = "";
									String sLastName = "";

									nId = childInfoInArray.has("id") ?
											childInfoInArray.getInt("id") : nId;
									if (childInfoInArray.has("firstName")) {
										sFirstName = childInfoInArray.getString("firstName");
									}
									if (childInfoInArray.has("lastName")) {
										sLastName = childInfoInArray.getString("lastName");
									}

									ChildInfo oChildInfo = new ChildInfo(nId, sFirstName, sLastName);
									listChildInfo.add(oChildInfo);
								}
							}
							oPendingInvit.setChildInfo(listChildInfo);
							mPendingInviteList.add(oPendingInvit);
						}
					}

				} catch (Exception e) {
					Timber.e("Error when creating BaseResponse : " + e.getMessage());
				}
				Timber.i("Pending invites list: " + mPendingInviteList.size());
			}
		} else {
			Timber.e("GetPendingInvitations has failed");
		}

		if (isFamilyView()) {
			this.updateNavigationHeader();
		}

		// Pending invitations turn the Welcome view into the Family view so the user can confirm
		// them.
		if (mPendingInviteList != null
				&& mPendingInviteList.size() > 0
				&& mCurrentView == ViewType.Welcome) {
			mCurrentView = ViewType.FamilyView;

			this.updateNavigationHeader();
			ShowCurrentView(mCurrentView);
		}
	}

	@Subscribe
	public void onInvitationConfirmed(ContactEvent.InvitationConfirmed event) {
		if (event.response.isSuccessfull()) {
			Timber.e("Invitation confirmation succeeded.");
			mCurrentView = ViewType.FamilyView;
			ShowCurrentView(mCurrentView);

			contactService.getPendingInvitations();

			deviceService.getDevicesWithSafeZones(this, false);
		} else {
			Timber.e("Invitation confirmation has failed");
		}
	}

	@Subscribe
	public void onGetAppNotificationEvents(AppNotificationEvent.GetAppNotificationEvents event) {
		if (mAppNotificationsView != null) {
			mAppNotificationsView.handleAppNotificationsEvents(this, event);
		}
	}

	private boolean IsAtLeastDeviceInitialized() {
		boolean result = false;
		for (Device device : this.devices) {
			if (device.isInitialized()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * With devices present and none initialized, the card shows an uninitialized device (the last
	 * one in iteration order). If some are initialized and nothing is selected just after start,
	 * the first device becomes the selection and settings are requested for all devices.
	 */
	private void CheckDevices() {
		Timber.i("CheckDevices()");

		if (!devices.isEmpty()) {
			boolean bInitialized = false;
			Device deviceToActivate = null;
			for (Device device : devices) {
				if (device.isInitialized()) {
					bInitialized = true;
				} else {
					deviceToActivate = device;
				}
			}

			if (!bInitialized) {
				mbJustStarted = false;
				updateStatusCard(this, "CheckDevices", deviceToActivate, false);

				if (mbStatusCardOpen) {
					statusCardLayer.openLayer(true);
				}

				setStatusCardHeight(false, deviceToActivate, false);
				statusCardFragment.updateButtons(deviceToActivate);

			} else if ((mSelectedDeviceId == 0) && mbJustStarted) {
				mbJustStarted = false;
				if ((devices != null) && (devices.size() >= 1)) {
					// Iterating a copy takes the first device without holding an iterator over the
					// shared collection while the code below runs.
					Iterator<Device> it = new ArrayList<>(devices).iterator();
					Device deviceFamilyView = it.next();
					mSelectedDeviceId = deviceFamilyView.getId();
					mLastMultipleViewId = mSelectedDeviceId;

					Device dev = findDevice(mSelectedDeviceId);
					displayStatusCard(dev);

					for (Device theDevice : MapActivity.this.devices) {
						Timber.i("-> CheckDevices-getSettings for( " + theDevice.getFirstName() + " )");
						getDeviceSettings(theDevice);
					}
				} else {
					buttonMapChilds.setSelected(false);
					mLastMultipleViewId = buttonMapChilds.getId();
				}
			}
		}
	}

	private void displayStatusCard(Device device) {
		// The flag is true only in the all-devices case with at least one device, which lets
		// setStatusCardHeight size the card when no single device is shown.
		boolean bAtLeastDeviceInitialized = false;
		if ((device == null) && (mSelectedDeviceId == 0) && (devices != null) && (devices.size() > 0)) {
			bAtLeastDeviceInitialized = true;
		}

		setStatusCardHeight(bAtLeastDeviceInitialized, device, mbStatusCardExpand);
		statusCardFragment.updateButtons(device);

		if (mbStatusCardOpen) {
			statusCardLayer.openLayer(true);
		}

		boolean bOneDeviceSelected = ((mSelectedDeviceId != 0) && (device != null) && mSelectedDeviceId == device.getId());
		statusCardFragment.setMultipleView(mLastMultipleViewId != buttonMapChilds.getId());
		updateStatusCard(this, "displayStatusCard", device, bOneDeviceSelected);
	}

	private void displayDefaultView(boolean enable) {
		// Shows the device menu group when devices exist, and shows contacts, safe zones and
		// planner only to the primary user. It then picks the view: with devices, Welcome becomes
		// Map; without, pending invitations choose Family and otherwise Welcome.
		Timber.i("displayDefaultView(" + enable + ")");
		if (navigationView != null) {
			Menu menu = navigationView.getMenu();
			if (menu != null) {
				menu.setGroupVisible(R.id.group_devices, enable);

				boolean bIsPrimaryUser = isPrimaryUser(devices);

				MenuItem contactItem = menu.findItem(R.id.navigation_item_contacts);
				if (contactItem != null) {
					contactItem.setVisible(bIsPrimaryUser);
				}

				MenuItem safeZoneItem = menu.findItem(R.id.navigation_item_safe_zones);
				if (safeZoneItem != null) {
					safeZoneItem.setVisible(bIsPrimaryUser);
				}

				MenuItem plannerItem = menu.findItem(R.id.navigation_item_daily_planner);
				if (plannerItem != null) {
					plannerItem.setVisible(bIsPrimaryUser);
				}
			}
		}

		if (mMenu != null) {
			MenuItem messageItem = mMenu.findItem(R.id.action_message_center);
			if (messageItem != null) {
				messageItem.setVisible(true);
			}

			MenuItem blankItem = mMenu.findItem(R.id.action_blank_icon);
			if (blankItem != null) {
				blankItem.setVisible(false);
			}
		}

		if (enable) {
			if (this.mCurrentView == ViewType.Welcome) {
				this.mCurrentView = ViewType.MapView;
			}
		} else {
			if ((mPendingInviteList != null) && (mPendingInviteList.size() > 0)) {
				this.mCurrentView = ViewType.FamilyView;
			} else {
				this.mCurrentView = ViewType.Welcome;
			}
		}

		ShowCurrentView(this.mCurrentView);
	}

	private boolean checkLocationPermissions() {
		// Returns true only when the permissions are granted and the preference is on. Otherwise
		// it may start one request, whose answer arrives in onRequestPermissionsResult.
		if (hasPermissions(LOCATION_PERMISSIONS) && preferencesManager.isShowMyLocationEnabled()) {
			return true;
		}

		if (preferencesManager.isShowMyLocationEnabled() && !mbRequestLocationPermissions) {
			mbRequestLocationPermissions = true;
			requestPermissions(R.string.permission_request_user_location_message,
					LOCATION_PERMISSIONS);
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		boolean bGranted;
		switch (requestCode) {
			case REQ_PERMISSIONS:
				mbRequestLocationPermissions = false;
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					showMyLocation(true);
				} else {
					showMyLocation(false);
				}
				break;
			case REQ_PERMISSIONS_ADD_CONTACT:
				bGranted = (grantResults.length > 0);
				if (bGranted) {
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							bGranted = false;
						}
					}
					if (bGranted) {
						addContact(mDeviceContact);
					}
				}
				break;
			case REQ_PERMISSIONS_CHECK_CONTACT:
				bGranted = (grantResults.length > 0);
				if (bGranted) {
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							bGranted = false;
						}
					}
					mbContactsPermissionRequestRunning = false;
					if (bGranted) {
						updateNavigationHeader();
						deviceService.updateDeviceContacts();
					}
				}
				break;
		}
	}

	private void showMyLocation(boolean isVisible) {
		// The requested visibility is combined with the permission check, so a missing permission
		// both hides the dot and may start a request.
		isVisible = (isVisible && checkLocationPermissions());
		if (mapPresenter != null) {
			mapPresenter.showMyLocation(isVisible);
		}
	}

	private boolean isFamilyView() {
		return (mCurrentView == ViewType.FamilyView);
	}

	private void ShowCurrentView(ViewType currentView) {
		// Map and Family/Welcome share the screen by visibility: Family and Welcome use one layout
		// with different inner sections. Both also request the user again so onGetUser fills their
		// header. The Map case leaves the inner sections as they were.
		Timber.i("ShowCurrentView(" + currentView + ")");
		boolean bMapView = false;
		boolean bFamilyView = false;
		boolean bWelcomeView = false;

		switch (currentView) {
			case MapView:
				bMapView = true;
				break;
			case FamilyView:
				bFamilyView = true;
				userService.get();
				break;
			default:
				bWelcomeView = true;
				userService.get();
				break;
		}

		mLayoutMapView.setVisibility(bMapView ? View.VISIBLE : View.GONE);
		mLayoutWelcomeAndFamily.setVisibility((bWelcomeView || bFamilyView) ? View.VISIBLE
				: View.GONE);

		ImageView ImageViewAddWatch = ((ImageView) mLayoutWelcomeAndFamily
				.findViewById(R.id.ImageView_AddWatch));
		if (bWelcomeView) {

			if (toolbar != null) {
				toolbar.setBackgroundColor(this.getColor(R.color.timex_color));
			}

			mLayoutWelcomeTitle.setVisibility(View.VISIBLE);
			mLayoutWelcomeInfos.setVisibility(View.VISIBLE);
			mLayoutFamilyInfos.setVisibility(View.GONE);

			ImageViewAddWatch.setVisibility(View.GONE);
		} else {
			if (toolbar != null) {
				toolbar.setBackgroundColor(this.getColor(R.color.timex_color));
			}

			if (bFamilyView) {
				mLayoutWelcomeTitle.setVisibility(View.GONE);
				mLayoutWelcomeInfos.setVisibility(View.GONE);
				mLayoutFamilyInfos.setVisibility(View.VISIBLE);

				ImageViewAddWatch.setVisibility(View.VISIBLE);
			}
		}

		this.mCurrentView = currentView;
	}

	@OnClick(R.id.ImageView_AddWatch)
	@Nullable
	public void onAddWatchClicked() {
		if (!DemoManager.INSTANCE.isDemoModeRunning()) {
			AddWatch();
		}
	}

	@OnClick(R.id.button_center_map)
	public void onCenterMap() {
		if (mapPresenter != null && mCurrentView != ViewType.Welcome) {
			mapPresenter.bestFit();
		}
	}

	@OnClick(R.id.button_satellite_view)
	public void onSatelliteClick() {
		boolean enabled = !preferencesManager.isSatelliteEnabled();
		if (mapPresenter != null) {
			if (enabled) {
				mapPresenter.turnOnSatellite();
			} else {
				mapPresenter.turnOffSatellite();
			}
		}

		preferencesManager.setSatelliteEnabled(enabled);
		button_satellite_view.setPressed(preferencesManager.isSatelliteEnabled());
		button_satellite_view.setSelected(preferencesManager.isSatelliteEnabled());
	}

	@OnClick(R.id.button_expand_reduce)
	public void onExpandReduceClick() {
		mbStatusCardExpand = !mbStatusCardExpand;
		mbStatusCardOpen = true;
		updateStatusCardHeight();
	}

	@OnClick(R.id.Button_Open_DashBoard)
	public void onDashBoardClick() {
		OpenDeviceSettingS(findDevice(mSelectedDeviceId));
	}

	@OnClick(R.id.button_map_childs)
	public void onMapChilds() {
		if (this.mapPresenter != null && mCurrentView != ViewType.Welcome) {
			this.mapPresenter.bestFit();
		}

		this.mSelectedDeviceId = 0;
		if ((devices != null) && (devices.size() == 1)) {
			mSelectedDeviceId = devices.iterator().next().getId();
		}

		this.mLastMultipleViewId = -1;

		hiddenDevices.clear();

		refresh("Click on Map", true);
	}

	private void updateStatusCardHeight() {
		// The flag is true in the all-devices case with at least one device; the height itself
		// comes from setStatusCardHeight.
		boolean bAtLeastDeviceInitialized = false;
		if ((mSelectedDeviceId == 0) && (devices != null) && (devices.size() > 0)) {
			bAtLeastDeviceInitialized = true;
		}
		setStatusCardHeight(bAtLeastDeviceInitialized, findDevice(mSelectedDeviceId), mbStatusCardExpand);
	}

	private void setStatusCardHeight(boolean bAtLeastDeviceInitialized,
									 Device device, boolean bExpand) {
		ViewGroup.LayoutParams layoutParams = this.statusCardLayer.getLayoutParams();
		StatusCardHeight height1 = bExpand ? StatusCardHeight.Normal
				: StatusCardHeight.Small;
		StatusCardHeight height2 = ((device == null) || ((device != null) && (!device
				.isInitialized()))) ? StatusCardHeight.Default : height1;
		StatusCardHeight height3 = (device == null)
				&& bAtLeastDeviceInitialized && IsAtLeastDeviceInitialized() ? (bExpand ? StatusCardHeight.Normal
				: StatusCardHeight.Small) : height2;
		StatusCardHeight height4 = (!mbStatusCardOpen) ? StatusCardHeight.Default
				: height3;

		switch (height4) {
			case Normal:
				layoutParams.height = (int) this.getResources().getDimension(
						R.dimen.sliding_normal_layer_height);
				break;
			case Small:
				layoutParams.height = (int) this.getResources().getDimension(
						R.dimen.sliding_small_layer_height);
				break;
			default:
				layoutParams.height = 0;
				break;
		}

		this.statusCardLayer.setLayoutParams(layoutParams);

		this.buttonExpandReduce
				.setImageDrawable(!bExpand ? this.getResources().getDrawable(
						R.drawable.ic_expand_map, null) : this.getResources()
						.getDrawable(R.drawable.ic_reduce_map, null));

		if (mbStatusCardOpen) {
			statusCardLayer.openLayer(true);
		}

		statusCardFragment.displayExpandedCard(bExpand);
	}

	@Override
	protected void onPermissionsDenied(String[] permissions) {
		if (permissions.length == 0) {
			return;
		}

		if (permissionsMatch(permissions, LOCATION_PERMISSIONS)) {
			preferencesManager.setShowMyLocationEnabled(false);
		}
	}

	/**
	 * Redraws the whole map from cached state: clears it, adds safe zones and the location dot,
	 * draws devices, refreshes the family list, strip and status card, then runs any pending
	 * dashboard command. With no devices, only zones and the dot are drawn.
	 */
	private void refresh(String messageReason, boolean bFetchImages) {
		Timber.i("-------------------------------------------------------------");
		Timber.i("refresh( " + messageReason + " ), Map Ready=" + mbMapReady);

		if (mapPresenter != null) {
			mapPresenter.clear();
		}

		if (CollectionUtils.isNotEmpty(safeZones)) {
			displaySafeZones();
		}

		showMyLocation(preferencesManager.isShowMyLocationEnabled());
		if (CollectionUtils.isNotEmpty(devices)) {
			// displayDevices clears the map again and redraws the safe zones itself.
			displayDevices(bFetchImages);

			if (isFamilyView()) {
				this.updateNavigationHeader();
			}

			updateMultipleView(mLastMultipleViewId);

			if (mSelectedDeviceId != 0) {
				Device device = findDevice(mSelectedDeviceId);
				displayStatusCard(device);
			} else {
				displayStatusCard(null);
			}

		} else {
			Timber.i("refresh(): no device.");
		}

		// Runs on every refresh, which consumes a command stored by another screen.
		HandleDashboardCommand(this);
	}

	private void toggleDevice(View card, Device device) {
		if (hiddenDevices.contains(device.getId())) {
			showDevice(card, device);
		} else {
			hideDevice(card, device);
		}
	}

	private void hideDevice(View card, Device device) {
		card.setAlpha(0.5f);

		if (mapPresenter != null) {
			mapPresenter.hideDevice(device);
		}

		hiddenDevices.add(device.getId());

		if ((mSelectedDeviceId != 0) && device.getId().equals(mSelectedDeviceId)) {
			mSelectedDeviceId = 0;
		}
	}

	private void showDevice(View card, Device device) {
		card.setAlpha(1.0f);

		if (mapPresenter != null) {
			mapPresenter.showDevice(device);
		}

		hiddenDevices.remove(device.getId());

		if ((mSelectedDeviceId != 0) && !device.getId().equals(mSelectedDeviceId)) {
			mSelectedDeviceId = 0;
		}
	}

	private void displaySafeZones() {
		// Safe zones are drawn only when a presenter exists; with the placeholder presenter they
		// are drawn once the map is ready and refresh or displayDevices runs again.
		if (safeZones != null) {
			for (SafeZone safeZone : safeZones) {
				Timber.i("display SafeZone '" + safeZone.getName() + "'");

				if (mapPresenter != null) {
					mapPresenter.addSafeZone(safeZone);
				}
			}
		}
	}

	private void displayDevices(boolean fetchImages) {
		// Devices without an id are skipped. Each marker is drawn opaque only for the selected
		// device, copies the active tracking flag from cached settings and gets its cached
		// picture. A missing picture is requested when fetchImages is true. Dimmed devices are
		// hidden.
		if (mapPresenter != null) {
			mapPresenter.clear();

			for (Device device : this.devices) {
				float nAlpha = 0.0f;
				if ((mSelectedDeviceId != 0) && (device != null) && (mSelectedDeviceId == device.getId())) {
					nAlpha = 1.0f;
				}

				if (device.id != null) {
					Bitmap image = imageManager.getImage(device.getId());
					mapPresenter.addOrUpdateDevice(device, null, nAlpha);
					DeviceSettings deviceSettings = getDeviceSettings(device.getId());
					device.setTurboModeEnabled(deviceSettings != null && deviceSettings.isTurboMode());
					mapPresenter.updateDeviceIcon(device, deviceSettings, image);

					Timber.i("displayDevices() -> " + device.getFirstName() + ", #" + device.getId());

					if (fetchImages && image == null) {
						deviceService.getImage(device.getId());
					}

					if (hiddenDevices.contains(device.getId())) {
						mapPresenter.hideDevice(device);
					} else {
						if ((mSelectedDeviceId == 0) || (mSelectedDeviceId == device.getId())) {
							mapPresenter.showDevice(device);
						} else {
							mapPresenter.showDevice(device);
						}
					}
				}
			}

			displaySafeZones();
		}
	}

	/**
	 * Linear search by id in the current list; returns null when the list is null or no device
	 * matches, which is the case for the id 0 used as "no selection".
	 */
	private Device findDevice(int deviceId) {
		Device device = null;

		if (devices != null) {
			for (Device find : devices) {
				if (deviceId == find.getId()) {
					device = find;
					break;
				}
			}
		}

		return device;
	}

	protected StatusCardFragment.OnToolbarCallback mOnStatusCardCallback = new StatusCardFragment.OnToolbarCallback() {
		// Re-colors the card and icon from the cached settings rather than the isActive argument,
		// so the cache must already hold the new state.
		@Override
		public void onTurboModeChange(Device device, boolean isActive) {
			Bitmap image = MapActivity.this.imageManager.getImage(device);
			DeviceSettings deviceSettings = MapActivity.this.getDeviceSettings(device.getId());
			device.setTurboModeEnabled(deviceSettings != null ? deviceSettings.isTurboMode() : false);
			MapActivity.this.updateWatchInfosColors(true, deviceSettings);
			MapActivity.this.updateDeviceIcon(device, deviceSettings, image);
		}

		@Override
		public void onEmergencyModeChange(Device device, boolean isActive) {
		}
	};

	/**
	 * Run half a second after an app-notifications broadcast, through mHandler.
	 */
	private Runnable updateAppNotificationsRunnable = new Runnable() {
		@Override
		public void run() {
			Timber.i("Update AppNotifications...");

			appNotificationsService.start(getBaseContext(), getString(R.string.app_notifications_filename));
		}
	};

	protected SlidingLayer.OnInteractListener mOnInteractListener = new SlidingLayer.OnInteractListener() {
		@Override
		public void onOpen() {
			mbStatusCardOpen = true;
		}

		@Override
		public void onClose() {
			mbStatusCardOpen = false;
			mbStatusCardExpand = false;

			MapActivity.this.buttonExpandReduce.setImageDrawable(MapActivity.this
					.getResources().getDrawable(R.drawable.ic_expand_map,
							null));

			ViewGroup.LayoutParams layoutParams = MapActivity.this.statusCardLayer
					.getLayoutParams();
			layoutParams.height = 0;
			MapActivity.this.statusCardLayer.setLayoutParams(layoutParams);
		}

		@Override
		public void onOpened() {
		}

		@Override
		public void onClosed() {
		}
	};

	/**
	 * Handles the four actions registered in onStart. Device lists and silent locations update the
	 * screen in place, state updates request one device's settings and notification updates
	 * schedule a reload.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equalsIgnoreCase("com.ralsato.service.action.onRefresh")) {
				// when the service is getting new devices, update the UI
				Timber.d("Received devices updates");
				handleOnGetDevicesAndSafeZones(deviceService.getListDevices(), deviceService.getListSafeZones(), true);
			} else if (action.equalsIgnoreCase(ACTION_SILENT_LOCATION)) {
				// to handle the silent location updates sent from a different intent
				int deviceId = intent.getIntExtra("deviceId", -1);
				String sLatitude = intent.getStringExtra("latitude");
				String sLongitude = intent.getStringExtra("longitude");
				String sTimeStamp = intent.getStringExtra("timeStamp");

				Timber.d("Received silent location for device: " + deviceId
						+ ", latitude=" + sLatitude + ", longitude=" + sLongitude
						+ ", timeStamp=" + sTimeStamp);
				// The coordinates come as strings and are parsed before the devices are walked.
				double dLatitude = Double.parseDouble(sLatitude);
				double dLongitude = Double.parseDouble(sLongitude);
				if (MapActivity.this.devices != null) {
					Device deviceToRefresh = null;
					MapActivity.this.statusCardFragment.updatesCompleted(deviceId);

					Collection<Device> newListDevices = new ArrayList<>();
					for (Device dev : MapActivity.this.devices) {
						Timber.i("Checking device " + dev.getFirstName() + ", #" + dev.getId());
						if (dev.getId() == deviceId) {
							dev.setLatitude(dLatitude);
							dev.setLongitude(dLongitude);

							// The timestamp is read as UTC with milliseconds; if it cannot be
							// parsed, the device keeps the current time as its GPS date.
							TimeZone timeZone = TimeZone.getTimeZone("UTC");
							SimpleDateFormat dateFormatwithMiliseconds = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
							dateFormatwithMiliseconds.setTimeZone(timeZone);
							Date convertedDate = new Date();
							try {
								convertedDate = dateFormatwithMiliseconds
										.parse(sTimeStamp);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							dev.setGpsDate(convertedDate);
							dev.setValid(true);
							newListDevices.add(dev);
							deviceToRefresh = dev;

							Timber.i("Device " + dev.getFirstName() + ", #" + dev.getId() + " Gps date updated, added");
						} else {
							newListDevices.add(dev);

							Timber.i("Device " + dev.getFirstName() + ", #" + dev.getId() + " added");
						}
					}

					// The edited list is written back to the service and read back, so this screen
					// and the service cache hold the same list.
					MapActivity.this.deviceService.updateListDevices(newListDevices);

					Timber.i(newListDevices.size() + " device(s) in cache");

					MapActivity.this.devices = MapActivity.this.deviceService.getListDevices();

					if ((deviceToRefresh != null) && (MapActivity.this.mSelectedDeviceId != 0)
							&& (MapActivity.this.mSelectedDeviceId == deviceId)) {
						MapActivity.this.mSelectedDeviceId = deviceToRefresh.getId();
						Device theDevice = MapActivity.this.findDevice(MapActivity.this.mSelectedDeviceId);
						DeviceSettings deviceSettings = MapActivity.this.getDeviceSettings(MapActivity.this.mSelectedDeviceId);
						updateWatchInfos(context, theDevice, deviceSettings);
					}
				}

				Device theDevice = MapActivity.this.findDevice(MapActivity.this.devices, deviceId);
				if (theDevice != null) {
					// An uninitialized device needs a fresh list to change state, so the selection
					// is reset and auto-selection re-armed before reloading; an initialized one
					// only moves its marker.
					if (!theDevice.isInitialized()) {
						Timber.i("Device " + deviceId + " state need to be updated.");

						mSelectedDeviceId = 0;
						mbJustStarted = true;
						deviceService.getDevicesWithSafeZones(MapActivity.this, false);
					} else {
						MapActivity.this.mapPresenter.updateDeviceLocation(deviceId, dLatitude, dLongitude);
					}
				}

				MapActivity.this.mapPresenter.bestFit();

				MapActivity.this.CheckNotificationsCounter();
			} else if (action.equalsIgnoreCase(ACTION_UPDATE_DEVICE_STATE)) {
				int deviceId = intent.getIntExtra("deviceId", -1);
				Timber.d("Received update device status : " + deviceId);
				Device theDevice = MapActivity.this.findDevice(MapActivity.this.devices, deviceId);
				if (theDevice != null) {
					Timber.i("-> Update device-getSettings for( " + theDevice.getFirstName() + " )");
					MapActivity.this.getDeviceSettings(theDevice);
				}
			} else if (action.equalsIgnoreCase(ACTION_NOTIFICATIONS_UPDATED)) {
				// The delay lets the notification data settle before the service reloads it; a
				// second broadcast within the delay schedules another run.
				mHandler.postDelayed(updateAppNotificationsRunnable, 500);
			}
		}
	};

	@Override
	public void logoutConfirmed() {
		logout();
	}

	@Override
	public void logoutCancelled() {
	}

	@Override
	protected boolean requiresSession() {
		return true;
	}

	private void registerForNotifications() {
		// Fetches the push token when this screen is created and sends it to the server; there is
		// no failure listener, so a failed fetch sends nothing.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						Timber.i("registerForNotifications get token.");
						sendRegistrationToServer(newToken);
					}
				});
	}

	private void sendRegistrationToServer(final String token) {
		// Outside demo mode it sends the token. On success it stores sentTokenToServer as true and
		// broadcasts "registrationComplete" locally; any error, failure or exception stores false.
		if (!DemoManager.INSTANCE.isDemoModeRunning()) {
			Timber.i("sendRegistrationToServer()");
			try {
				userApiV2.setGcm(Collections.singletonMap("Gcm", token)).enqueue(new retrofit2.Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
						if (response.isSuccessful()) {
							// gets an instance of the shared preferences editor
							SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(MapActivity.this);

							// store T/F indicating whether the token for push
							// notifications has been send to the server
							sharedPreferences
									.edit()
									.putBoolean(
											"sentTokenToServer",
											true).apply();

							// notify local listeners that the token has been sent to the server
							Intent registrationIntent = new Intent(
									"registrationComplete");
							LocalBroadcastManager.getInstance(MapActivity.this)
									.sendBroadcast(registrationIntent);
						} else {
							Timber.e("sendRegistrationToServer error");
							// set application shared preference about sent token to server
							PreferenceManager.getDefaultSharedPreferences(MapActivity.this).edit()
									.putBoolean("sentTokenToServer", false).apply();
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						Timber.e("sendRegistrationToServer Failed: " + t.getMessage());
						// set application shared preference about sent token to server
						PreferenceManager.getDefaultSharedPreferences(MapActivity.this).edit()
								.putBoolean("sentTokenToServer", false).apply();
					}
				});
			} catch (Exception ex) {
				Timber.e("sendRegistrationToServer Failed: " + ex.getMessage());
				// set application shared preference about sent token to server
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("sentTokenToServer", false).apply();
			}
		}
	}

	private void handleNavigationItemSelected(MenuItem item) {
		// The drawer closes before the connection check, so it closes even when the chosen action
		// is refused offline.
		int id = item.getItemId();

		drawerLayout.closeDrawers();

		if (!checkForConnectionAndAirPlaneMode(false)) {
			return;
		}

		switch (id) {
			case R.id.navigation_item_message:
				Intent messageCenterIntent = new Intent(this, TokkActivity.class);
				messageCenterIntent.putExtra("com.ralsato.service.extra.devices",
						(Serializable) devices.toArray(new Device[devices.size()]));
				startActivity(messageCenterIntent);
				break;
			case R.id.navigation_item_my_account:
				preferencesManager.setPrimaryUser(mbPrimaryUser);

				Intent editProfileIntent = new Intent(this,
						EditProfileActivity.class);
				editProfileIntent.putExtra("com.ralsato.service.extra.devices",
						(Serializable) devices.toArray(new Device[devices.size()]));
				startActivity(editProfileIntent);
				break;
			case R.id.navigation_item_map:
				if (this.mapPresenter != null && mCurrentView != ViewType.Welcome) {
					this.mapPresenter.bestFit();
				}

				if (this.mSelectedDeviceId != 0) {
					hiddenDevices.clear();
				}

				ShowCurrentView(ViewType.MapView);
				this.refresh("Map View", true);

				displayStatusCard(findDevice
						(this.mSelectedDeviceId));
				break;
			case R.id.navigation_item_daily_planner:
				Intent DailyPlannerIntent = new Intent(this,
						DailyPlannerActivity.class);
				startActivity(DailyPlannerIntent);
				break;
			case R.id.navigation_item_contacts:
				OpenContacts();
				break;
			case R.id.navigation_item_leaderboard:
				OpenLeaderBoard();
				break;
			case R.id.navigation_item_safe_zones:
				startActivity(new Intent(this, SafeZoneActivity.class));
				break;
			case R.id.navigation_item_settings:
				Intent settingsIntent = new Intent(this, AppSettingsActivity.class);
				startActivity(settingsIntent);
				break;
			case R.id.navigation_item_support:
				Intent supportIntent = new Intent(this,
						SupportActivity.class);
				startActivity(supportIntent);
				break;
			case R.id.navigation_item_logout:
				LogoutConfirmationDialogFragment
						.confirm().show(getFragmentManager(), "LOGOUT_CONF_DLG");
				break;
			default:
				break;
		}
	}

	private void logout() {
		// The access token is read before the session is destroyed because the logout call needs
		// it. The Welcome screen is started with clear-top and this activity finishes without
		// waiting for the server; the stored user id is reset only if the call succeeds.
		mSelectedDeviceId = 0;
		deviceService
				.clearListDevices();
		String token = sessionManager.current().getAccessToken();
		sessionManager.destroy();

		accountApi.logout("Bearer " + token, new ResponseCallback() {
			@Override
			public void success(Response response) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
				if (preferences != null) {
					preferences.edit().putInt("userId", 0).apply();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Timber.e("Unable to destroy session.");
			}
		});

		DemoManager.INSTANCE.Logout();

		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private void updateNavigationHeader() {
		// Rebuilds the family list from scratch: one card per device, which selects it on tap,
		// then one card per pending invitation. The guardians and contacts row is shown only to a
		// primary user with devices.
		TextView mTextViewMyFamily = ((TextView) mLayoutFamilyInfos
				.findViewById(R.id.TextViewMyFamily));
		if ((mTextViewMyFamily != null) && (devices != null)) {
			mTextViewMyFamily
					.setText(this
							.getString(devices.size() > 1 ? R.string.nav_my_devices
									: R.string.nav_my_device));
		}

		LinearLayout layoutContainer = (LinearLayout) mLayoutFamilyInfos
				.findViewById(R.id.device_container);
		layoutContainer.removeAllViews();

		for (final Device device : devices) {
			View view = getLayoutInflater().inflate(R.layout.navigation_header_item, layoutContainer, false);
			populateDevice(view, device);
			view.setOnClickListener(v -> {
              drawerLayout.closeDrawers();
              hiddenDevices.clear();
              if (mapPresenter != null && mCurrentView != ViewType.Welcome) {
				  mapPresenter.bestFit();
              }
              showSelectedDevice(device);
			});
			if (view != null) {
				layoutContainer.addView(view);
			}
		}

		if ((mPendingInviteList != null) && (mPendingInviteList.size() > 0)) {
			try {
				for (PendingInvite oPendingInvite : mPendingInviteList) {
					View view = getLayoutInflater().inflate(R.layout.navigation_header_guardian_item,
							layoutContainer, false);
					populateInvitations(view, oPendingInvite);
					if (view != null) {
						layoutContainer.addView(view);
					}
				}
			} catch (Exception e) {
				Timber.e("Error in updateNavigationHeader: " + e.getMessage());
			}
		}

		LinearLayout layout_GuardiansContacts = ((LinearLayout) mLayoutFamilyInfos
				.findViewById(R.id.Layout_GuardiansContacts));
		if (layout_GuardiansContacts != null) {
			layout_GuardiansContacts.setVisibility((devices != null)
					&& (devices.size() > 0) && isPrimaryUser(devices) ? View.VISIBLE
					: View.GONE);
		}
	}

	private void showSelectedDevice(Device device) {
		// Selects the device and switches to the map. It then redraws its icon with tracking shown
		// as off until fresh settings arrive from the request at the end.
		Timber.i("showSelectedDevice( " + device.getFirstName() + " )");

		mSelectedDeviceId = device.getId();
		mLastMultipleViewId = mSelectedDeviceId;

		ShowCurrentView(ViewType.MapView);

		this.refresh("showSelectedDevice", true);

		DeviceSettings deviceSettings = getDeviceSettings(MapActivity.this.mSelectedDeviceId);
		if (deviceSettings != null) {
			deviceSettings.setTurboMode(false);
		}
		updateWatchInfosColors(false, deviceSettings);

		Device theDevice = findDevice(mSelectedDeviceId);
		if (theDevice != null) {
			Bitmap image = imageManager.getImage(theDevice);
			updateDeviceIcon(theDevice, deviceSettings, image);

			Timber.i("-> Selected device-getSettings for( " + theDevice.getFirstName() + " )");
			getDeviceSettings(theDevice);
		}
	}

	private void populateInvitations(View view, PendingInvite pInvite) {
		// The invitation id is stored as the confirm view's tag, which mButtonConfirmGuardian
		// reads. The guardian frame has a Spanish variant chosen by the selected language. The
		// child names are joined with ", ".
		if ((view != null) && (pInvite != null)) {
			try {
				String sInvitationId = pInvite.getInvitationId();
				List<ChildInfo> oChildList = pInvite.getChildInfo();
				StringBuilder sBuilder = new StringBuilder();

				TextView TextView_Guardian_added = ((TextView) view
						.findViewById(R.id.TextView_Guardian_added));
				if (TextView_Guardian_added != null) {
					UserWhoInvite oUserWhoInvite = pInvite.getUserWhoInvite();

					String sUserWhoInviteFirstName = (oUserWhoInvite != null)
							&& (oUserWhoInvite.getFirstName() != null) ? oUserWhoInvite
							.getFirstName() : "";
					String sUserWhoInviteLastName = (oUserWhoInvite != null)
							&& (oUserWhoInvite.getLastName() != null) ? oUserWhoInvite
							.getLastName() : "";

					TextView_Guardian_added
							.setText(String
									.format(this
											.getString(R.string.nav_invited_you_to_be_guardian),
											sUserWhoInviteFirstName,
											sUserWhoInviteLastName));
					TextView_Guardian_added.setVisibility(View.VISIBLE);
				}

				TextView textViewConfirm = (TextView) view
						.findViewById(R.id.TextView_Confirm_Guardian);
				if (textViewConfirm != null) {
					textViewConfirm.setVisibility(View.VISIBLE);
					textViewConfirm.setOnClickListener(this.mButtonConfirmGuardian);
					textViewConfirm.setTag(sInvitationId);
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.photo);
				Bitmap bitmapGuardianDefault = imageManager.getDefaultPhoto(0);
				int bitmapResourceGuardian = R.drawable.device_circle_guardian;
				if(preferencesManager.getSelectedLanguage().equalsIgnoreCase("es")) {
					bitmapResourceGuardian = R.drawable.device_circle_guardian_es;
				}
				Bitmap bitmapCircleGuardian = BitmapFactory.decodeResource(this.getResources(), bitmapResourceGuardian);
				bitmapGuardianDefault = mergeBitmap(bitmapCircleGuardian, bitmapGuardianDefault);
				RoundedBitmapDrawable mDrawableGuardianDefault = RoundedBitmapDrawableFactory
						.create(getResources(), bitmapGuardianDefault);
				mDrawableGuardianDefault.setCircular(true);
				imageView.setImageDrawable(mDrawableGuardianDefault);

				for (ChildInfo oChildInfo : oChildList) {
					if (sBuilder.length() > 0) {
						sBuilder.append(", ");
					}

					sBuilder.append(oChildInfo.getFirstName());
				}

				((TextView) view.findViewById(R.id.text)).setText(sBuilder);
			} catch (Exception e) {
				Timber.e("Error in populateInvitations: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns a bitmap the size of the base. The second image is scaled to 90 percent and
	 * centered, then the base is drawn over it at the origin. Example: a 100x100 base gives a
	 * 90x90 picture drawn at (5, 5) under the frame.
	 */
	public Bitmap mergeBitmap(Bitmap pimgBitmapBase, Bitmap pimgBitmapSuper) {
		int wBase = pimgBitmapBase.getWidth();
		int hBase = pimgBitmapBase.getHeight();
		int wSuper;
		int hSuper;

		Bitmap result = Bitmap
				.createBitmap(wBase, hBase, pimgBitmapBase.getConfig());
		Canvas canvas = new Canvas(result);
		double nCoeff = 0.9;
		wSuper = (int) (wBase * nCoeff);
		hSuper = (int) (hBase * nCoeff);
		pimgBitmapSuper = Bitmap.createScaledBitmap(pimgBitmapSuper, wSuper, hSuper, true);
		wSuper = pimgBitmapSuper.getWidth();
		hSuper = pimgBitmapSuper.getHeight();

		float cx = result.getWidth() / 2f;
		float cy = result.getHeight() / 2f;
		canvas.drawBitmap(pimgBitmapSuper, (cx - wSuper / 2f),
				(cy - hSuper / 2f), null);

		canvas.drawBitmap(pimgBitmapBase, new Matrix(), null);
		return result;
	}

	private void addContact(Device theDevice) {
		// Refuses to start while another add is running, and shows the failure toast for a null
		// device; the actual check and insert happen in MyAsyncTask.
		if (mbAddingContact) {
			Timber.e("Adding contact process already running.");
			return;
		}

		if (theDevice != null) {
			mbAddingContact = true;

			Timber.e("Adding contact for device #" + theDevice.getId() + ".");
			new MyAsyncTask(this, theDevice).execute();
		} else {
			Toast.makeText(MapActivity.this,
					R.string.setup_complete_contact_added_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isDevicesValidForAssign(Collection<Device> devices, boolean bAddWatch) {
		// Counts initialized, non-guest devices against a minimum of 1 for adding a watch and 2
		// for assigning contacts. Example: one such device allows adding a watch but not assigning
		// contacts.
		boolean bOK = true;
		int nInitializedCount = 0;
		int nMinInitializedCount = bAddWatch ? 1 : 2;
		for (Device device : devices) {
			if (device.isInitialized() && !device.isGuest()) {
				++nInitializedCount;
			}
		}

		if (nInitializedCount < nMinInitializedCount) {
			bOK = false;
		}

		return bOK;
	}

	private void populateDevice(View view, final Device device) {
		// Fills one family card: name, battery or offline text, relative GPS time and address. The
		// phone number, add-contact button and framed photo appear only when the device's picture
		// is cached. The three action rows follow.
		if (view != null) {
			((TextView) view.findViewById(R.id.text)).setText(this
					.getString(R.string.family_view_watch_child_name,
							device.getFirstName()));

			TextView textBatteryLevel = (TextView) view
					.findViewById(R.id.device_battery_level);
			ViewGroup LayoutPhoneContact = (ViewGroup) view
					.findViewById(R.id.layout_phone_contact);


			String batteryGps = this
					.getString(R.string.battery_level_battery, device.getBatteryLevel());
			DeviceSettings deviceSetting = getDeviceSettings(device.getId());
			textBatteryLevel
					.setText((deviceSetting != null && deviceSetting.isShutdown()) ? this
						.getString(R.string.device_is_offline) : batteryGps);
			TextView textLastLocationByDate = (TextView) view
					.findViewById(R.id.textLastLocationTime);

			if (device.getGpsDate() != null){
				textLastLocationByDate
						.setText(getRelativeTime(device.getGpsDate()));
			}
			else{
				textLastLocationByDate
						.setText("");
			}
			GpsUtil.DeviceAddress deviceAddress = new GpsUtil.DeviceAddress();
			GpsUtil.getAddressFromLocation(this, deviceAddress, device.getLatitude(), device
					.getLongitude());

			TextView textAddress = (TextView) view
					.findViewById(R.id.textLastLocationAddress);

			textAddress.setText(String.format("%s\n%s",
					!TextUtils.isEmpty(deviceAddress.getAddress()) ? deviceAddress.getAddress() : "",
					!TextUtils.isEmpty(deviceAddress.getCity()) ? deviceAddress.getCity() : ""));

			Bitmap bitmap = imageManager.getImage(device);

			ImageView imageView = (ImageView) view.findViewById(R.id.photo);
			imageView.setTag(device.getId());
			if (bitmap != null) {
				int bitmapResource = R.drawable.device_circle_primary;
				int bitmapResourceGuardian = R.drawable.device_circle_guardian;
				if(preferencesManager.getSelectedLanguage().equalsIgnoreCase("es")) {
					bitmapResource = R.drawable.device_circle_primary_es;
					bitmapResourceGuardian = R.drawable.device_circle_guardian_es;
				}
				Bitmap bitmapCircle = BitmapFactory.decodeResource(this.getResources(),
						device.isGuest() ? bitmapResourceGuardian : bitmapResource);
				bitmap = mergeBitmap(bitmapCircle, bitmap);
				RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory
						.create(getResources(), bitmap);

				LayoutPhoneContact.setVisibility(View.VISIBLE);

				TextView textPhoneNumber = (TextView) view.findViewById(R.id.device_phone_number);
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				textPhoneNumber.setText(!TextUtils.isEmpty(device.getGsmNumber()) ?
						phoneUtil.format(PhoneText.getPhoneNumber(device.getGsmNumber()),
								PhoneNumberUtil.PhoneNumberFormat.NATIONAL
						) : "");

				Button mButton = (Button) view.findViewById(R.id.addToContactButton);
				if (mButton != null) {
					mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!hasPermissions(Manifest.permission.READ_CONTACTS,
									Manifest.permission.WRITE_CONTACTS)) {
								mDeviceContact = device;
								requestPermissions(REQ_PERMISSIONS_ADD_CONTACT, R.string.permission_request_contacts_message,
										Manifest.permission.READ_CONTACTS,
										Manifest.permission.WRITE_CONTACTS);
							} else {
								mButton.setEnabled(false);
								mButton.setTextColor(getColor(R.color.button_disable_state));
								mButton.setBackgroundResource(R.drawable.background_button_round_border_grey);
								addContact(device);
							}
						}
					});

					// Only the first card that finds no permission starts a request; once
					// permission exists, the button is hidden when the contact already exists.
					if (!mbContactsPermissionRequestRunning) {
						if (!hasPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
							mbContactsPermissionRequestRunning = true;

							requestPermissions(REQ_PERMISSIONS_CHECK_CONTACT, R.string.permission_request_contacts_message,
									Manifest.permission.READ_CONTACTS,
									Manifest.permission.WRITE_CONTACTS);
						} else {
							if (deviceService.isContactExist(device)) {
								mButton.setVisibility(View.GONE);
							} else {
								mButton.setVisibility(View.VISIBLE);
								mButton.setEnabled(true);
							}
						}
					}
				}

				mDrawable.setCircular(true);
				imageView.setImageDrawable(mDrawable);
			}

			ViewGroup Layout_Assign_Contacts = (ViewGroup) view
					.findViewById(R.id.Layout_Assign_Contacts);

			ViewGroup Layout_Device_Settings = (ViewGroup) view
					.findViewById(R.id.Layout_Device_Settings);

			ViewGroup Layout_View_Map = (ViewGroup) view
					.findViewById(R.id.Layout_View_Map);

			if (Layout_Assign_Contacts != null) {
				// Assigning contacts needs at least two valid devices and a non-guest device; the
				// multiple icon is hidden when there is only one device.
				boolean bEnable = isDevicesValidForAssign(devices, false) && !device.isGuest();
				Layout_Assign_Contacts.setEnabled(bEnable);
				Layout_Assign_Contacts.findViewById(R.id.ImageView_Multiple)
						.setEnabled(bEnable);
				Layout_Assign_Contacts.findViewById(R.id.ImageView_Multiple)
						.setVisibility(devices.size() <= 1 ? View.GONE : View.VISIBLE);
				Layout_Assign_Contacts.findViewById(R.id.TextView_AssignContacts)
						.setEnabled(bEnable);

				Layout_Assign_Contacts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AssignContacts(device);
					}
				});
			}

			if (Layout_Device_Settings != null) {
				boolean bEnable = !device.isGuest();
				Layout_Device_Settings.setEnabled(bEnable);
				Layout_Device_Settings.findViewById(
						R.id.TextView_DeviceSettings).setEnabled(bEnable);

				Layout_Device_Settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapActivity.this,
								WatchSettingsActivity.class);
						intent.putExtra(WatchSettingsActivity.EXTRA_DEVICE, device);
						startActivity(intent);
					}
				});
			}

			if (Layout_View_Map != null) {
				Layout_View_Map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectedDeviceId = device.getId();
						OpenMapView();
					}
				});
			}
		}
	}

	private void updateNavigationPhoto(Device device, Bitmap bitmap) {
		// Finds the picture by the device-id tag under the navigation header and does nothing when
		// no such view exists.
		ImageView imageView = (ImageView) navigationHeader.findViewWithTag(device.getId());
		if (imageView != null) {
			RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(this.
					getResources(), bitmap);
			d.setCircular(true);
			imageView.setImageDrawable(d);
		}
	}

	private void updateStatusCard(Context context, String from, Device theDevice,
								  boolean bIsOneDeviceSelected) {
		if (bIsOneDeviceSelected) {
			mSelectedDeviceId = theDevice.getId();
		}

		Timber.i("updateStatusCard(" + bIsOneDeviceSelected + ") called from " + from);

		DeviceSettings deviceSettings = null;
		if (theDevice!=null && mapSettings.containsKey(theDevice.id))
			deviceSettings = mapSettings.get(theDevice.id);

		statusCardFragment.displayButtonsSelected(
				bIsOneDeviceSelected,
				deviceSettings);

		mlayout_multiple_view.setVisibility(View.VISIBLE);
		boolean bDisplayDeviceInfos = (mLastMultipleViewId != buttonMapChilds.getId());
		mLayout_Infos_Watch.setVisibility(bDisplayDeviceInfos ? View.VISIBLE : View.GONE);
		if (theDevice != null) {
			updateWatchInfos(context, theDevice, getDeviceSettings(theDevice.getId()));
		} else {
			updateWatchInfos(context, null, null);
		}
	}

	private void updateMultipleView(int selectedDeviceId) {
		// An argument of -1 or the all-devices button's view id means no device: the presenter is
		// told to select nothing. Any other value selects the matching device. The strip is then
		// rebuilt with the current device circled.
		String deviceTitle = "No device selected";

		Device theDevice = null;
		if (selectedDeviceId != -1 && selectedDeviceId != buttonMapChilds.getId()) {
			Iterator<Device> iterator = devices.iterator();
			while (iterator.hasNext()) {
				Device device = iterator.next();

				if (device.getId().compareTo(selectedDeviceId) == 0) {
					theDevice = device;

					deviceTitle = device.getFirstName();

					Timber.i("updateMultipleView( " + deviceTitle + " )");

					if (mapPresenter != null) {
						mapPresenter.selectDevice(theDevice);
					}

					break;
				}
			}
		} else {
			Timber.i("updateMultipleView( " + deviceTitle + " )");
			if(mapPresenter != null) {
				mapPresenter.selectDevice(theDevice);
			}
		}

		LinearLayout layout = (LinearLayout) mlayout_multiple_view
				.findViewById(R.id.childs_container);
		layout.removeAllViews();

		if (selectedDeviceId == -1) {
			this.mLastMultipleViewId = buttonMapChilds.getId();
		} else {
			this.mLastMultipleViewId = selectedDeviceId;
		}
		this.buttonMapChilds.setSelected(buttonMapChilds.getId()==this.mLastMultipleViewId);

		// In the Map view every device is shown again, undoing hiding from before, and the map is
		// fitted once it is ready.
		if(mapPresenter != null && mCurrentView == ViewType.MapView) {
			for (Device device : this.devices) {
				mapPresenter.showDevice(device);
			}

			if (mbMapReady) {
				mapPresenter.bestFit();
			}
		}

		for (final Device device : this.devices) {
			View child_Multiple = getLayoutInflater().inflate(R.layout.view_multiple_child, layout, false);

			if (child_Multiple != null) {
				child_Multiple.setTag(device);

				Bitmap bitmap = imageManager.getImage(device);
				if (bitmap != null) {
					ImageView imageView = (ImageView) child_Multiple.findViewById(R.id.photo);
					imageView.setTag(device.getId());
					RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(this
							.getResources(), bitmap);
					mDrawable.setCircular(true);
					imageView.setImageDrawable(mDrawable);
				}

				if (mLastMultipleViewId == device.getId()) {
					child_Multiple.setBackgroundResource(R.drawable.circle_white);
				}

				// Tapping a strip entry clears dimmed devices, shows all markers and then selects
				// the tapped device, which also redraws this strip.
				child_Multiple.setOnClickListener(v -> {
					MapActivity.this.buttonMapChilds.setSelected(false);
					v.setSelected(true);
					Device clickedDevice = (Device) v.getTag();

					Timber.i("MultipleView, " + clickedDevice.getFirstName() + " selected");

					v.setBackgroundResource(R.drawable.circle_white);

					hiddenDevices.clear();

					if (MapActivity.this.mapPresenter != null && mCurrentView != ViewType.Welcome) {
						for (Device device1 : MapActivity.this.devices) {
							MapActivity.this.mapPresenter.showDevice(device1);
						}
						MapActivity.this.mapPresenter.bestFit();
					}

					showSelectedDevice(clickedDevice);
				});

				layout.addView(child_Multiple);
			}
		}
	}

	private CharSequence getLastUpdatedTime(Date gpsDate) {
		CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(this,
				gpsDate.getTime(), true/* showRelativeTime */);

		return relativeTime;
	}

	private CharSequence getRelativeTime(Date gpsDate) {
		// Delays of one second or less, including future times, read as "now". Example: a delta of
		// 500 ms shows the now string, while 5 minutes uses the platform's abbreviated relative
		// text.
		Date now = getCurrentTime();
		long delta = (now.getTime() - gpsDate.getTime());
		Timber.i("getRelativeTime(): " + delta);
		if (delta <= 1000) {
			return getString(R.string.gps_time_now);
		}

		return DateUtils.getRelativeTimeSpanString(gpsDate.getTime(), now.getTime(),
				/* minResolution= */ 0,
				DateUtils.FORMAT_ABBREV_RELATIVE);
	}

	private void showInfosBar(infoBarState state) {
		// Default hides the bar. Only ActiveTracking changes the background color, and only
		// LowAccuracy shows the info icon and attaches the dialog listener.
		boolean bVisible = true;
		String infoBarText;
		int backgroundResource = R.color.background_topbar_multiple_view;
		switch (state) {
			case Default:
				bVisible = false;
				infoBarText = "";
				break;
			case OffLine:
				infoBarText = getString(R.string.device_last_known_location);
				break;
			case ActiveTracking:
				backgroundResource = R.color.watch_infos_active_tracking_background;
				infoBarText = getString(R.string.device_turbo_mode_enabled);
				break;
			case LowAccuracy:
				infoBarText = getString(R.string.device_low_accuracy_location);
				this.mLayout_InfoBar.setOnClickListener(this.mLowAccuracyListener);
				break;
			default:
				infoBarText = "";
				break;
		}
		this.mLayout_InfoBar.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		this.mLayout_txt_bar.setBackgroundColor(this.getColor(backgroundResource));
		this.txtInfosBar.setTextColor(this.getColor(R.color.white));
		this.txtInfosBar.setText(infoBarText);
		this.iconInformation.setVisibility((state == infoBarState.LowAccuracy)?View.VISIBLE:View.GONE);

		Timber.i("Info bar text: " + infoBarText);
	}

	private void updateWatchInfosColors(boolean bForceUpdate, DeviceSettings deviceSettings) {
		// Active tracking shows only when forced and turbo is on. Otherwise, an online device
		// checks the selected device, or any device when none is selected, for source type 3 with
		// a radius above 1000. Example: a radius of 1500 shows the low accuracy bar. Offline hides
		// the bar, except the offline bar for a selected device on a forced update.
		boolean bActiveTrackingMode = false;
		if ((deviceSettings != null) && bForceUpdate) {
			if (deviceSettings.isTurboMode()) {
				bActiveTrackingMode = true;
			}
		}

		boolean bOffLine = (deviceSettings != null) ? deviceSettings.isShutdown() : false;

		if (!bOffLine) {
			if (bActiveTrackingMode) {
				this.mLayout_Infos_Watch.setBackgroundColor(this
						.getColor(R.color.watch_infos_active_tracking_background));
				showInfosBar(infoBarState.ActiveTracking);
			} else {
				boolean bFound = false;
				if ((mSelectedDeviceId == 0)) {
					for (final Device device : this.devices) {
						if ((device.getSourceType() == 3)
								&& (device.getRadius() > 1000.0)) {
							bFound = true;
							break;
						}
					}
				} else {
					Device theDevice = findDevice(mSelectedDeviceId);
					if ((theDevice != null) && (theDevice.getSourceType() == 3)
							&& (theDevice.getRadius() > 1000.0)) {
						bFound = true;
					}
				}

				this.mLayout_Infos_Watch.setBackgroundColor(this
						.getColor(R.color.watch_infos_default_background));
				showInfosBar(bFound ? infoBarState.LowAccuracy : infoBarState.Default);
			}
		} else {
			showInfosBar(infoBarState.Default);
			if (bForceUpdate) {
				boolean bFound = (mLastMultipleViewId == buttonMapChilds.getId());
				if (!bFound) {
					this.mLayout_Infos_Watch.setBackgroundColor(this
							.getColor(R.color.watch_infos_default_background));
					if (mSelectedDeviceId != 0) {
						showInfosBar(infoBarState.OffLine);
					} else {
						showInfosBar(infoBarState.Default);
					}
				} else {
					this.mLayout_Infos_Watch.setBackgroundColor(this
							.getColor(R.color.watch_infos_default_background));
				}
			}
		}

		this.mChildName
				.setTextColor(this.getColor((bActiveTrackingMode) ? R.color.white : R.color.black));
		this.mDevice_BatteryLevel_gps_date
				.setTextColor(this.getColor((bActiveTrackingMode) ? R.color.white : R.color.black));
		this.mDevice_Address
				.setTextColor(this.getColor((bActiveTrackingMode) ? R.color.white : R.color.black));
		this.mDevice_City_State
				.setTextColor(this.getColor((bActiveTrackingMode) ? R.color.white : R.color.black));
		this.mDevice_Gps_Accuracy
				.setTextColor(this.getColor((bActiveTrackingMode) ? R.color.white : R.color.black));
	}

	private void getDeviceSettings(Device theDevice) {
		// Unlike the int overload, this asks the server; the answer arrives later as
		// DeviceEvent.GetSettings in onGetSettings.
		this.deviceService.getSettings(this, theDevice);
	}

	private void updateWatchInfos(Context context, Device theDevice, DeviceSettings deviceSettings) {
		// Fills the card from theDevice. Initialized devices get battery or offline text, time,
		// address, rounded accuracy, source icon and a refreshed map icon, and make the color
		// update forced. Uninitialized devices show the initializing text with location hidden.
		boolean bforceUpdateWatchInfos = false;
		if (theDevice != null) {
			Timber.i("updateWatchInfos(" + theDevice.getFirstName() + ")");

			this.mChildName.setText(this.getString(R.string.family_view_watch_child_name,
					theDevice.getFirstName()));

			if (theDevice.isInitialized()) {
				this.mDevice_BatteryLevel_gps_date.setVisibility(View.VISIBLE);
				this.mDevice_Address.setVisibility(View.VISIBLE);
				this.mDevice_City_State.setVisibility(View.VISIBLE);
				this.mLayout_Device_GPS.setVisibility(View.VISIBLE);

				String batteryGps = String.format(context.getString(R.string.battery_level_battery), theDevice.getBatteryLevel());
				if (deviceSettings != null) {
					Timber.i(this.getString(R.string.family_view_watch_child_name, theDevice.getFirstName()) +
							", " + batteryGps + ", Is Offline : " + deviceSettings.isShutdown());
				}
				batteryGps = (deviceSettings != null && deviceSettings.isShutdown()) ? context
						.getString(R.string.device_is_offline) : batteryGps;
				String relativeTime = (theDevice.getGpsDate() != null)
						? String.valueOf(getRelativeTime(theDevice.getGpsDate())) : "";
				this.mDevice_BatteryLevel_gps_date.setText(String.format("%s / %s", batteryGps, relativeTime));

				GpsUtil.DeviceAddress deviceAddress = new GpsUtil.DeviceAddress();
				GpsUtil.getAddressFromLocation(this, deviceAddress,
						theDevice.getLatitude(), theDevice.getLongitude());

				String sAddress = !TextUtils.isEmpty(deviceAddress.getAddress()) ? deviceAddress.getAddress() : "";
				String sCityState = !TextUtils.isEmpty(deviceAddress.getCity()) ? deviceAddress.getCity() : "";

				this.mDevice_Address.setText(sAddress);
				this.mDevice_City_State.setText(sCityState);
				this.mDevice_Gps_Accuracy.setText(String.format(this
						.getString(R.string.status_card_watch_accuracy),
						(int) (Math.round(theDevice.getRadius()))));

				// source type 1 = satellite, 2 = wifi, otherwise cell tower
				int sourceTypeId = R.drawable.ic_sourcetype_cell_tower;
				switch (theDevice.getSourceType()) {
					case 2:
						sourceTypeId = R.drawable.ic_sourcetype_wifi;
						break;
					case 1:
						sourceTypeId = R.drawable.ic_sourcetype_satellite;
						break;
				}
				m_Device_SourceType.setImageResource(sourceTypeId);

				Bitmap bitmap = imageManager.getImage(theDevice);
				boolean displayActiveTrackingMode = (deviceSettings!=null)?deviceSettings.isTurboMode():false;
				theDevice.setTurboModeEnabled(displayActiveTrackingMode);
				mapPresenter.updateDeviceIcon(theDevice, deviceSettings, bitmap);

				bforceUpdateWatchInfos = true;
			} else {
				this.mDevice_BatteryLevel_gps_date.setText(context
						.getString(R.string.status_card_watch_initializing));
				this.mDevice_Address.setVisibility(View.GONE);
				this.mDevice_City_State.setVisibility(View.GONE);
				this.mLayout_Device_GPS.setVisibility(View.GONE);
				bforceUpdateWatchInfos = false;
			}
		}

		updateWatchInfosColors(bforceUpdateWatchInfos, deviceSettings);
	}

	private void HandleDashboardCommand(Context context) {
		// The stored command is a navigation menu id, or the family-view text id. It is cleared to
		// -1 before the connection check, so a command found while offline is dropped rather than
		// kept.
		int NavOption = preferencesManager.getDashBoardCommand();

		preferencesManager.setDashBoardCommand(-1);

		if (!checkForConnectionAndAirPlaneMode(false)) {
			return;
		}

		switch (NavOption) {
			case R.id.navigation_item_message:
				Intent messageCenterIntent = new Intent(context, TokkActivity.class);
				messageCenterIntent.putExtra("com.ralsato.service.extra.devices",
						(Serializable) devices.toArray(new Device[devices.size()]));
				startActivity(messageCenterIntent);
				break;
			case R.id.navigation_item_my_account:
				preferencesManager.setPrimaryUser(mbPrimaryUser);

				Intent editProfileIntent = new Intent(context,
						EditProfileActivity.class);
				editProfileIntent.putExtra("com.ralsato.service.extra.devices",
						(Serializable) devices.toArray(new Device[devices.size()]));
				startActivity(editProfileIntent);
				break;
			case R.id.navigation_item_map:
				OpenMapView();
				break;
			case R.id.navigation_item_daily_planner:
				Intent DailyPlannerIntent = new Intent(context,
						DailyPlannerActivity.class);
				startActivity(DailyPlannerIntent);
				break;
			case R.id.navigation_item_contacts:
				OpenContacts();
				break;
			case R.id.navigation_item_leaderboard:
				OpenLeaderBoard();
				break;
			case R.id.navigation_item_safe_zones:
				startActivity(new Intent(context, SafeZoneActivity.class));
				break;
			case R.id.navigation_item_settings:
				Intent settingsIntent = new Intent(context, AppSettingsActivity.class);
				startActivity(settingsIntent);
				break;

			case R.id.navigation_item_support:
				Intent supportIntent = new Intent(context,
						SupportActivity.class);
				startActivity(supportIntent);
				break;
			case R.id.navigation_item_logout:
				LogoutConfirmationDialogFragment
						.confirm().show(getFragmentManager(), "LOGOUT_CONF_DLG");
				break;
			case R.id.TextView_FamilyView:
				OpenFamilyView();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a toast naming the URL when no app can open it, whether found by resolveActivity or by
	 * the exception.
	 */
	private void OpenUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(
						this,
						String.format(
								getString(R.string.no_application_found_to_handle_url),
								url), Toast.LENGTH_LONG).show();
			}
		} catch (ActivityNotFoundException e) {
			Timber.e("Error when opening url " + url +
					". " + e.getMessage());

			Toast.makeText(
					this,
					String.format(getString(R.string.no_application_found_to_handle_url),
							url), Toast.LENGTH_LONG).show();
		}
	}

	private void ShowProgress(boolean bShow) {
		if (bShow) {
			View layout = getLayoutInflater().inflate(
					R.layout.dialog_loading_progress, null);

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(layout);
			builder1.setCancelable(false);
			mProgressDialog = builder1.create();
			mProgressDialog.show();
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}

	// View.OnClickListener
	protected View.OnClickListener mButtonConfirmGuardian = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The invitation id comes from the tag set in populateInvitations. The confirmation is
			// sent with user id 0, "en-us" and the label id from resources, and its result arrives
			// in onInvitationConfirmed.
			Timber.i("Confirm button clicked from Family view.");
			AlertDialog.Builder dialog = new AlertDialog.Builder(MapActivity.this);
			dialog.setMessage(getString(R.string.nav_confirm_guardian_invitation_message));
			dialog.setCancelable(false);
			dialog.setPositiveButton(
					getString(R.string.nav_confirm_guardian_invitation_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int buttonId) {
							String sInvitationId = (String) v.getTag();

							int labelId = getResources().getInteger(R.integer.white_label_id);

							Timber.i("Confirm invitation " + sInvitationId + " for label id " + labelId);

							contactService.confirmInvitation(
									sInvitationId,
									/* theUserId= */ 0,
									/* theLanguage= */ "en-us",
									/* theLabelId= */ labelId);

							dialog.dismiss();
						}
					});

			dialog.setNegativeButton(
					getString(R.string.nav_confirm_guardian_invitation_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int buttonId) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = dialog.create();
			alert.show();
		}
	};

	protected View.OnClickListener mLowAccuracyListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only explains the low accuracy banner; the dialog must be dismissed with its button
			// since it cannot be cancelled.
			Timber.i("Low Accuracy banner clicked from Map view.");
			AlertDialog.Builder dialog = new AlertDialog.Builder(MapActivity.this);
			dialog.setTitle(R.string.device_low_accuracy_dialog_title);
			dialog.setMessage(getString(R.string.device_low_accuracy_dialog_message));
			dialog.setCancelable(false);
			dialog.setPositiveButton(
					R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int buttonId) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = dialog.create();
			alert.show();
		}
	};

	private void updateNotificationsCounter(int newEventCount) {
		// The badge is hidden for 0 or less but its text is always updated; nothing happens before
		// the options menu exists.
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.action_message_center);
			if (item != null) {
				View view = item.getActionView();
				TextView badgeTextView = (TextView) view.findViewById(R.id.counter_badge);
				if (badgeTextView != null) {
					badgeTextView.setVisibility(newEventCount > 0 ? View.VISIBLE : View.GONE);
					badgeTextView.setText(String.valueOf(newEventCount));
				}
			}
		}
	}

	private void CheckNotificationsCounter() {
		// Asks the server for a new count only when the last check is over a minute old.
		// Otherwise, including a stored time of 0, it shows the saved count. Example: 30 seconds
		// after the last check, the saved count is shown.
		boolean checkEvents = false;
		long lastTime = preferencesManager.getLastTimeNotificationsChecking();

		if (lastTime > 0L) {
			if ((System.currentTimeMillis() - lastTime) > 1 * 60 * 1000) {
				checkEvents = true;
				Timber.i("Check notifications count");
				messageCenterService.getNewEventsCount();
			} else {
				Timber.i("Notifications checking time laps too short. Ignored.");
				checkEvents = false;
			}
		}

		if (!checkEvents) {
			updateNotificationsCounter(preferencesManager.getLastNotificationsCounter());
		}
	}

	private void CheckAppNotifications() {
		// Reloads the app notifications, whose result reaches onGetAppNotificationEvents.
		Timber.i("Check AppNotifications...");

		appNotificationsService.start(getBaseContext(), getString(R.string.app_notifications_filename));
	}

	/**
	 * Same search as findDevice(int) but over any collection, comparing the boxed id with equals.
	 */
	private Device findDevice(Collection<Device> devices, int deviceId) {
		if (devices != null) {
			Iterator<Device> iteratorDevice = devices.iterator();
			while (iteratorDevice.hasNext()) {
				Device device = iteratorDevice.next();

				if (device.getId().equals(deviceId)) {
					return device;
				}
			}
		}

		return null;
	}

	/**
	 * Checks for the contact in the background, then adds it on the main thread with the device's
	 * cached picture if it is missing. The weak reference lets the activity be collected;
	 * onPostExecute does nothing if it was.
	 */
	private static class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private WeakReference<MapActivity> myClassWeakReference;
		private Device currentDevice;

		MyAsyncTask(MapActivity theMapActivity, Device theDevice) {
			this.myClassWeakReference = new WeakReference<>(theMapActivity);
			this.currentDevice = theDevice;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Perform the time consuming operation in a separate thread. The
			// doInBackground method runs on a worker thread, separate from the UI thread.
			boolean bResult = ContactUtil.isContactExist(
					myClassWeakReference.get(),
					currentDevice.getFirstName(),
					currentDevice.getLastName(), currentDevice.getGsmNumber());

			try {
				// A fixed two-second wait after the check, before the result goes back to the main
				// thread.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			MapActivity mMapActivity = myClassWeakReference.get();
			if (mMapActivity == null) {
				return;
			}
			if (!bResult) {
				Bitmap bitmap = mMapActivity.imageManager.getImage(currentDevice);

				byte[] photo = null;
				if (bitmap != null) {
					photo = BitmapUtil.bitmapToByteArray(bitmap);
				}

				bResult = ContactUtil.addContact(mMapActivity,
						currentDevice.getFirstName(),
						currentDevice.getLastName(),
						currentDevice.getGsmNumber(),
						photo);

				Toast.makeText(mMapActivity, bResult ? R.string.setup_complete_contact_added
								: R.string.setup_complete_contact_added_failed, Toast.LENGTH_SHORT)
						.show();
				if (bResult) {
					Timber.i("Contact '" + currentDevice.getFirstName() + "' added!");
				} else {
					Timber.e("An error has occurred when adding contact '" + currentDevice.getFirstName() + "'.");
				}
				// After a successful add, the family list is rebuilt only in the Family view so
				// the card's add button can reflect the new contact.
				if (bResult && mMapActivity.isFamilyView()) {
					mMapActivity.updateNavigationHeader();
					mMapActivity.deviceService.updateDeviceContacts();
				}
			} else {
				Toast.makeText(mMapActivity, R.string.setup_complete_contact_exist, Toast.LENGTH_SHORT)
						.show();

				Timber.e("Contact '" + currentDevice.getFirstName() + "' already exists!");
			}

			// Cleared on every path that reaches here, so addContact can start again.
			mMapActivity.mbAddingContact = false;
		}
	}
}
