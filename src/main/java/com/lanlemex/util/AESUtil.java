package com.lanlemex.util;

import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密和解密
 */
public class AESUtil {

	/** 十六进制字符 */
	private static final String HEX = "0123456789ABCDEF";
	/** 加密算法AES */
	private static final String KEY_AES = "AES";

	/** 密钥尺寸 */
	private static final int KEY_SIZE = 128;
	/** Android 4.2 的 SDK 版本号 */
	private static final int JELLY_BEAN_4_2 = 17;

	/**
	 * @param stringBuffer
	 *            输出缓冲
	 * @param i
	 *            字节
	 */
	private static void appendHex(StringBuffer stringBuffer, byte i) {
		stringBuffer.append(HEX.charAt((i >> 4) & 0x0f)).append(
				HEX.charAt(i & 0x0f));
	}

	/**
	 * @param key
	 *            加密的KEY
	 * @param encrypted
	 *            被加密数据
	 * @return 解密数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws java.security.NoSuchProviderException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	public static String decrypt(String key, String encrypted)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = getRawKey(key.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	/**
	 * @param raw
	 *            加密的key
	 * @param encrypted
	 *            被加密数据
	 * @return 解密后数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_AES);
		Cipher cipher = Cipher.getInstance(KEY_AES);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

	/**
	 * @param key
	 *            加密的KEY
	 * @param clear
	 *            待加密数据
	 * @return 加密的数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws java.security.NoSuchProviderException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	public static String encrypt(String key, String clear)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] raw = getRawKey(key.getBytes());
		byte[] clearByte = clear.getBytes();
		byte[] encrypted = encrypt(raw, clearByte);
		return toHex(encrypted);
	}

	/**
	 * @param raw
	 *            密钥key
	 * @param clear
	 *            加密的明文数据
	 * @return 加密的byte[]
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws javax.crypto.BadPaddingException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.NoSuchPaddingException
	 */
	private static byte[] encrypt(byte[] raw, byte[] clear)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_AES);
		Cipher cipher = Cipher.getInstance(KEY_AES);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}

	/**
	 * @param hex
	 *            十六进制字符串
	 * @return 解码后字符串
	 */
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * @param seed
	 *            密钥
	 * @return 转换为字节流
	 * @throws NoSuchAlgorithmException
	 * @throws java.security.NoSuchProviderException
	 */
	private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android 7.0 the "Crypto" provider is refused to apps that target 24 or later: the key is the seed's digest.
			return java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(seed), KEY_SIZE / 8);
		}
		KeyGenerator kgen = KeyGenerator.getInstance(KEY_AES);
		SecureRandom sr = null;
		if (Build.VERSION.SDK_INT >= JELLY_BEAN_4_2) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		sr.setSeed(seed);
		kgen.init(KEY_SIZE, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	/**
	 * @param hexString
	 *            String型字节
	 * @return byte[]
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	/**
	 * @param txt
	 *            需要转换的字符串
	 * @return 十六进制字符串
	 */
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	/**
	 * byte型数据编码方法
	 * 
	 * @param buf
	 *            字节流
	 * @return 十六进制字符串
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

}
