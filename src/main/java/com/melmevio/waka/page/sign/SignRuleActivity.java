/*
 * Shows a static sign-in rule page whose only interactive element is a back button. The layout
 * supplies the content, and the page name and title go to the analytics helpers.
 */
package com.melmevio.waka.page.sign;

import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;

import java.util.HashMap;

public class SignRuleActivity extends BasicActivity {
    @Override
    public String getPageName() {
        return "SignRuleAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("签到_规则", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_rule;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // The analytics listener takes the string that handleClick returns as the event name. Any
        // id other than the back button leaves it as AnalyticsIgnore.
        findViewById(R.id.activity_sign_rule_back).setOnClickListener(new AnalyticsClickListener(getPageName(), null) {
            @Override
            public String handleClick(View v, int id) {
                String event = "AnalyticsIgnore";
                switch (id) {
                    case R.id.activity_sign_rule_back:
                        finish();
                        event = "Back";
                        break;
                }
                return event;
            }
        });
    }

    @Override
    protected void initData() {
    }
}
