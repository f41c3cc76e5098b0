package com.obdelio.engine.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView in the background. The view shows the placeholder
 * until the image arrives; each loaded image is kept in UrlImageCache under its URL. Call from
 * the main thread.
 */
public final class UrlImageViewHelper
{
	/**
	 * 3 x 24 x 60 x 60 x 1000 = 259,200,000 ms.
	 */
	public static final long CACHE_DURATION_THREE_DAYS = 3 * 24 * 60 * 60 * 1000L;

	private static final int TIMEOUT_MS = 10000;

	/**
	 * At most four downloads run at once; further requests wait in the queue.
	 */
	private static final ExecutorService loader = Executors.newFixedThreadPool(4);
	/**
	 * Results are posted here, so pendingViews is only read and written on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// The URL each view is waiting for; a view leaves the map when its newest request ends.
	private static final HashMap<ImageView, String> pendingViews = new HashMap<ImageView, String>();

	private UrlImageViewHelper()
	{
	}

	public static void setUrlDrawable(ImageView imageView, String url)
	{
		setUrlDrawable(imageView.getContext(), imageView, url, 0, CACHE_DURATION_THREE_DAYS);
	}

	public static void setUrlDrawable(ImageView imageView, String url, int defaultResource)
	{
		setUrlDrawable(imageView.getContext(), imageView, url, defaultResource, CACHE_DURATION_THREE_DAYS);
	}

	/**
	 * Shows the image at url in imageView. An image loaded less than cacheDurationMs ago is shown
	 * at once from the cache; otherwise the view shows defaultResource (if not 0) while the image
	 * is fetched. A later call for the same view supersedes this one.
	 */
	public static void setUrlDrawable(final Context context, final ImageView imageView, final String url, int defaultResource, long cacheDurationMs)
	{
		Drawable cached = UrlImageCache.getInstance().get(url, cacheDurationMs);
		if (cached != null)
		{
			// Dropping the entry keeps an earlier, still running download for this view from
			// overwriting the cached image.
			pendingViews.remove(imageView);
			// Each view gets its own drawable over the cached bitmap, since a view sets the bounds.
			imageView.setImageDrawable(cached.getConstantState().newDrawable(context.getResources()));
			return;
		}

		if (defaultResource != 0)
		{
			imageView.setImageResource(defaultResource);
		}
		// Replaces the URL of any earlier request for this view, so that request's result is
		// ignored.
		pendingViews.put(imageView, url);

		loader.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Drawable drawable = download(context, url);
				if (drawable != null)
				{
					// Failed downloads are not cached, so the next call for this URL tries again.
					UrlImageCache.getInstance().put(url, drawable);
				}
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only the view's newest request may set its image.
						if (!url.equals(pendingViews.get(imageView)))
						{
							return;
						}
						// A failed download still ends the wait and leaves the placeholder in
						// place.
						pendingViews.remove(imageView);
						if (drawable != null)
						{
							imageView.setImageDrawable(drawable);
						}
					}
				});
			}
		});
	}

	/**
	 * Whether a download for this view is still in flight.
	 */
	public static boolean isImageViewPending(ImageView imageView)
	{
		// True from a call that missed the cache until the newest request's result reaches the
		// main thread.
		return pendingViews.containsKey(imageView);
	}

	private static Drawable download(Context context, String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// A status other than 200 gives null, and the view keeps its placeholder.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			// Data that does not decode as an image gives null.
			if (bitmap == null)
			{
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Disconnects on every path, including a failure status.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
