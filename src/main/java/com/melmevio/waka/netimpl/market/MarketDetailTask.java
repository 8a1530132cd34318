/*
 * Builds the JSON POST for one page of a market's detail. It puts marketId first, then each
 * top-level key of the optional filter JSON, then the located coordinates when they parse, and the
 * page fields last. The action passed in is recorded on the task through setAction.
 */
package com.melmevio.waka.netimpl.market;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.market.MarketDetailResp;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 商场详情：商场、它的银行和一页门店。filterJson 的每个键随请求发出（只看关注银行、今日可用）
 */
public class MarketDetailTask extends NetTask<MarketDetailResp> {

    /**
     * Public and not final, so any code can change the page size for all later detail requests.
     */
    public static int PAGE_SIZE = 20;

    private long marketId;
    private int pageIndex;
    private String filterJson;

    public MarketDetailTask(long marketId, int pageIndex, String filterJson, LoadDataState.Action action,
                            NetTaskCallback<MarketDetailResp> callback) {
        super(callback, true, AppConfig.marketDetailPath, AppRequest.HttpMethod.post);
        this.marketId = marketId;
        this.pageIndex = pageIndex;
        this.filterJson = filterJson;
        setAction(action);
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("marketId", marketId);
        // A null or empty filter string skips parsing entirely.
        if (!TextUtils.isEmpty(filterJson)) {
            try {
                JSONObject json = new JSONObject(filterJson);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    request.putJsonParam(key, json.get(key));
                }
            } catch (Exception e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
        // The cast selects the Context overload of getInstance.
        CityController cityController = CityController.getInstance((Context) null);
        String lat = cityController.getLocatedLatitude();
        String lon = cityController.getLocatedLongitude();
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            try {
                // If latitude parses but longitude does not, latitude is already put when the
                // exception fires, so a lone latitude can be sent.
                request.putJsonParam("latitude", Double.valueOf(lat));
                request.putJsonParam("longitude", Double.valueOf(lon));
            } catch (NumberFormatException e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
        // pageIndex is sent as given, and PAGE_SIZE is read at fill time, not at construction.
        request.putJsonParam("pageIndex", pageIndex);
        request.putJsonParam("pageSize", PAGE_SIZE);
        return true;
    }

    @Override
    protected Class<MarketDetailResp> getResultClass() {
        return MarketDetailResp.class;
    }
}
