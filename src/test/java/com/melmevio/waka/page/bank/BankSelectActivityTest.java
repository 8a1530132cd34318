/*
 * Robolectric tests of choosing which banks to follow. The user opens the selection from the bank
 * points home and taps banks in the unselected list to move them into the followed list, in the
 * order they were tapped. The title option saves the choice to the server and closes the page. The
 * test then checks the server's store, the home's navigation tabs and a reopened selection. A
 * choice that ends up unchanged closes the page without saving, which is checked through the
 * request log.
 */
package com.melmevio.waka.page.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.bank.point.BankPointHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BankSelectActivityTest {

    /**
     * Looks up the stub server's user by the token the app currently holds, so it follows
     * whichever account is logged in.
     */
    private static Store.User user() {
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    /**
     * The next activity started anywhere in the application, as recorded by Robolectric.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The names in the followed list, in the order it shows them.
     */
    private static List<String> followed(Activity select) {
        return Host.texts(select.findViewById(R.id.bank_select_selected_recycle));
    }

    /**
     * The bank select as the bank points home's bank button opens it
     */
    private static Activity openFrom(Activity home) {
        home.findViewById(R.id.activity_bank_point_home_bank).performClick();
        // Host.run opens the activity named by the home's intent, so the selection opens the way a
        // tap on the bank button opens it.
        Activity select = Host.run(next());
        assertTrue(select instanceof BankSelectActivity);
        return select;
    }

    @Test
    public void thePicksAreSavedToTheServerAndShownAsFollowedAfterwards() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity home = Host.run(new Intent(RuntimeEnvironment.getApplication(), BankPointHomeActivity.class));
        Activity select = openFrom(home);
        // The empty view is visible because the user follows no banks yet.
        assertEquals(View.VISIBLE, select.findViewById(R.id.bank_select_selected_empty).getVisibility());
        assertEquals(Arrays.asList("招商银行", "中国工商银行", "中国建设银行", "交通银行", "浦发银行", "中信银行"),
                Host.texts(select.findViewById(R.id.bank_select_un_selected_recycle)));

        Host.clickText(select.findViewById(R.id.bank_select_un_selected_recycle), "浦发银行");
        Host.clickText(select.findViewById(R.id.bank_select_un_selected_recycle), "招商银行");
        assertEquals(Arrays.asList("浦发银行", "招商银行"), followed(select));
        select.findViewById(R.id.bank_select_title_option).performClick();
        Host.settle(5000);

        assertEquals("保存成功", LoginActivityTest.latestToast());
        assertTrue(select.isFinishing());
        // The banks are saved as numbers that match their place in the list above, counting from
        // 1. 浦发银行 is fifth and 招商银行 first, so tapping them in that order stores [5, 1].
        assertEquals(Arrays.asList(5, 1), user().banks);
        // the points home hears of the change and shows a tab for each bank followed
        assertTrue(Host.texts(home.findViewById(R.id.activity_bank_point_home_nav)).containsAll(Arrays.asList("浦发", "招商")));
        // Opening the selection again from the home shows the saved banks in the order they were
        // tapped.
        assertEquals(Arrays.asList("浦发银行", "招商银行"), followed(openFrom(home)));
    }

    @Test
    public void unchangedPicksCloseThePageWithoutSaving() {
        LoginActivityTest.login("13800138000", "waka123");
        // Changes the server's store directly before the page loads. Bank 3 is 中国建设银行, the third
        // in the list, so it shows as already followed.
        user().banks.add(3);
        Activity select = Host.run(new Intent(RuntimeEnvironment.getApplication(), BankSelectActivity.class));
        assertEquals(Arrays.asList("中国建设银行"), followed(select));

        // a bank moved out and back in again is no change
        Host.clickText(select.findViewById(R.id.bank_select_selected_recycle), "中国建设银行");
        Host.clickText(select.findViewById(R.id.bank_select_un_selected_recycle), "中国建设银行");
        select.findViewById(R.id.bank_select_title_option).performClick();
        Host.settle(2000);

        assertTrue(select.isFinishing());
        // All requests to the bind path must be GETs, meaning only loads were made and no save was
        // sent.
        for (JsonObject request : StubServer.get().requests("waka/account/api/bank/bind")) {
            assertEquals("GET", request.get("method").getAsString());
        }
    }
}
