/*
 * Fetches images over HTTP and decodes them into bitmaps on background threads, handing results to
 * an ImageCallback, which is an Android Handler. queueDecode and queueDownload start the workers
 * on first use, put a DecodeRequest into one of four queues and notify lock. Two DownloadThreads
 * poll the queues from index 0 upward, try the HTTP cache and then the network, and pass requests
 * that have a callback to the single DecodeThread. decodeImage subsamples and scales to the
 * callback's target size, and the result is posted back to the callback's looper; loadBitmap does
 * a cache-only fetch and decode on the caller's thread.
 */
package app.api.request;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageLoader
{
	// the 0th index represents highest priority.
	public static LinkedBlockingQueue<DecodeRequest>[] queues = null;
	/**
	 * Two threads created by startWorkers, each holding the same queues array.
	 */
	public static DownloadThread[] downloadThreads = null;
	/**
	 * Single consumer of requests whose bytes or cached stream are ready.
	 */
	public static DecodeThread decodeThread = null;
	/**
	 * Monitor that idle download threads wait on; queueDecode and queueDownload call notifyAll on
	 * it after each offer.
	 */
	public static final Object[] lock = new Object[0];
	/**
	 * Maps a prefetch URL to the time in milliseconds it was last queued, so queueDownload can
	 * drop repeats within 60 seconds.
	 */
	public static Map<String, Long> recentRequests = new HashMap<String, Long>();

	/**
	 * One unit of work passed from the queues to a DownloadThread and then to the DecodeThread. A
	 * null callback marks a prefetch, which is downloaded but never decoded. After download, data
	 * holds a body read from the network, or stream holds an open cached response that token can
	 * reopen.
	 */
	public static class DecodeRequest
	{
		public WeakReference<ImageCallback> callback;
		public String url;
		public byte[] data;
		public InputStream stream;
		public RequestToken token;
	}
	
	/**
	 * Marker type for an object that can reopen a request's source; decodeImage casts it to
	 * DownloadThread.UrlToken.
	 */
	public interface RequestToken
	{
	}
	
	public static void initialize()
	{
	}
	
	public static void releaseResources()
	{
	}
	
	/**
	 * Result of decodeImage; width and height are the bitmap's size after subsampling, before any
	 * stretch to the target size.
	 */
	public static class DecodedImage
	{
		public Bitmap bitmap;
		public int width;
		public int height;
		
		public DecodedImage(Bitmap bitmap, int width, int height)
		{
			this.bitmap = bitmap;
			this.width = width;
			this.height = height;
		}
	}

	public static class DecodeThread extends Thread
	{
		public LinkedBlockingQueue<DecodeRequest> requests;
		public Paint paint;

		public DecodeThread()
		{
			requests = new LinkedBlockingQueue<DecodeRequest>();
			paint = new Paint();
			setName("Acme Image Decoder");
			paint.setFilterBitmap(true);
		}
		
		@Override
		public void run()
		{
			// Android priority 2 is slightly less favoured than the default 0.
			Process.setThreadPriority(2);

			while (!isInterrupted())
			{
				try
				{
					DecodedImage decodedImage;
					// Blocks until a download thread offers a finished request.
					DecodeRequest r = requests.take();
					ImageCallback callback = r.callback.get();
					// Callback collected or cancelled: the open cached stream is closed and
					// nothing is delivered.
					if (callback == null || callback.cancelled)
					{
						if (r.stream != null)
							r.stream.close();
						continue;
					}

					try
					{
						decodedImage = decodeImage(r, paint);
					}
					catch (OutOfMemoryError e)
					{
						// On out-of-memory the thread requests a collection, waits 500 ms and
						// decodes once more; if that retry also fails, the callback gets an
						// Insufficient Memory error.
						String message = "GC: CacheDecodingThread: " + e;
						
						System.gc();
						Thread.sleep(500);
						decodedImage = null;
						try
						{
							decodedImage = decodeImage(r, paint);
						}
						catch (Throwable e2)
						{
						}
	
						if (decodedImage == null)
						{
							callback.deliverError("Insufficient Memory", r.url);
							continue;
						}
					}
					// decodeImage returns null for a cancelled callback, unreadable data or a
					// cached stream that couldn't be reopened.
					if (decodedImage == null)
					{
						if (!callback.cancelled)
							callback.deliverError("Failed to decode", r.url);
						continue;
					}

					callback.deliverBitmap(decodedImage, r.url);
				}
				catch (Throwable e)
				{
					// Any other throwable, such as one from a callback method, is printed and the
					// loop moves on.
					String message = "Exception on CacheDecodingThread: " + e;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes a request's data or cached stream to roughly the callback's target size, then
	 * stretches it to exactly that size. A bounds-only pass reads the dimensions, getTargetSize
	 * picks the target from them, a second pass decodes with a power-of-two sample size, and an
	 * oversized result is redrawn into a target-sized bitmap. Returns null when the callback is
	 * gone or cancelled, decoding fails, or a cached stream can't be reopened.
	 */
	@SuppressLint("NewApi")
	public static DecodedImage decodeImage(DecodeRequest r, Paint paint)
	{
		DecodedImage decodedImage;

		ImageCallback callback = r.callback.get();
		if (callback == null || callback.cancelled)
			return null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap, scaledBitmap;
		int sampleSize = 1;
		
		// Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;

		if (callback.usesRgb565())
			options.inPreferredConfig = Bitmap.Config.RGB_565;

		if (r.stream != null)
		{
			BitmapFactory.decodeStream(r.stream, null, options);
			// the bounds pass consumed the stream, so open the cached response again
			try
			{
				r.stream.close();
				r.stream = ((DownloadThread.UrlToken)r.token).openStream();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (r.stream == null)
				return null;
		}
		else
		{
			BitmapFactory.decodeByteArray(r.data, 0, r.data.length, options);
		}
		
		// A null or non-positive target size means decode at full size with default options.
		Point targetSize = callback.getTargetSize(options.outWidth, options.outHeight);
		if (targetSize == null || targetSize.x <= 0 || targetSize.y <= 0)
		{
			if (r.stream != null)
			{
				bitmap = BitmapFactory.decodeStream(r.stream);
				try
				{
					r.stream.close();
					r.stream = null;
				}
				catch (IOException e)
				{
				}
				if (bitmap == null)
					return null;
				return new DecodedImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
			}
			
			bitmap = BitmapFactory.decodeByteArray(r.data, 0, r.data.length);
			if (bitmap == null)
				return null;
			return new DecodedImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
		}
		
		// Picks the largest power-of-two sample whose result still covers the target in both
		// dimensions. For 1600x1200 and a 300x300 target: pre-halve to 800x600, loop to 400x300
		// with sampleSize 2, then to 200x150 with 4, which fails the test, so sampleSize is 4 and
		// the decode is about 400x300. A source no larger than the target keeps 1.
		options.outWidth >>= 1;
		options.outHeight >>= 1;
		
		while (options.outWidth >= targetSize.x && options.outHeight >= targetSize.y)
		{
			sampleSize <<= 1;
			options.outWidth >>= 1;
			options.outHeight >>= 1;
		}
		// Fresh options, since the bounds pass left inJustDecodeBounds set and outWidth and
		// outHeight halved; inScaled false stops density scaling.
		options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inSampleSize = sampleSize;
		if (callback.usesRgb565())
			options.inPreferredConfig = Bitmap.Config.RGB_565;

		if (r.stream != null)
		{
			bitmap = BitmapFactory.decodeStream(r.stream, null, options);
			try
			{
				r.stream.close();
				r.stream = null;
			}
			catch (IOException e)
			{
			}
		}
		else
		{
			bitmap = BitmapFactory.decodeByteArray(r.data, 0, r.data.length, options);
			r.data = null;
		}
		
		if (bitmap == null)
			return null;

		// Draws into a bitmap of exactly the target size with separate x and y scales, so aspect
		// ratio is not kept. For 400x300 into 300x300: xScale 0.75, yScale 1.0, the bitmap is
		// placed at (-50, 0) centred on (150, 150), and scaling about that centre maps its edges
		// to 0 and 300.
		if (bitmap.getWidth() > targetSize.x || bitmap.getHeight() > targetSize.y)
		{
			Bitmap.Config opaqueConfig = Bitmap.Config.ARGB_8888;
			if (callback.usesRgb565())
				opaqueConfig = Bitmap.Config.RGB_565;
			
			scaledBitmap = Bitmap.createBitmap(targetSize.x, targetSize.y, opaqueConfig);
			scaledBitmap.setHasAlpha(false);

			float xScale = (float)targetSize.x / (float)bitmap.getWidth();
			float yScale = (float)targetSize.y / (float)bitmap.getHeight();
			float xCenter = (float)targetSize.x / 2.0f;
			float yCenter = (float)targetSize.y / 2.0f;

			Matrix matrix = new Matrix();
			matrix.setScale(xScale, yScale, xCenter, yCenter);
			
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(bitmap, xCenter - (bitmap.getWidth() / 2), yCenter - (bitmap.getHeight() / 2), paint);
			
			decodedImage = new DecodedImage(scaledBitmap, bitmap.getWidth(), bitmap.getHeight());
			
			// Only the stretched copy is returned, so the intermediate is recycled.
			bitmap.recycle();
		}
		else
		{
			decodedImage = new DecodedImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
		}

		return decodedImage;
	}
	
	/**
	 * Receives decode results on its Looper's thread: worker threads call deliverBitmap or
	 * deliverError, which post message 1 or 2, and handleMessage calls onImageLoaded or
	 * onImageError.
	 */
	public static abstract class ImageCallback extends Handler
	{
		/**
		 * Carries the bitmap outside the message Bundle; volatile makes the worker's write visible
		 * to the handler thread.
		 */
		public volatile Bitmap bitmap = null;
		/**
		 * Checked by download threads, decodeImage, the DecodeThread and both deliver methods, so
		 * a cancelled callback receives nothing.
		 */
		public volatile boolean cancelled = false;
		public boolean pending = false;
		
		/**
		 * When true, both decode passes and the stretched bitmap use RGB_565, two bytes per pixel
		 * instead of four.
		 */
		public abstract boolean usesRgb565();
		
		/**
		 * Receives the source dimensions; null or a non-positive coordinate means full size.
		 */
		public abstract Point getTargetSize(int originalWidth, int originalHeight);

		public abstract void onImageLoaded(Bitmap bitmap, String url, int originalWidth, int originalHeight);
		
		public abstract void onImageError(String error, String url);

		public final void deliverBitmap(DecodedImage decodedImage, String url)
		{
			if (cancelled)
				return;
			
			bitmap = decodedImage.bitmap;
			Message message = Message.obtain(ImageCallback.this, 1);
			Bundle data = new Bundle();
			data.putString("fancy:url", url);
			data.putInt("fancy:original_width", decodedImage.width);
			data.putInt("fancy:original_height", decodedImage.height);
			message.setData(data);
			message.sendToTarget();
		}

		public final void deliverError(String error, String url)
		{
			if (cancelled)
				return;

			Message message = Message.obtain(ImageCallback.this, 2);
			Bundle data = new Bundle();
			data.putString("fancy:url", url);
			data.putString("fancy:error", error);
			message.setData(data);
			message.sendToTarget();
		}
		
		@Override
		public final void handleMessage(Message msg)
		{
			Bundle data = msg.getData();

			switch (msg.what)
			{
				case 1:
				{
					onImageLoaded(bitmap, data.getString("fancy:url"), data.getInt("fancy:original_width"), data.getInt("fancy:original_height"));
					break;
				}
				case 2:
				{
					onImageError(data.getString("fancy:error"), data.getString("fancy:url"));
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The request forbids the network, so getInputStream throws on a cache miss and the result
	 * stays false; a malformed URL also gives false.
	 */
	public static boolean isCached(String url)
	{
		URL url2;
		try
		{
			url2 = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		
		boolean cached = false;
		try
		{
			HttpURLConnection connection = (HttpURLConnection)url2.openConnection();
			connection.addRequestProperty("Cache-Control", "only-if-cached");
			InputStream in = connection.getInputStream();
			cached = true;
			in.close();
		}
		catch (IOException e)
		{
		}

		return cached;
	}
	
	/**
	 * Queues a prefetch on the last, lowest-priority queue. A URL queued within 60000 ms is
	 * skipped: queued at 0 s, a call at 30 s returns early and one at 61 s queues again.
	 */
	public static void queueDownload(String url)
	{
		if (url == null)
			return;

		long now = System.currentTimeMillis();
		Long lastTime = recentRequests.get(url);
		if (lastTime != null && lastTime.longValue() + 60000 > now)
			return;
		
		startWorkers();
		
		DecodeRequest request = new DecodeRequest();
		request.callback = null;
		request.url = url;
		request.data = null;
		queues[queues.length - 1].offer(request);

		synchronized (lock)
		{
			lock.notifyAll();
		}
		recentRequests.put(url, now);
	}
	
	/**
	 * Creates the workers on first use; later calls return at the first check.
	 */
	public static void startWorkers()
	{
		if (queues != null && downloadThreads != null && decodeThread != null)
			return;
		
		decodeThread = new DecodeThread();
		decodeThread.start();
		
		// Queues 0 to 2 take decodes by priority; the last is reserved for prefetches.
		queues = new LinkedBlockingQueue[4];
		for (int i = 0; i < queues.length; ++i)
			queues[i] = new LinkedBlockingQueue<DecodeRequest>();

		downloadThreads = new DownloadThread[2];

		for (int i = 0; i < downloadThreads.length; ++i)
		{
			downloadThreads[i] = new DownloadThread(queues);
			downloadThreads[i].setName("Acme Image Downloader");
			downloadThreads[i].start();
		}
	}
	
	/**
	 * Reads the whole cached body into memory and decodes it with decodeImage on the caller's
	 * thread, using the callback only for pixel format and target size; nothing is posted. Returns
	 * null on a malformed URL, non-200 status, I/O error, failed decode or cancelled callback.
	 */
	public static Bitmap loadBitmap(String url, ImageCallback callback)
	{
		URL url2;
		try
		{
			url2 = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		
		byte[] bytes = null;
		byte[] buf = new byte[1024 * 16];
		InputStream in = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection)url2.openConnection();
			connection.setConnectTimeout(4000);
			connection.setReadTimeout(10000);
			// Never uses the network; max-stale accepts entries up to 2419200 seconds, 28 days,
			// past expiry.
			connection.addRequestProperty("Cache-Control", "only-if-cached, max-stale=2419200");
			
			in = connection.getInputStream();
			if (connection.getResponseCode() != 200)
			{
				String tag = "(cached) HTTP Response " + connection.getResponseCode() + ", " + url2;

				if (in != null)
					in.close();
				return null;
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true)
			{
				int bytesRead = in.read(buf);
				if (bytesRead < 0)
					break;
				out.write(buf, 0, bytesRead);
			}
			bytes = out.toByteArray();
			in.close();
		}
		catch (IOException e)
		{
			bytes = null;
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e2)
				{
				}
			}
		}
		
		if (bytes == null)
			return null;
		
		DecodeRequest request = new DecodeRequest();
		request.callback = new WeakReference<ImageCallback>(callback);
		request.stream = null;
		request.url = url;
		request.data = bytes;
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		DecodedImage decodedImage = decodeImage(request, paint);
		if (decodedImage == null)
			return null;
		return decodedImage.bitmap;
	}
	
	/**
	 * Priority is clamped to 0 through 2: -1 becomes 0 and 5 becomes 2. Lower numbers are polled
	 * first.
	 */
	public static void queueDecode(String url, ImageCallback callback, int priority)
	{
		startWorkers();
		
		if (priority < 0)
			priority = 0;
		if (priority >= queues.length - 1)
			priority = queues.length - 2;
		
		DecodeRequest request = new DecodeRequest();
		request.callback = new WeakReference<ImageCallback>(callback);
		request.url = url;
		request.data = null;
		queues[priority].offer(request);
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
	
	/**
	 * buf and chunk are reused between downloads, so each thread owns its own.
	 */
	public static class DownloadThread extends Thread
	{
		public ByteArrayOutputStream buf;
		public byte[] chunk;
		public final LinkedBlockingQueue<DecodeRequest>[] queues;
		
		public DownloadThread(LinkedBlockingQueue<DecodeRequest>[] queues)
		{
			this.buf = new ByteArrayOutputStream();
			this.queues = queues;
			chunk = new byte[1024 * 16];
		}
		
		/**
		 * Returns a stream only for status 200, following 301, 302 and 303 with the same cache
		 * setting. The call with count 4 gives up, so at most four redirects are followed; other
		 * statuses or a missing Location give null.
		 */
		public final InputStream openStream(URL url, boolean cachedOnly, int redirectCount)
			throws IOException
		{
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(4000);
			connection.setReadTimeout(10000);
			if (cachedOnly)
				connection.addRequestProperty("Cache-Control", "only-if-cached, max-stale=2419200");
			
			int responseCode = connection.getResponseCode();
			if (responseCode != 200)
			{
				if (!cachedOnly)
				{
					String tag = "(connect) HTTP Response " + connection.getResponseCode() + ", " + url;
				}

				if (responseCode == 301 || responseCode == 302 || responseCode == 303)
				{
					if (redirectCount > 3)
						return null;
					
					String next = connection.getHeaderField("Location");
					if (next == null)
						return null;

					return openStream(new URL(next), cachedOnly, redirectCount + 1);
				}

				return null;
			}

			InputStream in = connection.getInputStream();
			return in;
		}
		
		// reopens the cached response of a url for a second read
		static final class UrlToken implements RequestToken
		{
			final URL url;

			UrlToken(URL url)
			{
				this.url = url;
			}

			/**
			 * Cache-only reopen; any failure is printed and yields null.
			 */
			InputStream openStream()
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setConnectTimeout(4000);
					connection.setReadTimeout(10000);
					connection.addRequestProperty("Cache-Control", "only-if-cached, max-stale=2419200");
					return connection.getInputStream();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
		}

		/**
		 * Lower queue indexes win. A request whose callback was collected or cancelled is dropped
		 * undownloaded. With every queue empty the thread rechecks under lock before waiting, and
		 * producers notify under that lock after offering, so a new request is either seen or
		 * wakes the wait.
		 */
		@Override
		public void run()
		{
			while (true)
			{
				DecodeRequest request = null;
				for (int i = 0; i < queues.length; ++i)
				{
					request = queues[i].poll();
					if (request != null)
						break;
				}
				
				if (request != null)
				{
					if (request.callback == null)
					{
						download(request);
					}
					else
					{
						ImageCallback callback = request.callback.get();
						if (callback != null && !callback.cancelled)
							download(request);
					}
				}
				else
				{
					try
					{
						synchronized (lock)
						{
							boolean empty = true;
							for (int i = 0; i < queues.length; ++i)
								if (!queues[i].isEmpty())
									empty = false;
							if (empty)
								lock.wait();
						}
					}
					catch (InterruptedException e)
					{
					}
				}

				if (isInterrupted())
					return;
			}
		}
		
		/**
		 * With discardData the body is read to the end and null returned; a cache-only fetch with
		 * a request leaves the open stream and a UrlToken on it and returns null; otherwise the
		 * body is buffered and a copy returned. An IOException closes the stream and is rethrown.
		 */
		public final byte[] fetchBytes(URL url, boolean cachedOnly, boolean discardData, DecodeRequest r)
			throws IOException
		{
			InputStream in = null;
			try
			{
				in = openStream(url, cachedOnly, 0);
				if (in == null)
					return null;

				if (discardData)
				{
					while (true)
					{
						int bytesRead = in.read(chunk);
						if (bytesRead < 0)
							break;
					}
					in.close();
					return null;
				}

				if (cachedOnly && r != null)
				{
					r.stream = in;
					r.token = new UrlToken(url);
					return null;
				}
				else
				{
					buf.reset();
					while (true)
					{
						int bytesRead = in.read(chunk);
						if (bytesRead < 0)
							break;
						buf.write(chunk, 0, bytesRead);
					}
					in.close();
					
					return buf.toByteArray();
				}

			}
			catch (IOException e)
			{
				if (in != null)
					in.close();
				throw e;
			}
		}

		public final void download(DecodeRequest r)
		{
			URL url;
			try
			{
				// A protocol-relative URL such as //host/a.png gets the https scheme.
				if (r.url.startsWith("//"))
					url = new URL("https:" + r.url);
				else
					url = new URL(r.url);
			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
				return;
			}
			
			try
			{
				// Tries the cache first. A prefetch returns here only on a cache hit. With a
				// collected callback the body is read and dropped, and the method returns here
				// unless the cache read threw.
				ImageCallback callback = r.callback == null ? null : r.callback.get();
				if (r.callback == null)
				{
					// For a prefetch, a non-null result means the cache already holds the body.
					if (fetchBytes(url, true, false, null) != null)
						return;
				}
				else
				{
					fetchBytes(url, true, callback == null, r);
					if (callback == null)
						return;
					callback.pending = true;
				}
			}
			catch (IOException e)
			{
				String tag = "not in cache " + r.url + ", err=" + e;
			}

			boolean done = (r.data != null) || (r.stream != null);
			
			if (!done)
			{
				// Three network attempts; a thrown error waits 300 ms first, while a null result
				// retries at once.
				for (int i = 0; i <= 2; ++i)
				{
					try
					{
						byte[] data = fetchBytes(url, false, false, null);
						if (data != null)
						{
							r.data = data;
							break;
						}
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						SystemClock.sleep(1000 * 3 / 10);
					}
				}
			}
			
			done = (r.data != null) || (r.stream != null);

			if (done)
			{
				// A prefetch ends here; its bytes are not kept.
				if (r.callback != null)
					decodeThread.requests.offer(r);
			}
			else
			{
				try
				{
					ImageCallback callback = r.callback.get();
					if (callback != null)
						callback.deliverError("Failed to retrieve the image", r.url);
				}
				catch (Throwable e)
				{
				}
			}
		}
	}
}
