package com.obdelio.engine.helper;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Process-wide cache of the drawables UrlImageViewHelper has loaded, keyed by their exact URL.
 * Entries are held softly, so the system may drop them when memory runs short.
 */
public final class UrlImageCache
{
	private static UrlImageCache instance;

	private final HashMap<String, SoftReference<Drawable>> drawables = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Load times are held strongly while drawables are held softly. A fresh entry can still yield
	 * null once its drawable has been dropped.
	 */
	private final HashMap<String, Long> loadTimes = new HashMap<String, Long>();

	private UrlImageCache()
	{
	}

	/**
	 * Synchronized, so every caller gets the same instance.
	 */
	public static synchronized UrlImageCache getInstance()
	{
		if (instance == null)
		{
			instance = new UrlImageCache();
		}
		return instance;
	}

	/**
	 * Returns the drawable loaded from this URL, or null when it was never loaded or has been
	 * dropped.
	 */
	public synchronized Drawable get(String url)
	{
		SoftReference<Drawable> reference = drawables.get(url);
		return reference == null ? null : reference.get();
	}

	/**
	 * Returns the drawable loaded from this URL if it was loaded less than maxAgeMs ago.
	 */
	synchronized Drawable get(String url, long maxAgeMs)
	{
		Long loadTime = loadTimes.get(url);
		// An age equal to maxAgeMs still counts. For example, with three days allowed, an image
		// loaded four days ago is refused.
		if (loadTime == null || System.currentTimeMillis() - loadTime > maxAgeMs)
		{
			return null;
		}
		return get(url);
	}

	synchronized void put(String url, Drawable drawable)
	{
		// Putting the same URL again replaces the drawable and restarts its age.
		drawables.put(url, new SoftReference<Drawable>(drawable));
		loadTimes.put(url, System.currentTimeMillis());
	}
}
