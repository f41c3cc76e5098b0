/*
 * Contract for a parcelable list of IImage entries. The list is opened against a ContentResolver,
 * looked up by position or Uri, allows removals and thumbnail checks, and is closed or deactivated
 * when no longer needed.
 */
package com.obdelio.engine.helper;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable
{
	public void close();

	public void checkThumbnail(int position) throws IOException;

	public int getImageIndex(IImage image);

	public void deactivate();

	public int getCount();

	public HashMap<String, String> getBucketIds();

	public IImage getImageAt(int i);

	public IImage getImageForUri(Uri uri);

	public boolean isEmpty();

	public boolean removeImage(IImage image);

	public boolean removeImageAt(int i);

	public void open(ContentResolver cr);
}
