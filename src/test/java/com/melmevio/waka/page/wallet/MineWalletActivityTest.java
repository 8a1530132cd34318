/*
 * Robolectric tests of the wallet page and the withdrawal form against the stub server's account
 * record. Balances, pending withdrawals and records are read from the server-side user, so each
 * check compares what the screen shows with what the server holds. One test walks a successful
 * withdrawal back to the wallet. Another checks that the form's rules refuse bad input before any
 * request reaches the server, and a third pages through the transaction records.
 */
package com.melmevio.waka.page.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.page.account.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MineWalletActivityTest {

    private static Store.User user() {
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity wallet() {
        return Host.run(new Intent(RuntimeEnvironment.getApplication(), MineWalletActivity.class));
    }

    private static Activity withdraw(Activity wallet) {
        wallet.findViewById(R.id.activity_mine_wallet_withdraw).performClick();
        return Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Sets amount, account and name in that order; an empty string leaves the field empty.
     */
    private static void fill(Activity withdraw, String amount, String account, String name) {
        ((EditText) withdraw.findViewById(R.id.activity_wallet_withdraw_money_edit)).setText(amount);
        ((EditText) withdraw.findViewById(R.id.activity_wallet_withdraw_alipay_account_edit)).setText(account);
        ((EditText) withdraw.findViewById(R.id.activity_wallet_withdraw_real_name_edit)).setText(name);
    }

    @Test
    public void theBalanceIsTheServersAndAWithdrawalComesOffIt() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity wallet = wallet();
        assertEquals("128.50", text(wallet, R.id.activity_mine_wallet_balance));
        // The cover over the content is gone once the balance has loaded.
        assertEquals(View.GONE, wallet.findViewById(R.id.activity_mine_wallet_content_cover).getVisibility());
        Activity withdraw = withdraw(wallet);
        assertEquals("可提现余额 128.50 元", text(withdraw, R.id.activity_wallet_withdraw_balance));

        fill(withdraw, "20", "13800138000", "张三");
        withdraw.findViewById(R.id.activity_wallet_withdraw_commit).performClick();
        Host.settle(5000);

        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.activity_wallet_withdraw_success_layout).getVisibility());
        // 128.50 − 20 = 108.50 stays available while 20 is held as pending; the doubles are
        // compared within 0.001.
        assertEquals(108.5, user().balance, 0.001);
        assertEquals(20, user().checkMoney, 0.001);
        // The newest record comes first and shows the withdrawal as a negative amount.
        assertEquals("-20.00", user().walletRecords.get(0).get("moneyYuan").getAsString());
        withdraw.findViewById(R.id.activity_wallet_withdraw_success_layout_btn).performClick();
        Host.settle(1000);
        assertTrue(withdraw.isFinishing());
        // Closing the form brings the wallet back showing the lowered balance and the 20 pending.
        assertEquals("108.50", text(wallet, R.id.activity_mine_wallet_balance));
        assertEquals("提现审核中 20.00 元", text(wallet, R.id.activity_mine_wallet_withdraw_ing_money));
        // the next withdrawal starts from the account given
        Activity again = withdraw(wallet);
        // The form reopens with the account and name from the last withdrawal.
        assertEquals("13800138000", text(again, R.id.activity_wallet_withdraw_alipay_account_edit));
        assertEquals("张三", text(again, R.id.activity_wallet_withdraw_real_name_edit));
    }

    @Test
    public void aWithdrawalNeedsAllThreeFieldsAndTenYuanUpToTheBalance() {
        LoginActivityTest.login("13800138000", "waka123");
        // The balance is set on the server before the wallet loads; 5 is under the 10 minimum, so
        // the withdraw button shows a toast and starts nothing.
        user().balance = 5;
        Activity wallet = wallet();
        wallet.findViewById(R.id.activity_mine_wallet_withdraw).performClick();
        assertEquals("最小提现金额为10元", LoginActivityTest.latestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        user().balance = 50;
        // The form is opened directly by intent, now with the balance raised to 50.
        Activity withdraw = Host.run(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        View commit = withdraw.findViewById(R.id.activity_wallet_withdraw_commit);
        fill(withdraw, "20", "13800138000", "");
        // An empty name keeps the commit button disabled.
        assertFalse(commit.isEnabled());
        fill(withdraw, "8", "13800138000", "张三");
        // The button enables once all three fields are filled, even for 8; the 10 minimum is
        // checked when commit is pressed.
        assertTrue(commit.isEnabled());
        commit.performClick();
        assertEquals("最小可提现金额为10元", LoginActivityTest.latestToast());
        fill(withdraw, "60", "13800138000", "张三");
        commit.performClick();
        // 60 is above the 50 balance, so this amount is refused as well.
        assertEquals("提现金额大于可用余额", LoginActivityTest.latestToast());
        Host.settle(1000);

        assertTrue(StubServer.get().requests("waka/account/api/wallet/withdraw").isEmpty());
        // Neither refusal sent a withdrawal request, and the balance is untouched.
        assertEquals(50, user().balance, 0.001);
    }

    /**
     * The shorter screen overrides the class's 1600dp height for this test.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRecordsComeAPageAtATime() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity wallet = wallet();
        wallet.findViewById(R.id.activity_mine_wallet_record).performClick();
        Activity records = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = records.findViewById(R.id.activity_transaction_records_recycler);
        // Ten records from the first page, plus one more item in the adapter.
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        // scrolled to its end, the list asks for the next page
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(3000);

        // The second page brought two records, and its request carried pageIndex 1.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        assertEquals("1", StubServer.get().lastRequest("waka/account/api/wallet/records").getAsJsonObject("query").get("pageIndex").getAsString());
        // a short page was the last one
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(3000);
        // A page shorter than ten ends the list: scrolling to the end again sends no third
        // request.
        assertEquals(2, StubServer.get().requests("waka/account/api/wallet/records").size());
    }
}
