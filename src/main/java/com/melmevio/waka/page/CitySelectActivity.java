/*
 * A screen for picking a city. It shows the located city at the top and, below it, a grid of
 * default cities three to a row; the grid comes from the home config, or from two fixed names when
 * no config is cached yet. A tap stores the chosen city through CityController and closes the
 * screen. A canClose flag passed in the start intent can hide the back button and block the back
 * key, forcing a choice. A CityController listener keeps the located text current and is removed
 * in onDestroy. Tapping the refresh view spins it until the location request calls back.
 */
package com.melmevio.waka.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.location.LocationReceiver;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.common.SupportCity;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.netimpl.home.HomeConfigLoader;

import java.util.ArrayList;

public class CitySelectActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Intent extra key for the canClose flag, written by start and read in beforeInflate.
     */
    private static final String CAN_CLOSE_KEY = "EXTRA_KEY_CAN_CLOSE";

    private TextView locationText = null;
    private View refreshView = null;
    private LinearLayout containerLayout;

    /**
     * Stays true when the intent lacks the extra, so the screen can be closed by default.
     */
    private boolean canClose = true;

    private CityController.CityListener locationListener;
    private HomeConfigLoader.Listener configListener;

    public static void start(Context context, boolean canClose) {
        Intent intent = new Intent(context, CitySelectActivity.class);
        intent.putExtra(CAN_CLOSE_KEY, canClose);
        // A non-Activity context has no task to join, so Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        Intent intent = getIntent();
        // The current value, true, is the default, so only an explicit false locks the screen.
        canClose = intent.getBooleanExtra(CAN_CLOSE_KEY, canClose);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_select;
    }

    @Override
    protected void initView() {
        locationText = (TextView) findViewById(R.id.city_select_location_text);
        refreshView = findViewById(R.id.city_select_location_refresh);
        containerLayout = (LinearLayout) findViewById(R.id.city_select_container_layout);
    }

    @Override
    protected void initData() {
        locationText.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        if (!canClose) {
            // INVISIBLE keeps the button's space in the layout, and it gets no click listener, so
            // it cannot be tapped.
            findViewById(R.id.city_select_title_back).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.city_select_title_back).setOnClickListener(this);
        }
        /** 定位城市 文字显示 */
        String locatedCity = CityController.getInstance(this).getLocatedCity();
        /** 城市名字不为空 显示当前城市 */
        if (!TextUtils.isEmpty(locatedCity)) {
            // The selected state marks whether a located city is shown, for the view's state-based
            // styling.
            locationText.setSelected(true);
            locationText.setText(locatedCity);
        } else {/** 城市为空 */
            locationText.setSelected(false);
            locationText.setText("暂无定位");
        }

        /** 城市变化回调 */
        locationListener = new CityController.CityListener() {

            @Override
            public void onCityChanged(CityController controller) {
                String city = controller.getLocatedCity();
                if (!TextUtils.isEmpty(city)) {
                    locationText.setSelected(true);
                    locationText.setText(city);

                } else {
                    locationText.setSelected(false);
                    locationText.setText("暂无定位");

                }
            }
        };
        /** 城市回调 注册 */
        CityController.getInstance(this).addListener(locationListener);
        /** 配置信息注册 */
        configListener = new HomeConfigLoader.Listener() {

            @Override
            public void onConfigLoaded(HomeConfig config) {
                // Only a non-empty city list replaces the grid; a null config or an empty list
                // keeps whatever is already shown.
                if (config != null) {
                    ArrayList<SupportCity> cities = config.getDefaultCities();
                    if (cities != null && cities.size() > 0) {
                        showCities(cities);
                    }
                }
            }
        };
        // The return value is used as the cached config only when it is a HomeConfig; anything
        // else counts as no cache and falls back to the fixed names.
        Object cache = HomeConfigLoader.getInstance().requestConfig(false, configListener);
        HomeConfig cacheConfig = cache instanceof HomeConfig ? (HomeConfig) cache : null;
        /** 定义数组 设置为空 */
        ArrayList<SupportCity> cities = null;
        if (cacheConfig != null) {
            cities = cacheConfig.getDefaultCities();
        }
        if (cities != null && cities.size() > 0) {
            showCities(cities);
        } else {
            // Two fixed names stand in until a loaded config with cities reaches configListener
            // and redraws the grid.
            showCityNames(new String[]{"北京", "上海"});
        }
    }

    /**
     * Lays out cities in rows of three: index i % 3 == 0 inflates a new row and fills its left
     * cell, 1 fills the center and 2 fills the right. For example, 7 cities make three rows, and
     * the last row sets only its left cell visible. A null city or a blank name shows a
     * placeholder text. Taps reach the default branch of onClick, which selects the cell's text.
     */
    public void showCities(ArrayList<SupportCity> cities) {
        // Clearing first stops a second call, such as the fallback names followed by a loaded
        // config, from stacking rows.
        containerLayout.removeAllViews();
        int num = cities.size();
        View tempCityView = null;
        for (int i = 0; i < num; i++) {
            /** 3 列 */
            if (i % 3 == 0) {
                tempCityView = View.inflate(this, R.layout.view_city_item_line, null);
                containerLayout.addView(tempCityView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_left);
                SupportCity city = cities.get(i);
                String cityName = city != null ? city.getCityName() : null;
                if (TextUtils.isEmpty(cityName)) {
                    cityName = "未知";
                }
                textView.setText(cityName);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            } else if (i % 3 == 1) {
                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_center);
                SupportCity city = cities.get(i);
                String cityName = city != null ? city.getCityName() : null;
                if (TextUtils.isEmpty(cityName)) {
                    cityName = "未知";
                }
                textView.setText(cityName);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            } else if (i % 3 == 2) {
                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_right);
                SupportCity city = cities.get(i);
                String cityName = city != null ? city.getCityName() : null;
                if (TextUtils.isEmpty(cityName)) {
                    cityName = "未知";
                }
                textView.setText(cityName);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same three-column layout as showCities, for plain names without null checks on the entries.
     */
    public void showCityNames(String[] cityNames) {
        containerLayout.removeAllViews();
        int num = cityNames.length;
        View tempCityView = null;
        for (int i = 0; i < num; i++) {
            if (i % 3 == 0) {
                tempCityView = View.inflate(this, R.layout.view_city_item_line, null);
                containerLayout.addView(tempCityView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_left);
                textView.setText(cityNames[i]);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            } else if (i % 3 == 1) {

                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_center);
                textView.setText(cityNames[i]);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            } else if (i % 3 == 2) {
                TextView textView = (TextView) tempCityView.findViewById(R.id.view_city_item_line_right);
                textView.setText(cityNames[i]);
                textView.setOnClickListener(this);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The city controller outlives the screen: its listener goes with it.
        CityController.getInstance(this).removeListener(locationListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every clickable view in this screen shares this one listener; grid cells have no fixed
        // case and land in the default branch.
        switch (view.getId()) {
            case R.id.city_select_title_back:
                finish();
                break;
            case R.id.city_select_location_text:
                /** 定位获取当前城市 */
                String locatedCity = CityController.getInstance(this).getLocatedCity();
                // A known located city is picked at once; otherwise a tap on the text starts
                // locating, like the refresh view.
                if (!TextUtils.isEmpty(locatedCity)) {
                    selectCity(true, locatedCity);
                } else {
                    startLocating();
                }
                break;
            case R.id.city_select_location_refresh:
                startLocating();
                break;
            default:
                // Apart from the ids handled above, only grid cells have this listener, so any
                // other TextView here is a city cell.
                if (view instanceof TextView) {
                    /** 选中城市 */
                    selectCity(false, ((TextView) view).getText().toString());
                }
                break;
        }
    }

    private void selectCity(boolean located, String city) {
        // Located picks pass 0 and list picks pass 1 to setCity; the screen then closes whichever
        // way the city was chosen.
        CityController.getInstance(this).setCity(city, located ? 0 : 1);
        finish();
    }

    private void startLocating() {
        // The refresh view spins about its own center, 500 ms per turn, restarting without end
        // until animationCallback clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setRepeatCount(Animation.INFINITE);//永远旋转
        rotate.setRepeatMode(Animation.RESTART);
        refreshView.startAnimation(rotate);

        /** 获取定位信息 城市控制器*/
        CityController.getInstance(this).requestLocationWithRefresh(animationCallback, true);
    }

    /**
     * This callback only stops the spin, whatever the result; the top text changes only through
     * locationListener.
     */
    LocationReceiver.LocationCallback animationCallback = new LocationReceiver.LocationCallback() {

        @Override
        public void onLocated(boolean success, String city, double longitude, double latitude, String address) {
            refreshView.clearAnimation();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the screen cannot be closed, the back key is consumed and a toast asks the user to
        // choose a city.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canClose) {
            ToastUtils.showToast(this, "请选择城市", Toast.LENGTH_SHORT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
