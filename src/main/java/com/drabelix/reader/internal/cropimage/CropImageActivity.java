package com.drabelix.reader.internal.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlemex.util.IOUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a crop screen started by {@link CropImage}. The start intent carries the image to crop
 * as its data and the Uri to write under MediaStore.EXTRA_OUTPUT. The subclass sets its layout,
 * then calls setupCropViews(), which adds a {@link CropImageView}; onCropConfirmed()
 * writes the chosen part and finishes.
 */
public class CropImageActivity extends Activity {
    /** Largest side of the image loaded for cropping, in pixels. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropView;

    /**
     * Adds a CropImageView filling the rest of the layout's root (a vertical LinearLayout) and
     * shows the source image in it. An image that cannot be read finishes with 404.
     */
    protected void setupCropViews() {
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        cropView = new CropImageView(this);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Uri sourceUri = getIntent().getData();
        Bitmap bitmap = sourceUri == null ? null : loadBitmap(sourceUri);
        if (bitmap == null) {
            setResult(CropImage.RESULT_ERROR);
            finish();
            return;
        }
        cropView.setSquare(getIntent().getBooleanExtra(CropImage.EXTRA_SQUARE, false));
        cropView.setImageBitmap(bitmap);
    }

    /**
     * Writes the chosen part as JPEG to the output Uri and finishes with RESULT_OK and that Uri
     * under MediaStore.EXTRA_OUTPUT, or with 404 on failure.
     */
    protected void onCropConfirmed() {
        Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Rect rect = cropView == null ? null : cropView.getCropRect();
        if (rect == null || rect.isEmpty() || outputUri == null) {
            setResult(CropImage.RESULT_ERROR);
            finish();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(cropView.getImageBitmap(), rect.left, rect.top,
                rect.width(), rect.height());
        OutputStream out = null;
        try {
            // A file Uri is written directly, as ContentResolver reads one; others go through it.
            out = "file".equals(outputUri.getScheme())
                    ? new FileOutputStream(outputUri.getPath())
                    : getContentResolver().openOutputStream(outputUri);
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + outputUri);
            }
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.RESULT_ERROR);
        } finally {
            IOUtil.closeQuietly(out);
        }
        finish();
    }

    /** Decodes the image, halving its size until no side is over MAX_SIDE; null if unreadable. */
    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > MAX_SIDE
                    || options.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
}
