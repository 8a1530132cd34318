/*
 * Abstract base for screens. onCreate reads an optional follow-on activity and its extras from the
 * intent, resets the resource configuration to defaults, inflates getLayoutId's layout as
 * rootView, then runs the overridable set-up hooks in a fixed order, stopping early if the page
 * finishes itself. The loading dialog is shown and hidden through a polling Timer, so a hide
 * request takes effect on the timer's next tick. onStart closes pages according to the
 * application's shared state. onResume and onPause track visibility, report analytics and record
 * the current activity.
 */
package com.melmevio.waka.basicclass;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.view.component.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasicActivity extends AppCompatActivity {

    public static final String EXTRA_TARGET_ACTIVITY = "targetActivity";
    public static final String EXTRA_TARGET_ACTIVITY_BUNDLE = "targetActivityBundle";
    /**
     * Opaque black, returned by getStatusBarColor unless a page overrides it.
     */
    public static final int STATUS_BAR_COLOR = 0xFF000000;
    /**
     * Delay before showKeyboardDelayed asks for the soft keyboard.
     */
    private static final int SOFT_INPUT_DELAY_MS = 800;
    /**
     * Read from EXTRA_TARGET_ACTIVITY in onCreate; jumpToTarget starts it when set.
     */
    protected Class targetActivityClass = null;
    /**
     * Assigned in onCreate just before onInputReady, so it is null in beforeInflate and
     * onViewCreated and the keyboard helpers must not run earlier.
     */
    protected InputMethodManager inputMethodManager;
    private Bundle targetExtras = null;
    private Handler mainHandler = null;
    protected boolean trackPages = true;
    private LoadingDialog loadingDialog = null;
    /**
     * hideTimer is non-null while a dialog's poll is running. pendingHide is set by
     * dismissLoadingDialog during that time, and the poll acts on it at its next tick.
     */
    private TimerTask hideTask;
    private Timer hideTimer;
    private boolean pendingHide;
    /**
     * The inflated layout, set as the content view
     */
    protected View rootView;
    /**
     * True between onResume and onPause
     */
    protected boolean pageVisible = false;

    /**
     * First hook, run before the layout is inflated; a page that finishes itself here skips the
     * rest of onCreate.
     */
    protected void beforeInflate() {
    }

    /**
     * 显示等待菊花
     *
     * @param strId             文字描述
     * @param cancelableOutside 是否可以点其他地方让它消失
     * @param cancelableBack    是否可以点返回让它消失
     */
    public void showLoadingDialog(int strId, boolean cancelableOutside, boolean cancelableBack) {
        showLoadingDialogWithCancel(strId, cancelableOutside, cancelableBack, null);
    }

    public void showLoadingDialogWithCancel(int strId, boolean cancelableOutside, boolean cancelableBack, DialogInterface.OnCancelListener onCancelListener) {

        // Showing again while a dialog is up or a poll is running first cancels the old poll,
        // clears any pending hide and dismisses, so the new poll starts clean. loadingDialog
        // cannot be null here, because hideTimer is only set after the dialog exists.
        if (hideTimer != null || (loadingDialog != null && loadingDialog.isShowing())) {
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            hideTask = null;
            pendingHide = false;
            loadingDialog.dismiss();
        }

        // One dialog is created lazily and reused for every later show.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(strId);
        loadingDialog.setCanceledOnTouchOutside(cancelableOutside);
        loadingDialog.setCancelable(cancelableBack);
        // With cancelableBack false the listener is left unchanged, so one from an earlier call
        // stays attached.
        if (cancelableBack)
            loadingDialog.setOnCancelListener(onCancelListener);
        loadingDialog.show();
        // The task captures this local timer so it cancels its own timer even if hideTimer is
        // later replaced.
        final Timer timer = new Timer();
        hideTimer = timer;
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // Example: shown at 0 ms and hidden at 100 ms. The tick at 300 ms sees
                // pendingHide, cancels the timer and clears hideTimer, so dismissLoadingDialog
                // then finds no timer and dismisses directly.
                if (pendingHide) {
                    timer.cancel();
                    hideTimer = null;
                    hideTask = null;
                    pendingHide = false;
                    dismissLoadingDialog();
                }
            }
        };
        // The first run is immediate and later runs come every 300 ms, so a hide takes effect
        // within about 300 ms.
        hideTimer.schedule(hideTask, 0, 300);
    }

    protected void showKeyboardDelayed(final View view) {
        if (view != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread after the delay and needs inputMethodManager from
                    // onCreate.
                    inputMethodManager.showSoftInput(view, 0);
                }
            }, SOFT_INPUT_DELAY_MS);
        }
    }

    /**
     * Layout resource that onCreate inflates as rootView.
     */
    protected abstract int getLayoutId();

    /*
     * Set-up hooks, called in this order by onCreate: beforeInflate, then after the layout is set
     * findViews, parseIntent, initView, initViews, initListeners, initDialogs, initPresenters,
     * initData, refreshView, initViewHooks, initAdapters, initListener, onFinalInit. A page
     * overrides the ones it needs.
     */
    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * Looks up the page's views, before the intent is read.
     */
    protected void findViews() {
    }

    /**
     * Reads the page's intent extras, once its views are found.
     */
    protected void parseIntent() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    /**
     * Shows what initData has set up; a page may call it again when its data changes.
     */
    protected void refreshView() {
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * The page as Analytics reports it; the page name unless a page gives a title.
     */
    public String getPageTitle() {
        return getPageName();
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    protected int getStatusBarColor() {
        return STATUS_BAR_COLOR;
    }

    public void showLoading(int strId, boolean cancelableOutside, boolean cancelableBack) {
        showLoadingDialog(strId, cancelableOutside, cancelableBack);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * False once the page is finishing or destroyed, when its callbacks should show nothing.
     */
    public boolean isPageActive() {
        // Also false after onDestroy, through isDestroyed.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Created on first use on the main looper and reused afterwards.
     */
    protected Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Passes the stored extras to the follow-on page, and finishes this page whether or not a
     * target was given.
     */
    protected void jumpToTarget() {
        if (targetActivityClass != null) {
            Intent intent = new Intent(this, targetActivityClass);
            if (targetExtras != null) {
                intent.putExtras(targetExtras);
            }
            startActivity(intent);
        }
        finish();
    }

    protected void hideKeyboard() {
        // With no focused view, nothing is hidden.
        View v = getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * While a poll timer exists the hide is only flagged; otherwise a showing dialog is dismissed
     * at once. Before the first show this does nothing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (hideTimer != null) {
                pendingHide = true;
            } else if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Runs once the content view is set, before inputMethodManager is assigned.
     */
    protected void onViewCreated() {
    }

    protected void onInputReady() {
    }

    protected void initDialogs() {
    }

    protected void initPresenters() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            try {
                // An extra of the wrong type throws ClassCastException, which is caught. If the
                // first cast fails, both fields stay null; if the second fails, the target class
                // is kept without extras.
                targetActivityClass = (Class) getIntent().getSerializableExtra(EXTRA_TARGET_ACTIVITY);
                targetExtras = getIntent().getParcelableExtra(EXTRA_TARGET_ACTIVITY_BUNDLE);
            } catch (ClassCastException e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }

        Resources res = getResources();
        // A fresh default Configuration replaces the current one for this page's resources, so
        // values such as the font scale fall back to defaults.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        try {
            // Failure here is ignored so that onCreate continues.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }

        beforeInflate();
        // A screen that closes itself in beforeInflate sets up nothing more.
        if (isFinishing()) {
            return;
        }
        // Inflated with no parent, so the root's layout attributes are not applied against a
        // container.
        View v = View.inflate(this, getLayoutId(), null);
        v.setBackgroundColor(getBackgroundColor());
        setContentView(v);
        rootView = v;
        getSupportActionBar().hide();

        onViewCreated();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        onInputReady();
        findViews();
        parseIntent();
        // Nor does one that closes itself in parseIntent (a missing id, say).
        if (isFinishing()) {
            return;
        }
        // Remaining hooks, run in this fixed order only when the page is still alive.
        initView();
        initViews();
        initListeners();
        initDialogs();
        initPresenters();
        initData();
        refreshView();
        initViewHooks();
        initAdapters();
        initListener();
        onFinalInit();
    }


    protected void initViewHooks() {}
    protected void initAdapters() {}
    protected void onFinalInit() {}

    @Override
    protected void onDestroy() {
        // Cancelling first means no tick can run after destroy. Dismissing avoids leaving a dialog
        // window attached to a dead activity.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageVisible = false;

        MobclickAgent.onPause(this);
        // Gated by trackPages, like the matching pageStart in onResume.
        if (trackPages) Analytics.pageEnd(this, getPageTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageVisible = true;

        MobclickAgent.onResume(this);

        MainApplication.getInstance().setCurrentActivity(this);
        if (trackPages) {
            Analytics.pageStart(this, getPageTitle());
            // The status bar color is applied only when trackPages is true.
            StatusBarUtil.setStatusBarColor(this, getStatusBarColor());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // State 0 leaves pages alone. Any other value finishes every page except MainActivity,
        // which resets the state to 0 and finishes only if it was 2. Example: with state 1, other
        // pages close on start and the main page stays open.
        int appState = MainApplication.getInstance().getState();
        if (appState != 0) {
            if (this instanceof MainActivity) {
                MainApplication.getInstance().setState(0);
                if (appState == 2) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }
}
