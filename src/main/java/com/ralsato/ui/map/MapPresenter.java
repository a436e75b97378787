/*
 * Declares the operations a map view offers: placing, moving, showing and hiding device markers,
 * drawing safe zones, moving the camera and toggling satellite mode. The nested classes are plain
 * value holders, one carrying the selected device and two carrying a map position, used to pass
 * selection and click events to whoever receives them.
 */
package com.ralsato.ui.map;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.LatLng;
import com.ralsato.model.SafeZone;

public interface MapPresenter
{
	void updateDeviceLocation(
			int deviceId,
			double latitude,
			double longitude);

	void updateDeviceLocation(
			Device device,
			double latitude,
			double longitude,
			double accuracy,
			float bearing);

	void addSafeZone(SafeZone _safeZone);

	void updateDeviceIcon(Device _device, DeviceSettings _deviceSettings, Bitmap _bitmap);

	void bestFit();

	void zoomToFit(SafeZone _safeZone);

	void centerToUSA();

	void turnOnSatellite();

	void turnOffSatellite();

	boolean isSatelliteEnabled();

	void selectDevice(Device _device);

	void showDevice(Device _device);
	void hideDevice(Device _device);

	void clear();

	void showMyLocation(boolean _show);

	/**
	 * Returns the marker and its circle together as one Pair, both Google Maps model types, while
	 * positions elsewhere in this interface use the app's own LatLng type.
	 */
	Pair<Marker, Circle> addOrUpdateDevice(final Device _device, Bitmap _deviceBitmap, float _initialHeading);

	public class DeviceSelected {
		public Device theDevice;

		public DeviceSelected(Device _device){
			theDevice = _device;
		}
	}

	public class LongClick {
		public LatLng theLatLng;
		public LongClick(LatLng _latlng){
			theLatLng = _latlng;
		}
	}

	public class ShortClick {
		public LatLng theLatLng;
		public ShortClick(LatLng _latlng){
			theLatLng = _latlng;
		}
	}
}
