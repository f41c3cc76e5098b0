/*
 * Saves an image that is already held in UrlImageCache as a JPEG in the SketchIt folder on
 * external storage, optionally stamps a caption on it, and reports the outcome with toasts. The
 * image is never fetched here. If the URL is not cached, the caller gets a "not loaded" toast and
 * an empty string. On success the saved file name is returned, and on an IOException an empty
 * string is returned.
 */
package com.obdelio.engine.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.obdelio.sketchit.SessionManager;
import com.obdelio.sketchit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UrlImageDownloadHelper
{
	public static String downloadImage(Context aContext, boolean downloadClicked, boolean addsketchit, String imageUrl, String userName)
	{
		File model_image_dir = new File(Environment.getExternalStorageDirectory() + "/SketchIt/");
		if (!model_image_dir.exists())
		{
			model_image_dir.mkdirs();
		}

		Drawable imageDrawable = UrlImageCache.getInstance().get(imageUrl);
		if (imageDrawable != null)
		{
			// Assumes the cached drawable is a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
			bitmap.setDensity(240);
			// Draws the source onto a new bitmap filled with a light background colour. JPEG has
			// no alpha, so transparent areas of the source come out as that colour instead of an
			// undefined one.
			Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			mutableBitmap.setDensity(240);

			Canvas canvas = new Canvas(mutableBitmap);
			canvas.drawColor(Color.rgb(255, 243, 222));
			canvas.drawBitmap(bitmap, 0, 0, new Paint());

			try
			{
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
				String fileName = "";
				if (addsketchit)
				{
					fileName = "sketch_" + df.format(c.getTime()) + ".jpg";
				}
				else
				{
					fileName = "image_" + df.format(c.getTime()) + ".jpg";
				}
				// Colons from the time part are replaced, so HH:mm:ss becomes HH-mm-ss in the file
				// name.
				fileName = fileName.replace(":", "-");

				// When saving for sharing rather than as a download, the same fixed name is
				// reused, so each share overwrites the previous file.
				if (!downloadClicked)
				{
					fileName = "sharedsketch.jpg";
				}

				FileOutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/SketchIt/" + fileName));

				if (addsketchit)
				{
					Paint paint2 = new Paint();
					paint2.setStyle(Paint.Style.FILL);
					paint2.setARGB(220, 200, 200, 200);
					paint2.setAntiAlias(true);
					Typeface tf = SessionManager.getPurisaFont();
					paint2.setTypeface(tf);
					// Images 800 px wide or more get size 28 text, and narrower ones get size 14.
					if (bitmap.getWidth() >= 800)
					{
						paint2.setTextSize(28);
					}
					else
					{
						paint2.setTextSize(14);
					}

					String shareStr = "SketchIt Online - " + userName;
					// The caption is right-aligned 5 px from the right edge. Its baseline sits
					// textSize/2.5 above the bottom, for example 28/2.5 = 11.2 px.
					canvas.drawText(shareStr, bitmap.getWidth() - 5 - paint2.measureText(shareStr), bitmap.getHeight() - (paint2.getTextSize() / 2.5f), paint2);

					// The second pass redraws the same text at the same position as a thin dark
					// stroke, which outlines the light fill.
					paint2.setStyle(Paint.Style.STROKE);
					if (bitmap.getWidth() >= 800)
					{
						paint2.setStrokeWidth(1f);
					}
					else
					{
						paint2.setStrokeWidth(0.5f);
					}

					paint2.setARGB(180, 0, 0, 0);
					canvas.drawText(shareStr, bitmap.getWidth() - 5 - paint2.measureText(shareStr), bitmap.getHeight() - (paint2.getTextSize() / 2.5f), paint2);
				}

				// Writes the image at JPEG quality 90.
				mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				outputStream.flush();
				outputStream.close();

				if (downloadClicked)
				{
					Toast tst = Toast.makeText(aContext, aContext.getText(R.string.saveImageSuccess) + " " + fileName, Toast.LENGTH_LONG);
					tst.show();
				}

				// Tell the media scanner about the new file so that it is immediately available to the user.
				aContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(model_image_dir, fileName))));

				return fileName;
			}
			catch (IOException ex)
			{
				// The failure toast is shown whether the file could not be opened or the
				// compressed data could not be written.
				Toast tst = Toast.makeText(aContext, aContext.getText(R.string.saveImageFailed), Toast.LENGTH_LONG);
				tst.show();
				ex.printStackTrace();

				return "";
			}
		}
		else
		{
			Toast tst = Toast.makeText(aContext, aContext.getText(R.string.saveImageNotLoaded), Toast.LENGTH_LONG);
			tst.show();
			return "";
		}
	}
}
