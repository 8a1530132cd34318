/*
 * Builds the JSON POST for one page of markets. The body holds the current city name, an optional
 * keyword, each top-level key of searchParams, the located coordinates when both parse, then
 * pageIndex and PAGE_SIZE. The four-argument constructor delegates with a null keyword, so only
 * the five-argument form can send a keyword. Bad searchParams JSON or coordinates that don't parse
 * are caught and logged in dev mode only, and the request still goes out without them.
 */
package com.melmevio.waka.netimpl.market;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.market.MarketListResp;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 商场列表API. One page of the current city's markets, with the distance counted from the
 * located position when the app has one.
 */
public class MarketListTask extends NetTask<MarketListResp> {

    /**
     * A mutable static shared by every instance; changing it alters the page size of all later
     * list requests.
     */
    public static int PAGE_SIZE = 20;

    private int pageIndex;
    private String searchParams;
    private String keyword;

    public MarketListTask(int pageIndex, String searchParams, LoadDataState.Action action,
                          NetTaskCallback<MarketListResp> callback) {
        // A null keyword makes fillParams skip the keyword key.
        this(pageIndex, searchParams, null, action, callback);
    }

    /**
     * searchParams is a JSON object string, such as a home category's param or the chosen
     * district; each top-level key goes into the request body.
     */
    public MarketListTask(int pageIndex, String searchParams, String keyword, LoadDataState.Action action,
                          NetTaskCallback<MarketListResp> callback) {
        super(callback, true, AppConfig.marketListPath, AppRequest.HttpMethod.post);
        this.pageIndex = pageIndex;
        this.searchParams = searchParams;
        this.keyword = keyword;
        setAction(action);
    }

    @Override
    protected boolean fillParams() {
        CityController cityController = CityController.getInstance((Context) null);
        // The city is put with no emptiness check, unlike keyword and searchParams.
        request.putJsonParam("cityName", cityController.getCurrentCity());
        if (!TextUtils.isEmpty(keyword)) {
            request.putJsonParam("keyword", keyword);
        }
        if (!TextUtils.isEmpty(searchParams)) {
            try {
                JSONObject jsonObject = new JSONObject(searchParams);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // These keys are put after cityName and keyword, so a key of the same name in
                    // searchParams is put a second time.
                    request.putJsonParam(key, jsonObject.get(key));
                }
            } catch (Exception e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
        // Coordinates go out only as a pair, as in the branch search.
        String strLat = cityController.getLocatedLatitude();
        String strLon = cityController.getLocatedLongitude();
        if (!TextUtils.isEmpty(strLat) && !TextUtils.isEmpty(strLon)) {
            try {
                // Both values are parsed before either is put, so a bad longitude sends neither
                // coordinate, where MarketDetailTask can send a lone latitude.
                Double lat = Double.valueOf(strLat);
                Double lon = Double.valueOf(strLon);
                request.putJsonParam("latitude", lat);
                request.putJsonParam("longitude", lon);
            } catch (NumberFormatException e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
        // Example: pageIndex 3 sends pageIndex 3 and pageSize 20, unless PAGE_SIZE was changed
        // before this runs.
        request.putJsonParam("pageIndex", pageIndex);
        request.putJsonParam("pageSize", PAGE_SIZE);
        return true;
    }

    @Override
    protected Class<MarketListResp> getResultClass() {
        return MarketListResp.class;
    }
}
