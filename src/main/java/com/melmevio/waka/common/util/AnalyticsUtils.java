/*
 * Builds an analytics page title by appending the params as Gson JSON, or returns the bare title
 * when params is null or empty.
 */
package com.melmevio.waka.common.util;

import java.util.Map;

/**
 * 统计页面标题：标题，有参数时其后接参数的 JSON，如 "办卡_银行详情{"bankId":3}"。
 */
public class AnalyticsUtils {

    public static String buildTitle(String title, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return title;
        }
        return title + JsonUtils.toJson(params);
    }
}
