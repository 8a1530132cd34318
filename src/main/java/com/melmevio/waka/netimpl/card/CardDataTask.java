/*
 * Fetches the card-application home page over GET with no parameters, sent with the user's auth
 * token as a header. The reply is parsed as the card package's HomeResp, not the bank-point one.
 */
package com.melmevio.waka.netimpl.card;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.card.HomeResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 办卡页：热门分类、热门银行（带用户是否关注）和热门卡片
 */
public class CardDataTask extends NetTask<HomeResp> {

    public CardDataTask(NetTaskCallback<HomeResp> callback) {
        super(callback, true, AppConfig.creditCardHomePath, AppRequest.HttpMethod.get);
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
