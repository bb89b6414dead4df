package com.drabelix.reader.internal.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanlemex.util.IOUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Installs an APK shipped in the app's assets: copies it to the app's external files folder, where
 * the system installer can read it, and opens the installer on it.
 */
final class ApkInstaller {

    private ApkInstaller() {
    }

    /**
     * Returns false when the asset cannot be copied or no installer can be opened.
     */
    static boolean install(Context context, String assetName) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return false;
        }
        File apk = new File(dir, assetName);
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            if (!IOUtil.writeStreamToFile(in, apk)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
}
