package com.lanlemex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * decodeImage(String) and rotate come from the image loader's BitmapUtil.
 */
public class BitmapUtil extends com.squareup.picasso.BitmapUtil {

	/**
	 * Decodes at the largest power-of-two reduction that keeps the width at least reqWidth. Null
	 * when the file can't be decoded.
	 */
	public static Bitmap decodeImage(String path, int reqWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (reqWidth > 0 && opts.outWidth / (sampleSize * 2) >= reqWidth) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Like rotate, the source is recycled when a new bitmap is made.
	 */
	public static Bitmap resize(Bitmap b, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
		if (scaled != b) {
			b.recycle();
		}
		return scaled;
	}

	/**
	 * Writes a JPEG, creating the missing folders. Write errors are swallowed.
	 */
	public static void saveIntoFile(Bitmap b, File file, int quality) {
		file.getParentFile().mkdirs();
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			b.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
		} finally {
			IOUtil.closeQuietly(out);
		}
	}

	/**
	 * The file behind a file:// uri, or the media store's file for a content:// uri; null if none.
	 */
	public static File getFromMediaUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						return new File(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
