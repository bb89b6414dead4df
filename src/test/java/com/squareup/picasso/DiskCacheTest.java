/*
 * Stores one bitmap twice under the same key in DiskCache, then lists the cache directory. The
 * directory must hold exactly one file, named by APUtil.md5 of the key.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lanlemex.util.APUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskCacheTest {
    /** A second set for a cached key keeps that one entry and leaves no temporary file behind. */
    @Test
    public void settingACachedKeyAgainLeavesOnlyItsEntry() {
        DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication());
        // Any small bitmap serves; only the files left on disk are checked.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.set("cover", bitmap);
        cache.set("cover", bitmap);
        assertArrayEquals(new String[] {APUtil.md5("cover")}, new File(cache.getImagePath()).list());
    }
}
