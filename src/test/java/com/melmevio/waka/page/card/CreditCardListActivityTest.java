/*
 * Robolectric tests of the credit card list. The first test opens it for one bank and picks a card
 * level, then picks a card type that only applies on submit. Each change sends a new list request
 * from page one, and an empty result shows the no-result view. The second test opens it for all
 * banks, loads a second page by scrolling and uses the back-to-top button. The helpers read the
 * visible texts, the adapter's data count, the last list query and the condition dropdowns.
 */
package com.melmevio.waka.page.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CreditCardListActivityTest {

    private static List<String> cards(Activity list) {
        return Host.texts(list.findViewById(R.id.activity_credit_card_list_recycler));
    }

    /**
     * Uses the adapter's getDataCount, so the asserted numbers are the cards loaded from the
     * server.
     */
    private static int count(Activity list) {
        return ((ConvenientRecyclerAdapter) ((RecyclerView) list.findViewById(R.id.activity_credit_card_list_recycler)).getAdapter()).getDataCount();
    }

    private static JsonObject lastQuery() {
        return StubServer.get().lastRequest("waka/data/api/creditCard/list").getAsJsonObject("query");
    }

    /**
     * Tapping a condition tab toggles its dropdown, so a second tap on the same tab closes it
     * again.
     */
    private static void open(Activity list, int condition) {
        list.findViewById(condition).performClick();
        Host.settle(1000);
    }

    private static void pick(Activity list, int condition, String item) {
        open(list, condition);
        Host.clickText(list.findViewById(R.id.view_credit_card_condition_recycler), item);
    }

    @Test
    public void aBanksCardsAreFilteredByTheServersConditionsAndEachChangeReloadsPageOne() {
        // as the bank page's card title opens it
        Activity list = Host.run(CreditCardListActivity.createIntent(RuntimeEnvironment.getApplication(), 1L, null));
        assertEquals("招商银行", ((TextView) list.findViewById(R.id.view_credit_card_condition_bank_text)).getText().toString());
        assertEquals(5, count(list));
        open(list, R.id.view_credit_card_condition_bank_layout);
        // The bank dropdown lists an all-banks entry followed by the server's banks in their
        // stored order.
        assertEquals(Arrays.asList("全部银行", "招商银行", "中国工商银行", "中国建设银行", "交通银行", "浦发银行", "中信银行"),
                Host.texts(list.findViewById(R.id.view_credit_card_condition_recycler)));
        // The second tap closes the bank dropdown before the level is picked.
        list.findViewById(R.id.view_credit_card_condition_bank_layout).performClick();

        pick(list, R.id.view_credit_card_condition_level_layout, "金卡");
        assertTrue(cards(list).containsAll(Arrays.asList("招商美食金卡", "招商青春金卡")));
        assertEquals(2, count(list));
        assertEquals("1", lastQuery().get("bankId").getAsString());
        assertEquals("2", lastQuery().get("cardLevel").getAsString());
        // Picking a level sends cardLevel "2", keeps bankId "1" and starts again at pageIndex "1".
        assertEquals("1", lastQuery().get("pageIndex").getAsString());

        // the types apply on submit: 招商 has no gold 联名卡
        open(list, R.id.view_credit_card_condition_type_layout);
        // Type choices are toggled in the list and take effect only on submit; the tap on the
        // all-cards entry comes before the single type is chosen.
        Host.clickText(list.findViewById(R.id.view_credit_card_condition_recycler), "全部卡片");
        Host.clickText(list.findViewById(R.id.view_credit_card_condition_recycler), "联名卡");
        list.findViewById(R.id.view_credit_card_condition_submit).performClick();
        Host.settle(3000);
        assertEquals("联名卡", ((TextView) list.findViewById(R.id.view_credit_card_condition_type_text)).getText().toString());
        assertEquals("2", lastQuery().get("cardTypes").getAsString());
        assertEquals(0, count(list));
        // The bank and level filters combined with the type leave zero cards, so the no-result
        // view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_credit_card_list_no_result).getVisibility());
    }

    @Test
    public void theListPagesOnScrollingAndGoesBackToTheTop() {
        // as the card page's "全部卡片" opens it
        Activity list = Host.run(CreditCardListActivity.createIntent(RuntimeEnvironment.getApplication(), null, null));
        RecyclerView recycler = list.findViewById(R.id.activity_credit_card_list_recycler);
        View top = list.findViewById(R.id.activity_credit_card_list_goto_top);
        assertEquals(20, count(list));
        assertEquals(View.GONE, top.getVisibility());

        // At most three scrolls to the end while only the first page is loaded; page two brings
        // the total to 24, so it adds 4.
        for (int i = 0; i < 3 && count(list) == 20; i++) {
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
            Host.settle(5000);
        }
        assertEquals(24, count(list));
        assertEquals("2", lastQuery().get("pageIndex").getAsString());
        // The back-to-top button appears once the list is scrolled down, and tapping it scrolls
        // back and hides it.
        assertEquals(View.VISIBLE, top.getVisibility());

        top.performClick();
        Host.settle(1000);
        assertEquals(View.GONE, top.getVisibility());
        // Back at the top, an early card is laid out and a late one is not.
        assertTrue(cards(list).contains("招商青春白金卡"));
        assertFalse(cards(list).contains("中信旅行普卡"));
    }
}
