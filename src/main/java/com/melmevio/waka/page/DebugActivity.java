/*
 * Debug and staging screen for switching the API and H5 servers, toggling API encryption, setting
 * a test location, clearing caches and running calendar, level and stress-test helpers. initView
 * looks up the widgets, initData wires buttons and the encryption switch, and initListener
 * restores each radio group from DebugUtil's stored server type before attaching the listener that
 * saves changes. Every button click goes through onClick, which hides the keyboard and then
 * dispatches on the view id. Choosing "custom" on either server group only reveals the edit field;
 * the host is stored when its save button is pressed.
 */
package com.melmevio.waka.page;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.DebugUtil;
import com.melmevio.waka.common.location.TestLocationHelper;
import com.melmevio.waka.common.util.CalendarUtils;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.view.component.robot.RobotTalkManager;
import com.melmevio.waka.webview.WebViewActivity;

/**
 * Implements the click listener itself so one onClick handles every button registered in initData.
 */
public class DebugActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Container for the custom API host input; shown only while the custom API option is checked.
     */
    private View layoutApiCustom;
    private RadioGroup debugApi;
    private EditText apiServerEdit;

    /**
     * Container for the custom H5 host input, shown and hidden the same way as the API one.
     */
    private View h5CustomLayout;
    private RadioGroup h5ServerGroup;
    private EditText h5ServerEdit;

    /**
     * Test-location inputs, prefilled from TestLocationHelper in initListener and saved together
     * by the location button.
     */
    private EditText lngEdit;
    private EditText latEdit;
    private EditText cityEdit;
    private EditText describeEdit;

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        // The screen is allowed only in dev or staging mode; in any other mode finish() is
        // requested so the debug tools are not used.
        if (!AppConfig.devMode && !AppConfig.stagingMode) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initView() {
        layoutApiCustom = findViewById(R.id.debug_api_server_custom_layout);
        debugApi = (RadioGroup) findViewById(R.id.debug_radioGroup_api);
        apiServerEdit = (EditText) findViewById(R.id.debug_edit_api_server);

        h5CustomLayout = findViewById(R.id.debug_h5_server_custom_layout);
        h5ServerGroup = (RadioGroup) findViewById(R.id.debug_radioGroup_h5);
        h5ServerEdit = (EditText) findViewById(R.id.debug_edit_h5_server);

        lngEdit = (EditText) findViewById(R.id.debug_location_lng_edit);
        latEdit = (EditText) findViewById(R.id.debug_location_lat_edit);
        cityEdit = (EditText) findViewById(R.id.debug_location_city_edit);
        describeEdit = (EditText) findViewById(R.id.debug_location_describe_edit);
    }

    @Override
    protected void initData() {
        // The title shows which of the two allowed modes is active.
        if (AppConfig.devMode) {
            ((TextView) findViewById(R.id.debug_title_text)).setText("DEBUG");
        } else if (AppConfig.stagingMode) {
            ((TextView) findViewById(R.id.debug_title_text)).setText("BATE");
        }

        findViewById(R.id.debug_title_back).setOnClickListener(this);
        findViewById(R.id.debug_clean_system_calendar_event).setOnClickListener(this);
        findViewById(R.id.debug_delete_system_calendar_account).setOnClickListener(this);
        findViewById(R.id.debug_add_calendar_event).setOnClickListener(this);
        findViewById(R.id.debug_open_system_calendar).setOnClickListener(this);
        findViewById(R.id.debug_waka).setOnClickListener(this);
        final Switch apiEncrypt = (Switch) findViewById(R.id.debug_api_encrypt);
        // The switch is set before its listener is attached, so restoring the current state does
        // not call setEncryption again.
        apiEncrypt.setChecked(AppConfig.getReleaseMode());
        apiEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context context = getApplicationContext();
                // Each toggle passes the new state straight to DebugUtil, using the application
                // context rather than this activity.
                DebugUtil.setEncryption(context, isChecked);
                DebugActivity.this.hideKeyboard();
            }
        });

        findViewById(R.id.debug_adjust_point).setOnClickListener(this);
        findViewById(R.id.debug_api_server_save).setOnClickListener(this);
        findViewById(R.id.debug_h5_server_save).setOnClickListener(this);
        findViewById(R.id.debug_location_init).setOnClickListener(this);

        findViewById(R.id.debug_cache_clear_all).setOnClickListener(this);
        findViewById(R.id.debug_cache_clear_Robot_talk).setOnClickListener(this);
        // DebugUtil wires the repeat-count field and three button and result-text pairs for the
        // stress tests, so this screen holds no state for them.
        DebugUtil.bindStressTestButtons((EditText) findViewById(R.id.debug_api_times), findViewById(R.id.debug_api_baidu), (TextView) findViewById(R.id.debug_api_baidu_result), findViewById(R.id.debug_api_home), (TextView) findViewById(R.id.debug_api_home_result),
                findViewById(R.id.debug_api_newsletter), (TextView) findViewById(R.id.debug_api_newsletter_result));
    }

    @Override
    protected void initListener() {
        // Checks the radio button that matches the stored API server type. The listener is
        // attached only later, so these check calls restore the UI without saving anything again.
        DebugUtil.ApiServerType value = DebugUtil.getApiServerType();
        if (value == DebugUtil.ApiServerType.API_SERVER_TYPE_DEBUG) {
            debugApi.check(R.id.debug_api_server_debug);
            layoutApiCustom.setVisibility(View.GONE);
        } else if (value == DebugUtil.ApiServerType.API_SERVER_TYPE_BETA) {
            debugApi.check(R.id.debug_api_server_beta);
            layoutApiCustom.setVisibility(View.GONE);
        } else if (value == DebugUtil.ApiServerType.API_SERVER_TYPE_RELEASE) {
            debugApi.check(R.id.debug_api_server_release);
            layoutApiCustom.setVisibility(View.GONE);
        } else if (value == DebugUtil.ApiServerType.API_SERVER_TYPE_CUSTOM) {
            // For a custom server the input is shown and filled with the host currently in use, so
            // it can be edited rather than retyped.
            debugApi.check(R.id.debug_api_server_custom);
            layoutApiCustom.setVisibility(View.VISIBLE);
            apiServerEdit.setText(AppConfig.getApiHost());
        }

        // Restores the H5 group the same way, using the embed host for the custom case.
        DebugUtil.H5ServerType valueH5 = DebugUtil.getH5ServerType();
        if (valueH5 == DebugUtil.H5ServerType.H5_SERVER_TYPE_DEBUG) {
            h5ServerGroup.check(R.id.debug_h5_server_debug);
            h5CustomLayout.setVisibility(View.GONE);
        } else if (valueH5 == DebugUtil.H5ServerType.H5_SERVER_TYPE_BETA) {
            h5ServerGroup.check(R.id.debug_h5_server_beta);
            h5CustomLayout.setVisibility(View.GONE);
        } else if (valueH5 == DebugUtil.H5ServerType.H5_SERVER_TYPE_RELEASE) {
            h5ServerGroup.check(R.id.debug_h5_server_release);
            h5CustomLayout.setVisibility(View.GONE);
        } else if (valueH5 == DebugUtil.H5ServerType.H5_SERVER_TYPE_CUSTOM) {
            h5ServerGroup.check(R.id.debug_h5_server_custom);
            h5CustomLayout.setVisibility(View.VISIBLE);
            h5ServerEdit.setText(AppConfig.getAppEmbedHost());
        }

        // One listener serves both groups; the radio ids differ between groups, so checkedId alone
        // selects the branch. Fixed servers are saved at once with a null host.
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                DebugActivity activity = DebugActivity.this;
                if (checkedId == R.id.debug_h5_server_debug) {
                    h5CustomLayout.setVisibility(View.GONE);
                    DebugUtil.setH5Server(activity, DebugUtil.H5ServerType.H5_SERVER_TYPE_DEBUG, null);
                } else if (checkedId == R.id.debug_h5_server_beta) {
                    h5CustomLayout.setVisibility(View.GONE);
                    DebugUtil.setH5Server(activity, DebugUtil.H5ServerType.H5_SERVER_TYPE_BETA, null);
                } else if (checkedId == R.id.debug_h5_server_release) {
                    h5CustomLayout.setVisibility(View.GONE);
                    DebugUtil.setH5Server(activity, DebugUtil.H5ServerType.H5_SERVER_TYPE_RELEASE, null);
                } else if (checkedId == R.id.debug_h5_server_custom) {
                    // Custom only shows and prefills the input; nothing is stored until the H5
                    // save button is pressed.
                    h5CustomLayout.setVisibility(View.VISIBLE);
                    h5ServerEdit.setText(AppConfig.getAppEmbedHost());
                } else if (checkedId == R.id.debug_api_server_debug) {
                    layoutApiCustom.setVisibility(View.GONE);
                    DebugUtil.setApiServer(activity, DebugUtil.ApiServerType.API_SERVER_TYPE_DEBUG, null);
                } else if (checkedId == R.id.debug_api_server_beta) {
                    layoutApiCustom.setVisibility(View.GONE);
                    DebugUtil.setApiServer(activity, DebugUtil.ApiServerType.API_SERVER_TYPE_BETA, null);
                } else if (checkedId == R.id.debug_api_server_release) {
                    layoutApiCustom.setVisibility(View.GONE);
                    DebugUtil.setApiServer(activity, DebugUtil.ApiServerType.API_SERVER_TYPE_RELEASE, null);
                } else if (checkedId == R.id.debug_api_server_custom) {
                    // Same as the H5 custom case: the API host is stored only by the API save
                    // button.
                    layoutApiCustom.setVisibility(View.VISIBLE);
                    apiServerEdit.setText(AppConfig.getApiHost());
                }
            }
        };
        debugApi.setOnCheckedChangeListener(checkedChangeListener);
        h5ServerGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Shows the stored test location so the fields reflect what is currently saved.
        lngEdit.setText(TestLocationHelper.getTestLongitude());
        latEdit.setText(TestLocationHelper.getTestLatitude());
        cityEdit.setText(TestLocationHelper.getTestCity());
        describeEdit.setText(TestLocationHelper.getTestLocationName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden before any action, including finish, so it does not stay open
        // over the next screen.
        hideKeyboard();
        if (id == R.id.debug_title_back) {
            finish();
        } else if (id == R.id.debug_delete_system_calendar_account) {
            DebugUtil.showDeleteToast(this);
        } else if (id == R.id.debug_clean_system_calendar_event) {
            DebugUtil.showDeletedCount(this);
        } else if (id == R.id.debug_add_calendar_event) {
            DebugUtil.openCalendarEvent(this);
        } else if (id == R.id.debug_open_system_calendar) {
            CalendarUtils.openCalendarApp(this);
        } else if (id == R.id.debug_waka) {
            String urlString = AppConfig.getAppEmbedHost();
            // The page URL is the current embed host followed by a fixed path with a source query
            // and a route fragment, so it follows whichever H5 server is selected.
            urlString = urlString + "/waka_plus.html?source=app#/jump";
            WebViewActivity.start((Context) this, urlString, (String) null);
        } else if (id == R.id.debug_adjust_point) {
            EditText text = (EditText) findViewById(R.id.debug_edit_adjust_point);
            // The adjust-point text is passed as a raw string; any parsing or checks happen in
            // DebugUtil.
            DebugUtil.adjustLevel(DebugActivity.this, text.getText().toString());
        } else if (id == R.id.debug_api_server_save) {
            // Saves the typed host as the custom API server, even if it is empty.
            DebugUtil.setApiServer(DebugActivity.this, DebugUtil.ApiServerType.API_SERVER_TYPE_CUSTOM, apiServerEdit.getText().toString());
        } else if (id == R.id.debug_h5_server_save) {
            DebugUtil.setH5Server(DebugActivity.this, DebugUtil.H5ServerType.H5_SERVER_TYPE_CUSTOM, h5ServerEdit.getText().toString());
        } else if (id == R.id.debug_location_init) {
            // The helper takes latitude before longitude, the opposite of the on-screen field
            // order; keep this argument order when editing.
            TestLocationHelper.setTestLocation(DebugActivity.this, latEdit.getText().toString(), lngEdit.getText().toString(), cityEdit.getText().toString(), describeEdit.getText().toString());
        } else if (id == R.id.debug_cache_clear_all) {
            // Clearing everything reloads the robot talk data and then wipes all values held by
            // PreferenceHelper, including any stored there by other features.
            RobotTalkManager.getInstance().reload();
            PreferenceHelper.getInstance(this).clear();
        } else if (id == R.id.debug_cache_clear_Robot_talk) {
            RobotTalkManager.getInstance().reload();
        }
    }

}
