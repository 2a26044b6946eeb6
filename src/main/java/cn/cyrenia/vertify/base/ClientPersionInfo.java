/*
 * Stores the signed-in member's profile fields as strings in one private SharedPreferences file,
 * with one key per field. Each update method writes its single key through update, and getUserId
 * reads the id back.
 */
package cn.cyrenia.vertify.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录会员，保存在 SharedPreferences
 */
public class ClientPersionInfo {

    public static final String PREFS = "client_persion_info";
    private final SharedPreferences prefs;

    public ClientPersionInfo(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Returns an empty string, not null, when no id has been stored.
        return prefs.getString("userId", "");
    }

    private void update(String key, String value) {
        // commit writes synchronously, so the value is stored by the time the update method
        // returns. Each call opens its own editor, so several updates are several separate writes.
        prefs.edit().putString(key, value).commit();
    }

    public void updateUserId(String userId) {
        update("userId", userId);
    }

    public void updatePhone(String phone) {
        update("phone", phone);
    }

    public void updateUserNikeName(String nikeName) {
        update("nikeName", nikeName);
    }

    public void updateUserSex(String sex) {
        update("sex", sex);
    }

    public void updateUserEmail(String email) {
        update("email", email);
    }

    public void updateUserToken(String token) {
        update("token", token);
    }

    public void updateUserViewPower(String viewPower) {
        update("viewPower", viewPower);
    }

    public void updateUserHeadFace(String headFace) {
        update("headFace", headFace);
    }
}
