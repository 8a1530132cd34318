package com.melmevio.waka.common.util;

/**
 * 设备标识
 */
public class BankLogoUtils {

    /**
     * The device id the app uses now (the deviceUuid its requests carry)
     */
    public static String getCurrentValue() {
        return AppUtils.getUuid();
    }
}
