package com.drabelix.reader.internal.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a crop screen started by {@link CropImage}. The start intent carries the image to crop
 * as its data and the Uri to write under MediaStore.EXTRA_OUTPUT. The subclass sets its layout,
 * then calls setupCropViews(), which binds or adds a {@link CropImageView}; onCropConfirmed()
 * writes the chosen part and finishes.
 */
public class CropImageActivity extends Activity {
    /** Largest side of the image loaded for cropping, in pixels. */
    private static final int MAX_SIDE = 2048;

    private Uri sourceUri;
    private Uri outputUri;
    private boolean square;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sourceUri = intent.getData();
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        square = intent.getBooleanExtra(CropImage.EXTRA_SQUARE, false);
    }

    /**
     * Finds the CropImageView in the content view, or adds one filling the rest of the layout's
     * root, and shows the source image in it. An image that cannot be read finishes with 404.
     */
    protected void setupCropViews() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        cropView = findCropView(content);
        if (cropView == null && content.getChildAt(0) instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) content.getChildAt(0);
            cropView = new CropImageView(this);
            root.addView(cropView, root instanceof LinearLayout
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Bitmap bitmap = sourceUri == null ? null : loadBitmap(sourceUri);
        if (cropView == null || bitmap == null) {
            setResult(CropImage.RESULT_ERROR);
            finish();
            return;
        }
        cropView.setSquare(square);
        cropView.setImageBitmap(bitmap);
    }

    /**
     * Writes the chosen part as JPEG to the output Uri and finishes with RESULT_OK and that Uri
     * under MediaStore.EXTRA_OUTPUT, or with 404 on failure.
     */
    protected void onCropConfirmed() {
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
            out = null;
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.RESULT_ERROR);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the result is already set
                }
            }
        }
        finish();
    }

    private static CropImageView findCropView(View view) {
        if (view instanceof CropImageView) {
            return (CropImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CropImageView found = findCropView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }
    }
}
