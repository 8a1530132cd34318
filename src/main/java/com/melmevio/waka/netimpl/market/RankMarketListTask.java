/*
 * Requests the market ranking for the current city with a GET. The query carries the city name
 * and, when both are known, the located latitude and longitude. The coordinates are passed as the
 * raw strings from CityController, never parsed to numbers.
 */
package com.melmevio.waka.netimpl.market;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.market.RankMarketListResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 商场排行榜：当前城市的商场按关注人数排名，各带几家门店
 */
public class RankMarketListTask extends NetTask<RankMarketListResp> {

    public RankMarketListTask(LoadDataState.Action action, NetTaskCallback<RankMarketListResp> callback) {
        super(callback, true, AppConfig.marketRankPath, AppRequest.HttpMethod.get);
        setAction(action);
    }

    @Override
    protected boolean fillParams() {
        CityController cityController = CityController.getInstance((Context) null);
        // The city goes into the query with no emptiness check.
        request.addQueryParam("cityName", cityController.getCurrentCity());
        String lat = cityController.getLocatedLatitude();
        String lon = cityController.getLocatedLongitude();
        // Both strings must be non-empty, so one coordinate is never sent alone.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            request.addQueryParam("latitude", lat);
            request.addQueryParam("longitude", lon);
        }
        return true;
    }

    @Override
    protected Class<RankMarketListResp> getResultClass() {
        return RankMarketListResp.class;
    }
}
