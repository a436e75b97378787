/*
 * Keeps the signed-in session and user profile in memory and persists both to the default
 * SharedPreferences, encrypting the user's password with EnCryptor and DeCryptor under one
 * keystore alias. The constructor reads both back, so a new instance reflects whatever was last
 * stored. start, setUser and destroy update the in-memory copy and the stored keys together. When
 * no access token is stored, the session falls back to a shared sentinel that reports itself
 * expired, so callers can test isValid or isExpired without a null check.
 */
package com.ralsato;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ralsato.encryption.DeCryptor;
import com.ralsato.encryption.EnCryptor;
import com.ralsato.model.Session;
import com.ralsato.model.User;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

public class SessionManager {

    /**
     * Sentinel used whenever there is no real session; its isExpired is overridden to return true,
     * so isValid is false after destroy or when no token was stored.
     */
    private static final Session EXPIRED_SESSION = new Session() {
        @Override
        public boolean isExpired() {
            return true;
        }};

    /* Shared preferences keys: Access Token */
    private static final String PREF_ACCESS_TOKEN_VALUE = "accessTokenValue";
    private static final String PREF_ACCESS_TOKEN_EXP_DATE = "accessTokenExpDate";
    private static final String PREF_ACCESS_MODE_DEMO = "accessDemoMode";

    /* Shared preferences keys: User */
    public static final String PREF_USER_ID = "userId";
    public static final String PREF_USER_EMAIL = "userEmail";
    private static final String PREF_USER_FIRST_NAME = "userFirstName";
    private static final String PREF_USER_LAST_NAME = "userLastName";
    private static final String PREF_USER_PHONE = "userPhone";
    private static final String PREF_USER_PHOTO = "userPhoto";

    /**
     * Keys for the encrypted password bytes and for the initialization vector produced when it was
     * encrypted; loadUser needs both to decrypt it.
     */
    private static final String PREF_ENCRYPTED_TEXT = "encryption.text";
    private static final String PREF_ENCRYPTED_IV = "encryption.iv";

    /**
     * The same alias is used for encryption in storeUser and for decryption in loadUser.
     */
    private static final String KEYSTORE_ALIAS = "keystoreAlias";

    private Context context;
    private Session session;
    private User user;
    private EnCryptor encryptor;
    private DeCryptor decryptor;

    /**
     * Read from preferences by loadSession and written only by storeSession; setDemoMode changes
     * it in memory alone, so the flag is persisted only when start is next called.
     */
    private boolean demoMode = false;

    public SessionManager(Context context) {
        this.context = context;
        this.encryptor = new EnCryptor();
        // If DeCryptor cannot be built, the field stays null and loadUser leaves the password null
        // instead of construction failing.
        try {
            this.decryptor = new DeCryptor();
        } catch (Exception e) {
            Timber.e("Error in DeCryptor(): " + e.getMessage());
        }
        // Both loads run after encryptor and decryptor are assigned, because loadUser decrypts the
        // stored password.
        session = loadSession();
        user = loadUser();
        if (session == null) {
            session = EXPIRED_SESSION;
        }
    }

    /**
     * Persists before replacing the in-memory session, and stores the current demoMode field along
     * with it.
     */
    public void start(Session session) {
        storeSession(session);
        this.session = session;
    }

    public Session current() {
        return session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        storeUser(user);
    }

    /**
     * Only the session keys are removed; the stored user profile and the in-memory user are kept.
     */
    public void destroy() {
        deleteSession();
        session = EXPIRED_SESSION;
    }

    public boolean isValid() {
        return !session.isExpired();
    }

    public boolean isExpired() {
        return !isValid();
    }

