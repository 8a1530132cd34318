/*
 * Fetches and lists past lottery codes for the WaKa day event. loadRecords starts a PastCodeTask
 * on the thread pool and records it as currentTask. The single shared callback acts only on events
 * from the task equal to currentTask: it toggles the pull-to-refresh spinner and then either
 * rebuilds the list through showCodes or, on failure, shows a toast when content is already
 * visible or the failed view when it is not. A new load starts from the failed view's retry
 * button, from pull-to-refresh, or on resume while the failed view is showing.
 */
package com.melmevio.waka.page.wakaday;

import android.os.AsyncTask;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.wakaday.PastCodeResultResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.wakaday.PastCodeTask;
import com.melmevio.waka.view.component.LoadingFailedView;

import java.util.ArrayList;
import java.util.HashMap;

public class WakaDayRecordActivity extends BasicActivity {
    private SwipeRefreshLayout refreshLayout;

    private TextView prevWinCodeView = null;

    private View contentView = null;
    private NestedScrollView scrollView = null;
    private LinearLayout containerLayout = null;
    private LoadingFailedView failedView = null;

    /**
     * Holds the latest task started. Callbacks from any other task are dropped, so an older,
     * slower request can't overwrite newer results or the spinner state.
     */
    private PastCodeTask currentTask;
    /**
     * Created lazily by getResultCallback and reused for every task.
     */
    private NetTaskCallbacks.TaskCallback<PastCodeTask, PastCodeResultResp> callback;

