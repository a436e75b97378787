/*
 * Lets the signed-in user edit their first name, last name, email, phone number and profile
 * picture, and also hosts a navigation drawer that leads to other screens. When the view is
 * created, getUser loads the user through UserService, fills the form, and loads the picture. The
 * phone number is only set once CountriesManager has supplied the country list. Saving validates
 * the phone number and sends a UserAccount through updateUserProfile. The result comes back as a
 * UserEvent.UpdateV2 on the Otto bus, which this fragment is registered on between onStart and
 * onStop. On success, onUserUpdate stores the picture and tells the host activity, which must
 * implement EditProfileCallback, that editing is complete.
 */
package com.ralsato.ui.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.CountriesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.model.AccountAddress;
import com.ralsato.model.Address;
import com.ralsato.model.Country;
import com.ralsato.model.Device;
import com.ralsato.model.User;
import com.ralsato.model.UserAccount;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.ImageSelector;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class EditProfileFragment extends BaseFragment {

	/**
	 * This key is read from the host intent in onCreate as a Device[], and it is written with a
	 * Device[] when opening the message and leaderboard screens.
	 */
	public static final String EXTRA_DEVICES = "com.ralsato.service.extra.devices";

	/**
	 * These characters are kept out of the name fields in two ways: the input filter blocks them
	 * while typing, and cleanInputText strips them from values loaded from the server.
	 */
	private static final String FILTERS_CHARACTERS = "$&()*+,/<>=@[]_~`{}|";
	/**
	 * This request code links the camera and storage request made in choose() to the check in
	 * onRequestPermissionsResult.
	 */
	private static final int REQ_PERMISSIONS = 7200;

	@Inject ImageService imageService;
	@Inject AccountApi accountApi;
	@Inject CountriesManager countriesManager;
	@Inject UserService userService;
	@Inject AppPreferencesManager preferencesManager;
	@Inject UserApiV2 userApiV2;
	@Inject DeviceService deviceService;
	@Inject ImageManager imageManager;
	@Inject Bus bus;

	@BindView(R.id.phone_text) PhoneText phoneText;
	@BindView(R.id.first_name) EditText txtFirstName;
	@BindView(R.id.last_name) EditText txtLastName;
	@BindView(R.id.email_address) EditText txtEmailAddress;

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

	@BindView(R.id.navigation_view) NavigationView navigationView;
	private RelativeLayout navigationHeader;


	@BindView(R.id.profile_picker) ImageChooser profilePicker;

	/**
	 * viewDisposables collects the subscriptions made in getUser and is cleared in onDestroyView,
	 * so that loads still in flight stop calling back into views that have been released.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();
	private final CompositeDisposable viewDisposables = new CompositeDisposable();

	private EditProfileCallback callbacks;
	private Handler handler;
	private Dialog mProgressDialog;
	/**
	 * This stays null until getUser emits a user; update, changePassword and onUserUpdate all read
	 * it, so they depend on that load having succeeded.
	 */
	private User theUser;

	private ImageSelector imageSelector;

	private InputFilter malphaNumericFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The whole inserted text is looked up as a substring of FILTERS_CHARACTERS. Typing
			// "@" or "_" gives a source that matches, so "" is returned and the insertion is
			// dropped. Returning null keeps the source as it was.
			if (source != null && FILTERS_CHARACTERS.contains(source+""))
				return "";
			return null;
		}
	};

	/**
	 * This runs on every edit to the phone field and can only set an error; it never clears one.
	 */
	protected TextWatcher mPhoneTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				String number = phoneText.getGsmNumber();
				if (!TextUtils.isEmpty(number)) {
					// With an empty region, libphonenumber accepts only numbers in international
					// form with a leading "+". Anything else throws NumberParseException, which is
					// ignored below.
					Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, "");
					String p = phoneNumber.getNationalNumber()+"";
					boolean valid = false;
					int countryCode = phoneNumber.getCountryCode();
					valid = !TextUtils.isEmpty(p) && countriesManager.IsGsmNumberLengthValid(countryCode, p);
					// The national part must pass the country's length check and also be at most
					// 10 digits. For example, an 11-digit national number is flagged even if the
					// country check accepts it.
					if (!valid || p.length() > 10) {
						phoneText.setError(getString(R.string.invalid_phone_number));
					}
				}
			}
			catch (NumberParseException e) {}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private List<Device> devices;
	private boolean mbPrimaryUser;

	public static Fragment newInstance() {
		Bundle b = new Bundle();
		Fragment fragment = new EditProfileFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checking before the cast turns a host activity without the interface into an
		// IllegalArgumentException instead of a ClassCastException.
		if (!(getActivity() instanceof EditProfileCallback))
			throw new IllegalArgumentException("Activity must implement EditProfileFragment.Callbacks");

		callbacks = ((EditProfileCallback)getActivity());
		// Devices are taken from the intent only when the extra is present. Arrays.asList returns
		// a fixed-size list, and handleNavigationItemSelected later replaces it.
		if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra(EXTRA_DEVICES))
			devices = Arrays.asList((Device[])getActivity().getIntent().getSerializableExtra(EXTRA_DEVICES));


		// The flag is read once per creation; onResume uses it to lock the email field for users
		// who are not primary.
		mbPrimaryUser = preferencesManager.isPrimaryUser();

		// Without this call, onCreateOptionsMenu is never called and the save action does not
		// appear.
		this.setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		// The bind must happen before any @BindView field is used below; those fields are null
		// until then.
		ButterKnife.bind(this, rootView);

		AppCompatActivity activity = ((AppCompatActivity)getActivity());
		// The toolbar becomes the action bar, with its title and up arrow hidden, so only the
		// drawer toggle icon shows.
		activity.setSupportActionBar(toolbar);
		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
				R.string.navigation_open_drawer, R.string.navigation_close_drawer) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);


			}
		};

		drawerLayout.addDrawerListener(toggle);
		// syncState makes the toggle icon match whether the drawer is currently open or closed.
		toggle.syncState();

		navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);


		navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
		// Returning false leaves the tapped item unhighlighted in the drawer.
		navigationView.setNavigationItemSelectedListener(item -> {
			handleNavigationItemSelected(item);
			return false;
		});


		updateNavigationMenu();
		((TextView)navigationHeader.findViewById(R.id.TextView_FamilyView)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawers();
				// Tapping the header's family view returns to the map, passing that view's id as
				// the dashboard command.
				backToMap(R.id.TextView_FamilyView);
			}
		});
		// The selector updates the picker directly. When the picture is deleted, the bitmap is
		// cleared, so update() later sends an empty photo.
		imageSelector = ImageSelector.create(this, new ImageSelector.Callbacks() {
			@Override
			public void onSelected(Bitmap image) {
				profilePicker.setImageBitmap(image);
			}

			@Override
			public void onError(String message) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDeleted() {
				profilePicker.setImageBitmap(null);
				profilePicker.restoreDefault();
			}

			@Override
			public void onCancelled() {

			}
		});

		profilePicker.setCallback(new ImageChooser.Callback() {
			@Override
			public void choose() {
				// Both permissions are needed. If either is missing, a request is made, and
				// onRequestPermissionsResult resumes the selection once both are granted.
				if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestForPermissions(REQ_PERMISSIONS, R.string.permission_request_profile_picture_message, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				} else {
					imageSelector.select(profilePicker.getImageBitmap() != null);
				}
			}
		});

		// setFilters replaces any filters already set on these fields with this single one.
		txtFirstName.setFilters(new InputFilter[] { malphaNumericFilter });
		txtLastName.setFilters(new InputFilter[] { malphaNumericFilter });

		phoneText.showCountriesCode(false);
		phoneText.getPhone().addTextChangedListener(mPhoneTextWatcher);
		// The profile is fetched here, so every view recreation fetches it again and shows the
		// progress dialog again.
		getUser();
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The selection resumes only for this fragment's request code, and only when every
		// requested permission is granted.
		if (requestCode == REQ_PERMISSIONS && isAllPermissionsGranted(requestCode, R.string.permissions_camera_and_photos_are_disabled, R.string.permission_request_profile_picture_message, permissions, grantResults)) {
			imageSelector.select(profilePicker.getImageBitmap() != null);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means onUserUpdate is delivered only
		// while the fragment is started.
		bus.register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mbPrimaryUser)
			txtEmailAddress.setEnabled(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		bus.unregister(this);
		compositeDisposable.dispose();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDisposables.clear();
	}

	private void getUser() {
		// The progress dialog opened here closes in onError, or in either countries callback after
		// onComplete.
		ShowProgress(true);
		userService.getUser()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<User>() {
					private Disposable d;

					@Override
					public void onSubscribe(Disposable d) {
						this.d = d;
						// Adding the subscription to viewDisposables means onDestroyView cancels
						// the load if the view is torn down first.
						viewDisposables.add(d);
					}

					@Override
					public void onNext(final User user) {
						theUser = user;
						populateForm();

						// The picture is loaded as a second request. Its errors are ignored, so
						// the picker keeps its default image.
						imageService.getUserPicture(theUser.id)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Observer<Bitmap>() {
									private Disposable d;

									@Override
									public void onSubscribe(Disposable d) {
										this.d = d;
										viewDisposables.add(d);
									}

									@Override
									public void onNext(Bitmap image) {
										profilePicker.setImageBitmap(image);
									}

									@Override
									public void onError(Throwable e) {
									}

									@Override
									public void onComplete() {
										d.dispose();
									}
								});

					}

					@Override
					public void onError(Throwable e) {
						ShowProgress(false);
						Toast.makeText(getActivity(), R.string.toast_error_when_getting_profile, Toast.LENGTH_LONG).show();
						callbacks.onEditComplete();
					}

					@Override
					public void onComplete() {
						d.dispose();
						// The phone number is set only after the country list arrives, with "US"
						// as the default country. If the user has no phone, the field stays empty.
						// Progress is hidden in both outcomes.
						countriesManager.setonCountriesUpdated(new CountriesManager.Callbacks() {
							@Override
							public void onCountriesUpdated(List<Country> lstCountries) {
								phoneText.setCountryList(lstCountries, "US");
								if (!TextUtils.isEmpty(theUser.getPhone()))
									phoneText.setPhoneNumber(theUser.getPhone());
								ShowProgress(false);
							}

							@Override
							public void onCountriesFailed() {
								ShowProgress(false);
							}
						});

					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// In demo mode a popup is shown. When the device is offline, nothing happens, but
				// the item is still reported as handled.
				if (!DemoManager.INSTANCE.isDemoModeRunning() ) {
					if (ConnectionManager.INSTANCE.isConnectedAndReady())
						handleSave();
				} else
					DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is passed to imageSelector, with no check on the request code
		// here.
		imageSelector.handleActivityResult(requestCode, resultCode, data);
	}

	@Subscribe
	public void onUserUpdate(UserEvent.UpdateV2 event) {
		if (event.response.isSuccessfull()) {
			imageService.storeUserPicture(theUser.id, profilePicker.getImageBitmap());
			imageManager.addUserPhoto(theUser.id, profilePicker.getImageBitmap());
			// The Handler is tied to the main looper, so the delayed runnable runs on the UI
			// thread.
			handler = new Handler(getActivity().getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ShowProgress(false);
					callbacks.onEditComplete();
				}
			}, 1000);
			return;
		}

		String error = event.response.message;
		String errorData = event.response.data;

		// Parameter errors gain the server's detail. For example, message "Invalid parameter" with
		// data "phone" becomes "Invalid parameter: phone".
		if (!TextUtils.isEmpty(error) && (error.contains("Invalid parameter") || error.contains("Missing parameter")) && !TextUtils.isEmpty(errorData)) {
			error += (": " + errorData);
		}
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		Timber.e(error);
		ShowProgress(false);
	}

	@OnClick(R.id.change_password_button)
	public void changePassword() {
		// In demo mode the button does nothing.
		if ( !DemoManager.INSTANCE.isDemoModeRunning() ) {
			callbacks.changePassword(theUser);
		}
	}

	/**
	 * Progress is shown only once validation passes; onUserUpdate hides it again.
	 */
	private void handleSave() {
		if (isValid()) {
			ShowProgress(true);
			update();
		}
	}

	/**
	 * Each call with true creates a new non-cancelable dialog and overwrites mProgressDialog,
	 * while false cancels only the one last stored, so calls are expected to come in pairs.
	 */
	private void ShowProgress(boolean flag) {
		if (flag) {
			View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading_progress, null);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setView(viewDialog);
			alertDialog.setCancelable(false);
			mProgressDialog = alertDialog.create();
			mProgressDialog.show();
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}
	
	private boolean isValid(){
        boolean isValid = false;
        // When there is no view, the method returns false and no error is set.
        if(getView() != null) {
			FormEditText pp = (FormEditText) getView().findViewById(R.id.mobile_phone);
			FormEditText[] allFields = {pp};
			boolean allValid = true;
			for (FormEditText field : allFields) {
				// testValidity() is written first so that every field's validator runs, and shows
				// its error, even after an earlier field has failed.
				allValid = field.testValidity() && allValid;
			}
			isValid = allValid;

			Phonenumber.PhoneNumber phoneNumber = phoneText.getPhoneNumber();
			String number = phoneText.getGsmNumber();

			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// Parsing uses the selected country as the region, so national formats are
				// accepted here, unlike in the text watcher. The country code passed to the length
				// check comes from phoneText.getPhoneNumber(). Any exception makes the form
				// invalid.
				Phonenumber.PhoneNumber pNumber = phoneUtil.parse(number, phoneText.getCurrentCountry());
				String p = pNumber.getNationalNumber() + "";
				isValid = isValid && !TextUtils.isEmpty(p) && countriesManager.IsGsmNumberLengthValid(phoneNumber.getCountryCode(), p);
				isValid = isValid && p.length() <= 10;
			} catch (Exception e) {
				isValid = false;
			}
			if (!isValid) {
				pp.setError(getString(R.string.invalid_phone_number));
			}
		}
		return isValid;
	}

	private void update() {
		// The form values are copied into theUser first, and the UserAccount below is then built
		// from theUser.
		theUser.setFirstName(txtFirstName.getText().toString());
		theUser.setLastName(txtLastName.getText().toString());
		// Phone is stored in E.164 form, which keeps a significant leading zero. For example,
		// code 1 and 5551234567 give "+15551234567".
		theUser.setPhone(phoneText.getGsmNumber());

		theUser.setEmail(txtEmailAddress.getText().toString());

		// A present picture is resized and sent as Base64. With no picture, for example after a
		// delete, an empty string is sent.
		if( profilePicker.getImageBitmap() != null ) {
			theUser.setPhoto(
				ImageUploaderUtil.toBase64(
					ImageUploaderUtil.resizeBitmap(profilePicker.getImageBitmap())));
		}
		else {
			theUser.setPhoto("");
		}

		// Placeholder address; only its country id, the user's own, is sent with the account
		Address address = new Address();
		address.setStreetAddress("address");
		address.setCity("city");
		address.setCountryId(theUser.getCountryId());
		address.setState("X");
		address.setZipCode("12345");

		UserAccount account = new UserAccount();
		account.setFirstName(theUser.getFirstName());
		account.setLastName(theUser.getLastName());
		account.setPhone(theUser.getPhone());
		account.setEmail(theUser.getEmail());
		account.setPhoto(theUser.getPhoto());
		account.setAddress(new AccountAddress(theUser.getStreetAddress(), theUser.getCity(), theUser.getZipCode(), theUser.getState(), address.getCountryId()));
		// The call returns without a result; the outcome arrives later on the bus as
		// UserEvent.UpdateV2, handled by onUserUpdate.
		userService.updateUserProfile(account);
	}

	private void populateForm() {
		txtFirstName.setText(cleanInputText(theUser.getFirstName()));
		txtLastName.setText(cleanInputText(theUser.getLastName()));
		// The email is set as it is, because the character filter applies only to the name fields.
		txtEmailAddress.setText(theUser.getEmail());
	}

	// Strips every character that the input filter rejects
	private String cleanInputText(String input) {
		// Null or empty input is returned unchanged. For example, "Ann_(Lee)" becomes "AnnLee".
		if (!TextUtils.isEmpty(input)) {
			for (int i = 0, n = FILTERS_CHARACTERS.length(); i < n; i++) {
				input = input.replace(FILTERS_CHARACTERS.substring(i, i + 1), "");
			}
		}
		return input;
	}
	/**
	 * The id is stored as the dashboard command, MapActivity is started with
	 * FLAG_ACTIVITY_CLEAR_TOP and the "fromCache" extra, and this activity is finished.
	 */
	private void backToMap(int alert){
		preferencesManager.setDashBoardCommand(alert);
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.ralsato.fromCache", true);
		startActivity(intent);
		getActivity().finish();
	}
	/**
	 * The drawer always closes first. Nothing else happens when the fragment is detached or the
	 * connection is not ready.
	 */
	private void handleNavigationItemSelected(MenuItem item) {
		drawerLayout.closeDrawers();
		if (getActivity() == null) return;
		if (!ConnectionManager.INSTANCE.isConnectedAndReady()) return;
		// The device list is refetched on every selection, replacing any list taken from the
		// intent.
		devices = deviceService.getListDevices();
		int id = item.getItemId();
		switch (id) {
			case R.id.navigation_item_map:
			// Logout also goes back to the map, carrying the logout item's id as the dashboard
			// command.
			case R.id.navigation_item_logout:
				backToMap(id);
				break;
			case R.id.navigation_item_message:
				// The message and leaderboard screens receive the device list; when it is null,
				// the tap is ignored.
				if (devices != null) {
					Intent intent = new Intent(getActivity(), TokkActivity.class);
					// Converting to Device[] matches the array cast used when onCreate reads
					// EXTRA_DEVICES back.
					intent.putExtra(EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
					startActivity(intent);
				}

				break;
			case R.id.navigation_item_contacts:
				startActivity(new Intent(getActivity(), ContactListActivity.class));
				break;

			case R.id.navigation_item_safe_zones:
				startActivity(new Intent(getActivity(), SafeZoneActivity.class));
				break;
			case R.id.navigation_item_daily_planner:
				startActivity(new Intent(getActivity(), DailyPlannerActivity.class));
				break;
			case R.id.navigation_item_leaderboard:
				if (devices != null) {
					Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
					intent.putExtra(EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
					startActivity(intent);
				}
				break;
			case R.id.navigation_item_settings:
				startActivity(new Intent(getActivity(), AppSettingsActivity.class));
				break;
			case R.id.navigation_item_support:
				startActivity(new Intent(getActivity(), SupportActivity.class));
				break;
		}
	}
	/**
	 * The result is true as soon as any device is not a guest. An empty collection gives false.
	 */
	private boolean isPrimaryUser(Collection<Device> collection) {
		for (Device d : collection) {
			if (!d.isGuest())
				return true;
		}
		return false;
	}

	private void updateNavigationMenu() {
		if (navigationView != null) {
			Menu menu = navigationView.getMenu();
			if (menu != null) {
				// The collection is used with no null check, so getListDevices must return a
				// non-null collection here.
				Collection<Device> collection = deviceService.getListDevices();
				// The device group is hidden when there are no devices. Contacts, safe zones and
				// daily planner show only when a device is not a guest.
				menu.setGroupVisible(R.id.group_devices, !collection.isEmpty());
				boolean visible = isPrimaryUser(collection);
				MenuItem menuItem = menu.findItem(R.id.navigation_item_contacts);
				if (menuItem != null) {
					menuItem.setVisible(visible);
				}
				menuItem = menu.findItem(R.id.navigation_item_safe_zones);
				if (menuItem != null) {
					menuItem.setVisible(visible);
				}
				menuItem = menu.findItem(R.id.navigation_item_daily_planner);
				if (menuItem != null) {
					menuItem.setVisible(visible);
				}
			}
		}
	}
}
