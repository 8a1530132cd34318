/*
 * Fetches the filter options for the credit-card list over GET with no parameters and no auth
 * token. It hands the parsed CreditCardConditionResp to the callback through the NetTask base.
 */
package com.melmevio.waka.netimpl.card;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.card.CreditCardConditionResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 信用卡列表的筛选条件：银行、卡片类型、等级
 */
public class CreditCardConditionTask extends NetTask<CreditCardConditionResp> {

    public CreditCardConditionTask(NetTaskCallback<CreditCardConditionResp> callback) {
        super(callback, false, AppConfig.creditCardConditionPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<CreditCardConditionResp> getResultClass() {
        return CreditCardConditionResp.class;
    }
}
