package com.zenvono.helper.user;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key: requests are encrypted with it, and the records the server
 * encrypted with its private key are decrypted with it. Data longer than one block is split into
 * blocks that fit the 1024-bit key, and travels as Base64 text.
 */
public class Rsa {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIASaleAamSk6TS/nLRbuxSetsA43nZKMNjfWXvneqNqVx9nFysI5khsmHo4TU4XUwFNQtobASUPFb3uKuJoieR2CGgvDKBlYqhAPwMvFXg7bSnQbxr11Ws/4yA4VsYCXW2PcvLAr1fct/XO9YcQ4GD8d+XYdiQb4wpqr3t6kuRwIDAQAB";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int KEY_BYTES = 128;
	private static final int MAX_PLAIN_BLOCK = KEY_BYTES - 11;

	private static Key getPublicKey() throws Exception {
		byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	private static byte[] doFinal(int mode, byte[] data, int blockSize) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, getPublicKey());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}

	/**
	 * @return the Base64 text of the encrypted UTF-8 bytes, or null when encryption fails
	 */
	public static String encryptByPublic(String content) {
		try {
			byte[] encrypted = doFinal(Cipher.ENCRYPT_MODE, content.getBytes("UTF-8"), MAX_PLAIN_BLOCK);
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the text the server encrypted with its private key, or "" when it cannot be read
	 */
	public static String decryptByPublic(String content) {
		try {
			byte[] decrypted = doFinal(Cipher.DECRYPT_MODE, Base64.decode(content, Base64.DEFAULT), KEY_BYTES);
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
