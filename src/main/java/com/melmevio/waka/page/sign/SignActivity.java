/*
 * Runs the daily sign-in page: it shows the user's coin total, sign-in streak, a seven-day strip,
 * the 3, 7 and 30 day award buttons and a list of coin tasks, and lets the user sign in, draw
 * awards and watch reward videos. Cached SignInfo from ShopCouponManager is drawn first. Every
 * resume then refetches sign info and tasks through NetTask subclasses run on the thread pool
 * executor, and their callbacks feed results into updateSignInfo or refreshTaskList. Each request
 * kind has a flag (one per award id for draws) that blocks a second request until its callback
 * clears it, and each callback object is created once and cached. After a successful sign-in the
 * user may choose a doubled reward, which plays a reward video whose point update leads to the
 * success dialog and, on cancel, a recommended-coupon overlay.
 */
package com.melmevio.waka.page.sign;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.ad.video.AdVideoLoader;
import com.melmevio.waka.common.ad.video.callback.VideoAdCallback;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.common.NetTask.NetTaskCallback;
import com.melmevio.waka.netimpl.coin.FetchCoinTasksTask;
import com.melmevio.waka.netimpl.sign.DrawAwardTask;
import com.melmevio.waka.netimpl.sign.FetchSignInfoTask;
import com.melmevio.waka.netimpl.sign.SignTask;
import com.melmevio.waka.entities.json.coin.CoinTasksResp;
import com.melmevio.waka.entities.json.sign.SignInfoResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.coin.CoinTask;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.entities.model.sign.Award;
import com.melmevio.waka.entities.model.sign.SignInfo;
import com.melmevio.waka.view.ad.ADPromptView;
import com.melmevio.waka.view.component.ConfirmDialog;
import com.melmevio.waka.view.sign.CoinTaskView;
import com.melmevio.waka.view.sign.DoubleRewardView;
import com.melmevio.waka.view.sign.SignedCouponView;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SignActivity extends BasicActivity {

    /**
     * Task-area state views: refreshTaskList shows at most one of loading, empty or failed, and
     * swaps taskContainer with taskPlaceholder depending on whether the container has children.
     */
    private View taskLoadingView, taskEmptyView, taskFailedView, taskPlaceholder;
    private TextView signButtonText, coinCountView, continuousDaysView;
    /**
     * The seven day cells in layout order; updateDayItems maps the visible window of days onto
     * them by offset from its start day.
     */
    private View[] dayItemViews;
    /**
     * Each award tier (3, 7 and 30 days) has a background, a text and an already-drawn or expired
     * marker, and bindAwardButton switches among them.
     */
    private View award3BgView, award7BgView, award30BgView;
    private View award3TextView, award7TextView, award30TextView;
    private View award3DrawInvalidView, award7DrawInvalidView, award30DrawInvalidView;
    private View signButtonLayout, signButtonIcon;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set only by updateSignInfo, so it turns true only after a sign info fetch, a sign-in or a
     * draw returns data during this activity's life. Cached data loaded in initData leaves it
     * false, so rule, award and sign clicks are refused until fresh data arrives.
     */
    private boolean signSucceeded = false;
    /**
     * Latest sign data, taken from the cache at start and then from each successful response;
     * while null, the views show zeros and unearned awards.
     */
    private SignInfo signInfo = null;
    /**
     * Built in a field initializer, which works because getPageName returns a literal and reads no
     * instance state.
     */
    private AnalyticsClickListener clickHandler = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View view, int id) {
            return resolveClickName(view, id);
        }

        // Performs the click's action and returns the analytics name that handleClick passes back.
        // "AnalyticsIgnore" stays when nothing worth logging happens, such as a login redirect,
        // the not-ready toast or an award with no tag. Branch order matters: back, banner and task
        // retry work for anyone, while every later branch first requires login and then
        // signSucceeded.
        public String resolveClickName(View view, int id) {
            String anaName = "AnalyticsIgnore";
            if (id == R.id.activity_sign_back) {
                closeActivity();
                anaName = "Back";
            } else if (id == R.id.activity_sign_banner) {
                ActUtil.openLottery(view.getContext(), null, null, null);
                anaName ="Lottery";
            } else if(id == R.id.activity_sign_task_empty || id == R.id.activity_sign_task_failed) {
                // Retrying from either the empty or the failed view starts a new fetch;
                // requestTasks ignores it if one is already running.
                requestTasks();

                anaName = id == R.id.activity_sign_task_empty ? "TasksEmpty" : "TasksFailed";
            } else if(!AccountManager.isLogin(view.getContext())) {
                ActUtil.toLogin(view.getContext());
            } else if(signSucceeded == false) {
                ToastUtils.show(view.getContext(), "请数据刷新成功后重试~", Toast.LENGTH_SHORT);
            } else if (id == R.id.activity_sign_rule) {
                startActivity(new Intent(SignActivity.this, SignRuleActivity.class));
                anaName = "Rule";
            } else if (id == R.id.activity_sign_award_3_bg) {
                // The tag comes from bindAwardButton: a String hint when the award isn't earned
                // yet, or the Award itself when it can be drawn. Null means this button was never
                // bound to either.
                Object obj = view.getTag(R.id.view_bind_data_tag);
                if(obj == null) {
                    return anaName;
                }

                if(obj instanceof String) {
                    ToastUtils.show(view.getContext(), (String) obj, Toast.LENGTH_SHORT);
                } else if(obj instanceof Award){
                    drawAward((Award) obj);
                }
                anaName = "Draw3";
            } else if (id == R.id.activity_sign_award_7_bg) {
                Object obj = view.getTag(R.id.view_bind_data_tag);
                if(obj == null) {
                    return anaName;
                }
                if(obj instanceof String) {
                    ToastUtils.show(view.getContext(), (String) obj, Toast.LENGTH_SHORT);
                } else if(obj instanceof Award){
                    drawAward((Award) obj);
                }

                anaName = "Draw7";
            } else if (id == R.id.activity_sign_award_30_bg) {
                Object obj = view.getTag(R.id.view_bind_data_tag);
                if(obj == null) {
                    return anaName;
                }
                if(obj instanceof String) {
                    ToastUtils.show(view.getContext(), (String) obj, Toast.LENGTH_SHORT);
                } else if(obj instanceof Award){
                    drawAward((Award) obj);
                }

                anaName = "Draw30";
            } else if( id == R.id.activity_sign_btn_layout) {
                // requestSign ignores the tap while a sign request is running, and the button is
                // disabled once the user has signed.
                requestSign();
                anaName = "Signed";
            }

            return anaName;
        }
    };

    private DoubleRewardView doubleRewardView;
    private SimpleDraweeView userIconView;

    /**
     * isLoadingSignInfo and isSigning are set before their task starts and cleared first in every
     * callback outcome; awardDrawing does the same for each award id.
     */
    private boolean isLoadingSignInfo = false;
    /**
     * Created on first use and keyed by award id, holding one cached callback per award.
     */
    private SparseArray<NetTaskCallback> drawAwardCallbacks = null;
    private SparseArray<Boolean> awardDrawing = null;
    private boolean isSigning = false;
    /**
     * Sign info fetches and sign requests each reuse a single callback object made on first use.
     */
    private NetTaskCallback<SignInfoResp> signInfoCallback = null, signCallback = null;

    /**
     * Task list from the latest successful fetch; failures leave it untouched, so earlier tasks
     * stay on screen.
     */
    private ArrayList<CoinTask> tasks = new ArrayList<>();
    private LinearLayout taskContainer;
    /**
     * tasksLoaded separates an empty list from a failed load: it is true only after the most
     * recent fetch succeeded.
     */
    private boolean tasksLoaded = false, isLoadingTasks = false;
    private NetTaskCallback<CoinTasksResp> taskCallback = null;

    /**
     * Two cached video callbacks: one for task reward videos and one for the doubled sign-in
     * reward.
     */
    private VideoAdCallback videoCallback = null, doubleVideoCallback = null;
    private AdVideoLoader videoAdLoader = null;
    private ADPromptView adPromptView;

    @Override
    public String getPageName() {
        return "SignAct";
    }

    @Override
    public String getPageTitle(){
        return AnalyticsUtils.buildTitle("签到_主页", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initViews() {
        userIconView = (SimpleDraweeView) findViewById(R.id.activity_sign_user_icon);
        coinCountView = (TextView) findViewById(R.id.activity_sign_coin_count);
        continuousDaysView = (TextView) findViewById(R.id.activity_sign_continuous);

        signButtonLayout = findViewById(R.id.activity_sign_btn_layout);
        signButtonText = (TextView) findViewById(R.id.activity_sign_btn_text);
        signButtonIcon = findViewById(R.id.activity_sign_btn_icon);

        dayItemViews = new View[]{
                findViewById(R.id.activity_sign_day_content_item_1),
                findViewById(R.id.activity_sign_day_content_item_2),
                findViewById(R.id.activity_sign_day_content_item_3),
                findViewById(R.id.activity_sign_day_content_item_4),
                findViewById(R.id.activity_sign_day_content_item_5),
                findViewById(R.id.activity_sign_day_content_item_6),
                findViewById(R.id.activity_sign_day_content_item_7)
        };

        award3BgView = findViewById(R.id.activity_sign_award_3_bg);
        award7BgView = findViewById(R.id.activity_sign_award_7_bg);
        award30BgView = findViewById(R.id.activity_sign_award_30_bg);
        award3TextView = findViewById(R.id.activity_sign_award_3_text);
        award7TextView = findViewById(R.id.activity_sign_award_7_text);
        award30TextView = findViewById(R.id.activity_sign_award_30_text);
        award3DrawInvalidView = findViewById(R.id.activity_sign_award_3_draw_invalid);
        award7DrawInvalidView = findViewById(R.id.activity_sign_award_7_draw_invalid);
        award30DrawInvalidView = findViewById(R.id.activity_sign_award_30_draw_invalid);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_sign_refresh_layout);

        doubleRewardView = (DoubleRewardView) findViewById(R.id.activity_sign_double_reward_view);
        doubleRewardView.setAnalyticsPage(getPageName(), null);

        adPromptView = (ADPromptView) findViewById(R.id.activity_sign_ad_prompt);
        adPromptView.setBelongInfo(getPageName(), null);
        // Handles point results for both video flows. A success adds the points to the local
        // SignInfo for immediate display before any server data comes back.
        adPromptView.setPointListener(new ADPromptView.PointUpdateListener() {
            @Override
            public void onPointUpdate(String placementID, boolean succed, double updatePoint) {
                if(succed == true && signInfo != null) {
                    signInfo.addCoin(updatePoint);
                    refreshViews();
                }
                // The refetch runs after every point result, success or not, so server data can
                // replace the local addition.
                if(isPageActive()) {
                    requestSignInfo();
                }
                // Only the double-reward placement, the same string passed in playDoubleVideo,
                // ends in the success dialog, with succed choosing the doubled or plain message.
                if("YOUR_DOUBLE_REWARD_PLACEMENT_ID".equals(placementID)) {
                    adPromptView.hide();
                    showSignSuccessDialog(succed);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Task views are looked up here rather than in initViews, and refreshTaskList relies on
        // these fields being set.
        bindTaskViews();

        findViewById(R.id.activity_sign_back).setOnClickListener(clickHandler);
        findViewById(R.id.activity_sign_rule).setOnClickListener(clickHandler);
        findViewById(R.id.activity_sign_banner).setOnClickListener(clickHandler);
        award3BgView.setOnClickListener(clickHandler);
        award7BgView.setOnClickListener(clickHandler);
        award30BgView.setOnClickListener(clickHandler);
        signButtonLayout.setOnClickListener(clickHandler);

        // Pull-to-refresh goes through requestSignInfo, which also reloads tasks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSignInfo();
            }
        });
    }

    @Override
    protected void initData() {
        // Shows the cached sign data straight away. It bypasses updateSignInfo, so signSucceeded
        // stays false.
        signInfo = ShopCouponManager.getInstance(this).getSignInfo();
        refreshViews();

        // Task and double-reward videos both call videoAdLoader without a null check, so the
        // loader must exist before either can be triggered.
        initVideoLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from login, rules or lottery pages shows current
        // data; the loading guards drop a call that overlaps one still running.
        requestSignInfo();

        onAfterResume();
    }

    @Override
    protected void onDestroy() {
        onBeforeDestroy();
        super.onDestroy();
    }

    /**
     * Shared entry point for sign info, sign and draw responses. It saves the data to the
     * ShopCouponManager cache so the next launch starts from it, marks the data fresh and redraws
     * the header, day strip and award buttons.
     */
    public void updateSignInfo(SignInfo signInfo) {
        ShopCouponManager.getInstance(this).saveSignInfo(signInfo);
        this.signSucceeded = true;
        this.signInfo = signInfo;
        refreshViews();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Redraws everything that depends on signInfo; the task list is redrawn separately by
     * refreshTaskList.
     */
    private void refreshViews() {
        updateSignStatus();
        updateDayItems();
        updateAwardButtons();
    }

    /**
     * Falls back to zero counts and an unsigned state when signInfo is null, and an empty coin
     * string shows as "0".
     */
    private void updateSignStatus() {
        String coinCount = null;
        int continuousNum = 0, dayNum = 0;
        boolean isSign = false;
        if(signInfo != null) {
            coinCount = signInfo.getTotalCoin();
            continuousNum = signInfo.getStretchSignDays();
            dayNum = signInfo.getTotalSignDays();
            isSign = signInfo.isSign();
        }
        coinCount = TextUtils.isEmpty(coinCount) ? "0" : coinCount;
        coinCountView.setText("我的咖豆：" + coinCount);
        continuousDaysView.setText("已连续签到 " + continuousNum + "天，累计签到 " + dayNum + "天");

        String iconUrl = AccountManager.getAccount(this).getAvatar();
        // A null avatar URL becomes an empty Uri rather than being passed to Uri.parse.
        userIconView.setImageURI(Uri.parse(iconUrl == null ? "" : iconUrl));

        // Once the user has signed today, the whole button is disabled and shows the signed icon
        // and text, so a second sign request can't be tapped.
        signButtonLayout.setEnabled(!isSign);
        signButtonIcon.setVisibility(isSign ? View.VISIBLE : View.GONE);
        signButtonText.setEnabled(!isSign);
        signButtonText.setText(isSign ? "已签到" : "签到领咖豆");
    }

    /**
     * Draws a sliding seven-day window of the streak that never runs past day 30. Days 3 and 7 get
     * a bonus label while the award list has no id for that day.
     */
    private void updateDayItems() {
        ArrayList<Award> awardList = null;
        if(signInfo != null) {
            awardList = signInfo.getUserSignAwardVoList();
        }
        // awardId3 and awardId7 stay null unless the list holds an award for that day with an id,
        // and null is what shows the bonus label.
        Integer awardId3 = null, awardId7 = null;
        if(awardList != null && awardList.size() > 0) {
            for(Award award : awardList) {
                if(award.getDays() == 3) {
                    awardId3 = award.getAwardId();
                } else if(award.getDays() == 7) {
                    awardId7 = award.getAwardId();
                }
            }
        }

        int continuousNum = 0, startDay= 1, endDay = startDay + dayItemViews.length - 1;
        if(signInfo != null) {
            continuousNum = signInfo.getStretchSignDays();
        }
        // Once the streak reaches 6, the window starts 4 days back so the latest streak day sits
        // in the fifth cell. For example, streak 6 gives days 2 to 8 and streak 10 gives days 6 to
        // 12, with 6 to 10 marked.
        if(continuousNum >= dayItemViews.length - 1) {
            startDay = continuousNum - 4;
        }
        // Caps the start at 24 so the last window is days 24 to 30. Streak 29 would start at 25
        // and becomes 24, and any streak of 30 or more marks all seven cells.
        if(startDay > 30 - dayItemViews.length + 1) {
            startDay = 30 - dayItemViews.length + 1;
        }
        endDay = startDay + dayItemViews.length - 1;
        View dayItemView;
        View arrowsView;
        TextView add4View;
        TextView tipsTextView;
        View bgView;
        TextView dayTextView;

        for(int day = startDay; day <= endDay; day++){
            dayItemView = dayItemViews[day - startDay];

            arrowsView = dayItemView.findViewById(R.id.item_activity_signed_day_item_arrows);
            add4View = (TextView) dayItemView.findViewById(R.id.item_activity_signed_day_item_add);
            tipsTextView = (TextView) dayItemView.findViewById(R.id.item_activity_signed_day_item_text);
            bgView = dayItemView.findViewById(R.id.item_activity_signed_day_item_bg);
            dayTextView = (TextView) dayItemView.findViewById(R.id.item_activity_signed_day_item_day);
            dayTextView.setText(day + "天");
            // Days within the streak are selected and hide their tip text.
            boolean selected = day <= continuousNum;
            bgView.setSelected(selected);
            tipsTextView.setVisibility(selected ? View.GONE : View.VISIBLE);

            if(day == 3 && awardId3 == null) {
                arrowsView.setVisibility(View.VISIBLE);
                add4View.setVisibility(View.VISIBLE);
                add4View.setText("加送200");
            } else if(day == 7 && awardId7 == null) {
                arrowsView.setVisibility(View.VISIBLE);
                add4View.setVisibility(View.VISIBLE);
                add4View.setText("加送500");
            } else {
                arrowsView.setVisibility(View.INVISIBLE);
                add4View.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Picks the 3, 7 and 30 day awards from the list and fills any missing one with an Award built
     * from just its day count. All three buttons are then bound on every refresh, so none keeps
     * stale state.
     */
    private void updateAwardButtons() {
        ArrayList<Award> awardList = null;
        if(signInfo != null) {
            awardList = signInfo.getUserSignAwardVoList();
        }
        Award award3 = null, award7 = null, award30 = null;
        if(awardList != null && awardList.size() > 0){
            for(Award award : awardList) {
                if(award.getDays() == 3) {
                    award3 = award;
                } else if(award.getDays() == 7) {
                    award7 = award;
                } else if(award.getDays() == 30) {
                    award30 = award;
                }
            }
        }
        if(award3 == null) {
            award3 = new Award(3);
        }
        if(award7 == null) {
            award7 = new Award(7);
        }
        if(award30 == null) {
            award30 = new Award(30);
        }

        bindAwardButton(award3BgView, award3TextView, award3DrawInvalidView, award3);
        bindAwardButton(award7BgView, award7TextView, award7DrawInvalidView, award7);
        bindAwardButton(award30BgView, award30TextView, award30DrawInvalidView, award30);
    }

    /**
     * Puts one award button into one of four states. With no award id, the button stays tappable
     * and the tag holds a hint String. A drawn award shows the enabled marker. A valid award is
     * put in the tag so a tap draws it. Anything else shows the disabled marker. The drawn and
     * last states disable the background, and disabled views deliver no clicks, so a tag left by
     * an earlier bind is never acted on.
     */
    private void bindAwardButton(@NonNull View bgView, @NonNull View btnView, @NonNull View drawInvalidView, @NonNull Award award) {
        int days = award.getDays();
        if(award.getAwardId() == null) {
            btnView.setSelected(false);
            btnView.setVisibility(View.VISIBLE);
            drawInvalidView.setVisibility(View.GONE);
            bgView.setEnabled(true);
            if(days == 3) {
                bgView.setTag(R.id.view_bind_data_tag, "连续签到3天才可领取");
            } else if(days == 7) {
                bgView.setTag(R.id.view_bind_data_tag, "连续签到7天才可领取");
            } else if (days == 30) {
                bgView.setTag(R.id.view_bind_data_tag, "累计签到30天才可领取");
            } else {
                bgView.setTag(R.id.view_bind_data_tag, "完成任务才可领取");
            }
        } else if(award.isDraw()) {
            drawInvalidView.setEnabled(true);
            drawInvalidView.setVisibility(View.VISIBLE);
            btnView.setVisibility(View.GONE);
            bgView.setEnabled(false);
        } else if(award.isValid()) {
            btnView.setSelected(true);
            btnView.setVisibility(View.VISIBLE);
            drawInvalidView.setVisibility(View.GONE);
            bgView.setEnabled(true);
            bgView.setTag(R.id.view_bind_data_tag, award);
        } else {
            drawInvalidView.setEnabled(false);
            drawInvalidView.setVisibility(View.VISIBLE);
            btnView.setVisibility(View.GONE);
            bgView.setEnabled(false);
        }
    }

    /**
     * Task reload runs before the guard, so it happens even when a sign info fetch is already in
     * flight; tasks have their own guard.
     */
    private void requestSignInfo() {
        requestTasks();
        if(isLoadingSignInfo) {
            return;
        }
        isLoadingSignInfo = true;
        // The flag stays set until one of the callback's outcomes clears it, and onStart turns on
        // the refresh spinner.
        new FetchSignInfoTask(getSignInfoCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false for any id never marked, including before the array exists.
     */
    private boolean isAwardDrawing(int id) {
        return awardDrawing != null ? awardDrawing.get(id, false) : false;
    }

    private void setAwardDrawing(int id, boolean drawing) {
        if(awardDrawing == null) {
            awardDrawing = new SparseArray<>(3);
        }

        // append replaces the value for an existing key, so one award id toggles between true and
        // false instead of adding entries.
        awardDrawing.append(id, drawing);
    }

    /**
     * Awards only get here from a valid button's tag, whose id bindAwardButton already checked as
     * non-null. A second tap while the same award's request is running is ignored.
     */
    private void drawAward(Award award) {
        if(award == null || isAwardDrawing(award.getAwardId())) {
            return;
        }

        setAwardDrawing(award.getAwardId(), true);

        new DrawAwardTask(getDrawAwardCallback(award.getAwardId()), award).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void requestSign() {
        if(isSigning) {
            return;
        }
        isSigning = true;
        new SignTask(getSignCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Each outcome clears isLoadingSignInfo before its try block, so an exception while reading
     * the response or updating views can't leave later fetches blocked. Only success replaces
     * signInfo.
     */
    public NetTaskCallback<SignInfoResp> getSignInfoCallback() {
        if(signInfoCallback == null) {
            signInfoCallback = new NetTaskCallback<SignInfoResp>() {
                @Override
                public void onStart(NetTask task) {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(NetTask task, SignInfoResp resp) {
                    isLoadingSignInfo = false;
                    try {
                        refreshLayout.setRefreshing(false);
                        updateSignInfo((resp).getSignInfo());
                        ToastUtils.show(getApplicationContext(), "数据获取成功", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(NetTask task, SignInfoResp resp) {
                    isLoadingSignInfo = false;
                    try {
                        refreshLayout.setRefreshing(false);
                        // Shows the retry hint only when no response body came back and the page
                        // is still active.
                        if(isPageActive() && resp == null) {
                            ToastUtils.show(getApplicationContext(), "数据获取失败,下拉刷新重试~", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(NetTask task) {
                    isLoadingSignInfo = false;
                    try {
                        refreshLayout.setRefreshing(false);
                        if(isPageActive()) {
                            ToastUtils.show(getApplicationContext(), "数据获取失败,下拉刷新重试~", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        return signInfoCallback;
    }

    /**
     * Success stores the new data and then attaches the double-reward choice. Failures only clear
     * isSigning and show a toast, leaving signInfo untouched.
     */
    public NetTaskCallback<SignInfoResp> getSignCallback() {
        if(signCallback == null) {
            signCallback = new NetTaskCallback<SignInfoResp>() {
                @Override
                public void onStart(NetTask task) {

                }

                @Override
                public void onSuccess(NetTask task, SignInfoResp resp) {
                    isSigning = false;
                    try {
                        // updateSignInfo runs first so signInfo holds the new coin total that
                        // showSignSuccessDialog later reads.
                        updateSignInfo((resp).getSignInfo());
                        showDoubleReward();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(NetTask task, SignInfoResp resp) {
                    isSigning = false;
                    if(isPageActive() && resp == null) {
                        ToastUtils.show(getApplicationContext(), "签到失败！", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(NetTask task) {
                    isSigning = false;
                    if(isPageActive()) {
                        ToastUtils.show(getApplicationContext(), "签到失败！", Toast.LENGTH_SHORT);
                    }
                }
            };
        }

        return signCallback;
    }

    /**
     * One callback per award id is created and cached. Each closes over its id, so the right
     * drawing flag is cleared whichever award's request finishes.
     */
    public NetTaskCallback<SignInfoResp> getDrawAwardCallback(final int awardId) {
        if(drawAwardCallbacks == null) {
            drawAwardCallbacks = new SparseArray<>(3);
        }

        NetTaskCallback<SignInfoResp> callback = drawAwardCallbacks.get(awardId, null);
        if(callback == null) {
            callback = new NetTaskCallback<SignInfoResp>() {
                @Override
                public void onStart(NetTask task) {

                }

                @Override
                public void onSuccess(NetTask task, SignInfoResp resp) {
                    // Clears the flag before anything else, so an exception in updateSignInfo
                    // still lets the award be tapped again.
                    setAwardDrawing(awardId, false);
                    try {
                        updateSignInfo((resp).getSignInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(NetTask task, SignInfoResp resp) {
                    setAwardDrawing(awardId, false);
                    if(isPageActive() && resp == null) {
                        ToastUtils.show(getApplicationContext(), "领取失败~", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(NetTask task) {
                    setAwardDrawing(awardId, false);
                    if(isPageActive()) {
                        ToastUtils.show(getApplicationContext(), "领取失败~", Toast.LENGTH_SHORT);
                    }
                }
            };
            drawAwardCallbacks.append(awardId, callback);
        }

        return callback;
    }

    /**
     * Starts with all task state views and the container hidden; refreshTaskList decides what to
     * show once a fetch begins.
     */
    private void bindTaskViews() {
        taskFailedView = findViewById(R.id.activity_sign_task_failed);
        taskFailedView.setVisibility(View.GONE);
        taskFailedView.setOnClickListener(clickHandler);

        taskEmptyView = findViewById(R.id.activity_sign_task_empty);
        taskEmptyView.setVisibility(View.GONE);
        taskEmptyView.setOnClickListener(clickHandler);

        taskLoadingView = findViewById(R.id.activity_sign_task_loading);
        taskLoadingView.setVisibility(View.GONE);
        // The loading view shows its progress bar and text but not its icon.
        taskLoadingView.findViewById(R.id.item_load_more_icon).setVisibility(View.GONE);
        taskLoadingView.findViewById(R.id.item_load_more_bar).setVisibility(View.VISIBLE);
        taskLoadingView.findViewById(R.id.item_load_more_text).setVisibility(View.VISIBLE);

        taskContainer = (LinearLayout) findViewById(R.id.activity_sign_task_container);
        taskContainer.setVisibility(View.GONE);
        taskPlaceholder = findViewById(R.id.activity_sign_task_placeholder);
    }

    /**
     * Updates the task area from isLoadingTasks, tasksLoaded and tasks. With rebuild false, the
     * existing CoinTaskView children refresh themselves. With rebuild true, the container is
     * emptied and one view is created per task. Finally the container is shown only when it has
     * children; otherwise the placeholder is shown.
     */
    private void refreshTaskList(boolean rebuild) {
        if(isLoadingTasks) {
            taskLoadingView.setVisibility(View.VISIBLE);
            ((TextView)taskLoadingView.findViewById(R.id.item_load_more_text)).setText(tasks.size() == 0 ? "任务加载中..." : "任务刷新中...");
            taskEmptyView.setVisibility(View.GONE);
            taskFailedView.setVisibility(View.GONE);
        } else {
            taskLoadingView.setVisibility(View.GONE);
            // With an empty list, tasksLoaded true means the server returned no tasks and shows
            // the empty view. False means the last fetch failed with nothing cached and shows the
            // failed view. Either view retries on tap.
            if(tasks.size() == 0) {
                if(tasksLoaded) {
                    taskEmptyView.setVisibility(View.VISIBLE);
                    taskFailedView.setVisibility(View.GONE);
                } else {
                    taskEmptyView.setVisibility(View.GONE);
                    taskFailedView.setVisibility(View.VISIBLE);
                }
            } else {
                taskEmptyView.setVisibility(View.GONE);
                taskFailedView.setVisibility(View.GONE);
            }
        }

        if(rebuild == false) {
            View btView;
            int count = taskContainer.getChildCount();
            for(int index = 0; index < count; index++) {
                // An exception from one child stops the loop, so later children keep their old
                // state.
                try {
                    btView = taskContainer.getChildAt(index);
                    if(btView instanceof CoinTaskView) {
                        ((CoinTaskView)btView).updateViews();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

        } else {
            taskContainer.removeAllViews();
            if(tasks.size() > 0) {
                CoinTaskView btv = null;
                for(CoinTask task : tasks) {
                    btv = new CoinTaskView(this)
                            .setAnalyticsPage(getPageName(), null)
                            .setAdRewardListener(new CoinTaskView.AdRewardListener() {
                                @Override
                                public void onAdReward() {
                                    // Each task's ad reward loads the task reward video with the
                                    // shared task video callback.
                                    videoAdLoader.loadRewardVideo(SignActivity.this, "YOUR_TASK_REWARD_PLACEMENT_ID", getVideoCallback());
                                }
                            })
                            .bindTask(task);
                    taskContainer.addView(btv);
                }
                // The last view drops its divider line; btv is non-null here because the list
                // holds at least one task.
                btv.hideLine();
            }
        }

        if(taskContainer.getChildCount() == 0) {
            taskContainer.setVisibility(View.GONE);
            taskPlaceholder.setVisibility(View.VISIBLE);
        } else {
            taskContainer.setVisibility(View.VISIBLE);
            taskPlaceholder.setVisibility(View.GONE);
        }
    }

    public void setRequestingTasks(boolean requestingTasks) {
        this.isLoadingTasks = requestingTasks;
    }

    /**
     * The flag is set before the task starts, so the loading view drawn by the callback's onStart
     * reflects a running load.
     */
    private void requestTasks() {
        if(isLoadingTasks)
            return;

        setRequestingTasks(true);
        new FetchCoinTasksTask(getTaskCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Success replaces tasks wholesale and rebuilds the views. Failure and error keep the old
     * tasks, mark the load as not succeeded and only refresh the existing views.
     */
    public NetTaskCallback<CoinTasksResp> getTaskCallback() {
        if(taskCallback == null) {
            taskCallback = new NetTaskCallback<CoinTasksResp>() {
                @Override
                public void onStart(NetTask task) {
                    refreshTaskList(false);
                }

                @Override
                public void onSuccess(NetTask task, CoinTasksResp resp) {
                    setRequestingTasks(false);
                    tasksLoaded = true;

                    // A null list in the response is treated as empty, which shows the empty view.
                    ArrayList<CoinTask> dataList = resp.getSingTasks();
                    tasks.clear();
                    if(dataList != null) {
                        tasks.addAll(dataList);
                    }

                    refreshTaskList(true);

                }

                @Override
                public void onFailure(NetTask task, CoinTasksResp resp) {
                    setRequestingTasks(false);
                    tasksLoaded = false;
                    refreshTaskList(false);
                }

                @Override
                public void onError(NetTask task) {
                    setRequestingTasks(false);
                    tasksLoaded = false;
                    refreshTaskList(false);
                }
            };
        }

        return taskCallback;
    }

    /**
     * Only attaches the choice listener and doesn't change the view's visibility itself. Choosing
     * double plays the double-reward video; declining goes straight to the plain success dialog.
     */
    private void showDoubleReward() {
        doubleRewardView.setListener(new DoubleRewardView.DoubleRewardListener() {
            @Override
            public void onChoice(boolean double2) {
                if(double2) {
                    playDoubleVideo();
                } else {
                    showSignSuccessDialog(false);
                }
            }
        });
    }

    /**
     * Reads the coin total from signInfo, which updateSignInfo has just set on the sign success
     * path. The dialog can't be closed by an outside touch or by back. Cancel leads to the coupon
     * overlay, confirm opens the lottery web page, and both log which button was used.
     */
    private void showSignSuccessDialog(boolean isDouble) {
        String msg = null;
        if(isDouble) {
            msg = "翻倍成功，您有" + signInfo.getTotalCoin() + "咖豆\n去抽个奖吧~";
        } else {
            msg = "签到成功，您有" + signInfo.getTotalCoin() + "咖豆\n去抽个奖吧~";
        }
        ConfirmDialog cd = new ConfirmDialog(this).setTouchOutsideCancel(false).show("签到提醒", msg, "取消", "确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                Analytics.onEvent(getBaseContext(), getPageName(), "SuccessPromptDialog", "Cancel", null);
                showRecommendCoupons();
            }

            @Override
            public void onConfirm() {
                Analytics.onEvent(getBaseContext(), getPageName(), "SuccessPromptDialog", "Confirm", null);
                WebViewActivity.start(getBaseContext(), HostConfig.LOTTERY_URL, "");
            }
        });
        cd.setCancelable(false);
    }

    private void playDoubleVideo() {
        videoAdLoader.loadRewardVideo(this, "YOUR_DOUBLE_REWARD_PLACEMENT_ID", getDoubleVideoCallback());
    }

    /**
     * Needs at least five featured shops in the cached home data and turns the shops at indexes 2
     * to 4 into coupons; with fewer shops, nothing is shown. The overlay fills the root layout and
     * removes itself when its callback reports done.
     */
    private void showRecommendCoupons() {
        HomeData data = ShopCouponManager.getInstance(this).getHomeData();
        ArrayList<Branch> recommendList = null;
        if(data != null) {
            recommendList = data.getFeatureShops();
        }
        if(recommendList != null && recommendList.size() >= 5) {
            ArrayList<DiscountCoupon> list = new ArrayList<>();
            list.add(new DiscountCoupon(recommendList.get(2)));
            list.add(new DiscountCoupon(recommendList.get(3)));
            list.add(new DiscountCoupon(recommendList.get(4)));
            final SignedCouponView view = new SignedCouponView(getBaseContext()).setPageInfo(getPageName(), null).bindCoupons(list);
            view.setCallback(new SignedCouponView.Callback() {
                @Override
                public void onDone() {
                    ((RelativeLayout)findViewById(R.id.activity_sign_root)).removeView(view);
                }
            });
            ((RelativeLayout)findViewById(R.id.activity_sign_root)).addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initVideoLoader(){
        videoAdLoader = new AdVideoLoader();
    }

    private void onAfterResume() {
    }

    private void onBeforeDestroy() {
    }

    /**
     * Task video flow: loading shows a prompt, and a failed load hides it and shows a toast. A
     * rewarded finish hands the placement code to adPromptView.loadPlacement, and point results
     * are handled by the listener set in initViews. Watching without earning the reward shows a
     * notice instead.
     */
    public VideoAdCallback getVideoCallback() {
        if(this.videoCallback == null) {
            this.videoCallback = new VideoAdCallback() {
                @Override
                public void onLoadStart() {
                    adPromptView.show("加载中，请稍候...", null, false);
                }

                @Override
                public void onLoadFail() {
                    adPromptView.hide();
                    ToastUtils.show(getApplicationContext(), "加载失败~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    adPromptView.hide();
                }

                @Override
                public void onRewardStatus(String codeId, boolean success) {
                    if(success) {
                        adPromptView.loadPlacement(codeId);
                    } else {
                        adPromptView.show("视频播放完成，才有咖豆奖励！！", "好的");
                    }
                }
            };
        }

        return this.videoCallback;
    }

    /**
     * Same flow for the doubled reward, except a failed load still shows the plain success dialog,
     * so the sign-in is confirmed without doubling.
     */
    public VideoAdCallback getDoubleVideoCallback() {
        if(this.doubleVideoCallback == null) {
            this.doubleVideoCallback = new VideoAdCallback() {
                @Override
                public void onLoadStart() {
                    adPromptView.show("翻倍任务加载中，请稍候...", null, false);
                }

                @Override
                public void onLoadFail() {
                    adPromptView.hide();
                    ToastUtils.show(getApplicationContext(), "任务加载失败~", Toast.LENGTH_SHORT);
                    showSignSuccessDialog(false);
                }

                @Override
                public void onFinish() {
                    adPromptView.hide();
                }

                @Override
                public void onRewardStatus(String codeId, boolean success) {
                    if(success) {
                        adPromptView.loadPlacement(codeId);
                    } else {
                        adPromptView.show("视频播放完成，奖励才能翻倍！！", "好的");
                    }
                }
            };
        }

        return this.doubleVideoCallback;
    }

    /**
     * Back is swallowed while the double-reward choice is visible, so the user has to pick.
     * Otherwise back first closes the ad prompt if it can, and only then leaves the page.
     */
    @Override
    public void onBackPressed() {
        if(doubleRewardView.getVisibility() == View.VISIBLE || adPromptView.hideIfCanHide()) {
            return;
        }
        super.onBackPressed();
    }

}
