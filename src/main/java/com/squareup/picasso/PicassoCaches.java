package com.squareup.picasso;

/**
 * Public access to the loader's memory cache and request keys, which this version keeps to its
 * package.
 */
public class PicassoCaches {
  public static Cache getCache(Picasso picasso) {
    return picasso.cache;
  }

  public static String createKey(Request request) {
    return Utils.createKey(request);
  }

  /**
   * Drops key's bitmap. The loader's own LruCache can't drop one entry in this version, so it is
   * cleared whole.
   */
  public static void remove(Picasso picasso, String key) {
    if (picasso.cache instanceof DiskCache) {
      ((DiskCache) picasso.cache).remove(key);
    } else {
      picasso.cache.clear();
    }
  }
}
