package com.obdelio.engine.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.obdelio.sketchit.SessionManager;

/**
 * Crops the image file given in "image-path" to the largest centred region of the aspect
 * "aspectX":"aspectY", scales it to "outputX" x "outputY" when "scale" is set, and hands the
 * bitmap back through SessionManager.setCachedBitmap with RESULT_OK. An image that cannot be read
 * gives RESULT_CANCELED and no bitmap.
 */
public class CropImage extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		Bitmap cropped = null;
		// Without an image path the result is RESULT_CANCELED.
		if (extras != null && extras.getString("image-path") != null)
		{
			// A missing int extra reads as 0, which means none is given. A missing "scale" counts
			// as true.
			cropped = crop(extras.getString("image-path"), extras.getInt("aspectX"), extras.getInt("aspectY"),
					extras.getInt("outputX"), extras.getInt("outputY"), extras.getBoolean("scale", true));
		}

		if (cropped != null)
		{
			SessionManager.setCachedBitmap(cropped);
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Returns the cropped (and scaled) bitmap, or null when the file cannot be decoded. An aspect
	 * or output size of 0 means none is given.
	 */
	static Bitmap crop(String path, int aspectX, int aspectY, int outputX, int outputY, boolean scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}

		// Decode at the smallest power-of-two reduction whose crop still covers the output size.
		int[] region = cropSize(options.outWidth, options.outHeight, aspectX, aspectY);
		int sampleSize = 1;
		if (scale && outputX > 0 && outputY > 0)
		{
			// For example, a 4000x3000 image at aspect 1:1 gives a 3000x3000 region. With a
			// 500x500 output the loop goes to 2, then 4 (750 >= 500), and stops before 8 (375 <
			// 500).
			while (region[0] / (sampleSize * 2) >= outputX && region[1] / (sampleSize * 2) >= outputY)
			{
				sampleSize *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null)
		{
			return null;
		}

		// The region is recomputed on the decoded size, which sampling has reduced.
		region = cropSize(source.getWidth(), source.getHeight(), aspectX, aspectY);
		// These offsets centre the crop. An odd leftover pixel falls to the right or bottom.
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - region[0]) / 2, (source.getHeight() - region[1]) / 2, region[0], region[1]);
		if (scale && outputX > 0 && outputY > 0)
		{
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		return cropped;
	}

	/**
	 * Width and height of the largest region of the given aspect that fits in width x height.
	 */
	private static int[] cropSize(int width, int height, int aspectX, int aspectY)
	{
		// Without a positive aspect on both sides the whole image is kept.
		if (aspectX <= 0 || aspectY <= 0)
		{
			return new int[] { width, height };
		}
		// Long products keep large sizes times the aspect from overflowing int. For example,
		// 4000x3000 at 16:9 gives 36000 against 48000, so the result is 4000x2250.
		if ((long) width * aspectY > (long) height * aspectX)
		{
			// Never below one pixel, even for an extreme aspect.
			return new int[] { Math.max(1, (int) ((long) height * aspectX / aspectY)), height };
		}
		return new int[] { width, Math.max(1, (int) ((long) width * aspectY / aspectX)) };
	}
}
