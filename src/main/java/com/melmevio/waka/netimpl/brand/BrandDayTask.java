/*
 * Fetches the brand-day data over GET, without an auth token, for the city that CityController
 * reports as current. The city name is read when the request is filled off the main thread, not
 * when the task is created.
 */
package com.melmevio.waka.netimpl.brand;

import android.content.Context;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.brand.BrandDayResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 品牌日：本周的品牌商户和它的优惠券
 */
public class BrandDayTask extends NetTask<BrandDayResp> {

    public BrandDayTask(NetTaskCallback<BrandDayResp> callback) {
        super(callback, false, AppConfig.brandDayPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("cityName", CityController.getInstance((Context) null).getCurrentCity());
        return true;
    }

    @Override
    protected Class<BrandDayResp> getResultClass() {
        return BrandDayResp.class;
    }
}
