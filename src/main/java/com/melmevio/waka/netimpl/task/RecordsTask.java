/*
 * Fetches one page of wallet transaction records with a GET that carries pageIndex and a fixed
 * pageSize. RecordsListener narrows NetTaskCallbacks.TaskCallback to this task and response type,
 * and wrap adapts it for NetTask.
 */
package com.melmevio.waka.netimpl.task;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.mine.TransactionRecordsResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 钱包交易记录的一页，pageIndex 从 0 起
 */
public class RecordsTask extends NetTask<TransactionRecordsResp> {

    /**
     * Final, unlike the market page sizes; for example, pageIndex 2 asks for the third page of up
     * to 10 records.
     */
    public static final int PAGE_SIZE = 10;

    private int pageIndex;

    /**
     * An empty subinterface that gives callers a shorter type to implement.
     */
    public interface RecordsListener extends NetTaskCallbacks.TaskCallback<RecordsTask, TransactionRecordsResp> {
    }

    public RecordsTask(int pageIndex, RecordsListener listener) {
        super(NetTaskCallbacks.<RecordsTask, TransactionRecordsResp>wrap(listener), true, AppConfig.walletRecordsPath, AppRequest.HttpMethod.get);
        this.pageIndex = pageIndex;
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("pageIndex", String.valueOf(pageIndex));
        request.addQueryParam("pageSize", String.valueOf(PAGE_SIZE));
        return true;
    }

    @Override
    protected Class<TransactionRecordsResp> getResultClass() {
        return TransactionRecordsResp.class;
    }
}
