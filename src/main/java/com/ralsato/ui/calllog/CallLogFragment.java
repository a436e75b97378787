/*
 * Shows the call history of one device in a list. newInstance stores the device id in the
 * arguments, and onCreateView binds the views and reads the id back. Each onResume subscribes to
 * DeviceService.getCallHistory, keeps the last emitted list in calls and, on completion, installs
 * a CallLogAdapter over it; in demo mode this waits for a random delay. Each row shows a call-type
 * icon, the description, the time and the duration, and asks loadUserImage for the device's
 * circular picture. onStop drops the subscription and any pending delayed reveal.
 */
package com.ralsato.ui.calllog;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.call.models.CallLogItem;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class CallLogFragment extends BaseFragment {
	private final static String LOG_TAG = CallLogFragment.class.getName();
	private static final String ARG_DEVICE_ID = "deviceId";

	/**
	 * Collects the subscriptions made in onResume so onStop can dispose of them together.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();
	@BindView(R.id.call_log_list)
	ListView listView;
	@BindView(R.id.empty)
	TextView empty;
	@BindView(R.id.activity_spinner)
	ProgressBar progressBar;
	@Nullable	//not every layout contains a toolbar
	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@Inject
	DeviceService deviceService;
	@Inject DeviceApi deviceApi;
	@Inject ImageManager imageManager;

	/**
	 * Read from the arguments in onCreateView, so it is set before onResume and loadUserImage use
	 * it.
	 */
	private int deviceId;
	private CallLogAdapter adapter;
	/**
	 * Holds the list from the most recent onNext; each CallLogAdapter wraps this list when it is
	 * constructed, in onComplete.
	 */
	private List<CallLogItem> calls;
	/**
	 * Created only in demo mode; onStop removes its pending runnables.
	 */
	private Handler handler;

	public static Fragment newInstance(int deviceId) {
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_DEVICE_ID, deviceId);
		Fragment fragment = new CallLogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call_log, container, false);

		ButterKnife.bind(this, view);

		ImageButton backButton = view.findViewById(R.id.back_button);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
				}
			});
		}

		// Bundle.getInt returns 0 when the key is missing.
		deviceId = getArguments().getInt(ARG_DEVICE_ID);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForEvents();

		// Shows the spinner and hides the list until onError or onComplete switches them back.
		ShowLoading(true);

		// The subscription is made again on every resume, so returning to the fragment reloads the
		// history.
		deviceService.getCallHistory(deviceId).subscribe(new Observer<List<CallLogItem>>() {
			@Override public void onSubscribe(Disposable d) {
				compositeDisposable.add(d);
			}

			@Override public void onNext(List<CallLogItem> callLogItems) {
				calls = callLogItems;
			}

			@Override public void onError(Throwable e) {
				ShowLoading(false);
				Timber.e(e);
				Toast.makeText(getContext(), R.string.toast_error_when_getting_call_history,
						Toast.LENGTH_SHORT).show();
			}

			@Override public void onComplete() {
				// Outside demo mode the list appears at once; in demo mode the spinner stays for
				// DemoManager.getRandomDelay(1, 2) before the same reveal.
				if(!DemoManager.INSTANCE.isDemoModeRunning()){
					ShowLoading(false);
					listView.setAdapter(new CallLogAdapter());
				}
				else{
					// Kept in a field so onStop can cancel the delayed reveal if the fragment
					// stops first.
					handler = new Handler(getActivity().getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowLoading(false);
							listView.setAdapter(new CallLogAdapter());
						}
					}, DemoManager.INSTANCE.getRandomDelay(1, 2));
				}
			}
		});
	}

	@Override public void onPause() {
		super.onPause();
		unregisterForEvents();
	}

	@Override public void onStop() {
		super.onStop();
		// clear() keeps the container usable for the next onResume()
		compositeDisposable.clear();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Hides the empty text in both states; nothing in this class makes it visible again.
	 */
	private void ShowLoading(boolean isLoading) {
		empty.setVisibility(View.GONE);
		listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * An inner class, so it can reach the fragment's calls, getActivity and getString; it takes
	 * calls as it is at construction.
	 */
	private class CallLogAdapter extends ArrayAdapter<CallLogItem> {
		public CallLogAdapter() {
			super(getActivity(), 0, calls);
		}

		@NonNull
		@Override
		public View getView(int position, View rowView, @NonNull ViewGroup parent) {

			ViewHolder holder;

			// Recycles rows: a new row is inflated and its holder is stored as the tag, and a
			// recycled row reuses the holder from its tag instead of looking the views up again.
			if (rowView == null) {
				rowView = getActivity().getLayoutInflater().inflate(
						R.layout.row_item_call, null);

				holder = new ViewHolder(rowView);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			CallLogItem call = getItem(position);
			if (null != call) {
				// 1 is incoming, 2 outgoing and 0 missed; any other value leaves whatever icon the
				// recycled row last showed.
				switch(call.getType()) {
					case 1:
						holder.imgType.setImageResource(R.drawable.ic_incoming_call);
						break;
					case 2:
						holder.imgType.setImageResource(R.drawable.ic_outgoing_call);
						break;
					case 0:
						holder.imgType.setImageResource(R.drawable.ic_missed_call);
						break;
				}
				holder.txtDescription.setText(call.getDescription());

				StringBuilder builder = new StringBuilder();

				// Formatted in the device's default locale. A call without a time shows its
				// duration only.
				if (call.getTime() != null) {
					builder.append(SimpleDateFormat.getDateTimeInstance().format(call.getTime()));
					builder.append(" - ");
				}

				// Seconds split by the arithmetic below. For example, 3725 gives 1 hour, (3725 %
				// 3600) / 60 = 2 minutes and 5 seconds, and 125 gives 2 minutes 5 seconds. Exactly
				// 3600 takes the minute branch and gives 60 minutes 0 seconds, and 60 gives 60
				// seconds.
				int duration = call.getDuration();
				if (duration > 3600) {
					builder.append(duration / 3600).append(getString(R.string.hour)).append(" ")
							.append((duration % 3600) / 60).append(getString(R.string.minute))
							.append(" ")
							.append((duration % 3600) % 60).append(getString(R.string.second));
				} else if (duration > 60) {
					builder.append(duration / 60).append(getString(R.string.minute)).append(" ")
							.append(duration % 60).append(getString(R.string.second));
				} else {
					builder.append(duration).append(getString(R.string.second));
				}

				holder.txtTime.setText(builder.toString());
			}

			// Runs for every bound row, recycled ones included, so outside demo mode each getView
			// starts its own image request.
			loadUserImage(holder);

			return rowView;
		}
	}

	private void loadUserImage(final ViewHolder holder) {
		if(!DemoManager.INSTANCE.isDemoModeRunning()){
			deviceApi.getChildImage(deviceId, new ResponseCallback() {
				@Override
				public void success(Response response) {
					try {
						// The callback can arrive after the fragment is detached, when
						// getResources would throw, so the picture is set only while it is added.
						if(CallLogFragment.this.isAdded()) {
							final Bitmap bitmap;
							InputStream input = response.getBody().in();
							Bitmap returnedBitmap = BitmapFactory.decodeStream(input);
							// decodeStream returns null when the body is not a decodable image;
							// the device's default photo is used instead.
							if (returnedBitmap != null) {
								bitmap = returnedBitmap;
							} else {
								bitmap = imageManager.getDefaultPhoto(deviceId);
							}
							RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
							roundedBitmapDrawable.setCircular(true);

							holder.imgUser.setImageDrawable(roundedBitmapDrawable);
						}
					} catch (IOException e) {
						Timber.e("Unable to load user image: " + deviceId, e.getMessage());
					} catch (OutOfMemoryError e){
						Timber.e(e.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					//We dont need to show an error thrown here to the user as the proper cached/default watch image is loaded.
					if(getActivity() != null) {
						Bitmap bitmap = imageManager.getImage(deviceId);
						if (bitmap == null) {
							bitmap = imageManager.getDefaultPhoto(deviceId);
						}
						RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
						rbd.setCircular(true);

						holder.imgUser.setImageDrawable(rbd);
					}
				}
			});
		} else {
			// Demo mode never calls the API and shows the default photo.
			Bitmap bitmap = imageManager.getDefaultPhoto(deviceId);
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
			roundedBitmapDrawable.setCircular(true);

			holder.imgUser.setImageDrawable(roundedBitmapDrawable);
		}
	}

	/**
	 * Static, so a holder keeps no reference to the fragment; the row binding fills its fields by
	 * id.
	 */
	static class ViewHolder
	{
		@BindView(R.id.call_type) ImageView imgType;
		@BindView(R.id.call_description) TextView txtDescription;
		@BindView(R.id.call_time) TextView txtTime;
		@BindView(R.id.user_image)RoundedImageView imgUser;

		public ViewHolder(View view)
		{
			ButterKnife.bind(this, view);
		}
	}

}
