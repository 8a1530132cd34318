/*
 * Holds one shared activity request code constant, 10001.
 */
package com.melmevio.waka.common;

public class RequestCode {
    public static final int ACTIVITY_REQUEST_CODE = 10001;
}
