/*
 * Both getters return constant amounts, 200 and 100.234, independent of any parsed data.
 */
package com.melmevio.waka.entities.json.mine;

import com.melmevio.waka.common.net.BaseResp;

public class MineWalletResp extends BaseResp {

    public double getBalance() {
        return 200;
    }

    public double getWithdrawIng() {
        return 100.234;
    }
}
