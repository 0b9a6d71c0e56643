/*
 * Stores and reads app settings in one private SharedPreferences file, "net_settings", opened once
 * and held in a static field so every SpHelper instance uses the same handle. The constructor, and
 * any accessor that finds the handle unset, opens it lazily from a Context. Typed setters commit
 * at once and report success, while saveObject and removeObject write asynchronously with apply.
 * Objects are kept as Base64 text of their Java serialization and rebuilt by getObject. SP_KEY
 * gathers the key names the app stores under.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class SpHelper {
    public static final String KEY_get_carName_def = "\u6211\u7684\u7231\u8f66";
    /**
     * Holds the four-letter text "null", not a null reference, so a caller that passes it as a
     * default gets that text back for a missing key.
     */
    public static final String KEY_get_string_def = "null";
    private static String SP_NAME = "net_settings";
    /**
     * Static and shared by all instances; the Context used by whichever call first finds it null
     * picks the file, and later Contexts are not used to reopen it.
     */
    private static SharedPreferences preferences;
    private static final String TAG = "SpHelper";
    private Context context;
    private boolean D = true;

    public SpHelper(Context context) {
        if (preferences == null) {
            getSharedPreferences(context);
        }
        // Kept so the accessors can reopen the file through getSharedPreferences if the static
        // handle is null when they run.
        this.context = context;
    }

    public SharedPreferences getSharedPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Each setter makes its own edit and calls commit, which writes synchronously and returns
     * whether the write reached storage.
     */
    public boolean setParameter(String str, String str2) {
        return preferences != null ? preferences.edit().putString(str, str2).commit() : getSharedPreferences(this.context).edit().putString(str, str2).commit();
    }

    public boolean setParameter(String str, boolean z) {
        return preferences != null ? preferences.edit().putBoolean(str, z).commit() : getSharedPreferences(this.context).edit().putBoolean(str, z).commit();
    }

    public boolean setParameter(String str, int i) {
        return preferences != null ? preferences.edit().putInt(str, i).commit() : getSharedPreferences(this.context).edit().putInt(str, i).commit();
    }

    public boolean setParameter(String str, long j) {
        return preferences != null ? preferences.edit().putLong(str, j).commit() : getSharedPreferences(this.context).edit().putLong(str, j).commit();
    }

    /**
     * Writes each entry with its own commit, so the entries are not written as one unit: if the
     * third commit fails, the first two stay stored and false is returned. An empty map returns
     * false because commit starts false and the loop never runs.
     */
    public boolean setParameter(Map<String, String> map) {
        boolean commit = false;
        for (String str : map.keySet()) {
            if (preferences != null) {
                commit = preferences.edit().putString(str, map.get(str)).commit();
            } else {
                commit = getSharedPreferences(this.context).edit().putString(str, map.get(str)).commit();
            }
            if (!commit) {
                return false;
            }
        }
        return commit;
    }

    public String getStringParameter(String str, String str2) {
        if (preferences != null) {
            return preferences.getString(str, str2);
        }
        return getSharedPreferences(this.context).getString(str, str2);
    }

    public boolean getBooleanParameter(String str, boolean z) {
        if (preferences != null) {
            return preferences.getBoolean(str, z);
        }
        return getSharedPreferences(this.context).getBoolean(str, z);
    }

    /**
     * Returns -1 for a missing key, so a stored -1 cannot be told apart from no value; use the
     * two-argument overload when -1 is a valid setting.
     */
    public int getIntParameter(String str) {
        if (preferences != null) {
            return preferences.getInt(str, -1);
        }
        return getSharedPreferences(this.context).getInt(str, -1);
    }

    public long getLongParameter(String str) {
        if (preferences != null) {
            return preferences.getLong(str, -1);
        }
        return getSharedPreferences(this.context).getLong(str, -1);
    }

    public int getIntParameter(String str, int i) {
        if (preferences != null) {
            return preferences.getInt(str, i);
        }
        return getSharedPreferences(this.context).getInt(str, i);
    }

    /**
     * Returns every key in the file, including ones written as boolean, int or long; the cast to a
     * String-valued map is not checked at runtime, so such values keep their own types in the map.
     */
    public Map<String, String> getMapParameter() {
        if (preferences != null) {
            return (Map<String, String>) preferences.getAll();
        }
        return (Map<String, String>) getSharedPreferences(this.context).getAll();
    }

    /**
     * The context argument is used only when the static handle is still null.
     */
    public <T> void saveObject(Context context, String key, T object) {
        if (preferences == null) {
            getSharedPreferences(context);
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The object and everything it refers to must be Serializable, otherwise writeObject
            // throws an IOException, the trace is printed and nothing is stored.
            objectOutputStream.writeObject(object);
            // Base64.DEFAULT may insert line breaks in the text; getObject decodes with the same
            // flag, so the two stay matched.
            String objectStr = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, objectStr);
            // apply returns at once without a result, so unlike setParameter the caller cannot
            // learn whether the write succeeded.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) objectOutputStream.close();
                if (byteArrayOutputStream != null) byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getObject(Context context, String key) {
        if (preferences == null) {
            getSharedPreferences(context);
        }
        String objectStr = preferences.getString(key, null);
        // A missing key yields null here without touching the streams.
        if (objectStr == null) return null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byte[] buffer = Base64.decode(objectStr, Base64.DEFAULT);
            byteArrayInputStream = new ByteArrayInputStream(buffer);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast to T is unchecked, so a stored object of another class fails only where the
            // caller uses the result.
            return (T) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (objectInputStream != null) objectInputStream.close();
                if (byteArrayInputStream != null) byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeObject(Context context, String key) {
        if (preferences == null) {
            getSharedPreferences(context);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Removes any key, not just ones written by saveObject, and applies asynchronously like
        // saveObject.
        editor.remove(key);
        editor.apply();
    }

    /**
     * Fields of an interface are implicitly public, static and final, so the explicit modifiers on
     * two of them change nothing.
     */
    public interface SP_KEY {
        String KEY_HB_card_carBarrellock = "sp_carBarrellock";
        public static final String KEY_HB_cat1_version = "sp_hb_cat1_version";
        public static final String KEY_IS_PUSH = "sp_is_push";
        String KEY_FXFT_loginBind = "fxft_bind_";
        String KEY_FXFT_loginPassword = "fxft_login_";
        String KEY_FXFT_token = "fxft_token_";
        String KEY_FXFT_token2 = "fxft_token_hebu";
        String KEY_IS_LOGIN = "key_is_login";
        String KEY_JG_REGISTERID = "sp_jg_registerid";

        String KEY_PASSWORD = "sp_password";
        String KEY_PHONE = "sp_phone";
        String KEY_SUB_USER_id = "sp_phone_sub_user_id";
        String KEY_SUB_USER_mac = "sp_phone_sub_user_mac";
        String KEY_Tone_beanInfo = "key_tone_bean_info";
        String KEY_USER_register = "sp_phone_user_register";
        String KEY_IS_REMEMBER = "sp_is_remember";
        String KEY_beterry_type = "sp_beterry_type";
        String KEY_json_type = "sp_json_type";
        String KEY_UPDATE_APP_LOGO = "sp_update_app_logo";

        String KEY_UPDATE_APP_TIME = "sp_update_app_time";
        String KEY_IS_DIALOG_SELECTOR = "sp_is_dialog_selector";
        String KEY_UPDATE_NAVIGATION_MODE = "sp_navigation_mode";
        String KEY_bttone_switch = "sp_bttone_switch";
        String KEY_jingyinshefang_switch = "sp_jingyingshefang_switch";
        String KEY_dialog_adv_hini = "sp_dialog_adv_hini";

        String KEY_dialog_bt_hini = "sp_dialog_bt_hini";
        String KEY_navi_yb_sync = "sp_navi_yb_sync";
        String KEY_time_yb_sync = "sp_time_yb_sync";
        String KEY_login_user_hini = "sp_logo_user_hini";

        String KEY_SP_SOS_PHONENUMBER_ = "set_sos_phonenumber";

        String KEY_distance_auto_switch="sp_distance_auto_switch";

        /*屏鸣的IP 端口 SSID*/
        String KEY_SCREEN_ip="sp_screen_ip";
        String KEY_SCREEN_PKS="sp_screen_pks";
        String KEY_SCREEN_SSID="sp_screen_ssid";

        String KEY_SP_set_psw_="set_psw_";

        String KEY_location_ota_path="sp_location_ota_path";
        String KEY_location_carbt_bind="sp_location_carbt_bind";
        String KEY_T_VERSION="sp_t_version";

        String KEY_limite_speech="sp_limite_speech";
        String KEY_user_firast_protatol="sp_user_firast_protatol";
        String KEY_T_CAR_TYPE="sp_car_type_";

        String KEY_SP_yunbox_name_make="yunbox_name_";

        String KEY_btvoice_switch="sp_btvoice_switch";

        /*用户手动选择的车型*/
        String KEY_SP_UAER_CAR_MODE="user_sel_device_type_";
    }
}
