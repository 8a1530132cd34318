/*
 * Requests one point-mall product's detail over GET, sending the id as the only query parameter
 * and no auth token. The NetTask base runs it and hands the parsed PointMallResp to the callback.
 */
package com.melmevio.waka.netimpl.bank.point;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.bank.point.PointMallResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 积分商城商品详情
 */
public class PointMallDetailTask extends NetTask<PointMallResp> {
    private int id;

    public PointMallDetailTask(NetTaskCallback<PointMallResp> callback, int id) {
        super(callback, false, AppConfig.pointMallDetailPath, AppRequest.HttpMethod.get);
        this.id = id;
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("id", String.valueOf(id));
        return true;
    }

    @Override
    protected Class<PointMallResp> getResultClass() {
        return PointMallResp.class;
    }
}
