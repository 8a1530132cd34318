/*
 * Requests one page of credit cards over GET without an auth token. fillParams adds only the
 * conditions the caller set, then always adds the page index and the fixed page size PAGE_SIZE.
 * The fields are set once in the constructor and read when NetTask fills the request off the main
 * thread.
 */
package com.melmevio.waka.netimpl.card;

import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.card.CreditCardListResp;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.ArrayList;

/**
 * 一页信用卡，按银行、卡片类型（逗号分隔的多个）和等级筛选；为 null 的条件不限
 */
public class CreditCardListTask extends NetTask<CreditCardListResp> {
    public static final int PAGE_SIZE = 20;

    private String bankId;
    /**
     * Held as given, not copied, so edits to the list before the task runs change the request.
     */
    private ArrayList<String> cardTypes;
    private String cardLevel;
    private int pageIndex;

    public CreditCardListTask(String bankId, ArrayList<String> cardTypes, String cardLevel, int pageIndex,
                              NetTaskCallback<CreditCardListResp> callback) {
        super(callback, false, AppConfig.creditCardListPath, AppRequest.HttpMethod.get);
        this.bankId = bankId;
        this.cardTypes = cardTypes;
        this.cardLevel = cardLevel;
        this.pageIndex = pageIndex;
    }

    @Override
    protected boolean fillParams() {
        // Only null is skipped, so an empty bankId string is still sent.
        if (bankId != null) {
            request.addQueryParam("bankId", bankId);
        }
        // An empty list counts as no limit. For example, ["1", "4"] is sent as cardTypes=1,4.
        if (cardTypes != null && cardTypes.size() > 0) {
            request.addQueryParam("cardTypes", TextUtils.join(",", cardTypes));
        }
        if (cardLevel != null) {
            request.addQueryParam("cardLevel", cardLevel);
        }
        request.addQueryParam("pageIndex", String.valueOf(pageIndex));
        request.addQueryParam("pageSize", String.valueOf(PAGE_SIZE));
        return true;
    }

    @Override
    protected Class<CreditCardListResp> getResultClass() {
        return CreditCardListResp.class;
    }
}
