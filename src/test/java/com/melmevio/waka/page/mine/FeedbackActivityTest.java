/*
 * Submits feedback through FeedbackActivity as a logged-in user. It checks when the submit button
 * turns on, the type chosen from a dialog list, the result code, and the feedback StubServer keeps
 * for that user. The Activity is built directly with Robolectric rather than through Host, and the
 * stored feedback is found through the user that the saved token names.
 */
package com.melmevio.waka.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.page.account.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackWithATypeAndContentIsKeptForTheUser() {
        LoginActivityTest.login("13800138000", "waka123");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        TextView submit = screen.findViewById(R.id.feedback_submit_btn);
        EditText contact = screen.findViewById(R.id.my_fragment_feedback_contact);
        // The contact field starts out filled with the logged-in phone number.
        assertEquals("13800138000", contact.getText().toString());

        ((EditText) screen.findViewById(R.id.feedback_content_et)).setText("搜索结果太少");
        // Content without a type keeps submit off. The content is then cleared, so the next check
        // covers a type without content.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.feedback_content_et)).setText("");
        screen.findViewById(R.id.feedback_submit_popuplist_rl).performClick();
        Host.settle(1000);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the dialog list is 使用遇到问题, which goes out as FUNCTION_ISSUE.
        shadowOf(types).performItemClick(1);
        Host.settle(1000);
        assertEquals("使用遇到问题", ((TextView) screen.findViewById(R.id.feedback_question_tv)).getText().toString());
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.feedback_content_et)).setText("搜索结果太少");
        // Submit turns on only once both a type and content are set.
        assertTrue(submit.isEnabled());

        submit.performClick();
        Host.settle(5000);

        assertTrue(screen.isFinishing());
        assertEquals(FeedbackActivity.RESULT_SUBMITTED, shadowOf(screen).getResultCode());
        Store.User user = StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
        // Exactly one feedback is kept, so the click sent a single request.
        assertEquals(1, user.feedbacks.size());
        JsonObject feedback = user.feedbacks.get(0);
        assertEquals("FUNCTION_ISSUE", feedback.get("type").getAsString());
        assertEquals("搜索结果太少", feedback.get("content").getAsString());
        assertEquals("13800138000", feedback.get("contact").getAsString());
    }
}
