/*
 * Resets the password for a phone number handed in by the caller. The user requests an SMS code,
 * which starts a countdown on the button, then types the code and the new password twice. One
 * TextWatcher keeps submit disabled until both passwords are non-empty and the code is exactly 6
 * characters. On submit, checkPasswordValid checks length and equality, then resetPassword sends
 * phone, password and code, and a success closes the screen. The phone is read in beforeInflate
 * and shown in initListener, and both request callbacks are created on first use and reused.
 */
package com.melmevio.waka.page.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.netimpl.common.SmsCodeTask;
import com.melmevio.waka.netimpl.common.SmsCodeTask.SmsCodeListener;
import com.melmevio.waka.netimpl.task.PasswordResetTask;
import com.melmevio.waka.netimpl.task.PasswordResetTask.PasswordResetListener;
import com.melmevio.waka.view.component.CountDownButton;

/**
 * 忘记密码
 */

public class ForgetPasswordActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Key shared by start, which writes the phone, and beforeInflate, which reads it.
     */
    private static final String    PHONE_EXTRA_KEY         = "EXTRA_KEY_PHONE";
    private String                 phone                   = null;
    private EditText               passwordEdit            = null;
    private EditText               confirmPasswordEdit     = null;
    private EditText               smsCodeEdit             = null;
    private View                   visibleButton           = null;
    private View                   submitButton            = null;
    private CountDownButton        smsCodeButton           = null;
    private SmsCodeListener        smsCodeCallback         = null;
    /**
     * The latest SMS code request, kept so that a new request can detach its listener.
     */
    private SmsCodeTask            smsCodeTask             = null;
    private PasswordResetListener  resetPasswordCallback   = null;

    /**
     * Opens the screen for the given phone. Starting an activity from a context that is not an
     * Activity, such as the application context, requires FLAG_ACTIVITY_NEW_TASK, so the flag is
     * added only in that case.
     */
    public static void start(Context context, String phone) {

        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra(PHONE_EXTRA_KEY, phone);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        phone = getIntent().getStringExtra(PHONE_EXTRA_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    /**
     * Runs its checks in order and stops at the first failure. A length below 6 (e.g. "abc12", 5
     * characters) is rejected before equality is compared, so "abc123" against "abc124" fails only
     * at the second check. Either failure shows a toast and clears both password fields, which
     * also disables submit through the watcher. Only the lower length bound is checked here.
     */
    private boolean checkPasswordValid(String password, String reConfirmPassword) {

        if (password.length() < 6) {
            ToastUtils.showToast(this, "您设置的密码格式有误，请输入6-16位数字或字母密码", Toast.LENGTH_SHORT);
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            return false;
        } else if (!password.equals(reConfirmPassword)) {
            ToastUtils.showToast(this, "对不起，您两次输入的密码不一致", Toast.LENGTH_SHORT);
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initView() {

        passwordEdit = (EditText) findViewById(R.id.forget_password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.forget_password_edittext_confirm);
        visibleButton = findViewById(R.id.forget_password_visible_button);
        submitButton = findViewById(R.id.forget_password_submit_button);

        smsCodeEdit = (EditText) findViewById(R.id.forget_password_sms_code);
        smsCodeButton = (CountDownButton) findViewById(R.id.forget_password_sms_code_button);
    }

    @Override
    protected void initData() {
        visibleButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        smsCodeButton.setOnClickListener(this);

        findViewById(R.id.forget_password_title_back).setOnClickListener(this);
        findViewById(R.id.activity_forget_password).setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The three fields share this watcher, which ignores s and reads all three each
                // time. For example, passwords "abc" and "x" with code "12345" keep submit
                // disabled until the code reaches 6 characters.
                Editable passwordEditable = passwordEdit.getText();
                Editable reConfirmPasswordEditable = confirmPasswordEdit.getText();
                Editable smsCodeEditable = smsCodeEdit.getText();
                submitButton.setEnabled(passwordEditable.length() > 0
                        && reConfirmPasswordEditable.length() > 0
                        && smsCodeEditable.length() ==
                        6);
            }
        };
        passwordEdit.addTextChangedListener(watcher);
        confirmPasswordEdit.addTextChangedListener(watcher);
        smsCodeEdit.addTextChangedListener(watcher);

    }

    @Override
    protected void initListener() {
        ((TextView) findViewById(R.id.forget_password_phone_text)).setText(phone);
    }

    /**
     * phone comes from the intent, not from a field on this screen.
     */
    private void resetPassword(String password, String smsCode) {

        if (resetPasswordCallback == null) {
            resetPasswordCallback = new PasswordResetListener() {
                @Override
                public void onStart(PasswordResetTask task) {
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onSuccess(PasswordResetTask task, BaseResp result) {
                    dismissLoadingDialog();
                    // Closes the screen, then shows the success toast.
                    finish();
                    ToastUtils.showIconToast(ForgetPasswordActivity.this,
                            "修改成功",
                            R.mipmap.toast_ok,
                            Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel(PasswordResetTask task) {
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(PasswordResetTask task, BaseResp result) {
                    dismissLoadingDialog();
                    // With no response, only the network error shows and the input stays. With a
                    // failed response, all three fields are cleared, so submit is disabled again
                    // until they are refilled.
                    if (result == null) {
                        ToastUtils.showNetworkError(ForgetPasswordActivity.this, false);

                    } else {
                        confirmPasswordEdit.setText("");
                        passwordEdit.setText("");
                        smsCodeEdit.setText("");
                    }
                }
            };
        }

        PasswordResetTask task = new PasswordResetTask(resetPasswordCallback,
                phone,
                password,
                smsCode);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests a reset SMS code for phone. Only a missing response is reported; start, success,
     * cancel and a failed response are silent, so the button's countdown is the only feedback.
     */
    private void requestSmsCode() {

        if (smsCodeCallback == null) {
            smsCodeCallback = new SmsCodeListener() {
                @Override
                public void onStart(SmsCodeTask task) {
                }

                @Override
                public void onSuccess(SmsCodeTask task, BaseResp result) {

                }

                @Override
                public void onCancel(SmsCodeTask task) {

                }

                @Override
                public void onFailure(SmsCodeTask task, BaseResp resp) {
                    if (resp == null) {
                        ToastUtils.showNetworkError(ForgetPasswordActivity.this, false);

                    }
                }
            };
        }

        // Detaches the previous request's listener before replacing the task, since every request
        // shares the one callback.
        if (smsCodeTask != null) {
            smsCodeTask.detachListener();
        }

        // The verify type is sent as the ordinal of type_reset_pwd, so its value depends on the
        // declaration order of SmsCodeTask.VerifyType.
        smsCodeTask = new SmsCodeTask(phone,
                SmsCodeTask.VerifyType.type_reset_pwd.ordinal(),
                smsCodeCallback);
        smsCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_visible_button :

                // Toggles plain-text display of both password fields together; the button's
                // selected state records which mode is active.
                boolean newSelected = !visibleButton.isSelected();
                visibleButton.setSelected(newSelected);
                if (newSelected) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                }

                break;
            case R.id.forget_password_submit_button :
                Analytics.trackEvent(getApplicationContext(), "DL_03_01_05_01");

                String password = passwordEdit.getText().toString();
                String reConfirmPassword = confirmPasswordEdit.getText().toString();

                if (checkPasswordValid(password, reConfirmPassword)) {
                    String smsCode = smsCodeEdit.getText().toString();
                    resetPassword(password, smsCode);
                }

                break;
            case R.id.forget_password_sms_code_button :

                Analytics.trackEvent(getApplicationContext(), "DL_03_01_02_01");

                // The countdown starts before the request is sent and runs whatever the outcome.
                smsCodeButton.startCounting();
                requestSmsCode();
                break;
            case R.id.forget_password_title_back :
                finish();
                break;
            // Clicks on the root layout only hide the keyboard.
            default : {
                hideKeyboard();
            }
        }
    }
}
