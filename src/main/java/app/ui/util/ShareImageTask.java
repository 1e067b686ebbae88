/*
 * Turns a shared Intent into an image for the picker on a background thread. doInBackground tries,
 * in order, the Intent's data URI, the EXTRA_TEXT string, a byte-array EXTRA_STREAM and the string
 * form of the EXTRA_STREAM object, and passes each to loadImage until one succeeds. loadImage
 * downloads web URLs into a cache file, sets host.sourceUri and has ImagePicker.prepareImage load
 * the image. onPostExecute refreshes the preview on success, or shows a toast and cancels the
 * picker on failure.
 */
package app.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zallavia.app.network.NetworkData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class ShareImageTask extends AsyncTask<Intent, Void, Boolean> {
	public final ImagePicker host;
	
	public ShareImageTask(ImagePicker host) {
		this.host = host;
	}
	
	public final boolean loadImage(String url) {
		// Null or empty input returns false; strings that are not web URLs, such as file paths or
		// content URIs, go straight to prepareImage.
		if (url != null && url.length() != 0) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Downloads and byte streams share one cache file name, so each one overwrites the
				// previous image.
				String filePath = DeviceUtils.getCacheFile(host.activity, "marketsite_temp.jpg").toString();
				okhttp3.OkHttpClient client = NetworkData.getClient();
				boolean success = false;
				okhttp3.Response response = null;
				FileOutputStream fos = null;
				try {
					okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
					builder.url(url);
					response = client.newCall(builder.build()).execute();
					// A status outside 200–299 is turned into an IOException so it takes the same
					// failure path as network errors.
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected HTTP response " + response.code());
					}
					
					InputStream is = response.body().source().inputStream();
					
					BufferedInputStream bis = new BufferedInputStream(is);
					fos = new FileOutputStream(filePath);
				
					int nread;
					byte[] data = new byte[2048];
					while ((nread = bis.read(data)) != -1) {
						fos.write(data, 0, nread);
					}
					fos.flush();
					fos.close();
					is.close();
					success = true;
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					if (fos != null) {
						try {
							fos.close();
						}
						catch (IOException e) {
						}
					}
					if (response != null) {
						response.body().close();
					}
				}
				
				if (success) {
					// The local file path replaces the web URL; a failed download sets url to
					// null, so loadImage returns false.
					url = filePath;
				}
				else {
					url = null;
				}
			}
			
			if (url != null) {
				// Any Throwable raised while preparing the image counts as not loaded, and false
				// is returned.
				try {
					host.sourceUri = url;
					return ImagePicker.prepareImage(host, 0.0f);
				}
				catch (Throwable t) {
					t.printStackTrace();
					String message = t.getMessage();
				}
			}
		}
		
		return false;
	}

	@Override
	public Boolean doInBackground(Intent... params) {
		// Both fields are cleared first, so a failed run keeps no value from an earlier share.
		host.label = null;
		host.sourceUri = null;
		
		Intent intent = params[0];
		if (intent == null) {
			return false;
		}
		
		Uri extra = intent.getData();
		String extraString = "Intent Extra: " + extra;
		if (extra != null) {
			String url = extra.toString();
			// Rewrites the authority of this gallery provider's content URIs before loading; only
			// this one prefix is changed.
			if (url.startsWith("content://com.android.gallery3d.provider")) {
				url = url.replace("com.android.gallery3d", "com.google.android.gallery3d");
			}
			
			if (loadImage(url)) {
				return true;
			}
		}
		
		String info = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (loadImage(info)) {
			return true;
		}
		else {
			// Text that is not a loadable image is kept as the picker's label.
			host.label = info;
		}
		
		byte[] imageData = intent.getByteArrayExtra(Intent.EXTRA_STREAM);
		if (imageData != null) {
			File temp = DeviceUtils.getCacheFile(host.activity, "marketsite_temp.jpg");
			FileOutputStream fos = null;
			boolean written = false;
			try {
				fos = new FileOutputStream(temp);
				fos.write(imageData);
				fos.close();
				written = true;
			}
			catch (IOException ioe) {
				String message = ioe.getMessage();
			}
			finally {
				if (fos != null) {
					try {
						fos.close();
					}
					catch (IOException ioe) {
					}
				}
			}
			
			if (written && loadImage(temp.toString())) {
				return true;
			}
			// The temp file is deleted only when writing or loading it failed.
			temp.delete();
		}
		
		try {
			Bundle bundle = intent.getExtras();
			Object o = bundle.get(Intent.EXTRA_STREAM);
			// A missing bundle or stream entry throws a NullPointerException here, which the
			// handler below catches.
			if (loadImage(o.toString())) {
				return true;
			}
		}
		catch (ClassCastException cce) {
		}
		catch (NullPointerException npe) {
			// this is for devices which don't even have an extra stream
		}
		
		return false;
	}
	
	@Override
	public void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		
		if (success) {
			if (host.previewDialog != null) {
				host.previewDialog.updateButtons();
			}
		}
		else {
			// On failure the user sees a long toast, and the picker's callback is told that the
			// pick was cancelled.
			Toast.makeText(host.activity.getBaseContext(), 2131756239, Toast.LENGTH_LONG).show();
			host.callback.onCancelled();
		}
	}
}
