// Stand-in for Android's "AndroidKeyStore" security provider: that one keeps keys in the device's
// secure hardware, which a JVM (Robolectric) lacks; this keeps AES keys in memory for the process.
package com.ralsato.devicestubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** The keys, by alias, for the life of the process. */
    private static final Map<String, StoredKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        // The real AndroidKeyStore provider also serves RSA and EC key pairs and key factories;
        // this one registers only AES key generation and the key store itself, so any other
        // algorithm asked of it is not found.
        super(NAME, 1.0, "In-memory stand-in for the Android key store (AES keys only)");
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
        put("KeyStore." + NAME, InMemoryKeyStore.class.getName());
    }

    /**
     * Adds the provider unless one named "AndroidKeyStore" is already there. A copy of this same
     * class from another class loader (another Robolectric sandbox) is replaced; any other
     * provider of that name, such as a device's own, is left alone.
     */
    public static synchronized void install() {
        Provider existing = Security.getProvider(NAME);
        if (existing != null) {
            if (existing.getClass() == AndroidKeyStoreProvider.class
                    || !existing.getClass().getName().equals(AndroidKeyStoreProvider.class.getName())) {
                return;
            }
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static final class StoredKey {
        final SecretKey key;
        final Date created;

        StoredKey(SecretKey key) {
            this.key = key;
            this.created = new Date();
        }
    }

    /** KeyGenerator "AES": needs a KeyGenParameterSpec and stores the new key under its alias. */
    public static final class AesKeyGenerator extends javax.crypto.KeyGeneratorSpi {

        private String alias;
        private int keySizeBits;
        private SecureRandom random;

        public AesKeyGenerator() {
        }

        @Override
        protected void engineInit(SecureRandom secureRandom) {
            throw new IllegalStateException("initialize with a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom secureRandom) {
            throw new IllegalStateException("initialize with a KeyGenParameterSpec");
        }

        /** The spec's key size, or 128 bits when it sets none. */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom secureRandom)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("expected a KeyGenParameterSpec, got " + params);
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            int size = spec.getKeySize() < 0 ? 128 : spec.getKeySize();
            if (size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("AES key size must be 128, 192 or 256 bits: " + size);
            }
            alias = spec.getKeystoreAlias();
            keySizeBits = size;
            random = secureRandom != null ? secureRandom : new SecureRandom();
        }

        /** A new random key; it replaces any key already under the alias. */
        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            byte[] bytes = new byte[keySizeBits / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Unlike keys of the real Android key store, this key is a plain SecretKeySpec: its
            // bytes can be read through getEncoded, the purposes, block modes and paddings in the
            // spec are not enforced when it is used, and the key is gone when the process ends.
            KEYS.put(alias, new StoredKey(key));
            return key;
        }
    }

    /** KeyStore "AndroidKeyStore": a view of the keys made above. Loads only with no stream. */
    public static final class InMemoryKeyStore extends java.security.KeyStoreSpi {

        public InMemoryKeyStore() {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("this key store loads from no stream");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("this key store cannot be written out");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : stored.key;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : new KeyStore.SecretKeyEntry(stored.key);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : new Date(stored.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are kept here");
            }
            KEYS.put(alias, new StoredKey((SecretKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificates are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }
}
