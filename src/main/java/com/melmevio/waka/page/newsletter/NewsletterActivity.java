/*
 * Hosts a newsletter list fragment, optionally filtered by bank ids. startWithOptions reads a
 * bankIds string out of an option JSON and passes it as an intent extra. parseIntent turns that
 * comma-separated string into bankIdList, and initListeners hands the list to NewsletterFragment.
 * Both the on-screen back button and the hardware back key first offer the press to the fragment
 * and close the activity only if the fragment does not handle it.
 */
package com.melmevio.waka.page.newsletter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.page.main.NewsletterFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterActivity extends BasicActivity {

    /**
     * Used both as the intent extra name and as the field name looked up in the option JSON.
     */
    private static final String BANK_IDS_KEY = "bankIds";

    private NewsletterFragment fragment;
    /**
     * Stays null when the intent carries no bankIds extra, so the fragment is then created with a
     * null list.
     */
    private ArrayList<Integer> bankIdList = null;

    @Override
    public String getPageName() {
        return "NewsletterAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("线报_列表页", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newsletter;
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        String bankIdsJsonString = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(BANK_IDS_KEY)) {
            bankIdsJsonString = intent.getStringExtra(BANK_IDS_KEY);
        }
        if (bankIdsJsonString != null) {
            // Example: "3,x,7" gives [3, 7]. Pieces are not trimmed, so " 7" fails Integer.valueOf
            // and is skipped. An empty extra yields an empty, non-null list.
            String[] bankIds = bankIdsJsonString.split(",");
            if (bankIds != null && bankIds.length > 0) {
                bankIdList = new ArrayList<>();
                for (String bankId : bankIds) {
                    try {
                        bankIdList.add(Integer.valueOf(bankId));
                    } catch (Exception e) {
                        if (AppConfig.devMode) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {}

    @Override
    protected void initListeners() {
        // The fragment is created here rather than in initViews, using bankIdList as parseIntent
        // left it.
        fragment = NewsletterFragment.newInstance(bankIdList, false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_newsletter_fragment_container, fragment);
        fragmentTransaction.commit();
        View back = findViewById(R.id.activity_newsletter_back);
        // Raises the back button above its siblings so the fragment added to the container cannot
        // cover it.
        back.bringToFront();
        back.setOnClickListener(new AnalyticsClickListener(getPageName(), null) {

            @Override
            public Object getEventName(View view, int clickIndex) {
                return handleClick(view, clickIndex);
            }

            public String handleClick(View view, int clickIndex) {
                if (clickIndex == R.id.activity_newsletter_back) {
                    // The fragment gets the first chance to consume back, and the activity
                    // finishes only when handleBackPressed returns false.
                    if (!fragment.handleBackPressed()) {
                        finish();
                    }
                }
                return "AnalyticsIgnore";
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // The back key is always reported as consumed, so the default back handling never runs.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fragment.handleBackPressed()) {
                finish();
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onFinalInit() {}

    public static void startWithOptions(Context context, String optionJson) {
        Intent intent = new Intent(context, NewsletterActivity.class);
        // With no options the activity opens unfiltered. A JSON parse failure leaves bankIdsStr
        // null, so no extra is added either.
        if (!TextUtils.isEmpty(optionJson)) {
            String bankIdsStr = null;
            try {
                JSONObject jsonObject = new JSONObject(optionJson);
                bankIdsStr = jsonObject.optString(BANK_IDS_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(bankIdsStr)) {
                intent.putExtra("bankIds", bankIdsStr);
            }
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String buildOptionJson(String idsStr) {
        String optionsJson = null;
        if (idsStr != null) {
            // idsStr is inserted verbatim as the JSON value, so it must already be valid JSON.
            // Example: "\"3,7\"" gives {"bankIds":"3,7"}, which startWithOptions reads back as
            // 3,7. A null idsStr returns null.
            optionsJson = "{\"" + BANK_IDS_KEY + "\":" + idsStr + "}";
        }
        return optionsJson;
    }
}
