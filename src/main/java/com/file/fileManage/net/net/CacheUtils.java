/*
 * Reads and writes the account state in the private "account_cache" preferences file. The save
 * methods store what the account service returns, and isLogin, getUserID, canUse, isNeedPay and
 * getQQ read it back. exitLogin clears the user keys. A user counts as logged in solely when
 * user_name is non-empty.
 */
package com.file.fileManage.net.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.net.net.constants.FeatureEnum;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Client-side cache of the account service: the logged-in user, the device id, the paid features
 * and the config values, kept in SharedPreferences.
 */
public class CacheUtils {

    public static class UserPassword {
        private final String userName;
        private final String password;

        public UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }

    private static SharedPreferences prefs() {
        // Looked up on each call; Android returns the same SharedPreferences instance per file
        // name within a process, so an edit applied through one call is seen by the next.
        return BaseApplication.appContext.getSharedPreferences("account_cache", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPublicPreferences() {
        return BaseApplication.appContext.getSharedPreferences("public_preferences", Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(prefs().getString("user_name", null));
    }

    public static UserPassword getUserPassword() {
        return new UserPassword(prefs().getString("user_name", null), prefs().getString("password", null));
    }

    /** The logged-in user's id, or the device id when nobody is logged in. */
    public static String getUserID(FeatureEnum feature) {
        // With nobody logged in the device id is used; either key, if never saved, gives an empty
        // string.
        return prefs().getString(isLogin() ? "user_id" : "device_id", "");
    }

    public static void exitLogin() {
        // device_id and the cfg_ values stay, so after logout getUserID falls back to the device
        // id and the config is kept.
        prefs().edit().remove("user_name").remove("password").remove("user_id").remove("features").apply();
    }

    public static boolean isNeedPay() {
        // Until the service's config arrives, payment counts as needed.
        return Boolean.parseBoolean(prefs().getString("cfg_isNeedPay", "true"));
    }

    public static boolean canUse(FeatureEnum feature) {
        // A saved feature set without a login still gives false; the set holds enum names, e.g.
        // "ZIP".
        return isLogin() && prefs().getStringSet("features", Collections.<String>emptySet()).contains(feature.name());
    }

    public static String getQQ(String defaultQQ) {
        return prefs().getString("cfg_qq", defaultQQ);
    }

    public static void saveUser(String userName, String password, String userId) {
        prefs().edit().putString("user_name", userName).putString("password", password).putString("user_id", userId).apply();
    }

    public static void saveFeatures(Set<String> features) {
        // A copy is stored, so later changes to the caller's set do not reach the preferences.
        prefs().edit().putStringSet("features", new HashSet<>(features)).apply();
    }

    public static void saveDeviceId(String deviceId) {
        prefs().edit().putString("device_id", deviceId).apply();
    }

    public static void saveConfigs(Map<String, String> configs) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            // Each key gets the cfg_ prefix, so a "qq" entry is read back by getQQ as "cfg_qq"; a
            // null value removes that key instead.
            editor.putString("cfg_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
