/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and gives typed
 * getters and setters for settings, favourites, login data and cached models. Scalars are stored
 * directly and id collections as string sets. Lists, maps and model objects are stored as Gson
 * JSON text, and both stored passwords are AES-encrypted under constant keys. Collection updates
 * read the current value, change a copy and write the whole value back with apply().
 */
package cz.syrerio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scottyab.aescrypt.AESCrypt;

import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.LoginCredentials;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.custom.SeniorPasData;
import cz.syrerio.app.service.model.custom.SeniorPasInfo;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Singleton Class used for manage Shared Preferences in the application
 */
public final class SharedPreferencesManager {

    /**
     * Name of the preference file; the constants after it are the keys of its entries, and each
     * getter and setter pair must use the same key.
     */
    private static final String PREF_FILE = "syrerio_prefs";
    private static final String APP_CODE = "app_code";
    private static final String APP_LANGUAGE = "app_language";
    private static final String APP_LANGUAGES = "app_languages";
    private static final String INSTALL_ADDED = "install_added";
    private static final String LAST_NOTIFICATION_ID = "last_notification_id";
    private static final String FAVORITE_PROGRAM_IDS = "favorite_program_ids";
    private static final String LOGGED_IN_EMAIL = "logged_in_email";
    private static final String LOGGED_IN_PASSWORD = "logged_in_password";
    private static final String VERIFIED_KEY = "verified_key";
    private static final String PIN_CODE_HASH = "pin_code_hash";
    private static final String SECTION_PIN_CODE_HASHES = "section_pin_code_hashes";
    private static final String FAVORITE_ARTICLE_IDS = "favorite_article_ids";
    private static final String TESTER_EMAIL_KEY = "syrerio_tester_email";
    private static final String TESTER_PASSWORD_KEY = "syrerio_tester_password";
    private static final String NOTIFICATION_REGIONS = "notification_regions";
    private static final String SENIOR_PAS_INFO = "senior_pas_info";
    private static final String SENIOR_PAS_DATA = "senior_pas_data";
    private static final String VOUCHER_IDS = "voucher_ids";
    private static final String WEB_LOGGED_IN = "web_logged_in";
    private static final String MULTI_LANGUAGE = "multi_language";

    /**
     * Opened once in the constructor and shared by every method.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Created on the first getInstance call and reused afterwards; the Context passed to later
     * calls is ignored.
     */
    private static SharedPreferencesManager instance;
    /**
     * Key for the tester password, which differs from the constant key used for the logged-in
     * password, so each value must be decrypted with the key it was encrypted with.
     */
    private static final String TESTER_SECRET = "<TESTER_SECRET>";

    private SharedPreferencesManager(Context context) {
        // Using the application context means the singleton does not keep the caller's Activity or
        // other short-lived context alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    // apps
    public void setAppCode(int pAppCode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_CODE, pAppCode);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public int getAppCode() {
        // Returns -1 when no code has been stored or after deleteAppCode.
        return mSharedPreferences.getInt(APP_CODE, -1);
    }

    public void deleteAppCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(APP_CODE);
        editor.apply();
    }