    private Session loadSession() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String accessToken = pref.getString(PREF_ACCESS_TOKEN_VALUE, null);
        String accessTokenDate = pref.getString(PREF_ACCESS_TOKEN_EXP_DATE, null);
        demoMode = pref.getBoolean(PREF_ACCESS_MODE_DEMO, false);
        // A missing or empty token yields null, which the constructor replaces with
        // EXPIRED_SESSION; the expiry date passed to Session may still be null.
        return !(TextUtils.isEmpty(accessToken)) ? new Session(accessToken, accessTokenDate) : null;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    private void storeSession(Session session) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a later read in the same process sees the new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_ACCESS_TOKEN_VALUE, session.getAccessToken())
                .putString(PREF_ACCESS_TOKEN_EXP_DATE, session.getExpDate())
                .putBoolean(PREF_ACCESS_MODE_DEMO, demoMode)
                .apply();
    }

    private void deleteSession() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(PREF_ACCESS_TOKEN_VALUE)
                .remove(PREF_ACCESS_TOKEN_EXP_DATE)
                .remove(PREF_ACCESS_MODE_DEMO)
                .apply();
    }

    private User loadUser() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userFirstName = pref.getString(PREF_USER_FIRST_NAME, null);
        String userLastName = pref.getString(PREF_USER_LAST_NAME, null);
        String userEmail = pref.getString(PREF_USER_EMAIL, null);
        String userPassword = null;
        try {
            String value = pref.getString(PREF_ENCRYPTED_TEXT, null);
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so the
            // ciphertext round-trips through a String: byte 0xE9 becomes U+00E9 and returns as
            // 0xE9. An empty string, which storeUser writes when encryption fails, is treated as
            // absent.
            byte[] encryptedText = (!TextUtils.isEmpty(value)) ? value.getBytes(StandardCharsets.ISO_8859_1) : null;
            value = pref.getString(PREF_ENCRYPTED_IV, null);
            byte[] encryptionIv = (!TextUtils.isEmpty(value)) ? value.getBytes(StandardCharsets.ISO_8859_1) : null;
            // Decryption runs only when text, IV and decryptor are all present; otherwise, or when
            // it throws, the password stays null.
            userPassword = ((encryptedText != null) && (encryptionIv != null) && (decryptor != null)) ?
                    decryptor.decryptData(KEYSTORE_ALIAS, encryptedText, encryptionIv) : null;
        } catch (Exception e) {
            Timber.e("Error when decrypt datas: " + e.getMessage());
        }
        String userPhone = pref.getString(PREF_USER_PHONE, null);
        String userPhoto = pref.getString(PREF_USER_PHOTO, null);

        // A User is returned in every case, but it stays blank unless first name, last name, email
        // and phone are all non-empty, so a partial profile loads as an empty one. Photo and
        // password may be null even in a filled profile.
        User aUser = new User();
        if ((!TextUtils.isEmpty(userFirstName)) &&
                (!TextUtils.isEmpty(userLastName)) &&
                (!TextUtils.isEmpty(userEmail)) &&
                (!TextUtils.isEmpty(userPhone))) {
            aUser.setFirstName(userFirstName);
            aUser.setLastName(userLastName);
            aUser.setEmail(userEmail);
            aUser.setPassword(userPassword);
            aUser.setPhone(userPhone);
            aUser.setPhoto(userPhoto);

            /* Updates Crashlytics Custom Context data */
            Crashlytics.setUserIdentifier(userEmail);
            Crashlytics.setUserEmail(userEmail);
            Crashlytics.setUserName(userFirstName + " " + userLastName);

        }
        return aUser;
    }

    private void storeUser(User user) {
        // These empty strings are what gets stored when encryption throws, and loadUser reads them
        // back as no password.
        String encryptedText = "";
        String encryptionIv = "";
        try {
            byte[] bytes = encryptor.encryptText(KEYSTORE_ALIAS, user.getPassword());
            byte[] iv = encryptor.getIv();
            encryptedText = new String(bytes, StandardCharsets.ISO_8859_1);
            encryptionIv = new String(iv, StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            Timber.e("encryptText has failed: " + e.getMessage());
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_USER_FIRST_NAME, user.getFirstName())
                .putString(PREF_USER_LAST_NAME, user.getLastName())
                .putString(PREF_USER_EMAIL, user.getEmail())
                .putString(PREF_ENCRYPTED_TEXT, encryptedText)
                .putString(PREF_ENCRYPTED_IV, encryptionIv)
                .putString(PREF_USER_PHONE, user.getPhone())
                .putString(PREF_USER_PHOTO, user.getPhoto())
                .apply();

        // The id is written only for users that are not new, and in a separate edit; loadUser does
        // not read it back.
        if (!user.isNew()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(PREF_USER_ID, user.getId())
                    .apply();
        }
    }
}
