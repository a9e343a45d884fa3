package com.mivelix.sdk.utils;

import android.util.Base64;

import com.mivelix.sdk.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts records for the back end and hashes scores.
 *
 * A record is encrypted with AES-256-GCM under the SHA-256 of the api secret's UTF-8 bytes: the
 * bytes are a random 12-byte IV followed by the ciphertext and its 16-byte tag.
 */
public class Encoder {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom sRandom = new SecureRandom();

	private Encoder() {
	}

	public static byte[] getDataBytes(String pData) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			sRandom.nextBytes(iv);

			byte[] key = MessageDigest.getInstance("SHA-256").digest(Utils.getSecret().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(pData.getBytes(StandardCharsets.UTF_8));

			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The encrypted bytes in Base64.
	 */
	public static String getDataString(String pData) {
		return Base64.encodeToString(getDataBytes(pData), Base64.NO_WRAP);
	}

	/**
	 * SHA-256 of the text's UTF-8 bytes, then of each digest again, pRounds times in all.
	 */
	public static byte[] getHashBytes(String pText, int pRounds) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = pText.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < pRounds; i++)
				hash = digest.digest(hash);
			return hash;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String bytesToHex(byte[] pBytes) {
		StringBuilder sb = new StringBuilder(pBytes.length * 2);
		for (byte b : pBytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
