/*
 * Builds a fresh list of four test requests on each call, reading their paths from AppConfig; two
 * of them take no parameters.
 */
package com.melmevio.waka.page.debug;

import com.melmevio.waka.common.AppConfig;

import java.util.ArrayList;

/**
 * 接口测试可选的请求：应用的几个 GET 接口及其参数
 */
public class ApiRequestProvider {

    public ArrayList<ApiRequestItem> getRequestItems() {
        ArrayList<ApiRequestItem> items = new ArrayList<>();
        // The list order is the order the page gets; only pageIndex and pageSize are required for
        // this request.
        items.add(new ApiRequestItem("资讯列表", AppConfig.newsListPath)
                .addParam("pageIndex", "pageIndex：页码（必填）", true)
                .addParam("pageSize", "pageSize：每页条数（必填）", true)
                .addParam("categoryId", "categoryId：分类 id", false)
                .addParam("bankIds", "bankIds：银行 id，逗号分隔", false));
        items.add(new ApiRequestItem("资讯分类", AppConfig.newsCategoryPath));
        items.add(new ApiRequestItem("首页配置", AppConfig.homeConfigPath));
        // cityName is the only parameter here and is required, so getMissingParam reports it while
        // it is empty.
        items.add(new ApiRequestItem("场景列表", AppConfig.sceneListPath)
                .addParam("cityName", "cityName：城市（必填）", true));
        return items;
    }
}
