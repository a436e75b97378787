/*
 * Drives picking a profile image on behalf of a fragment. select launches a chooser, and the host
 * must forward the fragment's activity results to handleActivityResult. A picked image is resolved
 * off the main thread, rotated when its EXIF orientation needs it, and handed to the Crop library
 * for a square crop into a cache file. The crop result is decoded to a Bitmap for
 * Callbacks.onSelected, while a remove result gives onDeleted and failures give onError.
 * mImageUri, set by select, is shared with the background task.
 */
package com.ralsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.ImagePathUtil;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ImageSelector {
    /**
     * Request code for the chooser, kept apart from Crop.REQUEST_CROP so handleActivityResult can
     * route the two kinds of result.
     */
    private static int REQUEST_PICK = 9162;
    public enum Source {GALLERY, CAMERA}
    private Fragment mFragment;
    private Uri mImageUri;
    private Callbacks mCallbacks;
    private Dialog mProgressDialog;
    /**
     * Set by select; a remove_image result leads to onDeleted only when this is true.
     */
    private boolean mImageSet  = false;

    public static ImageSelector create(Fragment fragment, Callbacks callbacks) {
        return new ImageSelector(fragment, callbacks);
    }

    public  ImageSelector(Fragment fragment, Callbacks callbacks) {
        mFragment = fragment;
        mCallbacks = callbacks;
    }

    public void select(boolean image) {
        mImageSet = image;
        // The output Uri is kept so the background task can combine it with the returned intent to
        // locate the image; with no Uri nothing is launched and only an error is logged.
        mImageUri = ImageUploaderUtil.getOutputUri(mFragment.getActivity());
        if (mImageUri != null) {
            final Intent chooserIntent = ImageUploaderUtil.getChooserIntents(mFragment.getActivity(), mImageUri,
                    mFragment.getActivity().getPackageManager(), mImageSet);
            mFragment.startActivityForResult(chooserIntent, REQUEST_PICK);
        } else {
            Timber.e("Error when getting output uri from getOutputUri()");
        }
    }

    /**
     * true shows a non-cancelable loading dialog; false cancels and clears it if one is showing.
     */
    private void ShowProgress(boolean needToShow) {
        if(needToShow){
            View dialogView = mFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_loading_progress, (ViewGroup) null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mFragment.getActivity());
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            mProgressDialog = dialogBuilder.create();
            mProgressDialog.show();
        } else {
            if(mProgressDialog != null){
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK ){
            if(resultCode == Activity.RESULT_OK) {
                // A remove_image extra, as returned by DeleteProfileImageActivity, means delete
                // only when an image is set; otherwise the result is processed as a picked image.
                // Non-OK pick results are ignored.
                if(data != null && data.hasExtra("remove_image") && mImageSet == true){
                    mCallbacks.onDeleted();
                } else {
                    ShowProgress(true);
                    new MyAsyncTask(this, data).execute();
                }
            }
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    /**
     * Holds the selector weakly so the task does not keep it and its fragment alive; if it has
     * been collected, the task returns false and onPostExecute then does nothing.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ImageSelector> selectorRef;
        private Intent data;
        private String errorMessage;

        MyAsyncTask(ImageSelector selector, Intent intent) {
            this.selectorRef = new WeakReference<>(selector);
            this.data = intent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ImageSelector selector = selectorRef.get();
            if (selector == null) {
                return false;
            }
            Uri sourceUri = ImageUploaderUtil.getImageUri(selector.mImageUri, data);
            try {
                String path = ImagePathUtil.getPath(selector.mFragment.getActivity(), sourceUri);
                // Orientation values other than 6 and 3 send the source image to the crop step
                // unchanged.
                int orientation = ImageUploaderUtil.resolveBitmapOrientation(path);
                // EXIF orientations 6 and 3 need a rotation of 90 and 180 degrees
                if(orientation == 6 || orientation == 3) {
                    Bitmap sourceBitmap = ImageUploaderUtil.BitmapFromUri(selector.mFragment.getActivity(), sourceUri);
                    // Example: orientation 3 rotates by 180 degrees and orientation 6 by 90.
                    Bitmap bitmap = ImageUploaderUtil.RotateBitmap((sourceBitmap), (orientation == 3) ? 180 : 90);
                    // The rotated bitmap is saved under a new Uri so the crop activity can read
                    // it.
                    Uri uri = ImageUploaderUtil.getImageUri(selector.mFragment.getActivity(), bitmap);
                    selector.startCrop(uri);
                } else {
                    selector.startCrop(sourceUri);
                }
            } catch (Exception ex) {
                String errMessage = Log.getStackTraceString(ex);
                Timber.e("Error when saving image: " + ex.getMessage() + "\n" + errMessage);
                // Kept for onPostExecute, which passes it to onError; the message may be null.
                errorMessage = ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ImageSelector selector = selectorRef.get();
            if(selector != null) {
                selector.ShowProgress(false);
                // On success only the progress dialog is closed; the image arrives later through
                // the crop result.
                if (!aBoolean) {
                    selector.mCallbacks.onError(errorMessage);
                }
            }
        }
    }

    private void startCrop(Uri imageUri) {
        Context context = mFragment.getActivity();
        // Every crop writes to the same cache file named cropped, replacing the previous one.
        Uri outputUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        // Starting through the fragment makes the crop result return to its onActivityResult with
        // Crop.REQUEST_CROP, which must be forwarded here.
        new Crop(imageUri).output(outputUri).asSquare().start(context, mFragment);
    }

    private void handleCropResult(int resultCode, Intent result) {
        Activity activity = mFragment.getActivity();
        // Any other result code, such as a cancelled crop, produces no callback.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = ImageUploaderUtil.getBitMap(Crop.getOutput(result), activity);
            mCallbacks.onSelected(bitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            mCallbacks.onError(Crop.getError(result).getMessage());
        }
    }

    /**
     * Implemented by the host: onSelected receives the decoded square crop, and onError receives a
     * message that may be null.
     */
    public interface Callbacks {
        void onCancelled();
        void onSelected(Bitmap image);
        void onDeleted();
        void onError(String message);
    }
}
