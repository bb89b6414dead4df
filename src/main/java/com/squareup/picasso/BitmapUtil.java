/*
 * Provides bitmap helpers. They read a clockwise rotation in degrees from a file's EXIF
 * orientation tag or from the media-store orientation column of a content URI. They also draw a
 * bitmap rotated onto a new one of fitting size, and decode a file downsampled by powers of two.
 * DiskCache decodes its files through decodeImage and reads their rotation with
 * getExifOrientation.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {
  public static final int MAX_DIM = 1080;

  public static int getExifOrientation(String path) {
    ExifInterface exif = null;

    // A file that ExifInterface cannot read is logged and treated as unrotated, and tag values
    // other than the three rotations, including flips and a missing tag, also give 0.
    try {
      exif = new ExifInterface(path);
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    int orientation = ExifInterface.ORIENTATION_NORMAL;
    int rotation = 0;

    if (exif != null) {
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if (orientation != -1) {
        // We only recognize a subset of orientation tag values
        switch(orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotation = 90;
          break;
  
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotation = 180;
          break;
  
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotation = 270;
          break;
        }
      }
    }

    return rotation;
  }

  /**
   * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
   */
  public static int getOrientationFromContentUri(ContentResolver resolver, Uri uri) {
    int rotation = 0;
    
    // Content URIs query the media-store column, which holds degrees, while file URIs fall back to
    // EXIF; any other scheme, a null cursor or an empty cursor gives 0.
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
        Cursor cursor = resolver.query(uri, new String[]{ MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              rotation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
            }
          } finally {
            cursor.close();
          }
        }
    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
        rotation = BitmapUtil.getExifOrientation(uri.getPath());
    }
    
    return rotation;
  }
  
  /**
   * Rotates the bitmap by the specified degree.
   * If a new bitmap is created, the original bitmap is recycled.
   */
  public static Bitmap rotate(Bitmap b, int degrees) {
    // Multiples of 360, including 0, return the input bitmap untouched and not recycled.
    if (degrees % 360 != 0) {
      // Only exactly 90 and 270 swap width and height; other angles keep the original bounds.
      boolean changeBounds = degrees == 90 || degrees == 270;
      int cx = b.getWidth();
      int cy = b.getHeight();
      int nx = changeBounds ? cy : cx;
      int ny = changeBounds ? cx : cy;
      Bitmap newBitmap = Bitmap.createBitmap(nx, ny, b.getConfig());
      Canvas canvas = new Canvas(newBitmap);
      Matrix m = new Matrix();
      // Translate the original bitmap to the center coordinate.
      m.preTranslate((nx - cx) / 2.0f, (ny - cy) / 2.0f);
      // For example, 400x300 turned 90 degrees gives a 300x400 bitmap with offset (-50, 50).
      // Rotating about its centre (150, 200) then lines the image up with the new bounds.
      m.postRotate(degrees, newBitmap.getWidth() / 2.0f, newBitmap.getHeight() / 2.0f);
      canvas.drawBitmap(b, m, null);
      // The caller's bitmap is recycled here, so after a rotation that is not a multiple of 360
      // only the returned bitmap may be used.
      b.recycle();
      b = newBitmap;
    }
    return b;
  }
  
  public static Bitmap decodeImage(String path) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The first pass reads only the image size, and a file that cannot be opened returns null.
      opts.inJustDecodeBounds = true;
      
      BufferedInputStream bin = null;
      try {
          bin = new BufferedInputStream(new FileInputStream(path));
          BitmapFactory.decodeStream(bin, null, opts);
      } catch (Exception ex) {
          return null;
      } finally {
          Utils.closeQuietly(bin);
      }
      
      int width = opts.outWidth;
      int height = opts.outHeight;
      int sampleSize = 1;
      
      opts.inJustDecodeBounds = false;
      opts.inScaled = false;
      opts.inPurgeable = true;
      opts.inInputShareable = true;
      opts.inDither = true;
      opts.inPreferredConfig = Bitmap.Config.RGB_565;
      // Halves both sides while either half is still at least MAX_DIM. For example, 4000x3000
      // stops at 2000x1500 with sample size 2, so each decoded side stays under twice MAX_DIM.
      if (width > MAX_DIM || height > MAX_DIM) {
          while ((width / 2) >= MAX_DIM || (height / 2) >= MAX_DIM) {
              width /= 2;
              height /= 2;
              sampleSize *= 2;
          }
          
          opts.inSampleSize = sampleSize;
      }
      
      try {
          bin = new BufferedInputStream(new FileInputStream(path));
          return BitmapFactory.decodeStream(bin, null, opts);
      } catch (Exception ex) {
          return null;
      } finally {
          Utils.closeQuietly(bin);
      }
  }
}
