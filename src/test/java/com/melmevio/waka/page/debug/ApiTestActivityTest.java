/*
 * Robolectric tests of a debug screen that sends a chosen API request to the stub server and
 * reports the outcome. A spinner picks the request, which sets the URL label and fills a layout
 * with one EditText per parameter. The run button refuses when no request has been reported as
 * chosen or when a parameter is empty. One test follows a full run and the copy of its result; the
 * other checks both refusals.
 */
package com.melmevio.waka.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ApiTestActivityTest {

    /**
     * Clears the property the first test sets, so later tests in the same process get
     * Robolectric's default spinner behaviour back.
     */
    @After
    public void spinnerShortcut() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String text(ApiTestActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenRequestRunsTheGivenTimesAgainstTheApiHostAndTheResultIsCopied() {
        Host.settle(5000);
        ApiTestActivity screen = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
        // a choice reports its row as on Android, not Robolectric's shortcut without one
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) screen.findViewById(R.id.activity_api_test_spinner)).setSelection(3);
        Host.settle(1000);
        assertEquals("接口url:http://" + AppConfig.getApiHost() + "/waka/data/api/scene/list", text(screen, R.id.activity_api_test_url_text));

        LinearLayout params = screen.findViewById(R.id.activity_api_test_layout_params);
        ((EditText) params.getChildAt(0)).setText("3");
        ((EditText) params.getChildAt(1)).setText("北京");
        screen.findViewById(R.id.activity_api_test_exe).performClick();
        Host.settle(10000);

        assertEquals(3, StubServer.get().requests("waka/data/api/scene/list").size());
        String result = text(screen, R.id.activity_api_test_exe_result);
        // The result text is passed as the message so that a failure prints it in full.
        assertTrue(result, result.startsWith("状态(执行结束)") && result.contains("测试次数:3/3") && result.contains("成功次数:3"));
        screen.findViewById(R.id.activity_api_test_copy).performClick();
        // Copy places exactly the result text on the clipboard and confirms with a toast.
        assertEquals(result, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRequestChosenYetOrAMissingParameterIsRefused() {
        Host.settle(5000);
        // Only create() has run, so the spinner has not yet reported any selection when run is
        // clicked.
        ActivityController<ApiTestActivity> controller = Robolectric.buildActivity(ApiTestActivity.class).create();
        View run = controller.get().findViewById(R.id.activity_api_test_exe);
        // before the list has shown its first request
        run.performClick();
        assertEquals("请选择请求", ShadowToast.getTextOfLatestToast());

        // Finishing the lifecycle lets the spinner report its first entry, whose two parameters
        // are still empty; the refusal names both, and no request is sent.
        controller.start().resume().visible();
        Host.settle(1000);
        run.performClick();
        assertEquals("请完善参数：pageIndex、pageSize", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.get().requests("waka/data/api/news/list").isEmpty());
    }
}
