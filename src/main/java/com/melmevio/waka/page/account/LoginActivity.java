/*
 * Password step of phone sign-in for a number passed in the intent, which CheckPhoneActivity
 * supplies through start. Submit is enabled once the password has 6 or more characters. login
 * sends phone and password through AccountUtil.loginWithPhone and, on success, sets RESULT_OK and
 * finishes so that the caller sees the sign-in. startForResult is the entry point for other
 * screens, and it opens CheckPhoneActivity rather than this screen.
 */
package com.melmevio.waka.page.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.netimpl.task.LoginTask;
import com.melmevio.waka.netimpl.task.LoginTask.LoginListener;

/**
 * 登陆
 */

public class LoginActivity extends BasicActivity implements View.OnClickListener {

    private static final String       PHONE_EXTRA_KEY = "phone";
    private String                    phone           = null;
    private EditText                  passwordEdit    = null;
    private View                      submitButton    = null;
    private View                      visibleButton   = null;
    private LoginListener             loginCallback   = null;

    /**
     * Needs an Activity because the result returns to it through startActivityForResult;
     * beforeInflate reads the phone back.
     */
    public static void start(Activity activity, String phone, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(PHONE_EXTRA_KEY, phone);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the login for a result: the phone is checked first (CheckPhoneActivity), which then
     * logs in or registers and passes RESULT_OK back.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CheckPhoneActivity.class), requestCode);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        phone = getIntent().getStringExtra(PHONE_EXTRA_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

        passwordEdit = (EditText) findViewById(R.id.login_password_edittext);
        submitButton = findViewById(R.id.login_submit_button);
        visibleButton = findViewById(R.id.login_visible_button);

    }

    @Override
    protected void initData() {
        findViewById(R.id.login_title_back).setOnClickListener(this);
        findViewById(R.id.activity_login).setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);

        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        visibleButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks only a minimum length: 5 characters keep the button disabled, and 6
                // enable it.
                submitButton.setEnabled(s != null && s.length() >= 6);
            }
        });
    }

    @Override
    protected void initListener() {

        ((TextView) findViewById(R.id.login_phone_text)).setText(phone);
    }

    /**
     * The callback is created on the first call and reused. The request is started by
     * AccountUtil.loginWithPhone rather than executed on an executor here.
     */
    public void login() {
        if (loginCallback == null) {
            loginCallback = new LoginListener() {
                @Override
                public void onStart(LoginTask task) {
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onSuccess(LoginTask task, AccountInfoResp result) {
                    dismissLoadingDialog();
                    ToastUtils.showIconToast(LoginActivity.this,
                            "登录成功",
                            R.mipmap.toast_ok,
                            Toast.LENGTH_SHORT);
                    // CheckPhoneActivity waits for RESULT_OK before passing the result on to its
                    // own caller.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onCancel(LoginTask task) {
                    // A cancelled login is shown as a network error, the same as a failure with no
                    // response.
                    dismissLoadingDialog();
                    ToastUtils.showNetworkError(LoginActivity.this, false);
                }

                @Override
                public void onFailure(LoginTask task, AccountInfoResp result) {
                    dismissLoadingDialog();
                    if (result == null) {
                        ToastUtils.showNetworkError(LoginActivity.this, false);

                    }
                }
            };
        }

        AccountUtil.loginWithPhone(phone,
                passwordEdit.getText().toString(),
                false,
                loginCallback);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_title_back :
                finish();
                break;
            case R.id.login_forget_password :
                Analytics.trackEvent(getApplicationContext(), "DL_02_01_02_01");
                // Opens the reset screen for the same phone without waiting for a result, so this
                // screen stays underneath for logging in with the new password.
                ForgetPasswordActivity.start(this, phone);
                break;
            case R.id.login_visible_button :
                // Toggles plain-text display of the password; the button's selected state records
                // the mode.
                boolean newSelected = !visibleButton.isSelected();
                visibleButton.setSelected(newSelected);
                if (newSelected) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.login_submit_button :
                Analytics.trackEvent(getApplicationContext(), "DL_02_01_03_01");
                login();
                break;
            // Clicks on the root layout only hide the keyboard.
            default :
                hideKeyboard();
                break;

        }
    }
}
