/*
 * Picks a charset name for a file from at most its first 128 bytes: a byte-order mark gives UTF-16
 * or UTF-8, otherwise the sample is checked as UTF-8 sequences. A sample that fails the check, is
 * pure ASCII, is empty or cannot be read is reported as GBK.
 */
package sybelix.plus.reader.io;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import com.lanlemex.util.IOUtil;

public final class CharsetDetector {

	private static String guessCharset(byte[] data) {

		// BOM
		int len = data.length;
		if (len >= 2) {
			// FEFF UTF-16?, big endian
			if ((data[0] & 0xFE) == 0xFE && (data[1] & 0xFF) == 0xFF)
				return "UTF-16BE";
			// FFFE UTF-16?, little endian
			if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFE) == 0xFE)
				return "UTF-16LE";
		}
		if (len >= 3 &&
				(data[0] & 0xEF) == 0xEF &&
				(data[1] & 0xBB) == 0xBB &&
				(data[2] & 0xBF) == 0xBF)
			return "UTF-8";

		// 无BOM,判断是否UTF-8
		boolean asciiOnly = true;
		// Continuation bytes still owed by the current UTF-8 lead byte: a lead of 110xxxxx needs
		// 1, 1110xxxx needs 2, 11110xxx needs 3.
		int needUtf8Bytes = 0;
		for (int i = 0; i < len; ++i) {
			if (needUtf8Bytes > 0) {
				if ((data[i] & 0xC0) == 0x80) {
					--needUtf8Bytes;
				} else {
					return "";
				}
			} else if ((data[i] & 0x80) == 0) {
				continue;
			} else {
				if ((data[i] & 0xE0) == 0xC0) {
					needUtf8Bytes = 1;
				} else if ((data[i] & 0xF0) == 0xE0) {
					needUtf8Bytes = 2;
				} else if ((data[i] & 0xF8) == 0xF0) {
					needUtf8Bytes = 3;
				} else {
					return "";
				}
				asciiOnly = false;
			}
		}

		// A multi-byte sequence cut off by the end of the sample still counts as UTF-8, since only
		// a bad byte returns early.
		return asciiOnly ? "US-ASCII" : "UTF-8";
	}

	public static String detectCharset(File file) {
		String charset = null;
		FileInputStream fin = null;
		ByteArrayOutputStream bao = null;
		try {
			fin = new FileInputStream(file);
			byte[] buffer = new byte[128];
			bao = new ByteArrayOutputStream();
			int readed = fin.read(buffer, 0, 128);
			if (readed > 0) {
				bao.write(buffer, 0, readed);
				charset = guessCharset(bao.toByteArray());
				if (TextUtils.isEmpty(charset) || "US-ASCII".equals(charset)) {
					charset = "GBK";
				}
			}
		} catch (Exception ignore) {
		} finally {
			IOUtil.closeQuietly(fin);
			IOUtil.closeQuietly(bao);
		}
		return TextUtils.isEmpty(charset) ?
				"GBK" : charset;
	}

}
