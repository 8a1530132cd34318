/*
 * RSA-encrypts and decrypts short strings with PKCS#1 v1.5 padding, using one X.509-encoded public
 * key embedded as Base64. Ciphertext is carried as Base64 without line wrapping. Both public
 * methods go through a key that is parsed on first use and then cached in a static field. Cipher
 * failures are printed and turned into a null result rather than an exception, and null or empty
 * input also yields null.
 */
package com.melmevio.waka.common.net.codec;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * rsa 加解密–Base64编码
 */
public class RsaCipher {

    /**
     * Base64 of an X.509 SubjectPublicKeyInfo structure, decoded by getPublicKey.
     */
    private static final String PUBLIC_KEY_BASE64="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChXXvZyg+mHeZCiCCcVHnNE5XOrcvnzt6QkYEN2vGjBqR/fxa6f8izsyssumiRJPUOo+Yi1xnp1vtknseeLGmXHNzmhjKnfHEaaa3hp5HiGfWJfIQfkAbza0YY7/b7lIeB7NQwjgjpOWDbdPjodlectul+RoHN1tWyCvqPtGxpywIDAQAB";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Cached parsed key; it stays null if parsing fails, so the next call tries again.
     */
    private static PublicKey publicKey;

    public static String encrypt(String content) {
        return encrypt(content, getPublicKey());
    }

    private static String encrypt(String content, Key key) {
        String encrytText = null;

        if (content == null || content.equals("")) return null;

        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 limits the plaintext to the key's byte length minus 11. Longer content
            // makes doFinal throw IllegalBlockSizeException, which is caught and yields null.
            byte[] cipherText = cipher.doFinal(content.getBytes());

            encrytText = Base64.encodeToString(cipherText, 0, cipherText.length, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Null if any of the listed exceptions was caught.
        return encrytText;
    }

    private static PublicKey getPublicKey() {
        if (publicKey == null) {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY_BASE64, Base64.NO_WRAP));
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                e.printStackTrace();
            }
        }
        return publicKey;
    }

    /**
     * Uses the same key object that encrypt uses; returns null on empty input or on any caught
     * cipher failure.
     */
    public static String decrypt(String encryptText) {
        return decrypt(encryptText, getPublicKey());
    }

    private static String decrypt(String encryptText, Key key) {
        String plainText = null;
        if (encryptText == null || encryptText.equals("")) return null;

        try {
            byte[] cipherText = Base64.decode(encryptText, Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainBytes = cipher.doFinal(cipherText);
            // Both this message and the recovered plaintext go to standard output on every
            // successful call.
            System.out.println("decrypt success:");
            // Bytes become text with the platform default charset, the same one encrypt's getBytes
            // uses.
            plainText = new String(plainBytes);
            System.out.println(plainText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return plainText;
    }
}
