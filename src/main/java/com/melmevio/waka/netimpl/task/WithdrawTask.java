/*
 * Posts a withdrawal to an Alipay account, with the account, the real name and the amount in the
 * JSON body. NetTaskCallbacks.wrap turns WithdrawListener into the NetTaskCallback that NetTask
 * takes.
 */
package com.melmevio.waka.netimpl.task;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.mine.WalletWithdrawResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 钱包余额提现到支付宝账号，返回提现后的余额和审核中的金额
 */
public class WithdrawTask extends NetTask<WalletWithdrawResp> {

    private String account;
    private String realName;
    /**
     * A double sent as is, with no rounding to cents here; for example, 0.1 + 0.2 would go out as
     * 0.30000000000000004.
     */
    private double amount;

    public interface WithdrawListener extends NetTaskCallbacks.TaskCallback<WithdrawTask, WalletWithdrawResp> {
    }

    public WithdrawTask(String account, String realName, double amount, WithdrawListener listener) {
        super(NetTaskCallbacks.<WithdrawTask, WalletWithdrawResp>wrap(listener), true, AppConfig.walletWithdrawPath, AppRequest.HttpMethod.post);
        this.account = account;
        this.realName = realName;
        this.amount = amount;
    }

    @Override
    protected boolean fillParams() {
        // None of the three values is checked here, so empty strings or a zero amount are sent as
        // given.
        request.putJsonParam("account", account);
        request.putJsonParam("realName", realName);
        request.putJsonParam("amount", amount);
        return true;
    }

    @Override
    protected Class<WalletWithdrawResp> getResultClass() {
        return WalletWithdrawResp.class;
    }
}
