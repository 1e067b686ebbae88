/*
 * Lets the user take a photo or pick one from the gallery, shows it full screen, and returns the
 * chosen image through ImagePickerListener. showSourceDialog creates the picker and either shows a
 * source chooser or goes straight to the storage-permission check. launchCamera and launchGallery
 * start an external activity with request code 6002 or 6001, and register the picker for the
 * result when the activity is a FancyActivity. onActivityResult wraps the returned image in an
 * Intent and passes it to intentListener if one is set, otherwise to showPreview. The preview
 * dialog starts ShareImageTask and RotateImageTask; its use button passes the shared label,
 * savedPath and bitmap fields that prepareImage fills.
 */
package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.ZoomableImageView;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.data.UserParser;

/**
 * onActivityResult returns true for codes 6001 and 6002, even when nothing comes of them, and
 * false for every other code.
 */
public class ImagePicker implements FancyActivity.ActivityResultListener {
	public Activity activity;
	/**
	 * Gets onImageReady from the use button, and onCancelled either from showPreview with null
	 * data or from the dialog's fade-out after a cancel.
	 */
	public ImagePickerListener callback;
	/**
	 * The constructor sets this to null; when a caller sets it, picked images skip the preview
	 * dialog and go only to this listener.
	 */
	public IntentPickListener intentListener;

	// last update record
	public String label = null;
	/**
	 * prepareImage first opens this as a content URI and falls back to treating it as a file path;
	 * while it is null, prepareImage returns false.
	 */
	public String sourceUri = null;
	/**
	 * Holds only the extra rotation passed to the last successful prepareImage, not the EXIF
	 * rotation that was added to it.
	 */
	public float rotation = 0f;
	/**
	 * Set to the fancy_temp2.jpg cache path after a successful prepareImage; each success
	 * overwrites that same file.
	 */
	public String savedPath = null;
	/**
	 * updateButtons treats null here as still loading and shows the spinner instead of the image.
	 */
	public Bitmap bitmap = null;
	public PreviewDialog previewDialog = null;


	public ImagePicker(Activity activity, ImagePickerListener callback) {
		this.activity = activity;
		intentListener = null;
		this.callback = callback;
	}

	/**
	 * Returns the picker at once; the image arrives later through the callback.
	 */
	public static ImagePicker showSourceDialog(Activity activity, String label, ImagePickerListener callback) {
		ImagePicker picker = new ImagePicker(activity, callback);

		// hasCamera decides whether any chooser appears, while the PackageManager check below
		// decides whether it includes the camera row, so a chooser with only the gallery row is
		// possible.
		if (DeviceUtils.hasCamera) { // if device has camera, present camera-gallery choice
			OptionItem[] items;
			if (picker.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				items = new OptionItem[] {
						new OptionItem(picker, R.drawable.ic_camera, R.string.use_camera, R.string.new_photo_message),
						new OptionItem(picker, R.drawable.ic_collections, R.string.title_gallery, R.string.existing_photo_message)
				};
			} else {
				items = new OptionItem[] {
						new OptionItem(picker, R.drawable.ic_collections, R.string.title_gallery, R.string.existing_photo_message)
				};
			}

			StyledDialog dialog = new StyledDialog(picker.activity);
			dialog.setDialogTitle(label);
			// Both the adapter and the click listener receive this picker, so the row the user
			// taps acts on this instance.
			dialog.setListView(new IconListAdapter(picker, picker.activity,
					R.layout.styled_list_item_wicon, android.R.id.text1, items), new OptionClickListener(picker, dialog));
			dialog.show();

		} else { // on device without camera, just launch gallery
			// Without a camera no dialog is shown, and the storage check leads straight to the
			// gallery.
			picker.requestStoragePermission();
		}

		return picker;
	}

