package com.drabelix.reader.internal.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts a crop: CropImage.of(source, output).asSquare().start(activity, cropActivityClass).
 * The activity gets the result under request code 6709: RESULT_OK with the output Uri under
 * MediaStore.EXTRA_OUTPUT, or 404 when the crop failed.
 */
public class CropImage {
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    static final String EXTRA_SQUARE = "square";

    private final Intent intent = new Intent();

    private CropImage(Uri source, Uri output) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static CropImage of(Uri source, Uri output) {
        return new CropImage(source, output);
    }

    public CropImage asSquare() {
        intent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity, Class<? extends CropImageActivity> cropActivity) {
        intent.setClass(activity, cropActivity);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
