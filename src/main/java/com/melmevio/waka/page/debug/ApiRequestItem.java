/*
 * Describes one GET request for the API test page: a display name, a path and an ordered list of
 * ApiParam entries. addParam chains while the request is built. The page then writes values in
 * with setParamValue, and getMissingParam reports which required ones are still empty.
 */
package com.melmevio.waka.page.debug;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 接口测试可选的一个请求（GET）：名称、路径和参数；参数的值由页面填入
 */
public class ApiRequestItem {

    private String name;
    private String path;
    private ArrayList<ApiParam> params = new ArrayList<>();

    public ApiRequestItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Returns this so parameters can be chained; a duplicate key is kept as a separate entry.
     */
    public ApiRequestItem addParam(String key, String hint, boolean required) {
        params.add(new ApiParam(key, hint, required));
        return this;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<ApiParam> getParams() {
        return params;
    }

    public void setParamValue(String key, String value) {
        for (ApiParam param : params) {
            // Every parameter with a matching key takes the value, so duplicates all change; an
            // unknown key changes nothing.
            if (param.key.equals(key)) {
                param.value = value;
            }
        }
    }

    /**
     * 必填而未填的参数名，以 "、" 分隔；都填了时为空串
     */
    public String getMissingParam() {
        StringBuilder missing = new StringBuilder();
        for (ApiParam param : params) {
            // Null and empty values both count as missing. Example: with pageIndex and pageSize
            // both empty, the result is "pageIndex、pageSize".
            if (param.required && TextUtils.isEmpty(param.value)) {
                missing.append(missing.length() > 0 ? "、" : "").append(param.key);
            }
        }
        return missing.toString();
    }

    /**
     * 下拉列表显示的名称
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Value starts as null until the page sets it; key, hint and required are fixed at creation.
     */
    public static class ApiParam {
        private String key;
        private String hint;
        private boolean required;
        private String value;

        ApiParam(String key, String hint, boolean required) {
            this.key = key;
            this.hint = hint;
            this.required = required;
        }

        public String getKey() {
            return key;
        }

        public String getHint() {
            return hint;
        }

        public String getValue() {
            return value;
        }
    }
}
