/*
 * Runs one page of a search as a background POST and reports the result to a weakly held listener,
 * optionally fetching a search-box header in the same background step. The first two constructors
 * take a city name and token; the location-based ones also supply coordinates, a start distance
 * and ids to exclude, and setHomeRequest can be chained before execute. searchBranches builds an
 * encrypted request from these fields, the extra JSON parameters and the coordinates.
 * deliverResult then sorts the outcome into success or failure on the main thread.
 */
package com.melmevio.waka.netimpl.search;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.branch.SearchHeaderResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支行搜索API.
 */

public class BranchSearchTask extends AsyncTask<Void, Void, BranchSearchResp> {

    /**
     * Sent as pageSize with every request; it is static and not final, so a change applies to all
     * later tasks.
     */
    public static int PAGE_SIZE = 20;

    public interface BranchSearchListener {
        void onSearchStart(BranchSearchTask task);

        void onSearchSuccess(BranchSearchTask task, BranchSearchResp resp);

        void onSearchCancel(BranchSearchTask task);

        void onSearchFailure(BranchSearchTask task, BranchSearchResp resp);
    }

    /**
     * The name the later pages give the search listener.
     */
    public interface BranchSearchCallback extends BranchSearchListener {
    }

    private String cityName;
    private String keyword;
    private int pageIndex;
    private String token;
    private String extraParams;
    private WeakReference<BranchSearchListener> listenerRef;
    /**
     * Returned unchanged by getAction so the listener can tell which kind of load this result
     * answers.
     */
    private LoadDataState.Action action;
    /**
     * Ends up true only when the caller asked for it and the page is the first; then a second
     * request fetches the search header.
     */
    private boolean needsHeader = false;
    /**
     * Null for the first constructors, which send no start distance.
     */
    private Double startDistance = null;
    private ArrayList<Integer> notIncludeShopIds = null;
    private boolean homeRequest = false;
    /**
     * The later pages' location, whose coordinates are sent; null sends CityController's located
     * ones.
     */
    private LocationController.AutoLocationInfo location = null;

    public BranchSearchTask(String city, String token, @Nullable String keyword, int pageIndex,
                            String extraParams, LoadDataState.Action action, BranchSearchListener listener) {
        cityName = city;
        this.token = token;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.extraParams = extraParams;
        this.action = action;
        listenerRef = new WeakReference<>(listener);
    }

