// Host side: plain stand-in for the phone's AndroidKeyStore (a device's key store, which the JVM
// does not have). A security provider of that name keeps AES keys, as a phone keeps them across
// starts, in a file of the app's data directory (gone with a new install): its KeyGenerator makes
// a key under the alias of the KeyGenParameterSpec that it is given, and its KeyStore hands the
// key out by alias, so that androidx.security's MasterKeys and EncryptedSharedPreferences
// (SecureTokenStore) run, also on a start with a kept login. install() adds it once and points it
// at the file; the core's stand-in calls it as the program starts (ShadowApi), so the start and
// every test have it.
package im.xinda.youdu.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {
    private static final String NAME = "AndroidKeyStore";
    /** The file of the keys (its path is the JVM's, so every sandbox's provider finds it). */
    private static final String FILE = "im.xinda.youdu.host.keystore";

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "the phone's key store, in a file");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static synchronized void install(File file) {
        System.setProperty(FILE, file.getPath());
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** Makes an AES key of the spec's size under the spec's alias. */
    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("the key store makes keys only for a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            size = spec.getKeySize() > 0 ? spec.getKeySize() : size;
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("the key store makes keys only for a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            storedKeys().put(alias, key);
            return key;
        }
    }

    /** The keys by alias, read from the file; a change is written back at once. */
    private static synchronized Keys storedKeys() {
        Keys keys = new Keys();
        File file = new File(System.getProperty(FILE));
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keys.stored.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return keys;
    }

    private static final class Keys {
        final Properties stored = new Properties();

        SecretKey get(String alias) {
            String key = stored.getProperty(alias);
            return key == null ? null : new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
        }

        boolean containsKey(String alias) { return stored.containsKey(alias); }

        void put(String alias, Key key) {
            stored.setProperty(alias, Base64.getEncoder().encodeToString(key.getEncoded()));
            write();
        }

        void remove(String alias) {
            stored.remove(alias);
            write();
        }

        private void write() {
            synchronized (AndroidKeyStoreStandIn.class) {
                try (OutputStream out = new FileOutputStream(System.getProperty(FILE))) {
                    stored.store(out, "the phone's key store (AndroidKeyStoreStandIn)");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** The keys by alias, in the file; the KeyStore API loads and stores nothing itself. */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return storedKeys().get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return storedKeys().containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { storedKeys().put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { storedKeys().put(alias, new SecretKeySpec(key, "AES")); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException("no certificates"); }
        @Override public void engineDeleteEntry(String alias) { storedKeys().remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(storedKeys().stored.stringPropertyNames()); }
        @Override public boolean engineContainsAlias(String alias) { return storedKeys().containsKey(alias); }
        @Override public int engineSize() { return storedKeys().stored.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return storedKeys().containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
