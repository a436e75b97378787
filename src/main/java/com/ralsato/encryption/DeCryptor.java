/*
 * Turns AES/GCM ciphertext back into UTF-8 text. The constructor opens the Android key store once
 * and keeps it in keyStore. Each decryptData call builds a fresh cipher from the caller's IV,
 * takes the key for the alias through getSecretKey, and decodes the result.
 */
package com.ralsato.encryption;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Decrypts what EnCryptor encrypted, with the key the Android key store holds for the alias and
 * the IV of that encryption.
 */
public class DeCryptor {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * The tag length must match the one used to encrypt. GCM carries the tag with the ciphertext,
     * so doFinal throws a BadPaddingException subclass when the tag does not verify.
     */
    private static final int GCM_TAG_LENGTH_BITS = 128;

    private KeyStore keyStore;

    /**
     * Throws when the Android key store cannot be opened.
     */
    public DeCryptor() throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            IOException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store has to be loaded, here with null parameters, before getEntry can
        // read from it.
        keyStore.load(null);
    }

    public String decryptData(final String alias, final byte[] encryptedData, final byte[] encryptionIv)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchPaddingException, InvalidKeyException, IOException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {

        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // encryptionIv must be the IV of the very encryption that produced encryptedData under
        // this alias's current key.
        final GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, encryptionIv);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(alias), spec);

        return new String(cipher.doFinal(encryptedData), "UTF-8");
    }

    private SecretKey getSecretKey(final String alias) throws NoSuchAlgorithmException,
            UnrecoverableEntryException, KeyStoreException {
        // The cast requires the alias to hold a secret key entry. getEntry returns null for an
        // unknown alias, which makes this call throw.
        return ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
    }
}
