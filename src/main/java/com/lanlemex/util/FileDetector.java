/*
 * Guesses a text file's charset from its leading bytes. The File overload reads up to 128 bytes
 * and passes them to the byte-array overload, which checks for byte-order marks and then validates
 * UTF-8 sequences. In the File overload, a result that is undecided or pure ASCII, or a file that
 * can't be read, falls back to GBK.
 */
package com.lanlemex.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileDetector {
	public static final String GBK = "GBK";
	public static final String UTF16 = "UTF-16LE";
	public static final String UTF16BE = "UTF-16BE";
	public static final String UTF8 = "UTF-8";
	public static final String ASCII = "US-ASCII";
	
	public static String detectEncoding(File f) {
		String encoding = null;
		FileInputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = new FileInputStream(f);
			byte[] temp = new byte[128];
			baos = new ByteArrayOutputStream();
			// A single read of at most 128 bytes; an empty file leaves encoding null, so the
			// return below yields GBK.
			int len = is.read(temp, 0, temp.length);
			if (len > 0) {
				baos.write(temp, 0, len);
				encoding = detectEncoding(baos.toByteArray());
				if (TextUtils.isEmpty(encoding) || ASCII.equals(encoding)) {
					encoding = GBK;
				}
			}
		} catch (Exception e) {
			LogUtil.x(e);
		} finally {
			IOUtil.closeInputStream(is);
			IOUtil.closeOutputStream(baos);
		}
		
		return TextUtils.isEmpty(encoding) ? GBK : encoding;
	}
	
	public static String detectEncoding(byte[] data) {
		int len = data.length;
		int taildata = 0;
		boolean asciiOnly = true;
		if (len >= 2) {
			// FE FF gives UTF-16BE and FF FE gives UTF-16LE; the three bytes EF BB BF below give
			// UTF-8.
			if (((data[0] & 0xFE) == 0xFE) &&
				((data[1] & 0xFF) == 0xFF)) {
				return UTF16BE;
			} else if (((data[0] & 0xFF) == 0xFF) &&
				((data[1] & 0xFE) == 0xFE)) {
				return UTF16;
			}
		}
		
		if (len >= 3) {
			if (((data[0] & 0xEF) == 0xEF) &&
				((data[1] & 0xBB) == 0xBB) &&
				((data[2] & 0xBF) == 0xBF)) {
				return UTF8;
			}
		}
		
		for (int i = 0; i < len; i++) {
			// taildata counts the continuation bytes still owed, and each must match 10xxxxxx.
			// Example: C3 A9 sets it to 1, then A9 clears it. A sequence cut off at the end of the
			// sample is still accepted.
			if (taildata > 0) {
				if ((data[i] & 0xC0) == 0x80) {
					--taildata;
					continue;
				} else {
					return "";
				}
			} else if ((data[i] & 0x80) == 0) {
				continue;
			}
			
			asciiOnly = false;
			if ((data[i] & 0xE0) == 0xC0) {
				taildata = 1;
			} else if ((data[i] & 0xF0) == 0xE0) {
				taildata = 2;
			} else if ((data[i] & 0xF8) == 0xF0) {
				taildata = 3;
			} else {
				// A byte that is neither ASCII nor a valid lead byte, such as a stray continuation
				// byte, returns "" to mean the data is not UTF-8.
				return "";
			}
		}
		
		return asciiOnly ? ASCII : UTF8;
	}
}
