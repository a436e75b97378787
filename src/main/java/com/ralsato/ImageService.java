/*
 * Serves user pictures as Observables from three sources. In demo mode the picture comes from the
 * demo data. Otherwise it is the bitmap already stored in the image repository, or failing that a
 * network fetch whose decoded bitmap is written back to the repository. The two getters differ
 * only in failure handling: getUserOrDefaultPicture replaces a fetch error with the repository's
 * default image, while getUserPicture lets the error reach the subscriber. The repository acts as
 * shared cache state and is also written directly by storeUserPicture.
 */
package com.ralsato;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsato.api.v2.ContactApiV2;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.api.v2.UserApiV2;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImageService {
    private final DeviceApiV2 deviceApi;
    private final ContactApiV2 contactApi;
    private final UserApiV2 userApi;
    private final ImageRepository imageRepository;

    @Inject
    public ImageService(DeviceApiV2 deviceApi, ContactApiV2 contactApi, UserApiV2 userApi, ImageRepository imageRepository) {
        this.deviceApi = deviceApi;
        this.contactApi = contactApi;
        this.userApi = userApi;
        this.imageRepository = imageRepository;
    }

    public void storeUserPicture(int userId, Bitmap bitmap) {
        imageRepository.storeUserImage(userId, bitmap);
    }

    public Observable<Bitmap> getUserOrDefaultPicture(int userId) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            final Bitmap cached = imageRepository.getStoredUserImage(userId);
            if (cached == null) {
                // On a cache miss, the default image is read from the repository while the chain
                // is built, not when an error occurs. A failed fetch, or a decodeStream result of
                // null (which RxJava 2 map turns into a NullPointerException), emits that default.
                // Because doOnNext comes after onErrorReturnItem, the default is then stored under
                // userId as well.
                return userApi.fetchUserImage(userId)
                        .map(responseBody -> {
                            try {
                                return BitmapFactory.decodeStream(responseBody.byteStream());
                            } finally {
                                // The body is closed in finally, so the stream is released even
                                // when decoding throws.
                                responseBody.close();
                            }
                        })
                        .onErrorReturnItem(imageRepository.getDefaultUserImage(userId))
                        .doOnNext(bitmap -> imageRepository.storeUserImage(userId, bitmap));
            } else {
                return Observable.just(cached);
            }
        } else {
            // Demo mode skips both the repository and the network, so nothing is cached.
            return Observable.just(DemoManager.INSTANCE.getUserOrDefaultPicture(userId));
        }
    }

    public Observable<Bitmap> getUserPicture(int userId) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            final Bitmap cached = imageRepository.getStoredUserImage(userId);
            if (cached == null) {
                // There is no fallback here: network errors and null decodes reach the subscriber,
                // and nothing is stored.
                return userApi.fetchUserImage(userId)
                        .map(responseBody -> {
                            try {
                                return BitmapFactory.decodeStream(responseBody.byteStream());
                            } finally {
                                responseBody.close();
                            }
                        })
                        .doOnNext(bitmap -> imageRepository.storeUserImage(userId, bitmap));
            } else {
                return Observable.just(cached);
            }
        } else {
            return Observable.just(DemoManager.INSTANCE.getUserOrDefaultPicture(userId));
        }
    }
}
