/*
 * Sends an in-process broadcast carrying the changed market. Only receivers registered with
 * LocalBroadcastManager for ACTION_MARKET_UPDATE receive it.
 */
package com.melmevio.waka.common.notify;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.entities.model.market.Market;

/**
 * 商场关注变化的本地广播，商场行（MarketListItemView、RankMarketListItemView）据此同步
 */
public class MarketNotifier {
    public static final String ACTION_MARKET_UPDATE = "ACTION_MARKET_UPDATE";
    public static final String EXTRA_MARKET = "MARKET";

    public static void notifyMarketChanged(Market market) {
        Intent intent = new Intent(ACTION_MARKET_UPDATE);
        // putExtra accepts the market only as a Serializable or Parcelable value.
        intent.putExtra(EXTRA_MARKET, market);
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);
    }
}
