/*
 * Decides from a request's path and the server's result code whether the app should log in again.
 * Code 9999 triggers it only for the guest, point and authenticate paths, and for authenticate
 * only when the request's JSON field auto is Boolean true.
 */
package com.melmevio.waka.common.net;

import com.melmevio.waka.common.AppConfig;

public class RequestChecker {

    private static Object getParam(AppRequest request, String key) {
        return request.getJsonParam(key);
    }

    public static boolean shouldRelogin(AppRequest req, int code) {
        if (AppConfig.guestPath.equals(req.getPath())) {
            return code == 9999;
        } else if (AppConfig.authenticatePath.equals(req.getPath())) {
            Object objAuto = getParam(req, "auto");
            // A missing auto field comes back null from getJsonParam, and a non-Boolean value such
            // as the string "true" also counts as no.
            if (objAuto == null || !(objAuto instanceof Boolean)) return false;
            boolean booAuto = (Boolean) objAuto;
            return booAuto && code == 9999;
        } else if (AppConfig.pointPath.equals(req.getPath())) {
            return code == 9999;
        } else {
            return false;
        }
    }

}
