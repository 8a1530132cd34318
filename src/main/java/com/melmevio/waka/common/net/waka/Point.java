/*
 * Holds a point-balance change and turns it into a user-facing prompt. getPointMessage prefers the
 * message text; otherwise it builds text from the signed amount and the change type.
 * getUpdatePointNum and hasPointChange parse the same string amount independently.
 */
package com.melmevio.waka.common.net.waka;

import android.text.TextUtils;

import com.melmevio.waka.basicclass.JsonModel;

import java.io.Serializable;

public class Point implements JsonModel, Serializable {

    public static String UPDATE_TYPE_SHARE_CONTENT = "SHARE_CONTENT";//分享内容
    public static String UPDATE_TYPE_BIND_BANK = "BIND_BANK";//绑定银行卡
    public static String UPDATE_TYPE_NEWER = "NEWER";//新手任务
    public static String UPDATE_TYPE_SIGN = "USER_SIGN";//签到
    public static String UPDATE_TYPE_SIGN_DRAW = "SIGN_DRAW";//领取签到奖励
    public static String UPDATE_TYPE_AD_REWARD = "AD_REWARD";//广告奖励

    private String updatePoint;// 积分变化（正数为增加，负数为减少）
    private String updateType;// 积分变化类型
    private String message;//积分操作提示

    /**
     * Returns null when message and updatePoint are both empty, or when the amount parses to zero.
     * A negative amount always gets the decrease text, whatever the type.
     */
    public String getPointMessage() {
        String str = null;
        if (!TextUtils.isEmpty(message)) {
            //操作提示（相对于默认提示优先级较高）
            str = message;
        } else if (!TextUtils.isEmpty(updatePoint)) {
            //积分变化（默认提示）
            Double point = Double.MIN_VALUE;
            try {
                point = Double.parseDouble(updatePoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (point != 0) {
                // For updatePoint "-3", this branch quotes "-3" verbatim. For "5" with type
                // USER_SIGN, the sign branch yields 签到成功，咖豆+5. NEWER and AD_REWARD have no branch
                // of their own, so they use the generic reward text.
                if (point < 0.00 && point != Double.MIN_VALUE) {
                    str = "您的咖豆减少了" + updatePoint + "\n前往“咖豆星球”查看吧";
                } else if (UPDATE_TYPE_SHARE_CONTENT.equals(updateType)) {
                    str = "+" + updatePoint + "咖豆奖励你\n前往“咖豆星球”收取吧";
                } else if (UPDATE_TYPE_BIND_BANK.equals(updateType)) {
                    str = "关注银行成功，+" + updatePoint + "咖豆奖励你\n前往“咖豆星球”收取吧";
                } else if (UPDATE_TYPE_SIGN_DRAW.equals(updateType)) {
                    str = "领取奖励成功，咖豆+" + updatePoint;
                } else if (UPDATE_TYPE_SIGN.equals(updateType)) {
                    str = "签到成功，咖豆+" + updatePoint;
                } else {
                    str = "+" + updatePoint + "咖豆奖励你\n前往“咖豆星球”收取吧";
                }
            }
        }
        return str;
    }

    public String getUpdatePoint() {
        return updatePoint;
    }

    /**
     * Empty text or a parse failure returns 0.0; the parse failure is only printed.
     */
    public double getUpdatePointNum() {
        double num = 0.0D;
        if (!TextUtils.isEmpty(updatePoint)) {
            try {
                num = Double.parseDouble(updatePoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Returns false for empty text, and true when the parsed amount is nonzero.
     */
    public boolean hasPointChange() {
        boolean has = false;
        if (!TextUtils.isEmpty(updatePoint)) {
            Double point = Double.MIN_VALUE;
            try {
                point = Double.parseDouble(updatePoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (point != 0) {
                has = true;
            }
        }
        return has;
    }
}
