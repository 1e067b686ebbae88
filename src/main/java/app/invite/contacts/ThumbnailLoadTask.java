/*
 * Decodes a contact photo off the main thread, scaled down by a power of two to fit the target
 * size, and sets it on the row's image view. It sets the result only if the view's tag still holds
 * the same URI. The first pass reads only the bounds. The stream is then reopened, because it
 * cannot be rewound, and a second pass decodes with the chosen sample size.
 */
package app.invite.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.zallavia.app.R;

import java.io.IOException;
import java.io.InputStream;

public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap>
{
    public final ThumbnailRunnable runnable;
    public final int maxWidth;
    public final int maxHeight;

    public ThumbnailLoadTask(ThumbnailRunnable runnable, int maxWidth, int maxHeight)
    {
        this.runnable = runnable;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap doInBackground(Void... params)
    {
        Bitmap bitmap = null;
        InputStream stream = null;
        try
        {
            // Decode image size
            stream = runnable.adapter.context.getContentResolver().openInputStream(Uri.parse(runnable.url));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, opts);
            stream.close();

            // Find the correct scale value. It should be the power of 2.
            int sampleSize = 1;
            // The loop tests half the current size, so the sample doubles only while the next
            // halving would still be at least the target. For example, 400x400 into a 100x100 view
            // gives 200, then 100, stopping at 50, so the sample is 4 and the decoded size is
            // 100x100.
            opts.outWidth /= 2;
            opts.outHeight /= 2;
            // If either target dimension is 0, as it is for an unmeasured view, the loop is
            // skipped and the image decodes at full size.
            while (maxWidth > 0 && opts.outWidth >= maxWidth && maxHeight > 0 && opts.outHeight >= maxHeight)
            {
                sampleSize *= 2;

                opts.outWidth /= 2;
                opts.outHeight /= 2;
            }

            stream = runnable.adapter.context.getContentResolver().openInputStream(Uri.parse(runnable.url));
            opts = new BitmapFactory.Options();
            opts.inScaled = false;
            opts.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap)
    {
        // Recycled rows change the view's tag, so a late result for an earlier URI is dropped.
        if (runnable.url.equals(runnable.view.getTag()))
        {
            // do nothing if the FancyImageView has been used for another image
            // otherwise swap in either the actual image, or the image load failure 'default' image

            if (bitmap == null)
            {
                runnable.view.setImageResource(R.drawable.bg_default_profile_photo);
            }
            else
            {
                runnable.view.setImageBitmap(bitmap);
            }
        }
    }
}
