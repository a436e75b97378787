/*
 * Loads a device's picture as a Bitmap and reports it through ImageCallback. In demo mode the
 * image comes from DemoManager and the callback fires synchronously inside getDeviceImage.
 * Otherwise DeviceApi fetches the image, and the callback fires later from the response handler.
 */
package com.ralsato.api.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsato.DemoManager;
import com.ralsato.model.Device;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class ImageStore {

    private Context context;
    private DeviceApi deviceApi;

    @Inject
    public ImageStore(Context context, DeviceApi deviceApi) {
        this.context = context;
        this.deviceApi = deviceApi;
    }

    public void getDeviceImage(Device device, ImageCallback callback) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            deviceApi.getChildImage(
                    device.getId().intValue(),
                    new ResponseCallback() {
                        @Override
                        public void success(Response response) {
                            try {
                                // Only status 200 is decoded. Any other status that reaches
                                // success ends in failure, as does an exception while reading or
                                // decoding the body, or one thrown by callback.success itself.
                                if (response.getStatus() == 200) {
                                    TypedInput in = response.getBody();
                                    // decodeStream returns null for data it cannot decode, and
                                    // that null is passed on to success.
                                    Bitmap bitmap = BitmapFactory.decodeStream(in.in());
                                    callback.success(bitmap);
                                } else {
                                    callback.failure();
                                }
                            } catch (Exception e) {
                                callback.failure();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.failure();
                        }
                    }
            );
        } else {
            callback.success(DemoManager.INSTANCE.getDeviceImage(device.getId()));
        }
    }

    public interface ImageCallback {
        void success(Bitmap bitmap);
        void failure();
    }
}
