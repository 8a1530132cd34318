/*
 * Robolectric test of the credit-card page, hosted alone in FragmentHostActivity, checking its
 * sections and where each tap leads. The logged-in user's followed banks are changed in the stub
 * store before the page loads, so the page shows one bank as followed. Each tap's target is read
 * with next(), which consumes the started intents in order.
 */
package com.melmevio.waka.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.card.BankDetailActivity;
import com.melmevio.waka.page.card.CreditCardListActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stub.host.FragmentHostActivity;
import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CreditCardFragmentTest {

    /**
     * Each call takes one started intent, so every tap must be followed by exactly one read.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theCardPageShowsCategoriesHotBanksAndCardsAndOpensTheirLists() {
        LoginActivityTest.login("13800138000", "waka123");
        // Following bank id 3 in the store makes "已关注" appear; the bank tapped later carries the
        // same id.
        StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication())).banks.add(3);
        // as the start command's -Dstart.fragment shows it
        Activity host = Host.run(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, CreditCardFragment.class.getName()));
        View page = host.findViewById(R.id.fragment_credit_card_recycler_view);
        assertTrue(Host.texts(page).containsAll(Arrays.asList("标准卡", "联名主题", "热门银行", "招商银行", "中国建设银行",
                "已关注", "推荐信用卡", "招商青春白金卡", "1943位咖迷本月关注")));

        Host.clickText(page, "联名主题");
        Intent cards = next();
        assertEquals(CreditCardListActivity.class.getName(), cards.getComponent().getClassName());
        // The theme category opens the card list filtered by two type ids, passed as strings.
        assertEquals(Arrays.asList("2", "3"), cards.getStringArrayListExtra("INTENT_EXTRA_TYPES"));

        Host.clickText(page, "中国建设银行");
        Intent bank = next();
        assertEquals(BankDetailActivity.class.getName(), bank.getComponent().getClassName());
        // The default -1 would show up if the bank id extra were missing.
        assertEquals(3L, bank.getLongExtra("INTENT_EXTRA_NAME_BANK_ID", -1));

        // the first card's application, a web page
        Host.clickText(page, "立即申请");
        // The apply link is a web page on the stub server's base URL, with card id 1 in its
        // fragment.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/credit_card.html#/apply/1",
                next().getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
