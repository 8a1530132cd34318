/*
 * Shared string constants: the extra key that carries a push message, payload field names, and the
 * "1"/"0" on and off flags.
 */
package com.melmevio.waka.push.bind;

public class PushKeys {
    public static final String PUSH_EXTRAS_KEY = "push_extras_key";

    public static final String URL = "url";
    public static final String LANDING = "landing";
    public static final String USER_UUID = "userUuid";

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
}
