/*
 * Hosts a three-tab FragmentTabHost whose tabs carry the tags "0" to "2" and whose content comes
 * from the fragment class array. Custom buttons switch tabs, log an analytics event and animate
 * that tab's icon. A push payload in the intent extra "push_extras_key" is parsed in onCreate and
 * onNewIntent; it opens a web page when landing is "0" and the push is not aimed at another
 * logged-in user. showStartupFlow chains newbie guide overlays, one at a time, and then reloads
 * the current fragment if it is Reloadable. The static result and resumed fields are shared by all
 * instances.
 */
package com.melmevio.waka.page.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.update.UpdateChecker;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.common.UserGuide;
import com.melmevio.waka.newbie.GuideCallback;
import com.melmevio.waka.newbie.NewbieApiGuide;
import com.melmevio.waka.newbie.NewbieGuide;
import com.melmevio.waka.newbie.NewbieVoiceGuide;
import com.melmevio.waka.page.CitySelectActivity;
import com.melmevio.waka.page.branch.BranchViewUtil;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BasicActivity {

    /**
     * Tab indices match positions in fragmentClasses and tabButtonIds.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_NEWSLETTER = 1;
    public static final int TAB_MINE = 2;

    public static final String EXTRA_SHOW_SELECT_CITY_ACTIVITY = "SHOW_SELECT_CITY_ACTIVITY";
    /**
     * Two back presses closer together than this finish the activity.
     */
    private static final int EXIT_INTERVAL_MS = 2000;
    /**
     * Static, so it is shared by all instances; onResume sets it and onPause clears it.
     */
    private static boolean resumed = false;
    /**
     * -1 means no pending result; it is reset on every resume and on destroy.
     */
    private static int pendingResultCode = -1;
    private static Intent pendingResultIntent = null;
    /**
     * At most one overlay is attached at a time; showOverlay removes the old one first.
     */
    public View overlayView;
    private FragmentTabHost tabHost;
    private long lastBackPressed = 0L;
    /**
     * Array order defines the tab index, and tagFor(index) is each tab's tag.
     */
    private final Class<?>[] fragmentClasses = new Class<?>[]{
            HomeFragment.class,
            NewsletterFragment.class,
            MineFragment.class
    };
    /**
     * Parallel to fragmentClasses; selectTab bounds-checks against this array and initData indexes
     * it with currentTab.
     */
    private final int[] tabButtonIds = new int[]{
            R.id.main_tab_1,
            R.id.main_tab_2,
            R.id.main_tab_3
    };
    /**
     * The tab index initData shows first.
     */
    public int currentTab = TAB_HOME;
    /**
     * Holds a parsed push until handlePushData runs, and is then cleared.
     */
    private JSONObject pendingPush = null;
    /**
     * Scheduled once by initData, run on a Timer thread 3000 ms later.
     */
    private TimerTask dismissTask = new TimerTask() {
        @Override
        public void run() {
        }
    };

    private void selectTab(int tab) {
        // Out-of-range values, for example -1 or 3, are ignored.
        if (tab < 0 || tab >= tabButtonIds.length) {
            return;
        }

        setCurrentTab(tab);
        ((RadioButton) findViewById(tabButtonIds[tab])).setChecked(true);
    }

    public static void setPendingResult(int requestCode, Intent data) {
        pendingResultCode = requestCode;
        pendingResultIntent = data;
    }

    public static void setResumed(boolean resumed) {
        MainActivity.resumed = resumed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    /**
     * Keeps the field and the tab host in step; initView must have set tabHost first.
     */
    private void setCurrentTab(int tab) {
        currentTab = tab;
        tabHost.setCurrentTab(tab);
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        finish();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each case selects its own button, deselects the other two, logs an event, switches
            // tab and animates that tab's image.
            switch (v.getId()) {
                case R.id.main_tab_1: {
                    findViewById(R.id.main_tab_1).setSelected(true);
                    findViewById(R.id.main_tab_2).setSelected(false);
                    findViewById(R.id.main_tab_3).setSelected(false);
                    Analytics.trackEvent(getApplicationContext(), "XB_01_02_01_01");
                    setCurrentTab(0);

                    // Rotates from -180 to 0 degrees about the view's centre over one second.
                    RotateAnimation rotateAnimation = new RotateAnimation(-180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);//绕着圆心
                    rotateAnimation.setDuration(1000);
                    findViewById(R.id.main_tab_1_img).startAnimation(rotateAnimation);
                }
                break;
                case R.id.main_tab_2: {
                    findViewById(R.id.main_tab_2).setSelected(true);
                    findViewById(R.id.main_tab_1).setSelected(false);
                    findViewById(R.id.main_tab_3).setSelected(false);
                    Analytics.trackEvent(getApplicationContext(), "YH_01_06_01_01");
                    setCurrentTab(1);

                    // Moves vertically from 30% of the view's own height above its place down to
                    // it, over 600 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -0.3f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(600);
                    findViewById(R.id.main_tab_2_center).startAnimation(translateAnimation);
                }
                break;
                case R.id.main_tab_3: {
                    findViewById(R.id.main_tab_3).setSelected(true);
                    findViewById(R.id.main_tab_1).setSelected(false);
                    findViewById(R.id.main_tab_2).setSelected(false);
                    Analytics.trackEvent(getApplicationContext(), "YH_01_06_02_01");
                    setCurrentTab(2);

                    // Moves horizontally from 20% of its own width to the left into place; the
                    // target type is parent, but the value 0 is still 0.
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, -0.2f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(600);
                    findViewById(R.id.main_tab_3_center).startAnimation(translateAnimation);
                }
                break;

            }
        }
    };

    private Fragment getFragment(int tab) {
        // Found by the tag from tagFor; this is null until the tab's fragment has been added.
        return getSupportFragmentManager().findFragmentByTag(tagFor(tab));
    }

    private void showOverlay(View view) {
        if (overlayView != null)
            removeOverlay();

        overlayView = view;
        ((ViewGroup) findViewById(R.id.activity_main)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeOverlay() {
        if (overlayView == null)
            return;

        ViewGroup activityMain = (ViewGroup) findViewById(R.id.activity_main);
        // Removal errors are swallowed, so overlayView is still cleared afterwards.
        try {
            activityMain.removeView(overlayView);
        } catch (Exception e) {
            //IGNORE
        }

        overlayView = null;
    }

    private void handlePushData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing key yields null because of the explicit null fallback.
            String userUuid = jsonObject.optString("userUuid", null);
            String landing = jsonObject.optString("landing", null);
            AccountInfo accountInfo = AccountUtil.getAccountInfo(this);
            // The push is dropped only when a user is logged in and the push names a different
            // user. For example, userUuid "a" with account "b" returns, while an empty userUuid or
            // no account goes on.
            if (accountInfo != null) {
                String myUserUUID = accountInfo.getUserUuid();
                if (!TextUtils.isEmpty(userUuid)) {
                    if (!userUuid.equals(myUserUUID)) {
                        return;
                    }
                }
            }
            if ("0".equals(landing)) {
                openWebUrl(jsonObject);
            } else if ("1".equals(landing)) {

            }
        }
    }


    /**
     * The tag is the index as text, for example 2 gives "2".
     */
    private String tagFor(int tab) {
        return String.valueOf(tab);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The overlay goes first so the reloaded fragment is not covered.
     */
    private void refreshFragment() {
        removeOverlay();

        Fragment fragment = getFragment(currentTab);
        if (fragment instanceof Reloadable) {
            ((Reloadable) fragment).onReload();
        }
    }

    /**
     * When no update info exists, guides appear only if versionCode is 0: the API guide when one
     * is given, then the voice guide. Other codes do nothing. When update info exists, only the
     * current fragment refreshes.
     */
    public void showStartupFlow(int versionCode, UserGuide userGuide) {
        if (UpdateChecker.updateInfo == null) {
            if (versionCode == 0) {
                ArrayList<NewbieGuide> userGuides = new ArrayList<NewbieGuide>(2);
                if (userGuide != null) {
                    userGuides.add(new NewbieApiGuide(userGuide));
                }
                userGuides.add(new NewbieVoiceGuide());
                showDialogsFrom(0, userGuides);
            }
        } else {
            refreshFragment();
        }
    }

    /**
     * Walks the list recursively. A guide whose inflateIfNeeded returns null is skipped. Dismissal
     * with shown true advances, and false stops and refreshes. For example, with two guides where
     * the first returns null and the second is shown, dismissal reaches index 2, which is at or
     * past the size, and refreshes.
     */
    public void showDialogsFrom(final int index, final ArrayList<NewbieGuide> dialogs) {
        if (dialogs == null || dialogs.size() == 0 || index >= dialogs.size()) {
            refreshFragment();
            return;
        }

        View overlay = dialogs.get(index).inflateIfNeeded(this, new GuideCallback() {
            @Override
            public void onGuideDismissed(boolean shown) {
                if (shown)
                    showDialogsFrom(index + 1, dialogs);
                else
                    refreshFragment();
            }
        });

        if (overlay != null)
            showOverlay(overlay);
        else
            showDialogsFrom(index + 1, dialogs);
    }

    public boolean shouldSkipPush(JSONObject jsonObject) {
        if (jsonObject != null) {
            jsonObject.optString("landing", null);
        }
        return false;
    }

    public void openWebUrl(JSONObject jsonObject) {
        // optString without a fallback gives "" for a missing key, so nothing opens.
        String url = jsonObject.optString("url");
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.start((Context) this, url, (String) null);
        }
    }

    @Override
    protected void initView() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

    }

    @Override
    protected void initData() {

        // setup must come before addTab; main_framelayout holds the tab fragments.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_framelayout);

        int nTab = fragmentClasses.length;

        for (int i = 0; i < nTab; i++) {
            // The indicator text is just the index.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagFor(i)).setIndicator(i + "");

            // 添加一个Tab(标签)到FragmentTabHost中
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
        }
        setCurrentTab(currentTab);
        // Marks the starting button selected; the click listener is attached to every button
        // afterwards.
        findViewById(tabButtonIds[currentTab]).setSelected(true);
        for (int i = 0; i < tabButtonIds.length; i++) {
            findViewById(tabButtonIds[i]).setOnClickListener(tabClickListener);
        }

        Timer dismissTimer = new Timer();
        dismissTimer.schedule(dismissTask, 3000);

    }

    @Override
    protected void initListener() {

    }

    public void handlePendingResult() {
        if (pendingResultCode != -1 && pendingResultCode != currentTab) {
        }
        // Cleared on every resume, so a stored result is seen only once.
        setPendingResult(-1, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is parsed before super.onCreate; malformed JSON leaves pendingPush null.
        if (getIntent() != null && getIntent().hasExtra("push_extras_key")) {
            try {
                pendingPush = new JSONObject(getIntent().getStringExtra("push_extras_key"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BranchViewUtil.nextKeyword();

        // Handled before super.onCreate unless shouldSkipPush says otherwise; a skipped push is
        // kept and handled after super.onCreate.
        if (pendingPush != null) {
            if (!shouldSkipPush(pendingPush)) {
                handlePushData(pendingPush);
                pendingPush = null;
            }
        }

        super.onCreate(savedInstanceState);


        // Starts the city picker on top of this activity when the intent asks for it.
        boolean onlySelectCity = getIntent().getBooleanExtra(EXTRA_SHOW_SELECT_CITY_ACTIVITY, false);
        if (onlySelectCity) {
            CitySelectActivity.start(this, false);
        }

        if (pendingPush != null) {
            handlePushData(pendingPush);
            pendingPush = null;
        }

        trackPages = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static pending state so it does not carry into a later instance.
        setPendingResult(-1, null);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // For example, a first press at 0 ms records the time and shows a toast. A second
            // press at 1500 ms exits. A press at 2500 ms instead shows the toast again and
            // restarts the window.
            long dTime = System.currentTimeMillis();
            if (dTime - lastBackPressed < EXIT_INTERVAL_MS) {
                exitApp();
            } else {
                lastBackPressed = dTime;
                ToastUtils.showToastRes(this, R.string.quit_prompt, Toast.LENGTH_SHORT);
            }
            // The back key is consumed in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same parsing as onCreate but any exception is caught; the push is handled at once.
        if (intent != null && intent.hasExtra("push_extras_key")) {
            try {
                pendingPush = new JSONObject(intent.getStringExtra("push_extras_key"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pendingPush != null) {
            handlePushData(pendingPush);
            pendingPush = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setResumed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending state is cleared before the resumed flag is set.
        handlePendingResult();
        setResumed(true);

    }

    /*
     * 第一个tab
     */
    public void selectFirstTab() {
        // Switches to the home tab and checks its button.
        selectTab(0);
    }


}
