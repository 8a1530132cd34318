/*
 * Encrypts and decrypts strings with AES in CBC mode, using Base64 without line wrapping as the
 * text form. The key is 16 characters taken from the MD5 hex of AppUtils.getUuid(), and the IV is
 * that key reversed. Both directions recompute the key and IV on each call, so they only match
 * data produced under the same getUuid() value. getEncryptedKey returns that same raw key
 * encrypted by RsaCipher.
 */
package com.melmevio.waka.common.net.codec;

import android.text.TextUtils;
import android.util.Base64;

import com.melmevio.waka.common.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
	private static final String ALGORITHM_AES = "AES";

	public static String getRawKey() { // middle 16 chars of md5(imei)
		String imei = AppUtils.getUuid();
		String imeiMd5 = md5(imei);
		String raw = "";
		if (imeiMd5 != null) {
			// MD5 hex is 32 characters; characters 8 to 23 give 16 ASCII bytes, which makes an
			// AES-128 key.
			raw = imeiMd5.substring(8, 24);
		}
		return raw;
	}

	public static String encrypt(String source) {
		if (source == null) {
			throw new NullPointerException("Tobe encrypted text can not be null");
		}

		String rawkey = getRawKey();

		String iv = deriveIv(rawkey);

		// getBytes uses the platform default charset, UTF-8 on Android. PKCS7 padding rounds up to
		// whole 16-byte blocks, so a 5-byte input gives 16 bytes and 24 Base64 characters.
		return Base64.encodeToString(aesEncrypt(rawkey.getBytes(), source.getBytes(), iv.getBytes()), Base64.NO_WRAP);
	}

	private static byte[] aesEncrypt(byte[] key, byte[] content, byte[] iv) {
		try {
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec skey = new SecretKeySpec(key, ALGORITHM_AES);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
			return cipher.doFinal(content);
		} catch (Throwable t) {
			// Checked crypto exceptions escape undeclared, so encrypt needs no throws clause.
			throw sneakyThrow(t);
		}
	}

	public static String getEncryptedKey() {
		// Base64 RSA ciphertext of the same raw key used for AES here; null when RsaCipher catches
		// a failure.
		return RsaCipher.encrypt(getRawKey());
	}

	public static String decrypt(String source) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Empty input and text starting with "{" are returned unchanged, so plain JSON passes
		// through. Anything else must be Base64 of ciphertext from encrypt under the same key.
		if (!TextUtils.isEmpty(source) && !source.startsWith("{")) {
			byte[] contentByteArray = Base64.decode(source, Base64.NO_WRAP);
			String rawkey = getRawKey();
			String iv = deriveIv(rawkey);
			byte[] decrytedByteArray = aesDecrypt(rawkey.getBytes(), contentByteArray, iv.getBytes());
			// Decoded with the platform default charset, matching the getBytes call in encrypt.
			source = new String(decrytedByteArray);
		}
		return source;
	}

	private static byte[] aesDecrypt(byte[] key, byte[] content, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skey = new SecretKeySpec(key, ALGORITHM_AES);
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
		return cipher.doFinal(content);
	}

	public static String md5(String string) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(2 * bytes.length);

			for (byte b : bytes) {
				// b & 255 maps the signed byte to 0..255, and values below 16 get a leading zero
				// so each byte is two digits: 0x0a becomes "0a", not "a".
				if ((b & 255) < 16) {
					sb.append("0");
				}

				sb.append(Integer.toHexString(b & 255));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when MD5 or UTF-8 is unavailable; getRawKey checks for this null before
		// taking the substring.
		return null;
	}

	// the iv is the raw key reversed
	private static String deriveIv(String rawkey) {
		String iv = "";
		if (rawkey != null) {
			char[] rawarray = rawkey.toCharArray();
			char[] iva = new char[rawarray.length];

			for (int idx = rawarray.length - 1; idx >= 0; --idx) {
				// Index idx moves to length - idx - 1: for "0123456789abcdef", idx 15 fills slot
				// 0, giving "fedcba9876543210".
				iva[iva.length - idx - 1] = rawarray[idx];
			}

			iv = new String(iva);
		}
		return iv;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
