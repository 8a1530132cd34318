/*
 * Decides whether a guide is due by looking for its key in one stored string of guide info, and
 * adds the key there when the guide is shown. Keys built from API_ID_KEY and HOME_SC_ANIM_KEY get
 * an id in place of "ID". Keys starting "NEWBIE_API_" are never due for a registered account, and
 * in that case nothing is stored.
 */
package com.melmevio.waka.newbie;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.PreferenceHelper;

public class NewbieUtils {

    public static final String DEMO_KEY = "NEWBIE_DEMO_1_0";
    public static final String WELCOME_KEY = "NEWBIE_WELCOME_1_0";
    public static final String HOME_SC_ANIM_KEY = "NEWBIE_HOME_SC_ANIM_ID_1_4";

    public static final String API_ID_KEY = "NEWBIE_API_ID_1_3";
    public static final String VOICE_KEY = "NEWBIE_VOICE_1_3";

    /**
     * For id 42 this gives "NEWBIE_API_42_1_3", the only "ID" in the template.
     */
    public static String getApiKey(int apiId) {
        return API_ID_KEY.replace("ID", String.valueOf(apiId));
    }

    public static boolean shouldShowGuide(Context context, String key) {
        return checkAndMarkGuide(context, key, true);
    }

    /**
     * Returns true when the key is not stored yet. With markIfNeeded, the key is stored at once,
     * so the next check returns false.
     */
    public static boolean checkAndMarkGuide(@NonNull Context context, @NonNull String key, boolean markIfNeeded) {
        boolean result = false;
        /**
         * 普通API版本引导，版本命名 ： NEWBIE_API_ID_1_3；该引导只针对非注册用户
         */
        boolean checkPass = true;
        // Registered accounts skip the API guides: the result stays false and the preferences are
        // not touched.
        if (AccountUtil.getAccountInfo(context).isRegister() && key.startsWith("NEWBIE_API_")) {
            checkPass = false;
        }
        if (checkPass) {
            String guideInfo = PreferenceHelper.getInstance(context.getApplicationContext()).getNewbieGuideInfo();
            if (TextUtils.isEmpty(guideInfo)) {
                result = true;
            } else {
                // This is a substring test: the key counts as shown if it appears anywhere in the
                // stored string.
                result = !guideInfo.contains(key);
            }
            // The key is stored only when the guide is due and marking was requested.
            if (result & markIfNeeded) {
                PreferenceHelper.getInstance(context.getApplicationContext()).addNewbieGuideInfo(key);
            }
        }
        return result;
    }

    /**
     * For anim id 7 this gives "NEWBIE_HOME_SC_ANIM_7_1_4".
     */
    public static String getHomeAnimKey(int animId) {
        return HOME_SC_ANIM_KEY.replace("ID", String.valueOf(animId));
    }
}
