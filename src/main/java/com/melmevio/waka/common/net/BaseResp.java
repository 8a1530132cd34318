package com.melmevio.waka.common.net;

import com.melmevio.waka.basicclass.BasicMarker;
import com.melmevio.waka.common.net.waka.Point;

import java.io.Serializable;

/**
 * 网络请求响应格式
 */
public class BaseResp implements BasicMarker, Serializable {
    //正确码
    public static final int RESP_OK = 0;
    // 数据已失效（例如商品已下架）
    public static final int RESP_INVALID = 2001;

    /**
     * Default displayType before one is set. It is distinct from the ERROR_DISPLAY_TYPE_* values 0
     * to 4.
     */
    public static final int DEFAULT_NON_ERROR = -1;

    /**
     * Tells how an error should be shown: dialog, toast, toast with icon, not at all, or left to
     * the calling code.
     */
    public static final int ERROR_DISPLAY_TYPE_DIALOG = 0;
    public static final int ERROR_DISPLAY_TYPE_TOAST = 1;
    public static final int ERROR_DISPLAY_TYPE_ICON_TOAST = 2;
    public static final int ERROR_DISPLAY_TYPE_IGNORE = 3;
    public static final int ERROR_DISPLAY_TYPE_APP_DEAL = 4;

    private int code;
    private String serverTime;
    private int httpCode;
    private String message;
    private String errorData = null;
    private int displayType = DEFAULT_NON_ERROR;
    private long timestamp;
    private boolean isOfflineData = false;
    private String responseContent;
    // 积分变化
    private Point point;

    /**
     * Replaces the response code. An unset code stays 0, which equals RESP_OK, so it reads as
     * success.
     */
    public void setCustomCode(int code) {
        this.code = code;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public void setOfflineData(boolean offlineData) {
        isOfflineData = offlineData;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getErrorData() {
        return errorData;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public boolean isOfflineData() {
        return isOfflineData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True when the server says the data asked for is no longer valid (RESP_INVALID).
     */
    public boolean isInvalid() {
        return code == RESP_INVALID;
    }

    /**
     * NetTask calls this on the worker thread once a response has succeeded, so a subclass can
     * derive its local data from what the server sent. Here it does nothing.
     */
    public void buildRespData() {
    }

    /**
     * The change of the user's points the response reports, or null
     */
    public Point getPointChange() {
        return point;
    }

    /**
     * True when the response reports a change of the user's points.
     */
    public boolean hasPointChange() {
        return point != null && point.hasPointChange();
    }

}