	/**
	 * The camera writes to the cache file fancy_temp.jpg, and the 6002 branch of onActivityResult
	 * reads the same name, so both must change together.
	 */
	public final void launchCamera() {
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// prepare uri to use for camera, put it in intent's extra
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", DeviceUtils.getCacheFile(activity, "fancy_temp.jpg")));

			// Registering before starting the activity lets onActivityResult see code 6002; with
			// any other Activity type this code does not route the result here.
			if (activity instanceof FancyActivity) {
				((FancyActivity)activity).addActivityResultListener(this);
			}
			activity.startActivityForResult(cameraIntent, 6002);

		} catch (Throwable t) { // device can't take photo!
			// Every failure here, such as an unresolvable FileProvider URI or no activity able to
			// handle the capture intent, ends in the same toast.
			Toast.makeText(activity, R.string.err_camera_not_available, Toast.LENGTH_LONG).show();
		}
	}

	public final void launchGallery() {
		// Any image MIME type is accepted, and the chooser is created without a title.
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		if (activity instanceof FancyActivity) {
			((FancyActivity)activity).addActivityResultListener(this);
		}
		// Request code 6001 must match the gallery branch of onActivityResult.
		activity.startActivityForResult(Intent.createChooser(gallery, null), 6001);
	}

	/**
	 * Replaces the activity's single permissionCallback, so a callback assigned earlier is lost;
	 * the new one reacts only to request 102.
	 */
	public final void requestStoragePermission() {
		if (activity instanceof FancyActivity) {
			((FancyActivity)activity).permissionCallback = new FancyActivity.PermissionCallback() {
				@Override
				public void onPermissionsResult(int whichRequest, String[] permission, int[] granted) {
					if (whichRequest == 102) {
						if (granted[0] == PackageManager.PERMISSION_GRANTED) {
							launchGallery();
						} else {
							Toast.makeText(activity, R.string.err_access_storage_denied, Toast.LENGTH_LONG).show();
						}
					}
				}
			};
		}

		// Below API 23 the permission comes with installation, so the gallery opens at once. On 23
		// and above without the grant, the gallery opens only later, from the callback, if the
		// user allows it.
		if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
			// Returning here keeps the gallery from opening before the user has answered.
			return;
		}

		launchGallery();
	}


	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent, which is what a backed-out picker returns, still returns true but
		// shows nothing and calls no callback.
		if (requestCode == 6001) {
			// image from gallery
			if (data != null) {
				try {
					Uri targetUri = data.getData();

					Intent imageIntent = new Intent();
					// Only the URI and an image MIME type are carried, so the gallery and camera
					// results reach the listener in the same form.
					imageIntent.setDataAndType(targetUri, "image/*");
					if (intentListener != null) {
						intentListener.onIntentPicked(imageIntent);
					} else {
						showPreview(imageIntent);
					}

				} catch (Throwable e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.err_access_storage_denied, Toast.LENGTH_LONG).show();
				}
			}
			return true;
		} else if (requestCode == 6002) {
			// image from camera
			if (resultCode == Activity.RESULT_OK) {
				// prepare the cached uri
				File out = DeviceUtils.getCacheFile(activity, "fancy_temp.jpg");

				Intent imageIntent = new Intent();
				// The camera was handed a FileProvider content URI, but the same file is passed on
				// here as a file URI.
				imageIntent.setDataAndType(Uri.fromFile(out), "image/*");

				if (intentListener != null) {
					intentListener.onIntentPicked(imageIntent);
				} else {
					showPreview(imageIntent);
				}
			}
			return true;
		}

		return false;
	}


	public final void showPreview(Intent data) {
		// Null data counts as a cancel, so onCancelled fires at once and no dialog is created.
		if (data == null) {
			callback.onCancelled();
			return;
		}

		previewDialog = new PreviewDialog();
		previewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});

		// Runs on the first show only: updateButtons shows the spinner while bitmap is null,
		// ShareImageTask starts with the picked data, and then the listener removes itself so a
		// later show does not restart loading.
		previewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				previewDialog.updateButtons();
				new ShareImageTask(ImagePicker.this).execute(data);
				previewDialog.setOnShowListener(null);
			}
		});
		previewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// dismiss() reads this flag to report onCancelled after the fade and frees the image.
				previewDialog.cancelled = true;
				// Only the field is cleared here; this listener does not recycle the bitmap.
				bitmap = null;
			}
		});
		previewDialog.show();
	}

	/**
	 * Returns false and leaves the owner's fields untouched when sourceUri is null, when nothing
	 * decodes, or when the JPEG cannot be written, because the fields are set only after compress
	 * succeeds.
	 */
	public static boolean prepareImage(ImagePicker owner, float addRotation) {
		if (owner.sourceUri == null) return false;

		Bitmap bitmap = null;
		try {
			// try to get as stream
			InputStream is = owner.activity.getContentResolver().openInputStream(Uri.parse(owner.sourceUri));
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null) {
					try { is.close(); } catch (IOException e) { }
				}
			}
		} catch (Throwable t) {
			// Any failure of the stream path, including an exception from openInputStream, falls
			// back to decoding sourceUri as a plain file path.
			bitmap = BitmapFactory.decodeFile(owner.sourceUri);
		}

		// On API 19 and later the descriptor decode always runs and replaces the earlier result;
		// an IOException keeps whatever bitmap was already decoded.
		if (bitmap == null || Build.VERSION.SDK_INT >= 19) {
			// try to open url directly with 19 or later
			try {
				ParcelFileDescriptor pdf = owner.activity.getContentResolver().openFileDescriptor(Uri.parse(owner.sourceUri), "r");
				bitmap = BitmapFactory.decodeFileDescriptor(pdf.getFileDescriptor());
				pdf.close();
			} catch (IOException e) { }
		}

		if (bitmap == null) return false;

		// scale down if bigger than 1280x1280
		int maxSize = 1280;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: 4000x3000 goes to the else branch and becomes 1280x960, while 3000x4000 becomes
		// 960x1280. Images already within 1280 on both sides, or with a zero side, are left as
		// they are.
		if (width != 0 && height != 0 && (maxSize < width || maxSize < height)) {
			int newWidth;
			int newHeight;
			// Both sides carry the same factor, so this only asks whether the image is taller than
			// it is wide.
			if (maxSize * height > maxSize * width) {
				newWidth = (maxSize * width) / height;
				newHeight = maxSize;
			} else {
				newWidth = maxSize;
				newHeight = (maxSize * height) / width;
			}

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// createScaledBitmap may return the source object itself, so the source is recycled
			// only when a separate bitmap was made.
			if (!bitmap.equals(scaledBitmap)) {
				bitmap.recycle();
			}
			bitmap = scaledBitmap;
		}

		if (bitmap == null) return false;


		// rotate based on exif info
		float exifRotation = -1f;
		Uri imageUri = Uri.parse(owner.sourceUri);
		try {
			owner.activity.getContentResolver().notifyChange(imageUri, null);
			ContentResolver cr = owner.activity.getContentResolver();
			Cursor c = cr.query(imageUri,
					new String[] { android.provider.MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);

			if (c != null) {
				try {
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.ORIENTATION);
						// A null column value leaves -1 in place, so the EXIF fallback still runs.
						exifRotation = c.getString(columnIndex) != null ? (float)c.getInt(columnIndex) : exifRotation;
					}
				} finally {
					c.close();
				}
			}

		} catch (Throwable t) {
		}

		boolean tried = exifRotation != -1f;
		if (!tried) {
			// tries direct exif if failed to get exif through uri
			Uri uri = imageUri;
			ExifInterface exif = null;
			try {
				// Needs a real file path; any exception leaves exif null, which gives orientation
				// 0 and therefore 0 degrees.
				String filePath = UserParser.getFilePathFromUri(owner.activity, uri);
				exif = new ExifInterface(filePath);
			} catch (IOException e) {
			} catch (Exception e) {
			}

			int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				exifRotation = 90f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				exifRotation = 180f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				exifRotation = 270f;
			} else {
				// Normal, flipped, transposed and unknown orientations all give 0 degrees here.
				exifRotation = 0f;
			}
		}

		// Example: EXIF 270 plus an added 180 is 450, and 450 % 360 gives 90.
		float rotation = (exifRotation + addRotation) % 360f;


		// apply rotation when needed
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Same rule as with scaling: recycle the source only if createBitmap returned a new
			// object.
			if (!bitmap.equals(rotatedBitmap)) {
				bitmap.recycle();
			}
			bitmap = rotatedBitmap;
		}

		if (bitmap == null) return false;

		// Every call writes the same fancy_temp2.jpg at JPEG quality 80, replacing the previous
		// output.
		File cache = DeviceUtils.getCacheFile(owner.activity, "fancy_temp2.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(cache.toString());

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();

			// success, remember info
			owner.rotation = addRotation;
			owner.savedPath = cache.toString();
			owner.bitmap = bitmap;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}




	/**
	 * As an inner class it reads the picker's activity, callback, label, savedPath and bitmap
	 * directly, so its buttons act on that shared state.
	 */
	public class PreviewDialog extends Dialog {
		public ZoomableImageView imageView;
		public LinearLayout toolbar;
		public FrameLayout container;
		public ImageView cancelButton;
		public ImageView useButton;
		public ImageView rotateButton;
		/**
		 * Set only by the picker's cancel listener; dismiss checks it after the fade to decide
		 * whether to call onCancelled.
		 */
		public boolean cancelled = false;

		public PreviewDialog() {
			super(activity, R.style.DialogFullscreen);

			Window w = getWindow();
			WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
			wp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(wp);

			w.setWindowAnimations(R.style.AppTheme_SlideFadeTransition);

			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			if (Build.VERSION.SDK_INT >= 21) {
				w.setStatusBarColor(0xFF000000);
			}

			// Touching outside never cancels; whether the back key cancels is switched by
			// updateButtons and the rotate button.
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void dismiss() {
			AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
			fadeAnim.setDuration(250);
			// Keeps the container faded out until the window is removed, so it does not jump back
			// to full opacity.
			fadeAnim.setFillAfter(true);
			fadeAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {}
				@Override
				public void onAnimationRepeat(Animation anim) {}
				@Override
				public void onAnimationEnd(Animation anim) {
					PreviewDialog.super.dismiss();
					imageView.popImageBitmap();
					if (cancelled && callback != null) {
						callback.onCancelled();
					}
				}
			});
			container.startAnimation(fadeAnim);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Resources res = activity.getResources();
			container = new FrameLayout(activity);
			container.setBackgroundColor(0xFF000000);
			FrameLayout.LayoutParams flp;

			imageView = new ZoomableImageView(activity);
			imageView.setVisibility(View.VISIBLE);
			container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			int ripplePadding = res.getDimensionPixelSize(R.dimen.notice_padding_x);
			int rippleSize = DeviceUtils.getToolbarHeight(activity, activity);
			toolbar = new LinearLayout(activity);
			toolbar.setBackgroundColor(0xCD000000);
			toolbar.setOrientation(LinearLayout.HORIZONTAL);

			cancelButton = new ImageView(activity);
			cancelButton.setImageResource(R.drawable.ic_clear_dark);
			cancelButton.setBackgroundResource(ViewUtils.resolveThemeAttributeId(activity, R.attr.actionBarItemBackground));
			cancelButton.setScaleType(ImageView.ScaleType.CENTER);
			cancelButton.setClickable(true);
			cancelButton.setFocusable(true);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() runs the picker's cancel listener, which sets cancelled, and then
					// this dialog's dismiss with its fade.
					cancel();
				}
			});
			// The padding dimension is used as the button width and the toolbar height as the
			// button height.
			toolbar.addView(cancelButton, ripplePadding, rippleSize);
			// The weight-1 spacer pushes the use button to the far end of the toolbar.
			toolbar.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1f));

			useButton = new ImageView(activity);
			useButton.setImageResource(R.drawable.ic_done_dark);
			useButton.setBackgroundResource(ViewUtils.resolveThemeAttributeId(activity, R.attr.actionBarItemBackground));
			useButton.setScaleType(ImageView.ScaleType.CENTER);
			useButton.setClickable(true);
			useButton.setFocusable(true);
			useButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the current label, savedPath and bitmap. cancelled stays false, so
					// the following dismiss reports no onCancelled.
					callback.onImageReady(label, savedPath, bitmap);
					dismiss();
				}
			});
			toolbar.addView(useButton, ripplePadding, rippleSize);
			// The toolbar stays gone until updateButtons sees a bitmap.
			toolbar.setVisibility(View.GONE);
			flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.TOP;
			container.addView(toolbar, flp);


			rotateButton = new ImageView(activity);
			rotateButton.setImageResource(R.drawable.ic_rotate_right);
			StyledProperty cp = new StyledProperty();
			cp.border.shapeStyle = 1;
			cp.color.bg.normal = 0xA0000000;
			cp.color.bg.pressed = 0xA0404040;
			cp.color.ripple = 0xFF404040;
			if (Build.VERSION.SDK_INT >= 16) {
				rotateButton.setBackground(cp.getDrawable());
			} else {
				rotateButton.setBackgroundDrawable(cp.getDrawable());
			}
			rotateButton.setScaleType(ImageView.ScaleType.CENTER);
			rotateButton.setClickable(true);
			rotateButton.setFocusable(true);
			rotateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Everything is locked while RotateImageTask runs; only the non-null branch of
					// updateButtons enables the buttons again.
					imageView.setSpinnerVisible(true);
					setCancelable(false);
					cancelButton.setEnabled(false);
					rotateButton.setEnabled(false);
					useButton.setEnabled(false);

					new RotateImageTask(ImagePicker.this).execute();
				}
			});
			int buttonSize = res.getDimensionPixelSize(R.dimen.fab_size_normal);
			flp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
			flp.rightMargin = res.getDimensionPixelOffset(R.dimen.fab_margin_right);
			flp.bottomMargin = res.getDimensionPixelOffset(R.dimen.fab_margin_bottom);
			flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			container.addView(rotateButton, flp);

			flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			flp.gravity = Gravity.CENTER;
			container.setLayoutParams(flp);

			setContentView(container);
		}

		public void updateButtons() {
			// Does nothing unless the dialog is showing, so calls made before show or after
			// dismiss are ignored.
			if (!isShowing()) return;

			// In the loading state the toolbar is INVISIBLE rather than GONE, and back is
			// disabled, but the button enabled states are left as they were.
			if (bitmap == null) {
				setCancelable(false);
				imageView.setSpinnerVisible(true);
				toolbar.setVisibility(View.INVISIBLE);

			} else {
				setCancelable(true);
				cancelButton.setEnabled(true);
				rotateButton.setEnabled(true);
				useButton.setEnabled(true);

				imageView.setSpinnerVisible(false);
				imageView.setImageBitmap(bitmap);
				toolbar.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface ImagePickerListener {
		void onImageReady(String label, String filePath, Bitmap bitmap);
		void onCancelled();
	}

	/**
	 * Optional alternative to the preview: when set, it receives the wrapped image Intent instead
	 * of the preview dialog.
	 */
	public interface IntentPickListener {
		void onIntentPicked(Intent intent);
	}
}
