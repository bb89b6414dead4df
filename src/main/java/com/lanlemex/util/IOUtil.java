/*
 * Stream helpers that swallow every exception: the close methods ignore null and close failures,
 * the read methods return null on failure, and the write methods create parent directories and
 * then write the target file.
 */
package com.lanlemex.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	private static final int BUFFER_SIZE = 8192;
	
	public static void closeInputStream(InputStream in) {
		if (null != in) {
			try {
    			in.close();
    		} catch (Exception e) {
    		}
		}
	}
	
	public static void closeOutputStream(OutputStream out) {
		if (null != out) {
			try {
				out.close();
			}catch (Exception e) {
			}
		}
	}
	
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Reads until read returns a non-positive count and leaves in open for the caller; a null
	 * input or a read error gives null.
	 */
	public static byte[] convertInputStreamToBytes(InputStream in) {
		byte[] bytes = null;
		if (null != in) {
			ByteArrayOutputStream bos = null;
			try {
				final byte[] buffer = new byte[BUFFER_SIZE];
				bos = new ByteArrayOutputStream();
				int len;
				while ((len = in.read(buffer, 0, buffer.length)) > 0) {
					bos.write(buffer, 0, len);
				}
				bytes = bos.toByteArray();
			} catch (Exception e) {
			} finally {
				closeOutputStream(bos);
			}
		}
		return bytes;
	}
	
	public static byte[] readBytesFromFile(File file) {
		InputStream ins = null;
		byte[] bytes = null;
		try {
			// Gives null for a missing file or a directory; the stream opened here is closed in
			// finally.
			if (file.exists() && file.isFile()) {
				ins = new FileInputStream(file);
				bytes = convertInputStreamToBytes(ins);
			}
		} catch (Exception e) {
		} finally {
			closeInputStream(ins);
		}
		return bytes;
	}
	
	public static void writeBytesToFile(byte[] b, File file) {
		OutputStream os = null;
		try {
			// Replaces any existing file; failures are silent, so the caller can't tell whether
			// the write happened.
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(b);
			os.flush();
			os.close();
		} catch (Exception e) {
		} finally {
			closeOutputStream(os);
		}
	}
	
	/**
	 * Returns true only once every byte is written and the output is closed; the input stream is
	 * left open.
	 */
	public static boolean writeStreamToFile(InputStream is, File file) {
		boolean isSuccess = false;
		OutputStream os = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[BUFFER_SIZE];
			int len = BUFFER_SIZE;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			
			os.flush();
			os.close();
			isSuccess = true;
		} catch (Exception e) {
		} finally {
			// A second close after success is harmless; it also releases the stream when an
			// earlier step threw.
			closeOutputStream(os);
		}
		return isSuccess;
	}
	
	public static void writeStringToFile(String str, File file, boolean append) {
		OutputStream os = null;
		try {
			// With append true, an existing file is kept and written past its end; otherwise it is
			// recreated. Text is encoded as UTF-8.
			if (file.exists() && !append) {
				file.delete();
			}
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			os = new BufferedOutputStream(new FileOutputStream(file, append));
			byte[] bytes = str.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			os.close();
			os.flush();
		} catch (Exception e) {
		} finally {
			closeOutputStream(os);
		}
	}
}
