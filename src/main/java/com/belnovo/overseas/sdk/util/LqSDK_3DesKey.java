/*
 * Encrypts text with Triple DES under a key built into the class and returns the ciphertext as
 * Base64 without line breaks.
 */
package com.belnovo.overseas.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LqSDK_3DesKey {

	private static final byte[] KEY = "LqSDK-3DesKey-0123456789"
			.getBytes(StandardCharsets.UTF_8);

	// 3DES 加密，结果为 Base64 文本
	public static String DES3_encrypt(String plainText) {
		try {
			// Only the algorithm is named, so mode and padding are the provider's defaults.
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			return Base64.encodeToString(
					cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)),
					Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