    public void setAppLanguage(Language lang) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stores the enum's toString() text, which getAppLanguage must find among its case labels
        // to read it back.
        editor.putString(APP_LANGUAGE, lang.toString());
        editor.apply();
    }

    public Language getAppLanguage(String defaultLanguage) {
        // The default is used only when nothing is stored, and it must not be null then, because
        // switching on a null String throws NullPointerException. Example: with nothing stored,
        // default "EN" gives Language.EN, while a stored "DE" gives null.
        String language = mSharedPreferences.getString(APP_LANGUAGE, defaultLanguage);

        switch (language) {
            case "CS":
                return Language.CS;
            case "EN":
                return Language.EN;
            case "RU":
                return Language.RU;
            case "VI":
                return Language.VI;
            case "ES":
                return Language.ES;
            case "PL":
                return Language.PL;
            case "SK":
                return Language.SK;
            default:
                return null;
        }
    }

    public void setMultiLanguage(ArrayList<AppLanguage> appLanguages) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The flag and the JSON list are written in one edit, so one apply() sets both together.
        editor.putBoolean(MULTI_LANGUAGE, true);

        String json = new Gson().toJson(appLanguages, ArrayList.class);
        editor.putString(APP_LANGUAGES, json);
        editor.apply();
    }

    public ArrayList<AppLanguage> getAppLanguages() {
        String appLanguages = mSharedPreferences.getString(APP_LANGUAGES, null);
        if (appLanguages == null) {
            return null;
        } else {
            // The TypeToken keeps the element type, so Gson builds AppLanguage objects; null means
            // the list was never saved.
            Type type = new TypeToken<ArrayList<AppLanguage>>() {
            }.getType();
            return new Gson().fromJson(appLanguages, type);
        }
    }

    public boolean isMultiLanguage() {
        // false until setMultiLanguage has stored the flag.
        return mSharedPreferences.getBoolean(MULTI_LANGUAGE, false);
    }

    public void setInstallAdded() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(INSTALL_ADDED, true);
        editor.apply();
    }

    public boolean getInstallAdded() {
        return mSharedPreferences.getBoolean(INSTALL_ADDED, false);
    }

    public void deleteInstallAdded() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(INSTALL_ADDED);
        editor.apply();
    }

    public void setLastNotificationId(String id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_NOTIFICATION_ID, id);
        editor.apply();
    }

    public String getLastNotificationId() {
        // null when no id has been stored.
        return mSharedPreferences.getString(LAST_NOTIFICATION_ID, null);
    }

    public Set<String> addFavoriteProgramId(int id) {
        Set<String> favoriteIds = getFavoriteProgramIds();
        // The set returned by getStringSet must not be modified, so the change is made on a copy
        // and a new instance is written back. Example: stored {"3"} and id 7 give {"3","7"};
        // adding 7 again leaves the set unchanged but still writes it.
        Set<String> newFavorites = new LinkedHashSet<>(favoriteIds);
        newFavorites.add(String.valueOf(id));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_PROGRAM_IDS, newFavorites);
        editor.apply();
        return newFavorites;
    }

    public Set<String> removeFavoriteProgramId(int id) {
        Set<String> favoriteIds = getFavoriteProgramIds();
        Set<String> newFavorites = new LinkedHashSet<>(favoriteIds);
        // Removing an id that is not present still writes the unchanged set and returns it.
        newFavorites.remove(String.valueOf(id));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_PROGRAM_IDS, newFavorites);
        editor.apply();
        return newFavorites;
    }

    public Set<String> getFavoriteProgramIds() {
        // A new empty set is the default, so callers get an empty set, not null, when nothing was
        // saved.
        return mSharedPreferences.getStringSet(FAVORITE_PROGRAM_IDS, new LinkedHashSet<String>());
    }

    public void addUsedVoucherId(int id) {
        // Same copy-then-write pattern as the favourite ids, without returning the new set.
        Set<String> usedVouchersIds = getUsedVoucherIds();
        Set<String> newUsedVouchersIds = new LinkedHashSet<>(usedVouchersIds);
        newUsedVouchersIds.add(String.valueOf(id));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(VOUCHER_IDS, newUsedVouchersIds);
        editor.apply();
    }

    public Set<String> getUsedVoucherIds() {
        return mSharedPreferences.getStringSet(VOUCHER_IDS, new LinkedHashSet<String>());
    }

    public void setWebLoggedIn(String hash) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Passing null removes the entry, since putString with null acts as remove, and
        // isLoggedInWeb then returns false.
        editor.putString(WEB_LOGGED_IN, hash);
        editor.apply();
    }

    public String getWebLoggedIn() {
        return mSharedPreferences.getString(WEB_LOGGED_IN, null);
    }

    public boolean isLoggedInWeb() {
        // True whenever any hash is stored, whatever its value.
        return mSharedPreferences.getString(WEB_LOGGED_IN, null) != null;
    }

    public void setLoggedIn(String pEmail, String pPassword) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(LOGGED_IN_EMAIL, pEmail);
        // The email is kept as plain text and the password as AESCrypt output; if encryption
        // throws, an empty string is stored instead.
        editor.putString(LOGGED_IN_PASSWORD, encryptPassword("<LOGIN_SECRET>", pPassword));

        editor.apply();
    }

    public String getLoggedInEmail() {
        return mSharedPreferences.getString(LOGGED_IN_EMAIL, null);
    }

    public String getLoggedInPassword() {
        String password = mSharedPreferences.getString(LOGGED_IN_PASSWORD, null);
        if (password != null) {
            // A decryption failure returns an empty string, so callers can receive "" as well as
            // null or the password.
            return decryptPassword("<LOGIN_SECRET>", password);
        }

        return password;
    }

    public boolean isLoggedIn() {
        // Only the email decides the logged-in state; the password entry is not checked.
        return mSharedPreferences.getString(LOGGED_IN_EMAIL, null) != null;
    }

    public void deleteLoggedIn() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(LOGGED_IN_EMAIL);
        // Both keys are removed in one edit so they disappear together.
        editor.remove(LOGGED_IN_PASSWORD);
        editor.apply();
    }

    public void setVerifiedKey(String key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(VERIFIED_KEY, key);

        editor.apply();
    }

    public String getVerifiedKey() {
        return mSharedPreferences.getString(VERIFIED_KEY, null);
    }

    public void deleteVerifiedKey() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(VERIFIED_KEY);
        editor.apply();
    }

    public void setPinCodeHash(String pinCodeHash) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(PIN_CODE_HASH, pinCodeHash);
        editor.apply();
    }

    public String getPinCodeHash() {
        return mSharedPreferences.getString(PIN_CODE_HASH, null);
    }

    public void addSectionPinCodeHash(int id, String hash) {
        // Reads the whole map, puts the hash (replacing any earlier hash for the same id) and
        // writes the whole map back as JSON. Example: an empty store with id 4 and hash "h" gives
        // {"4":"h"}, because Gson writes map keys as strings.
        HashMap<Integer, String> hashMap = getSectionPinCodeHashes();

        hashMap.put(id, hash);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(hashMap, HashMap.class);
        editor.putString(SECTION_PIN_CODE_HASHES, json);
        editor.apply();
    }

    public HashMap<Integer, String> getSectionPinCodeHashes() {
        String jsonHashes = mSharedPreferences.getString(SECTION_PIN_CODE_HASHES, null);
        if (jsonHashes == null) {
            // A fresh empty map for a missing entry lets addSectionPinCodeHash put into the result
            // without a null check.
            return new HashMap<>();
        } else {
            // The TypeToken turns the string keys of the JSON object back into Integer keys.
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            return new Gson().fromJson(jsonHashes, type);
        }
    }

    public void setLoginCredentials(LoginCredentials loginCredentials) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(TESTER_EMAIL_KEY, loginCredentials.getEmail());
        // Stored under its own keys and encrypted with TESTER_SECRET, apart from the logged-in
        // email and password.
        editor.putString(TESTER_PASSWORD_KEY, encryptPassword(TESTER_SECRET, loginCredentials.getPassword()));

        editor.apply();
    }

    public LoginCredentials getLoginCredentials() {
        String email = mSharedPreferences.getString(TESTER_EMAIL_KEY, null);

        String password = mSharedPreferences.getString(TESTER_PASSWORD_KEY, null);
        if (password != null) {
            password = decryptPassword(TESTER_SECRET, password);
        }

        // Always returns an object; with nothing stored, both its email and its password are null.
        return new LoginCredentials(email, password);
    }

    public void deleteLoginCredentials() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(TESTER_EMAIL_KEY);
        editor.remove(TESTER_PASSWORD_KEY);
        editor.apply();
    }

    public Set<String> addFavoriteArticleId(int id) {
        // Same copy-then-write pattern as the favourite program ids, on a separate key.
        Set<String> favoriteIds = getFavoriteArticleIds();
        Set<String> newFavorites = new LinkedHashSet<>(favoriteIds);
        newFavorites.add(String.valueOf(id));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_ARTICLE_IDS, newFavorites);
        editor.apply();
        return newFavorites;
    }

    public Set<String> removeFavoriteArticleId(int id) {
        Set<String> favoriteIds = getFavoriteArticleIds();
        Set<String> newFavorites = new LinkedHashSet<>(favoriteIds);
        newFavorites.remove(String.valueOf(id));
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(FAVORITE_ARTICLE_IDS, newFavorites);
        editor.apply();
        return newFavorites;
    }

    public Set<String> getFavoriteArticleIds() {
        return mSharedPreferences.getStringSet(FAVORITE_ARTICLE_IDS, new LinkedHashSet<String>());
    }

    public void setNotificationRegions(ArrayList<NotificationRegion> notificationRegions) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        String json = new Gson().toJson(notificationRegions, ArrayList.class);
        editor.putString(NOTIFICATION_REGIONS, json);
        editor.apply();
    }

    public ArrayList<NotificationRegion> getNotificationRegions() {
        String notificationRegions = mSharedPreferences.getString(NOTIFICATION_REGIONS, null);
        // null, not an empty list, means the regions were never saved.
        if (notificationRegions == null) {
            return null;
        } else {
            Type type = new TypeToken<ArrayList<NotificationRegion>>() {
            }.getType();
            return new Gson().fromJson(notificationRegions, type);
        }
    }

    public void setSeniorPasInfo(SeniorPasInfo pasInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Changes the caller's object: its validTo is set to DateHelper.getStartDateOfTheNextDay()
        // before serialising, so both the stored JSON and the passed object carry that value.
        pasInfo.setValidTo(DateHelper.getStartDateOfTheNextDay());

        String json = new Gson().toJson(pasInfo, SeniorPasInfo.class);
        editor.putString(SENIOR_PAS_INFO, json);
        editor.apply();
    }

    public SeniorPasInfo getSeniorPasInfo() {
        String seniorPasInfo = mSharedPreferences.getString(SENIOR_PAS_INFO, null);
        if (seniorPasInfo == null) {
            return null;
        } else {
            // A TypeToken of a non-generic class gives the same result as passing
            // SeniorPasInfo.class.
            Type type = new TypeToken<SeniorPasInfo>() {
            }.getType();
            return new Gson().fromJson(seniorPasInfo, type);
        }
    }

    public void setSeniorPasData(SeniorPasData seniorPasData) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        String json = new Gson().toJson(seniorPasData, SeniorPasData.class);
        editor.putString(SENIOR_PAS_DATA, json);
        editor.apply();
    }

    public SeniorPasData getSeniorPasData() {
        String seniorPasData = mSharedPreferences.getString(SENIOR_PAS_DATA, null);
        if (seniorPasData == null) {
            return null;
        } else {
            Type type = new TypeToken<SeniorPasData>() {
            }.getType();
            return new Gson().fromJson(seniorPasData, type);
        }
    }

    public void deleteSeniorPasData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(SENIOR_PAS_DATA);
        editor.apply();
    }

    /**
     * Writes any key into the same file, so a key equal to one of the constants above overwrites
     * that entry.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void printPreferences() {
        // Logs every stored entry at debug level as "key : value"; each value SharedPreferences
        // can hold is one of the six types checked below, so each entry produces text.
        Map<String, ?> prefsMap = mSharedPreferences.getAll();
        for (String key : prefsMap.keySet()) {
            Object pref = prefsMap.get(key);
            String printVal = "";
            if (pref instanceof Boolean) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Float) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Integer) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Long) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof String) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Set<?>) {
                printVal = key + " : " + pref;
            }
            Timber.d(printVal);
        }
    }

    private String encryptPassword(String key, String password) {
        // Returns the AESCrypt result, or an empty string when it throws GeneralSecurityException;
        // the exception is dropped without logging.
        String result = "";
        try {
            result = AESCrypt.encrypt(key, password);
        } catch (GeneralSecurityException e) {

        }

        return result;
    }

    private String decryptPassword(String key, String password) {
        // Works like encryptPassword in reverse: the key must be the one used for encryption, and
        // any GeneralSecurityException gives an empty string.
        String result = "";
        try {
            result = AESCrypt.decrypt(key, password);
        } catch (GeneralSecurityException e) {

        }

        return result;
    }
}
