/*
 * Renders a home-page card with an optional PK vote block (a background image, two support counts,
 * two weighted progress views and two vote buttons) plus up to four activity image tiles. setData
 * stores the PK info and activity list. It hides the whole card when both are absent, and
 * otherwise refreshes the PK block and then the tiles. Every click goes through one shared
 * analytics listener, which reads each view's bound-data and index tags to decide whether to vote,
 * open an activity or open the PK page. Voting runs a PKOperatorTask on the thread pool. The
 * voting flag blocks a second vote until a callback clears it, and a successful vote updates
 * pkInfo and redraws the PK block.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.CollectionUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.DrawableUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.pk.PKOperatorResp;
import com.melmevio.waka.entities.model.home.HomeActVo;
import com.melmevio.waka.entities.model.home.HomePKInfo;
import com.melmevio.waka.entities.model.home.HomePKOperatorInfo;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.pk.PKOperatorTask;
import com.melmevio.waka.view.component.ConfirmDialog;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActView extends ConstraintLayout {
    private View pkLayout;
    private SimpleDraweeView pkBg;
    private TextView leftNumText;
    private View leftProgress;
    private TextView rightNumText;
    private View rightProgress;
    private LinearLayout leftBar;
    private LinearLayout rightBar;
    private View leftBtn;
    private View rightBtn;
    private View leftSelected;
    private View rightSelected;
    /**
     * The four activity tiles in layout order; each carries its fixed position 0-3 as the
     * view_index tag set in initView.
     */
    private SimpleDraweeView[] actViews;

    private HomePKInfo pkInfo;
    private ArrayList<HomeActVo> acts;
    private NavigateListener navListener;
    /**
     * One listener serves the PK background, both vote buttons and every activity tile. The value
     * handleClick returns is the analytics event name, either an array of name parts or the ignore
     * marker. getEventParams supplies the event's extra fields.
     */
    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View view, int id) {
            Object data = view.getTag(R.id.view_bind_data_tag);
            Object index = view.getTag(R.id.view_index);

            // Button ids are checked before the data tag because the vote buttons carry no bound
            // data; party 1 is the left side and 2 the right.
            if (id == R.id.view_home_act_content_pk_left_btn) {
                vote(1);
                return new String[]{"ActView", "ActViewPK", "ActViewPKLeftBtn"};
            }
            if (id == R.id.view_home_act_content_pk_right_btn) {
                vote(2);
                return new String[]{"ActView", "ActViewPK", "ActViewPKRightBtn"};
            }

            if (data instanceof HomeActVo) {
                ActUtil.openAction(getContext(), (HomeActVo) data);
                // index is the tile position from view_index, so a tap on tile 2 logs the name
                // part "ActViewAct2".
                return new String[]{"ActView", "ActViewAct", "ActViewAct" + index};
            }
            // Only pkBg is tagged with HomePKInfo, so this branch is a tap on the PK background;
            // the host listener is told before navigation starts.
            if (data instanceof HomePKInfo) {
                if (navListener != null) navListener.onNavigate();
                ShopNavigator.openPKPage(getContext(), ((HomePKInfo) data).getId());
                return new String[]{"ActView", "ActViewPK", "ActViewPKBg"};
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int id) {
            Object data = view.getTag(R.id.view_bind_data_tag);
            Object index = view.getTag(R.id.view_index);

            // Stays null for the vote buttons and any untagged view, so those events carry no
            // extra fields.
            HashMap<String, String> params = null;
            if (data instanceof HomeActVo) {
                params = new HashMap<>();
                params.put("actId", String.valueOf(((HomeActVo) data).getId()));
                params.put("index", String.valueOf(index));
            } else if (data instanceof HomePKInfo) {
                params = new HashMap<>();
                params.put("pkId", String.valueOf(((HomePKInfo) data).getId()));
            }
            return params;
        }
    };

    /**
     * voting is true from vote() until a callback method runs. votingPart holds the pending side
     * (1 or 2) so onSuccess can apply it, and goes back to -1 afterwards.
     */
    private boolean voting = false;
    private int votingPart = -1;
    private PKOperatorTask pkTask;
    /**
     * Built once on first use by getPKOperatorCallback and reused for every vote.
     */
    private NetTaskCallbacks.TaskCallback<PKOperatorTask, PKOperatorResp> pkCallback;

    public HomeActView(Context context) {
        super(context);
        initView(context);
    }

    public HomeActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HomeActView setBelongInfo(String parentPageName, String parentBlockName) {
        analytics.setPageInfo(parentPageName, parentBlockName);
        return this;
    }

    /**
     * Both arguments are stored by reference and read again later by the vote callback. When
     * pkInfo is null and acts is null or empty, the whole view is hidden and neither refresh runs,
     * so child views keep whatever they showed before.
     */
    public HomeActView setData(HomePKInfo pkInfo, ArrayList<HomeActVo> acts) {
        this.pkInfo = pkInfo;
        this.acts = acts;
        if (pkInfo == null && CollectionUtil.isEmpty(acts)) {
            setVisibility(GONE);
            return this;
        }

        setVisibility(VISIBLE);
        updatePK();
        updateActs();
        return this;
    }

    /**
     * Hides the PK block when there is no PK info. Otherwise it binds pkInfo to pkBg for the click
     * listener and loads the home image, passing -1 where the tiles pass a default image resource.
     */
    private void updatePK() {
        if (pkInfo == null) {
            pkLayout.setVisibility(GONE);
            return;
        }

        pkLayout.setVisibility(VISIBLE);
        pkBg.setTag(R.id.view_bind_data_tag, pkInfo);
        ImageLoader.load(pkBg, pkInfo.getImgHomeUrl(), -1);

        // 投票情况
        HomePKOperatorInfo operatorInfo = pkInfo.getOperatorInfo();
        // Without operator info, the counts, progress views and buttons keep whatever state they
        // last had.
        if (operatorInfo == null) return;

        HomePKOperatorInfo.Party leftParty = operatorInfo.getPartyA();
        HomePKOperatorInfo.Party rightParty = operatorInfo.getPartyB();
        // A missing party falls back to a count of zero, a weight of zero and not selected.
        int leftNum = 0;
        int rightNum = 0;
        int leftPercen = 0;
        int rightPercen = 0;
        boolean leftSelected = false;
        boolean rightSelected = false;
        if (leftParty != null) {
            leftNum = leftParty.getOperatorNumber();
            leftPercen = leftParty.getOperatorPercentage();
            // Status 1 marks a party as selected, which locks voting below.
            leftSelected = leftParty.getOperatorStatus() == 1;
        }
        if (rightParty != null) {
            rightNum = rightParty.getOperatorNumber();
            rightPercen = rightParty.getOperatorPercentage();
            rightSelected = rightParty.getOperatorStatus() == 1;
        }
        leftNumText.setText(leftNum + "人支持");
        rightNumText.setText(rightNum + "人支持");

        // Each percentage becomes its progress view's LinearLayout weight, so the space it takes
        // depends on the other weights in its parent as defined in the layout.
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftProgress.getLayoutParams();
        leftParams.weight = leftPercen;
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightProgress.getLayoutParams();
        rightParams.weight = rightPercen;

        // Voting stays open only while neither side is selected. Once either side is selected,
        // both buttons lose their listener and clickability, and only the chosen side's marker
        // shows.
        if (!leftSelected && !rightSelected) {
            // Setting a click listener also makes a view clickable again, which undoes the
            // setClickable(false) from an earlier locked state.
            leftBtn.setOnClickListener(analytics);
            rightBtn.setOnClickListener(analytics);
            this.leftSelected.setVisibility(GONE);
            this.rightSelected.setVisibility(GONE);
        } else {
            leftBtn.setOnClickListener(null);
            rightBtn.setOnClickListener(null);
            leftBtn.setClickable(false);
            rightBtn.setClickable(false);
            this.leftSelected.setVisibility(leftSelected ? VISIBLE : GONE);
            this.rightSelected.setVisibility(rightSelected ? VISIBLE : GONE);
        }
    }

    /**
     * Fills the four tiles in order from acts, skipping null entries and ignoring anything after
     * the fourth non-null one.
     */
    private void updateActs() {
        int size = acts == null ? 0 : acts.size();
        if (size == 0) {
            // With no activities, both bottom containers and every tile are hidden.
            findViewById(R.id.view_home_act_content_bottom_left).setVisibility(GONE);
            findViewById(R.id.view_home_act_content_bottom_right).setVisibility(GONE);
            for (SimpleDraweeView actView : actViews) {
                actView.setVisibility(GONE);
            }
            return;
        }

        findViewById(R.id.view_home_act_content_bottom_left).setVisibility(VISIBLE);
        findViewById(R.id.view_home_act_content_bottom_right).setVisibility(VISIBLE);
        // i walks acts separately from the tile loop, so null entries do not use up a tile. For
        // acts [A, null, B], tile 0 shows A, tile 1 shows B, and tiles 2 and 3 end up invisible
        // with a null tag.
        int i = 0;
        for (SimpleDraweeView actView : actViews) {
            // 跳过列表中的空项
            HomeActVo vo = null;
            while (i < size) {
                vo = acts.get(i++);
                if (vo != null) break;
            }

            actView.setTag(R.id.view_bind_data_tag, vo);
            if (vo == null) {
                // INVISIBLE keeps the empty tile's space in the layout, and its null tag makes a
                // tap fall through to the listener's ignore branch.
                actView.setVisibility(INVISIBLE);
                continue;
            }

            actView.setVisibility(VISIBLE);
            ImageLoader.load(actView, vo.getImgUrl(), R.mipmap.default_home_act_operation);
            actView.setOnClickListener(analytics);
        }
    }

    /**
     * Runs from every constructor. It inflates the layout into this view, gives the content area a
     * white rounded background with a 10dp radius, and caches the child views.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_home_act_view, this);
        findViewById(R.id.view_home_act_content).setBackgroundDrawable(
                DrawableUtil.createRoundRect(0xFFFFFFFF, DensityUtil.dpToPx(context, 10)));

        actViews = new SimpleDraweeView[]{
                (SimpleDraweeView) findViewById(R.id.view_home_act_content_operation_0),
                (SimpleDraweeView) findViewById(R.id.view_home_act_content_operation_1),
                (SimpleDraweeView) findViewById(R.id.view_home_act_content_operation_2),
                (SimpleDraweeView) findViewById(R.id.view_home_act_content_operation_3)
        };
        // Tile positions are set once here; updateActs only changes the data tag.
        int index = 0;
        for (SimpleDraweeView actView : actViews) {
            actView.setTag(R.id.view_index, index++);
        }

        // pk
        pkLayout = findViewById(R.id.view_home_act_content_pk_layout);
        pkBg = (SimpleDraweeView) findViewById(R.id.view_home_act_content_pk_bg);
        pkBg.setOnClickListener(analytics);
        leftNumText = (TextView) findViewById(R.id.view_home_act_content_pk_left_num);
        leftProgress = findViewById(R.id.view_home_act_content_pk_left_bar_progress);
        rightNumText = (TextView) findViewById(R.id.view_home_act_content_pk_right_num);
        rightProgress = findViewById(R.id.view_home_act_content_pk_right_bar_progress);
        leftBar = (LinearLayout) findViewById(R.id.view_home_act_content_pk_left_bar);
        rightBar = (LinearLayout) findViewById(R.id.view_home_act_content_pk_right_bar);
        leftBtn = findViewById(R.id.view_home_act_content_pk_left_btn);
        rightBtn = findViewById(R.id.view_home_act_content_pk_right_btn);
        leftBtn.setOnClickListener(analytics);
        rightBtn.setOnClickListener(analytics);
        leftSelected = findViewById(R.id.view_home_act_content_pk_left_btn_selected);
        rightSelected = findViewById(R.id.view_home_act_content_pk_right_btn_selected);
    }

    /**
     * Called from the vote-button handler with side 1 or 2. A tap while a request is pending only
     * shows a toast. Needs pkInfo to be set, since its id is sent with the chosen side.
     */
    private void vote(int part) {
        if (voting) {
            ToastUtils.show(getContext(), "正在投票中...", Toast.LENGTH_SHORT);
            return;
        }

        votingPart = part;
        voting = true;

        // Every task gets the same callback instance. Running on the thread pool executor lets the
        // request run alongside other AsyncTasks instead of queueing on the serial default
        // executor.
        pkTask = new PKOperatorTask(getPKOperatorCallback(), pkInfo.getId(), part);
        pkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the same callback on each call and creates it on first use.
     */
    public NetTaskCallbacks.TaskCallback getPKOperatorCallback() {
        if (pkCallback == null) {
            pkCallback = new NetTaskCallbacks.TaskCallback<PKOperatorTask, PKOperatorResp>() {
                @Override
                public void onStart(PKOperatorTask task) {

                }

                @Override
                public void onSuccess(PKOperatorTask task, PKOperatorResp response) {
                    // The flag is cleared first so a new vote is allowed whichever branch follows.
                    voting = false;
                    if (response.isSuccess()) {
                        // Applies the pending side to pkInfo, then redraws the PK block from the
                        // updated info.
                        pkInfo.onOperatorSuccess(votingPart);
                        updatePK();

                        // If the foreground activity is a WebViewActivity already showing this
                        // PK's page, no dialog appears. Otherwise a confirm dialog offers to open
                        // the PK page, using the server message or a default text when that
                        // message is empty.
                        Activity activity = MainApplication.getInstance().getCurrentActivity();
                        String pkUrl = ShopNavigator.getPKUrl(pkInfo.getId());
                        if (activity instanceof WebViewActivity
                                && pkUrl.equals(((WebViewActivity) activity).getCurrentUrl())) {
                            // PK页里投票
                        } else {
                            String message = response.getMessage();
                            if (TextUtils.isEmpty(message)) message = "投票成功，去看看吧~";
                            new ConfirmDialog(activity).show("提示", message, "取消", "确定", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    if (navListener != null) navListener.onNavigate();
                                    ShopNavigator.openPKPage(getContext(), pkInfo.getId());

                                }
                            });
                        }
                    } else {
                        // A rejected vote shows the server message as a toast only when one is
                        // present.
                        if (response.getMessage() != null) {
                            ToastUtils.show(getContext(), response.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    // Reset only after onOperatorSuccess has used the pending side.
                    votingPart = -1;
                }

                @Override
                public void onFailure(PKOperatorTask task, PKOperatorResp response) {
                    // The retry toast appears here only when there is no response object.
                    voting = false;
                    votingPart = -1;

                    if (response == null)
                        ToastUtils.show(getContext(), "投票失败，请重试~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(PKOperatorTask task) {
                    // On a task error the retry toast is always shown.
                    voting = false;
                    votingPart = -1;

                    ToastUtils.show(getContext(), "投票失败，请重试~", Toast.LENGTH_SHORT);
                }
            };
        }
        return pkCallback;
    }

    public HomeActView setNavigateListener(NavigateListener listener) {
        this.navListener = listener;
        return this;
    }


    /**
     * Lets the host react just before this view opens the PK page, either from the background tap
     * or from the dialog shown after a vote.
     */
    public interface NavigateListener {
        void onNavigate();
    }


}
