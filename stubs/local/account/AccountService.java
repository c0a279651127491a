package local.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the account/VIP server and the payment provider that the app reaches through
 * WelecomeInterface, CacheUtils and PayManager (not rebuilt here). A plain in-process service:
 * users (name -> password) are kept in its own SharedPreferences; its config says payment is
 * needed; the payment provider never confirms a payment, so no user ever holds a paid feature.
 */
public class AccountService {

    /** The answer of one call: ok, a message when not ok, the user (or device) id, config, paid features. */
    public static class Answer {
        public final boolean ok;
        public final String msg;
        public final String userId;
        public final Map<String, String> config;
        public final Set<String> features;

        Answer(boolean ok, String msg, String userId) {
            this.ok = ok;
            this.msg = msg;
            this.userId = userId;
            this.config = config();
            // No payment is ever confirmed (see pay), so nobody holds a feature.
            this.features = Collections.emptySet();
        }
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("local_account_service", Context.MODE_PRIVATE);
    }

    private static Map<String, String> config() {
        Map<String, String> config = new HashMap<>();
        config.put("isNeedPay", "true");
        return config;
    }

    public static synchronized Answer newDeviceUser(Context context) {
        String id = store(context).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store(context).edit().putString("device_id", id).apply();
        }
        return new Answer(true, null, id);
    }

    public static Answer loadConfigs() {
        return new Answer(true, null, null);
    }

    /** Registers a new name, or logs in an existing one when the password matches. */
    public static synchronized Answer registerLogin(Context context, String name, String password) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return new Answer(false, "用户名和密码不能为空", null);
        }
        SharedPreferences store = store(context);
        String saved = store.getString("pwd_" + name, null);
        if (saved == null) {
            int id = store.getInt("next_id", 100001);
            store.edit().putString("pwd_" + name, password).putString("id_" + name, String.valueOf(id))
                    .putInt("next_id", id + 1).apply();
        } else if (!saved.equals(password)) {
            return new Answer(false, "密码错误", null);
        }
        return new Answer(true, null, store.getString("id_" + name, null));
    }

    /** Deletes the account when the password matches. */
    public static synchronized Answer deleteUser(Context context, String name, String password) {
        SharedPreferences store = store(context);
        String saved = name == null ? null : store.getString("pwd_" + name, null);
        if (saved == null) {
            return new Answer(false, "帐号不存在", null);
        }
        if (!saved.equals(password)) {
            return new Answer(false, "密码错误", null);
        }
        store.edit().remove("pwd_" + name).remove("id_" + name).apply();
        return new Answer(true, null, null);
    }

    /** The payment provider: it always answers unpaid. */
    public static Answer pay(String userId, String feature) {
        return new Answer(false, "支付未完成", userId);
    }
}
