/*
 * Draws the header above a market's bank and branch list, with two toggle filters ("today" and
 * "only followed banks") and a bank-edit button. Each toggle keeps its state as the selected flag
 * of its own view. A click flips that flag and passes the new value to a BranchHeaderListener.
 * setUserBanks stores the followed banks and updates the count label. If the list changed while
 * the followed-bank filter is on, it can also notify the listener. buildFilterJson turns the two
 * toggle states into the filter JSON sent with list requests.
 */
package com.melmevio.waka.view.market;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;

import java.util.ArrayList;

/**
 * 商场详情银行/支行列表Header
 */
public class MarketDetailBranchHeaderView extends ConstraintLayout implements View.OnClickListener {
    private View todayView;
    private TextView userBankView;
    /**
     * Set only through setUserBanks; clicks made before that still flip the toggles but notify
     * nobody.
     */
    private BranchHeaderListener listener;
    private ArrayList<FilterItem> userBanks;

    public MarketDetailBranchHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public MarketDetailBranchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MarketDetailBranchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.view_market_detail_branch_header, this);
        setBackgroundColor(context.getResources().getColor(R.color.standard_color_0));
        todayView = findViewById(R.id.view_market_detail_branch_header_today);
        todayView.setOnClickListener(this);
        // The edit button is not kept in a field; onClick recognizes it by its id.
        findViewById(R.id.view_market_detail_branch_header_bank_edit).setOnClickListener(this);
        userBankView = (TextView) findViewById(R.id.view_market_detail_branch_header_user_bank);
        userBankView.setOnClickListener(this);
    }

    /**
     * The old and new lists are compared before the field is replaced. onUserBanksChanged fires
     * only when they differ, the followed-bank toggle is on, a listener exists and
     * callCallbackOnChange is true. Going from 2 to 3 followed banks with the toggle off therefore
     * only relabels.
     */
    public void setUserBanks(ArrayList<FilterItem> userBanks, BranchHeaderListener listener, boolean callCallbackOnChange) {
        this.listener = listener;
        boolean userBanksHasChange = !FilterItemUtils.isSameList(this.userBanks, userBanks);
        this.userBanks = userBanks;
        // A null list is shown as a count of 0.
        userBankView.setText("只看关注银行(" + (userBanks == null ? 0 : userBanks.size()) + ")");
        if (userBanksHasChange && userBankView.isSelected() && listener != null && callCallbackOnChange) {
            listener.onUserBanksChanged(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_market_detail_branch_header_bank_edit) {
            if (listener != null) {
                // The count passed on treats a null list as 0.
                listener.onBankEditClick(this, userBanks != null ? userBanks.size() : 0);
            }
        } else if (id == R.id.view_market_detail_branch_header_today) {
            // The view's state is flipped before the listener is called, so the listener gets the
            // new value.
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            if (listener != null) {
                listener.onTodayToggled(this, selected);
            }

        } else if (id == R.id.view_market_detail_branch_header_user_bank) {
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            if (listener != null) {
                listener.onUserBankToggled(this, selected);
            }
        }
    }

    public interface BranchHeaderListener {
        void onUserBanksChanged(MarketDetailBranchHeaderView self);
        void onBankEditClick(MarketDetailBranchHeaderView self, int userBankCount);
        void onTodayToggled(MarketDetailBranchHeaderView self, boolean selected);
        void onUserBankToggled(MarketDetailBranchHeaderView self, boolean selected);
    }

    public int getUserBanksSize() {
        return userBanks == null ? 0 : userBanks.size();
    }

    public boolean isUserBankSelected() {
        return userBankView == null ? false : userBankView.isSelected();
    }

    public boolean isTodaySelected() {
        return todayView == null ? false : todayView.isSelected();
    }

    /**
     * Changes the state silently; unlike a click, it does not call the listener.
     */
    public void setUserBankSelected(boolean selected) {
        if (userBankView != null) {
            userBankView.setSelected(selected);
        }
    }

    public String buildFilterJson() {
        // Built fresh from the current toggle states each time, so it follows both clicks and the
        // silent setters.
        return new HomeData.HomeBranchFilter().update(this.isUserBankSelected(), this.isTodaySelected(), null).getFilterJson();
    }

    /**
     * Changes the state silently; unlike a click, it does not call the listener.
     */
    public void setTodaySelected(boolean selected) {
        if (todayView != null) {
            todayView.setSelected(selected);
        }
    }
}
