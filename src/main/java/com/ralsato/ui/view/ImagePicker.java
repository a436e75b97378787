/*
 * A compound view for picking a profile image, with a flow to fill it from a chooser activity.
 * Tapping the edit button calls Callbacks.chooseImage. ChooserCallbacks implements that call: it
 * creates an output URI, starts a chooser with request code SELECT_PHOTO, and keeps the URI until
 * the owner forwards the activity result to handleResult, which loads the bitmap into the picker.
 * FragmentChooserCallbacks adds a square crop between picking and display. The same callbacks
 * instance must receive both chooseImage and handleResult, because outputFileUri lives in it.
 */
package com.ralsato.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import timber.log.Timber;

public class ImagePicker extends RelativeLayout {

  private RoundedImageView imageView;
  private Bitmap theImage;
  private View editButton;
  private Callbacks callbacks;
  /**
   * The request code for the chooser; handleResult recognises the pick result only by this value.
   */
  public static final int SELECT_PHOTO = 9162;

  public ImagePicker(Context context) {
    super(context);
    initialize();
  }

  public ImagePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ImagePicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  public void setCallbacks(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * A null bitmap brings back the centered camera placeholder. Otherwise the view shows a mutable
   * ARGB_8888 copy, while getBitmap returns the original passed in.
   */
  public void setImageBitmap(Bitmap bitmap) {
    theImage = bitmap;
    if(theImage == null) {
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      imageView.setImageResource(R.drawable.ic_photo_camera_default);
    } else {
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setImageBitmap(theImage.copy(Bitmap.Config.ARGB_8888, true));
    }
  }

  public Bitmap getBitmap() {
    return theImage;
  }

  private void initialize() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if(inflater != null) {
      // Inflated with a null root, so the layout's root attributes aren't applied; addView
      // supplies default layout params.
      View view = inflater.inflate(R.layout.view_image_picker, null);
      addView(view);

      imageView = (RoundedImageView) view.findViewById(R.id.profile_image);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      imageView.setImageResource(R.drawable.ic_photo_camera_default);
      editButton = view.findViewById(R.id.action_edit);
      // The callbacks are read at click time, so setCallbacks can come after construction. Taps
      // before then are ignored.
      editButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if(callbacks != null) {
            callbacks.chooseImage();
          }
        }
      });
    }
  }

  public interface Callbacks {
    void chooseImage();
  }

  public abstract static class ChooserCallbacks implements Callbacks {

    /**
     * Set by chooseImage and read when the result comes back. A new instance created between the
     * two calls would pass null here.
     */
    protected Uri outputFileUri;

    public abstract ImagePicker getImagePicker();

    public abstract Context getContext();

    public abstract void startChooserActivity(Intent intent, int requestCode);

    /**
     * The base handling acts only on a RESULT_OK result for SELECT_PHOTO. It loads whatever URI
     * ImageUploaderUtil resolves from outputFileUri and the result data.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
      if((requestCode != SELECT_PHOTO) || (resultCode != Activity.RESULT_OK)) {
        return;
      }
      Uri imageUri = ImageUploaderUtil.getImageUri(outputFileUri, data);

      Bitmap bMap = ImageUploaderUtil.getBitMap(imageUri, getContext());
      getImagePicker().setImageBitmap(bMap);
    }

    @Override
    public void chooseImage() {
      // When no output URI can be made, the chooser isn't started and only an error is logged.
      outputFileUri = ImageUploaderUtil.getOutputUri(getContext());
      if(outputFileUri != null) {
        Intent chooserIntent = ImageUploaderUtil.getChooserIntents(getContext(), outputFileUri, getContext().getPackageManager(), false);
        startChooserActivity(chooserIntent, SELECT_PHOTO);
      } else {
        Timber.e("Error when getting output uri from getOutputUri()");
      }
    }

  }

  /**
   * Routes the chooser and crop activities through a fragment, so their results arrive in that
   * fragment's onActivityResult, which must call handleResult.
   */
  public static class FragmentChooserCallbacks extends ChooserCallbacks {

    private Context context;
    private Fragment fragment;
    private ImagePicker imagePicker;

    public FragmentChooserCallbacks(Context context, Fragment fragment, ImagePicker imagePicker) {
      this.context = context;
      this.fragment = fragment;
      this.imagePicker = imagePicker;
    }

    @Override
    public Context getContext() {
      return context;
    }

    @Override
    public ImagePicker getImagePicker() {
      return imagePicker;
    }

    @Override
    public void startChooserActivity(Intent intent, int requestCode) {
      fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
      // The URI is resolved before the request code is checked, so this also runs for crop
      // results, where the value isn't used.
      Uri imageUri = ImageUploaderUtil.getImageUri(outputFileUri, data);
      // A successful pick starts cropping instead of loading the image. A crop result of any code
      // goes to handleCrop, and a cancelled pick does nothing.
      if((requestCode == ImagePicker.SELECT_PHOTO) && (resultCode == Activity.RESULT_OK)) {
        beginCrop(imageUri);
      } else if(requestCode == Crop.REQUEST_CROP) {
        handleCrop(resultCode, data);
      }
    }

    private void beginCrop(Uri source) {
      // Every crop writes to the same file in the cache directory, so each crop replaces the
      // previous output.
      Uri destination = Uri.fromFile(new File(getContext().getCacheDir(), "cropped"));
      Crop crop = new Crop(source).output(destination).asSquare();
      // Started through the fragment so that the crop result comes back there with
      // Crop.REQUEST_CROP.
      crop.start(context, fragment);
    }

    /**
     * A successful crop loads the cropped file into the picker; a crop error shows its message in
     * a short toast. Any other result code, such as cancel, leaves the image unchanged.
     */
    private void handleCrop(int resultCode, Intent result) {
      if(resultCode == Activity.RESULT_OK) {
        Bitmap bMap = ImageUploaderUtil.getBitMap(Crop.getOutput(result), getContext());
        getImagePicker().setImageBitmap(bMap);
      } else if(resultCode == Crop.RESULT_ERROR) {
        Toast.makeText(getContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Marks the picker as invalid by turning its border red. Nothing in this class sets the border
   * back.
   */
  public void setInvalidState() {

    imageView.setBorderColor(getResources().getColor(R.color.red, null));
  }
}