    public BranchSearchTask(String city, String token, @Nullable String keyword, int pageIndex,
                            String extraParams, LoadDataState.Action action, boolean needsHeaders, BranchSearchListener listener) {
        cityName = city;
        this.token = token;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.extraParams = extraParams;
        this.action = action;
        // E.g. needsHeaders true with pageIndex 2 gives false, so the header is fetched for page 1
        // only.
        this.needsHeader = needsHeaders && (this.pageIndex == 1);
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * For the later pages: the search goes to the location's city and coordinates with the
     * account's token. A start distance from the previous page goes with the request, and so do
     * the shops already listed, if any.
     */
    public BranchSearchTask(LocationController.AutoLocationInfo location, AccountInfo account, @Nullable String keyword, int pageIndex,
                            String extraParams, double startDistance, ArrayList<Integer> notIncludeShopIds,
                            LoadDataState.Action action, BranchSearchCallback callback) {
        this(location, account, keyword, pageIndex, extraParams, startDistance, notIncludeShopIds,
                action, false, callback);
    }

    public BranchSearchTask(LocationController.AutoLocationInfo location, AccountInfo account, @Nullable String keyword, int pageIndex,
                            String extraParams, double startDistance, ArrayList<Integer> notIncludeShopIds,
                            LoadDataState.Action action, boolean needsHeaders, BranchSearchCallback callback) {
        // Delegates with the location's city and the account's token, so location and account must
        // be non-null or this throws.
        this(location.city, account.getToken(), keyword, pageIndex, extraParams, action, needsHeaders, callback);
        this.location = location;
        // The primitive argument is boxed here, so tasks built this way always send startDistance,
        // even when it is 0.
        this.startDistance = startDistance;
        // Kept as the caller's list, not copied; it is read when the request is built, and null
        // sends no exclusions.
        this.notIncludeShopIds = notIncludeShopIds;
    }

    /**
     * Marks the search as the home page's list, which the server is told with the request.
     */
    public BranchSearchTask setHomeRequest(boolean homeRequest) {
        this.homeRequest = homeRequest;
        return this;
    }

    /**
     * Parses extraParams as one JSON object and puts each top-level key and value onto the
     * request; an empty string adds nothing, and one that fails to parse adds nothing, printing
     * the error only in dev mode.
     */
    private void addExtraParams(AppRequest request) {
        if (!TextUtils.isEmpty(extraParams)) {
            try {
                JSONObject jsonObject = new JSONObject(extraParams);
                if (jsonObject != null) {
                    Iterator it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        Object value = jsonObject.get(key);
                        request.putJsonParam(key, value);
                    }
                }
            } catch (Exception e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
    }

    public LoadDataState.Action getAction() {
        return action;
    }

    @Override
    protected BranchSearchResp doInBackground(Void... params) {
        return searchBranches(params);
    }

    protected BranchSearchResp searchBranches(Void... params) {
        BranchSearchResp result = null;
        BranchSearchListener listener = listenerRef.get();
        if (null != listener) {
            try {
                // Encrypted, unlike the header request below, and authenticated with the token
                // passed in rather than one read from the account.
                AppRequest<BranchSearchResp> request = new AppRequest<>(AppConfig.searchShopPath, AppRequest.HttpMethod.post);
                request.setEncrypt(true);
                request.setResponseClass(BranchSearchResp.class);
                request.addHeader("X-Auth-Token", token);
                request.putJsonParam("cityName", cityName);
                if (!TextUtils.isEmpty(keyword)) {
                    request.putJsonParam("keyword", keyword);
                }
                addExtraParams(request);
                // Coordinates come from the task's own location when it has one, otherwise from
                // the city controller's last located values.
                String strLat = location != null ? location.latitude : CityController.getInstance((Context) null).getLocatedLatitude();
                String strLon = location != null ? location.longitude : CityController.getInstance((Context) null).getLocatedLongitude();
                // Double.MIN_VALUE marks a coordinate as unset; an empty or unparsable string
                // leaves it unset.
                Double lat = Double.MIN_VALUE;
                Double lon = Double.MIN_VALUE;
                try {
                    if (!TextUtils.isEmpty(strLat)) {
                        lat = Double.valueOf(strLat);
                    }
                    if (!TextUtils.isEmpty(strLon)) {
                        lon = Double.valueOf(strLon);
                    }
                } catch (Exception e) {
                    if (AppConfig.devMode) {
                        e.printStackTrace();
                    }
                }
                // Both must parse for either to be sent: a latitude with an empty longitude sends
                // neither, and a latitude parse error skips the longitude too, since both share
                // one try.
                if (lat.doubleValue() != Double.MIN_VALUE && lon.doubleValue() != Double.MIN_VALUE) {
                    request.putJsonParam("latitude", lat);
                    request.putJsonParam("longitude", lon);
                }
                request.putJsonParam("pageIndex", pageIndex);
                request.putJsonParam("pageSize", PAGE_SIZE);
                request.putJsonParam("hasNews", true);
                if (startDistance != null) {
                    request.putJsonParam("startDistance", startDistance);
                }
                if (notIncludeShopIds != null) {
                    request.putJsonParam("notIncludeShopIds", new JSONArray(notIncludeShopIds));
                }
                if (homeRequest) {
                    request.putJsonParam("homeRequest", true);
                }
                result = OkHttpRequester.getInstance().execute(request);
                // Runs after the search on the same background thread and inside the same try, so
                // an exception here discards the search result as null.
                if (needsHeader) {  //除了支行搜索结果，还要单独查询支行搜索框中提示信息
                    AppRequest<SearchHeaderResp> header = new AppRequest<>(AppConfig.searchHeaderPath, AppRequest.HttpMethod.post);
                    header.setResponseClass(SearchHeaderResp.class);
                    header.putJsonParam("cityName", cityName);
                    addExtraParams(header);
                    if (!TextUtils.isEmpty(keyword)) {
                        header.putJsonParam("keyword", keyword);
                    }
                    SearchHeaderResp headerResp = OkHttpRequester.getInstance().execute(header);
                    // The header is attached only when both requests returned a response; a
                    // missing header leaves the search result as it is.
                    if (null != result && null != headerResp) {
                        result.setSearchHeader(headerResp.getSearchHeader());
                    }
                }
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        BranchSearchListener listener = listenerRef.get();
        if (null != listener) {
            listener.onSearchStart(this);
        }
    }

    @Override
    protected void onPostExecute(BranchSearchResp result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        BranchSearchListener listener = listenerRef.get();
        if (null != listener) {
            listener.onSearchCancel(this);
        }
    }

    /**
     * The listener sees one combined result: header failures never reach it separately, only
     * through the search result they modify or null out.
     */
    protected void deliverResult(BranchSearchResp result) {
        super.onPostExecute(result);
        BranchSearchListener listener = listenerRef.get();
        if (null != listener) {
            if (ResponseUtil.isSuccess(result)) {
                listener.onSearchSuccess(this, result);
            } else {
                listener.onSearchFailure(this, result);
            }
        }
    }

}
