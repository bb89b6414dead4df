/*
 * Path and file helpers for external storage: concatPath joins segments and builds the package and
 * project directories, copyFileTo streams one file over another, and deleteFile walks a directory
 * tree.
 */
package com.lanlemex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
	public static String concatPath(String root, String path) {
		StringBuilder sb = new StringBuilder();
		sb.append(root);
		// A separator is added only when root lacks one, so "/sdcard" and "/sdcard/" both give
		// "/sdcard/log" for "log".
		if (!root.endsWith(File.separator)) {
			sb.append(File.separator);
		}
		sb.append(path);
		return sb.toString();
	}
	
	public static boolean copyFileTo(File src, File dest) {
		// Returns false without touching dest when src is missing or is a directory; otherwise any
		// existing dest is deleted and replaced.
		if (src.isFile() && src.exists()) {
			if (dest.exists()) {
				dest.delete();
			}
			dest.getParentFile().mkdirs();
			FileInputStream fis = null;
			FileOutputStream os = null;
			try {
				dest.createNewFile();
				fis = new FileInputStream(src);
				byte[] temp = new byte[1024];
				os = new FileOutputStream(dest);
				int len;
				while ((len = fis.read(temp)) != -1) {
					os.write(temp, 0, len);
				}
				fis.close();
				os.close();
				return true;
			} catch (Exception e) {
				IOUtil.closeQuietly(fis);
				IOUtil.closeQuietly(os);
			}
		}
		return false;
	}
	
	public static void deleteFile(File f) {
		if (f.isDirectory()) {
			// Recursively removes every entry; the directory passed in is emptied but kept.
			for (File file : f.listFiles()) {
				deleteFile(file);
				file.delete();
			}
		} else {
			f.delete();
		}
	}
	
	public static String getExternalPackageDir(Context context) {
		// Gives "<storage>/Android/data/<package name>".
		return concatPath(
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				"Android/data/" + context.getPackageName());
	}
	
	public static String getExternalProjectDir(Context context) {
		String projectRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String packageName = context.getPackageName();
		// Uses the package name's last segment, e.g. "com.lanlemex" gives "<storage>/lanlemex".
		return concatPath(projectRoot, packageName.substring(packageName.lastIndexOf('.') + 1));
	}
	
	public static boolean isExternalWritable() {
		return isSdcardMounted();
	}
	
	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
