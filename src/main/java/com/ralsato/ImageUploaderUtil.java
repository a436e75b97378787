/*
 * Static helpers for choosing, shrinking, rotating and encoding profile images. A caller builds a
 * chooser with getChooserIntents pointed at a file URI from getOutputUri. Afterwards getImageUri
 * takes the picked URI or falls back to the camera's output file. getBitMap and decodeUri then
 * load that image, pass it through resizeBitmap and rotate it according to the EXIF orientation
 * read from the file path. toBase64 and toBitmap convert between bitmaps and Base64 JPEG text, and
 * no state is kept between calls.
 */
package com.ralsato;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.ralsato.ui.DeleteProfileImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("ALL")
public class ImageUploaderUtil {
    private static final String TAG = ImageUploaderUtil.class.getCanonicalName();

    /**
     * Returns a gallery chooser whose extra entries are one explicit capture intent per installed
     * camera activity, each told to write to outputFileUri. When ableToRemove is set, it adds an
     * entry that opens DeleteProfileImageActivity. With no camera apps installed, the chooser
     * shows only the gallery and the optional remove entry.
     */
    public static Intent getChooserIntents(Context context, Uri outputFileUri, PackageManager packageManager, boolean ableToRemove) {
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Setting both component and package makes each entry launch exactly that camera
            // activity.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        Intent gallery = Intent.createChooser(galleryIntent, context.getString(R.string.select_source));
        if (ableToRemove) {
            Intent removeFromServer = new Intent(context, DeleteProfileImageActivity.class);
            cameraIntents.add(removeFromServer);
        }
        // EXTRA_INITIAL_INTENTS takes a Parcelable array, so the list is converted and sized to
        // fit.
        gallery.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        return gallery;
    }

    /**
     * Returns null after showing a toast when the directory is missing and cannot be created, so
     * callers must handle null. The name uses the current time in milliseconds, so two calls
     * within the same millisecond produce the same file.
     */
    public static Uri getOutputUri(Context context) {
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        if (!root.exists())
            if (!root.mkdirs()) {
                Toast.makeText(context, String.format(context.getString(R.string.creation_directory_error), root.getPath()),
                        Toast.LENGTH_LONG).show();
                return null;
            }
        String fileName = "img_" + System.currentTimeMillis() + ".jpg";
        return Uri.fromFile(new File(root, fileName));
    }

    /**
     * A gallery pick returns its URI in data. A camera capture written to EXTRA_OUTPUT may carry
     * no data, in which case the earlier output file URI is used.
     */
    public static Uri getImageUri(Uri outputFileUri, Intent data) {
        if (data != null && data.getData() != null)
            return data.getData();
        return outputFileUri;
    }

    /**
     * Returns null when loading fails. decodeUri already turns IO errors, including a missing
     * file, into null.
     */
    public static Bitmap getBitMap(Uri imageUri, Context context) {
        try {
            return decodeUri(imageUri, context);
        } catch (FileNotFoundException e) {
            Timber.e(e.getMessage());
            return null;
        }
    }

    /**
     * Measures the bitmap as the byte count of a quality-100 JPEG encoding. resizeBitmap compares
     * this value against 76800 bytes.
     */
    private static long imageSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte [] bytes = out.toByteArray();
        return bytes != null ? bytes.length : 0;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Scales to a fixed width of 300 and keeps the aspect ratio. For 1200x900 the ratio is
        // 1.333, giving 300x225. For 200x100 the ratio is 2, so new_height is 150, neither bound
        // is exceeded, and the bitmap is left unscaled.
        int new_width = 300;
        float ratio = (float)width / height;
        int new_height = (int) (new_width / ratio);

        if (width > new_width || height > new_height) {
            bitmap  = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);
        }
        long size = imageSize(bitmap);

        // Lower the JPEG quality step by step until the image fits in 75 KB or quality reaches 50
        if (size > 76800) {
            int quality = 100;
            Bitmap decoded = bitmap;
            // Each pass encodes the scaled bitmap at one lower quality, decodes the result, and
            // measures it again at quality 100. There are at most 50 passes, ending at quality 50,
            // and the result can still be above 76800 bytes.
            while (size > 76800 && quality > 50) {
                quality--;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                byte[] bytes = out.toByteArray();
                decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                size = imageSize(decoded);
            }

            bitmap  = decoded;
        }

        // Logs the original size, the final size and the last measured byte count.
        Timber.i("resizeBitmap(" + width + "x" + height + ")=" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + size);
        return bitmap;
    }

    /**
     * Resizing happens before rotation, so the rotation works on the small bitmap. A 90 or 270
     * degree turn then swaps the dimensions, for example 300x225 becomes 225x300. Any IOException
     * from loading or from reading EXIF data is logged and returns null.
     */
    public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
            bitmap = resizeBitmap(bitmap);
            String path = ImagePathUtil.getPath(context, selectedImage);
            int orientation = resolveBitmapOrientation(path);
            return applyOrientation(bitmap, orientation);

        } catch (IOException e) {
            Timber.e("Error in decodeUri: " + e.getMessage());
            return null;
        }
    }

    /**
     * A null bitmap gives null. NO_WRAP keeps the Base64 output on one line with no newline
     * characters.
     */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
        return null;
    }

    public static Bitmap toBitmap(String encodedImage) {
        // encodedImage must be non-null. If the decoded bytes are not an image, BitmapFactory
        // returns null.
        byte[] decodedString = Base64.decode(encodedImage.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static int resolveBitmapOrientation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A missing orientation tag reads as ORIENTATION_NORMAL, so no rotation is applied.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        int rotate = 0;
        // Only the three plain rotations are handled. Normal, mirrored and transposed values all
        // return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                return bitmap;
        }

        return RotateBitmap(bitmap, rotate);
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new, filtered bitmap covering the whole source. Angles of 90 or 270 swap width
        // and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Saves the bitmap into the shared image collection under a title with a millisecond
        // timestamp, then parses the location string it returns.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title" + System.currentTimeMillis(), null);
        return Uri.parse(path);
    }

    public static Bitmap BitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // Returns the full-size image with no resizing or EXIF rotation, unlike getBitMap.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            // Returns null when the image can't be loaded
        }
        return bitmap;
    }
}
