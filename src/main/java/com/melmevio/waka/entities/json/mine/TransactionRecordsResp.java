/*
 * Exposes the transaction records from the nested obj, or null when obj is missing. Obj extends
 * PageInfo, yet this class offers no paging getters.
 */
package com.melmevio.waka.entities.json.mine;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.wallet.TransactionRecord;

import java.util.ArrayList;

public class TransactionRecordsResp extends BaseResp {
    private Obj obj;

    public ArrayList<TransactionRecord> getRecords() {
        return obj == null ? null : obj.records;
    }

    private class Obj extends PageInfo {
        private ArrayList<TransactionRecord> records;
    }
}
