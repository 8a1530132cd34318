/*
 * Requests one bank's detail over GET with the bank id as its only query parameter and no auth
 * token. The NetTask base sends it off the main thread and hands the parsed BankDetailResp to the
 * callback, or null to onFailure when sending throws.
 */
package com.melmevio.waka.netimpl.bank;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.card.BankDetailResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 银行详情：银行信息、它的优惠商户和可申请的卡片
 */
public class BankDetailTask extends NetTask<BankDetailResp> {
    private long bankId;

    public BankDetailTask(long bankId, NetTaskCallback<BankDetailResp> callback) {
        super(callback, false, AppConfig.bankDetailPath, AppRequest.HttpMethod.get);
        this.bankId = bankId;
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("bankId", String.valueOf(bankId));
        return true;
    }

    @Override
    protected Class<BankDetailResp> getResultClass() {
        return BankDetailResp.class;
    }
}
