/*
 * Lets the user pick a profile photo for a SignupController through ImagePicker's source dialog. A
 * chosen image sets the owner's profilePhoto to its PNG path and shows the bitmap cropped, with
 * hover on. On cancel the view falls back to the account's profileImageUrl when one exists,
 * otherwise to a centered resource image with hover off.
 */
package app.search;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.ui.util.ImagePicker;

import com.zallavia.app.widgets.FancyImageView;

public class ImageShareListener implements View.OnClickListener {
    public final SignupController owner;
    public final FancyImageView imageView;
    public ImageShareListener(SignupController owner, FancyImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        ImagePicker.showSourceDialog(owner.activity, owner.activity.getString(2131756038), new ImagePicker.ImagePickerListener() {
            @Override
            public void onImageReady(String jpegPath, String pngPath, Bitmap bitmap) {
                // Only the PNG path is kept; the JPEG path is not stored.
                owner.profilePhoto = pngPath;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                imageView.setHoverEnabled(true);
            }

            @Override
            public void onCancelled() {
                String url = null;
                // A null account and a null profileImageUrl both lead to the resource fallback
                // below.
                if (null != owner.account) {
                    url = owner.account.profileImageUrl;
                }
                if (null != url) {
                    // Crop and hover are applied only once the remote image has loaded, not when
                    // the request starts.
                    imageView.setCallback(new FancyImageView.ImageViewCallback() {
                        @Override
                        public void onImageLoaded(FancyImageView view, Bitmap bitmap) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setHoverEnabled(true);
                        }
                    });
                    imageView.setImageUrl(url);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(2131230981);
                    imageView.setHoverEnabled(false);
                }
            }
        });
    }
}
