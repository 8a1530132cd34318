/*
 * Shows a two-button entrance strip and routes taps. The left button opens the bank small-point
 * list, and the right one opens branch search with a fixed JSON query string. setBelongInfo sets
 * the analytics block, and the click handler returns Left or Right as the event name.
 */
package com.melmevio.waka.view.bank.point;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.page.bank.point.BankSmallPointListActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;

public class HomeListEntrance extends ConstraintLayout {

    public HomeListEntrance(Context context) {
        super(context);
        init(context);
    }

    public HomeListEntrance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeListEntrance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.color.standard_color_0);
        inflate(context, R.layout.view_bank_point_home_list_entrance, this);
        // Both buttons share one listener, which tells them apart by id.
        findViewById(R.id.view_bank_point_home_list_entrance_left).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_bank_point_home_list_entrance_right).setOnClickListener(analyticsTracker);
    }

    public HomeListEntrance setBelongInfo(String pageName, String block) {
        // Adds HomeListEntrance as a suffix to the block, so block "Top" gives
        // "TopHomeListEntrance"; a null block gives just "HomeListEntrance".
        analyticsTracker.setPageInfo(pageName, block == null ?
                "HomeListEntrance" : block + "HomeListEntrance");
        return this;
    }

    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View v, int id) {
            return handleClick(v, id);
        }

        // Chooses by the clicked view's id; any other id starts nothing and yields
        // AnalyticsIgnore.
        public String handleClick(View v, int id) {
            if (id == R.id.view_bank_point_home_list_entrance_left) {
                // 银行积分
                BankSmallPointListActivity.startList(HomeListEntrance.this.getContext());
                return "Left";
            } else if (id == R.id.view_bank_point_home_list_entrance_right) {
                BranchSearchActivity.start(HomeListEntrance.this.getContext(), "{\"offerSubTypes\":[1],\"order\":7}");
                return "Right";
            }
            return "AnalyticsIgnore";
        }
    };
}
