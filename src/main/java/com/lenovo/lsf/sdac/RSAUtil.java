/*
 * Encrypts text with an RSA public key and returns the result as text. The key string is decoded
 * with the same URL-safe, unwrapped, unpadded Base64 flags used for the output, and the plain text
 * is cut into chunks that each fit one PKCS#1 block.
 */
package com.lenovo.lsf.sdac;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key given as URL-safe Base64 of its X.509 encoding.
 */
public class RSAUtil {
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
	// PKCS#1 v1.5 padding takes 11 bytes of each block
	private static final int PADDING_LENGTH = 11;

	/**
	 * Encrypts the UTF-8 text in as many blocks as the key size needs and returns the blocks,
	 * joined, as URL-safe Base64 without padding.
	 */
	public static String encodeSecret(String publicKey, String plainText) throws Exception {
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, BASE64_FLAGS)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The modulus in bytes minus the padding: a 1024-bit key gives 128 - 11 = 117 plain bytes
		// per block, each encrypted to 128 bytes.
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - PADDING_LENGTH;
		byte[] data = plainText.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each chunk is encrypted on its own by doFinal, which also resets the cipher for the next
		// chunk. For example, 300 bytes in 117-byte blocks make chunks of 117, 117 and 66, giving
		// 384 bytes of cipher text. Empty text runs no block and returns an empty string.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), BASE64_FLAGS);
	}
}