    private AnalyticsClickListener backClickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            // Unknown ids return null here, and back returns AnalyticsIgnore.
            String event = null;
            switch (id) {
                case R.id.activity_waka_day_record_back:
                    finish();
                    event = "AnalyticsIgnore";
                    break;
            }
            return event;
        }
    };

    @Override
    public String getPageName() {
        return "WaKaDayRecordAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("WaKa日往期记录", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waka_day_record;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_waka_day_record_refresh);
        prevWinCodeView = (TextView) findViewById(R.id.activity_waka_day_record_prev_win_code);
        contentView = findViewById(R.id.activity_waka_day_record_content);
        scrollView = (NestedScrollView) findViewById(R.id.activity_waka_day_record_content_scroll);
        containerLayout = (LinearLayout) findViewById(R.id.activity_waka_day_record_content_container);
        failedView = (LoadingFailedView) findViewById(R.id.activity_waka_day_record_failed);
    }

    @Override
    protected void initListeners() {
        // Content starts hidden, and the failure callbacks use this to tell a first load (show the
        // failed view) from a refresh (show a toast). This line needs contentView already assigned
        // in initViews.
        contentView.setVisibility(View.GONE);
        findViewById(R.id.activity_waka_day_record_back).setOnClickListener(backClickListener);
        failedView.setOptionListener(new LoadingFailedView.OptionListener() {
            @Override
            public void onOptionClick() {
                loadRecords();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        // pull-to-refresh only while the content is scrolled to the top
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX,
                    int oldScrollY) {
                // Scrolling away from the top disables pull-to-refresh so the swipe goes to the
                // scroll view, but not while a refresh is running. Coming back to the top
                // re-enables it.
                if (scrollY > 0 && oldScrollY <= 0) {
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setEnabled(false);
                    }
                } else if (scrollY <= 0 && oldScrollY > 0) {
                    refreshLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries automatically only when the last load ended in the failed view.
        if (failedView.getVisibility() == View.VISIBLE) {
            loadRecords();
        }
    }

    private void loadRecords() {
        // Replacing currentTask before executing makes any earlier task that is still running
        // stale, so its callbacks are ignored.
        currentTask = new PastCodeTask(getResultCallback());
        // Runs on the shared thread pool so it doesn't queue behind other AsyncTasks on the
        // default serial executor.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public NetTaskCallbacks.TaskCallback<PastCodeTask, PastCodeResultResp> getResultCallback() {
        if (callback == null) {
            callback = new NetTaskCallbacks.TaskCallback<PastCodeTask, PastCodeResultResp>() {
                @Override
                public void onStart(PastCodeTask task) {
                    // Hides the failed view as soon as a retry starts, so only the spinner shows.
                    if (task.equals(currentTask)) {
                        refreshLayout.setRefreshing(true);
                        failedView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(PastCodeTask task, PastCodeResultResp result) {
                    if (task.equals(currentTask)) {
                        refreshLayout.setRefreshing(false);
                        // pastCodes feed the lower list, selfLotteryCodes the upper list, and
                        // lotteryCode the header line.
                        showCodes(result.getPastCodes(), result.getSelfLotteryCodes(), result.getLotteryCode());
                    }
                }

                @Override
                public void onFailure(PastCodeTask task, PastCodeResultResp res) {
                    if (task.equals(currentTask)) {
                        refreshLayout.setRefreshing(false);
                        // A visible content view means earlier data is on screen, so that data is
                        // kept and only a toast is shown; otherwise the full-screen failed view
                        // replaces the empty page.
                        if (contentView.getVisibility() == View.VISIBLE) {
                            ToastUtils.show(getBaseContext(), "数据获取失败，请下拉刷新重试~", Toast.LENGTH_SHORT);
                        } else {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(PastCodeTask task) {
                    // Handled exactly like onFailure.
                    if (task.equals(currentTask)) {
                        refreshLayout.setRefreshing(false);
                        if (contentView.getVisibility() == View.VISIBLE) {
                            ToastUtils.show(getBaseContext(), "数据获取失败，请下拉刷新重试~", Toast.LENGTH_SHORT);
                        } else {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        return callback;
    }

    /**
     * Rebuilds the whole content area on every successful load: it scrolls to the top, makes the
     * content visible and clears the rows added before, so repeated refreshes don't stack
     * duplicate sections. Two sections follow, each a title and then either a centered tip when
     * its list is null or empty, or the codes laid out two per row.
     */
    private void showCodes(ArrayList<String> codes, ArrayList<String> mCodes, String prevCode) {
        scrollView.scrollTo(0, 0);
        contentView.setVisibility(View.VISIBLE);
        containerLayout.removeAllViews();

        // A null or empty previous code shows a placeholder line instead of the prefixed code.
        if (TextUtils.isEmpty(prevCode)) {
            prevWinCodeView.setText("终于等到你了~");
        } else {
            prevWinCodeView.setText("上期中奖秘钥：" + prevCode);
        }

        // mine part
        TextView title = new TextView(this);
        title.setTextColor(0xFFFDF193);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setText("往期中奖秘钥");
        // A top padding of 24dp, converted to pixels for the device density, separates this
        // section from the header.
        title.setPadding(0, DensityUtil.dpToPx(this, 24.0F), 0, 0);
        title.setGravity(Gravity.CENTER);
        containerLayout.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (mCodes == null || mCodes.isEmpty()) {
            TextView tip = new TextView(this);
            tip.setTextColor(0xFFFFFFFF);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tip.setMinHeight(DensityUtil.dpToPx(this, 100.0F));
            tip.setText("尚未中奖，请多多参与");
            tip.setGravity(Gravity.CENTER);
            containerLayout.addView(tip, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // line holds the row being filled. It is assigned at i = 0 before its first use, so
            // the null start never reaches addView.
            LinearLayout line = null;

            int count = mCodes.size();

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1, in a row whose weight sum is 2, makes each code take
            // exactly half the row, even when the row holds only one code.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            int padding = DensityUtil.dpToPx(this, 6.0F);
            for (int i = 0; i < count; i++) {
                // Even indices start a new row. For example, 5 codes give rows of 2, 2 and 1, with
                // the last code in the first half.
                if (i % 2 == 0) {
                    line = new LinearLayout(this);
                    line.setWeightSum(2);
                    containerLayout.addView(line, lineParams);
                }
                TextView code = new TextView(this);
                code.setTextColor(0xFFFFFFFF);
                code.setGravity(Gravity.CENTER);
                code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                code.setPadding(0, padding, 0, padding);
                code.setText(mCodes.get(i));
                line.addView(code, textParams);
            }
        }

        // past lucky codes part
        TextView wakaEnd = new TextView(this);
        wakaEnd.setTextColor(0xFFFDF193);
        wakaEnd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        wakaEnd.setText("往期幸运秘钥");
        wakaEnd.setPadding(0, DensityUtil.dpToPx(this, 24.0F), 0, 0);
        wakaEnd.setGravity(Gravity.CENTER);
        containerLayout.addView(wakaEnd, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // This second section mirrors the first, with its own tip for a null or empty list.
        if (codes == null || codes.isEmpty()) {
            TextView tip = new TextView(this);
            tip.setTextColor(0xFFFFFFFF);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tip.setMinHeight(DensityUtil.dpToPx(this, 100.0F));
            tip.setText("首次参与活动，累积幸运秘钥提升中奖概率");
            tip.setGravity(Gravity.CENTER);
            containerLayout.addView(tip, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout line = null;
            int count = codes.size();

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            int padding = DensityUtil.dpToPx(this, 6.0F);
            // Same pairing rule: an odd count leaves the final row half filled.
            for (int i = 0; i < count; i++) {
                if (i % 2 == 0) {
                    line = new LinearLayout(this);
                    line.setWeightSum(2);
                    containerLayout.addView(line, lineParams);
                }
                TextView code = new TextView(this);
                code.setTextColor(0xFFFFFFFF);
                code.setGravity(Gravity.CENTER);
                code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                code.setPadding(0, padding, 0, padding);
                code.setText(codes.get(i));
                line.addView(code, textParams);
            }
        }
    }
}
