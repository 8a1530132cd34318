/*
 * Routes the app launch. It first starts an update check, then opens the guide screen on the first
 * launch of this version and the main screen otherwise. It then finishes itself so back does not
 * return here. A bundle attached under EXTRA_MAIN_ACTIVITY_BUNDLE travels along both routes.
 */
package com.melmevio.waka;

import android.content.Intent;
import android.os.Bundle;

import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.update.UpdateChecker;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.GuideImageActivity;
import com.melmevio.waka.page.main.MainActivity;

/**
 * 启动页：检查更新，本版本第一次启动时先看引导页，否则进入首页（没有城市时先选城市）。
 * 推送打开时带来的 Bundle（INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE）原样交给首页。
 */
public class SplashActivity extends BasicActivity {
    public static final String EXTRA_MAIN_ACTIVITY_BUNDLE = "INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        UpdateChecker.checkUpdate(this);
        Bundle bundle = getIntent().getBundleExtra(EXTRA_MAIN_ACTIVITY_BUNDLE);
        Intent intent;
        if (PreferenceHelper.getInstance(this).isFirstLaunchForVersion()) {
            intent = new Intent(this, GuideImageActivity.class);
            // The guide screen receives the bundle as one nested extra, which may be null.
            intent.putExtra(GuideImageActivity.EXTRA_MAIN_ACTIVITY_BUNDLE, bundle);
        } else {
            intent = new Intent(this, MainActivity.class);
            if (bundle != null) {
                // On this route the bundle's entries become top-level extras of the main screen
                // intent instead of being nested.
                intent.putExtras(bundle);
            }
            // Only the main-screen route asks for city selection; the guide route sets no such
            // flag.
            if (CityController.getInstance(this).getCurrentCity() == null) {
                intent.putExtra(MainActivity.EXTRA_SHOW_SELECT_CITY_ACTIVITY, true);
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void initListener() {
    }
}
