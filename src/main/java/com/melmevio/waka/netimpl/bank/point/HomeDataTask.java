/*
 * Fetches the bank-point home page as a HomeResp over GET with no parameters. It is sent with the
 * user's auth token, which the NetTask base adds as a header when the task runs.
 */
package com.melmevio.waka.netimpl.bank.point;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.bank.point.HomeResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 银行积分首页：轮播、分类、小积分、热门兑换、推荐商品，以及用户关注的银行（导航页签）
 */
public class HomeDataTask extends NetTask<HomeResp> {

    public HomeDataTask(NetTaskCallback<HomeResp> callback) {
        super(callback, true, AppConfig.pointHomePath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<HomeResp> getResultClass() {
        return HomeResp.class;
    }
}
