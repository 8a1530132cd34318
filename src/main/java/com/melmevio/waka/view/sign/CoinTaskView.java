/*
 * Shows one coin task as a row with a name, a reward, a condition and an action button, and starts
 * the task's action when that button is tapped. bindTask stores the task and calls updateViews to
 * fill the row and set the button's state. A task marked as an ad reward may show a countdown
 * taken from CountDownManager. The analytics listener is attached to both the button and the whole
 * row, and only button clicks start an action.
 */
package com.melmevio.waka.view.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.countdown.CountDownManager;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.entities.model.coin.CoinTask;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.view.component.CountDownButton;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.HashMap;

public class CoinTaskView extends ConstraintLayout {

    private TextView nameView;
    private TextView rewardView;
    private TextView conditionView;
    private CountDownButton countDownButton;
    private View tagView;
    private View lineView;

    /**
     * Read by updateViews and by both analytics callbacks, so bindTask must be called before the
     * row is shown or clicked.
     */
    private CoinTask task;

    /**
     * When this is null, ad-reward clicks do nothing for a logged-in user, and updateViews skips
     * the countdown.
     */
    private AdRewardListener adRewardListener;

    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View v, int contentId) {
            // Any contentId other than the button's id, such as a click on the row itself, returns
            // this name and starts no action.
            String event = "AnalyticsIgnore";
            if (contentId == R.id.item_sign_coin_task_btn) {
                event = "ToComplete";
                // The checks run in a fixed order: bank attention, then newer task, then ad
                // reward, then a web page opened with the task type. A task that matches several
                // checks takes only the first one.
                if (task.isAttentBank()) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, BankSelectActivity.class);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if (task.isNewer()) {
                    ActUtil.openNewerTask(v.getContext());
                } else if (task.isADReward()) {
                    // A user who is not logged in is sent to login instead of getting the ad
                    // reward callback.
                    if (AccountManager.isLogin(v.getContext())) {
                        if (adRewardListener != null) {
                            adRewardListener.onAdReward();
                        }
                    } else {
                        ActUtil.toLogin(v.getContext());
                    }
                } else {
                    WebViewActivity.start(v.getContext(), task.getType(), (String) null);
                }
            }
            return event;
        }

        @Override
        public Object getEventParams(View view, int contentId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("taskIdtifi", task.getIdtifi());

            return params;
        }
    };

    public CoinTaskView(Context context) {
        super(context);
        initViews();
    }

    public CoinTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CoinTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_sign_coin_task, this);

        tagView = findViewById(R.id.item_sign_coin_task_tag);

        countDownButton = (CountDownButton) findViewById(R.id.item_sign_coin_task_btn);
        // Three labels are set on the countdown button, and one of them holds a %1$d placeholder
        // for the seconds.
        countDownButton.setText("去完成", "%1$d秒", "去完成");
        nameView = (TextView) findViewById(R.id.item_sign_coin_task_name);
        rewardView = (TextView) findViewById(R.id.item_sign_coin_task_award);
        conditionView = (TextView) findViewById(R.id.item_sign_coin_task_condition);
        lineView = findViewById(R.id.item_sign_coin_task_line);

        countDownButton.setOnClickListener(analytics);
        // Both views share one listener, and the contentId decides which click started an action.
        setOnClickListener(analytics);
    }

    public CoinTaskView setAnalyticsPage(String analyticsPage, String analyticsBlock) {
        // For example, a block of "Home" becomes "HomeCoinTaskView", and a null block becomes just
        // "CoinTaskView".
        if (analyticsBlock == null) {
            analyticsBlock = "CoinTaskView";
        } else {
            analyticsBlock += "CoinTaskView";
        }
        analytics.setPageInfo(analyticsPage, analyticsBlock);

        return this;
    }

    public CoinTaskView setAdRewardListener(AdRewardListener l) {
        this.adRewardListener = l;

        return this;
    }

    public CoinTaskView bindTask(CoinTask task) {
        this.task = task;

        updateViews();

        return this;
    }

    /**
     * Public, so a caller can refresh the row after the bound task changes without calling
     * bindTask again.
     */
    public void updateViews() {
        nameView.setText(task.getName());
        conditionView.setText(task.getCondition());

        String reward = task.getReward();
        // An empty reward is hidden with INVISIBLE, so it keeps its place in the layout, and its
        // old text is cleared.
        if (TextUtils.isEmpty(reward)) {
            rewardView.setVisibility(INVISIBLE);
            rewardView.setText("");
        } else {
            rewardView.setVisibility(VISIBLE);
            rewardView.setText(reward);
        }

        // The tag is shown only for ad-reward tasks.
        tagView.setVisibility(task.isADReward() ? VISIBLE : GONE);

        // A completed task always gets a disabled button, whatever its type.
        if (task.isComplete()) {
            countDownButton.setEnabled(false);
            countDownButton.setText("已完成");
        } else {
            if (task.isADReward()) {
                // The remaining seconds are only looked up when a listener is set. Without one,
                // countDownSecond stays 0 and the button is simply enabled.
                long countDownSecond = 0;
                if (adRewardListener != null) {
                    countDownSecond = CountDownManager.getRemainSeconds(task.getTimeLimit());
                }
                if (countDownSecond > 0) {
                    // The long remaining time is cast to int before it is passed to the button.
                    countDownButton.setCountingSeconds((int) countDownSecond);
                    countDownButton.startCounting();
                } else {
                    countDownButton.setEnabled(true);
                }
            } else {
                // Only non-ad tasks reset the button label here. The ad branch leaves the label to
                // the countdown button.
                countDownButton.setEnabled(true);
                countDownButton.setText("去完成");
            }
        }
    }

    public void hideLine() {
        // INVISIBLE keeps the line's space, so hiding it does not change the row's height.
        lineView.setVisibility(INVISIBLE);
    }

    public interface AdRewardListener {
        void onAdReward();
    }
}
