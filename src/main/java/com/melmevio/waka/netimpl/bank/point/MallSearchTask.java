/*
 * Requests one page of point-mall products over GET without an auth token. fillParams turns each
 * search condition the caller set into query parameters, and it always sends the page index and
 * the fixed page size. The NetTask base calls fillParams off the main thread just before sending,
 * and the fields are only set in the constructor.
 */
package com.melmevio.waka.netimpl.bank.point;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.bank.point.MallSearchResp;
import com.melmevio.waka.entities.model.bank.point.filter.PointFilter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 一页积分商城商品，按积分区间、商品类型、分类、银行和关键词搜索；为 null 的条件不限
 */
public class MallSearchTask extends NetTask<MallSearchResp> {
    /**
     * Fixed page length, sent as pageSize on every request.
     */
    public static final int PAGE_SIZE = 20;

    private int pageIndex;
    private PointFilter pointFilter;
    private FilterItem productType;
    /**
     * Both arrays are held as given, not copied, so changing them before the task runs changes
     * what is sent.
     */
    private int[] categoryIds;
    private int[] bankIds;
    private String keyword;

    public MallSearchTask(NetTaskCallback<MallSearchResp> callback, int pageIndex, PointFilter pointFilter,
                          FilterItem productType, int[] categoryIds, int[] bankIds, String keyword) {
        super(callback, false, AppConfig.pointMallSearchPath, AppRequest.HttpMethod.get);
        this.pageIndex = pageIndex;
        this.pointFilter = pointFilter;
        this.productType = productType;
        this.categoryIds = categoryIds;
        this.bankIds = bankIds;
        this.keyword = keyword;
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("pageIndex", String.valueOf(pageIndex));
        request.addQueryParam("pageSize", String.valueOf(PAGE_SIZE));
        // Both bounds are sent together or not at all, so a null filter leaves the point range
        // open.
        if (pointFilter != null) {
            request.addQueryParam("beginPoint", String.valueOf(pointFilter.getBeginPoint()));
            request.addQueryParam("endPoint", String.valueOf(pointFilter.getEndPoint()));
        }
        // 类型项的 alias 是参数名，id 是取值，同搜索门店的筛选项
        if (productType != null && productType.getAlias() != null && productType.getId() != null) {
            request.addQueryParam(productType.getAlias(), String.valueOf(productType.getId()));
        }
        // An empty array is treated like null, so no empty ids parameter is sent.
        if (categoryIds != null && categoryIds.length > 0) {
            request.addQueryParam("categoryIds", join(categoryIds));
        }
        if (bankIds != null && bankIds.length > 0) {
            request.addQueryParam("bankIds", join(bankIds));
        }
        // Only null is skipped, so an empty keyword is still sent.
        if (keyword != null) {
            request.addQueryParam("keyword", keyword);
        }
        return true;
    }

    /**
     * Joins ids with commas and no spaces; a comma goes before every id but the first. For
     * example, {3, 7, 12} gives "3,7,12" and an empty array gives "".
     */
    private static String join(int[] ids) {
        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }

    @Override
    protected Class<MallSearchResp> getResultClass() {
        return MallSearchResp.class;
    }
}
