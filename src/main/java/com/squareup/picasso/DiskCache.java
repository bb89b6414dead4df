/*
 * Keeps bitmaps as PNG files in a picasso/image folder under the app's external package directory,
 * each file named by APUtil.md5 of its key or URL. get and load(url, request) decode a stored
 * file, the latter sized to the request and tagged with its EXIF rotation. set writes through a
 * temporary file and then calls trimToSize(MAX_SIZE), which deletes the oldest files while the
 * folder exceeds that many megabytes.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.FileUtil;
import com.lanlemex.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DiskCache extends RequestHandler implements Cache {
  public static final String IMAGE_PATH = "picasso/image";
  public static final int MAX_SIZE = 500;
  protected Context context;
  
  private String imagePath;
  
  public DiskCache(Context context) {
    this.context = context;
    
    this.imagePath = FileUtil.concatPath(FileUtil.getExternalPackageDir(context), IMAGE_PATH);
  }
  
  private synchronized String createTempName() {
    return "image_" + System.currentTimeMillis();
  }
  
  @Override public boolean canHandleRequest(Request data) {
    return false;
  }
  
  @Override public void clear() {
    trimToSize(0);
  }
  
  /**
   * If requiresInSampleSize accepts the options, a first read fills in the image bounds so
   * calculateInSampleSize can pick a sample size for the target width and height. The second read
   * decodes the pixels, and a missing file throws FileNotFoundException.
   */
  protected Bitmap decodeContentStream(String path, Request request) throws FileNotFoundException {
    BitmapFactory.Options bitmapOptions = createBitmapOptions(request);
    if (requiresInSampleSize(bitmapOptions)) {
      BufferedInputStream bin = null;
      try {
        bin = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.decodeStream(bin, null, bitmapOptions);
      } finally {
        Utils.closeQuietly(bin);
      }
      
      calculateInSampleSize(request.targetWidth, request.targetHeight, bitmapOptions, request);
    }
    
    BufferedInputStream bin = new BufferedInputStream(new FileInputStream(path));
    try {
      return BitmapFactory.decodeStream(bin, null, bitmapOptions);
    } finally {
      Utils.closeQuietly(bin);
    }
  }

  @Override public Bitmap get(String key) {
    File image = new File(imagePath, APUtil.md5(key));
    // Only a regular file counts as a hit, and the decode uses decodeImage's own downsampling
    // rather than any request size.
    return image.exists() && image.isFile() ? BitmapUtil.decodeImage(image.getPath()) : null;
  }
  
  public String getImagePath() {
    return imagePath;
  }
  
  @Override public RequestHandler.Result load(Request request) {
    return null;
  }
  
  public RequestHandler.Result load(String url, Request request) {
    try {
      File image = new File(imagePath, APUtil.md5(url));
      // Any exception while building the result becomes null. A hit is marked as loaded from disk
      // and carries the file's EXIF rotation.
      return image.exists() && image.isFile() ? new RequestHandler.Result(decodeContentStream(image.getPath(), request), Picasso.LoadedFrom.DISK, BitmapUtil.getExifOrientation(image.getPath())) : null;
    } catch (Exception ex) {
      return null;
    }
  }
  
  @Override public int maxSize() {
    return 0;
  }

  public void remove(String key) {
    File image = new File(imagePath, APUtil.md5(key));
    // Removing a key with no stored file does nothing.
    if (image.exists() && image.isFile()) {
      image.delete();
    }
  }
  
  @Override public void set(String key, Bitmap bitmap) {
    // The bitmap is written under a temporary name first. It is renamed to the key's name only if
    // it was written whole and no file for that key exists, so an existing entry is kept;
    // otherwise the temporary file is deleted.
    File temp = new File(imagePath, createTempName());
    BufferedOutputStream bout = null;
    boolean written = false;
    
    try {
      if (temp.exists()) temp.delete();
      
      // mkdirs creates the cache folder on first use.
      temp.getParentFile().mkdirs();
      temp.createNewFile();
      
      bout = new BufferedOutputStream(new FileOutputStream(temp));
      // compress returns false when it cannot encode, and PNG ignores the quality value.
      written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
      bout.flush();
    } catch (IOException e) {
      written = false;
    } finally {
      IOUtil.closeQuietly(bout);
    }
    
    File image = new File(imagePath, APUtil.md5(key));
    if (written && !image.exists()) {
      temp.renameTo(image);
    } else {
      temp.delete();
    }
    
    trimToSize(DiskCache.MAX_SIZE);
  }
  
  @Override public int size() {
    return 0;
  }
  
  /**
   * Each pass sums the byte counts that available() reports for every file and deletes the single
   * oldest file by modification time while the whole-megabyte total exceeds the limit, then
   * rescans. For example, 501.5 MB against 500 truncates to 501 and deletes one file, while 500.9
   * MB truncates to 500 and stops. Any exception, such as listFiles returning null for a missing
   * folder, ends the trim.
   */
  public void trimToSize(int sizeMegaBytes) {
    InputStream sin = null;
    File cacheDir = new File(imagePath);
    
    while (true) {
      File oldest = null;
      int size = 0;
      
      try {
        for (File file : cacheDir.listFiles()) {
          if (file.isFile()) {
            sin = new FileInputStream(file);
            size += sin.available();
            sin.close();
            
            if (oldest == null || file.lastModified() < oldest.lastModified()) {
              oldest = file;
            }
          }
        }
        
        if (size != 0 && (size / 1024 / 1024) > sizeMegaBytes) {
          if (oldest != null) oldest.delete();
        } else {
          return;
        }
      } catch (Exception ignored) {
        return;
      } finally {
        Utils.closeQuietly(sin);
      }
    }
  }
}
