/*
 * First step of phone sign-in. The user types a phone number, and the next button is enabled only
 * at exactly 11 characters. submitPhone then requires a leading "1" before asking the server
 * whether the number is registered. A registered number opens LoginActivity and an unknown one
 * opens RegisterActivity, both for REQUEST_CODE. When either returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and calls jumpToTarget.
 */
package com.melmevio.waka.page.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.account.IsPhoneRegResp;
import com.melmevio.waka.netimpl.task.PhoneRegCheckTask;
import com.melmevio.waka.netimpl.task.PhoneRegCheckTask.PhoneRegCheckListener;

/**
 * 检查手机号码
 */

public class CheckPhoneActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Tags results from LoginActivity and RegisterActivity; onActivityResult ignores any other
     * code.
     */
    private static final int REQUEST_CODE = 1000;
    private EditText phoneEdit = null;
    private View nextButton = null;
    private PhoneRegCheckListener checkPhoneCallback = null;
    /**
     * Number of the latest check, which the shared callback reads when it opens the next screen.
     */
    private String phone = null;

    /**
     * The callback is created on the first check and reused afterwards, so it reads the number
     * from the phone field rather than from the call that created it.
     */
    private void checkPhone(String _phone) {
        phone = _phone;
        if (checkPhoneCallback == null) {
            checkPhoneCallback = new PhoneRegCheckListener() {
                @Override
                public void onStart(PhoneRegCheckTask task) {
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onSuccess(PhoneRegCheckTask task, IsPhoneRegResp result) {
                    dismissLoadingDialog();
                    // result is read without a null check, so a success must carry a response.
                    if (result.isRegister()) {
                        LoginActivity.start(CheckPhoneActivity.this, phone, REQUEST_CODE);
                    } else {
                        RegisterActivity.start(CheckPhoneActivity.this, phone, REQUEST_CODE);
                    }
                }

                @Override
                public void onCancel(PhoneRegCheckTask task) {
                    dismissLoadingDialog();
                    ToastUtils.showNetworkError(CheckPhoneActivity.this, false);
                }

                @Override
                public void onFailure(PhoneRegCheckTask task, IsPhoneRegResp result) {
                    dismissLoadingDialog();
                    // Only a missing response shows the network error; a non-null failed result
                    // shows nothing here.
                    if (result == null) {
                        ToastUtils.showNetworkError(CheckPhoneActivity.this, false);
                    }
                }
            };
        }

        PhoneRegCheckTask task = new PhoneRegCheckTask(checkPhoneCallback, _phone);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void submitPhone() {

        // The button state already fixes the length at 11, so only the first digit is checked
        // here. For example, 12345678901 passes, while 23456789012 shows the error toast and sends
        // no request.
        String phone = phoneEdit.getText().toString();
        if (phone.startsWith("1")) {
            checkPhone(phone);
        } else {
            ToastUtils.showToast(this, "请输入正确手机号", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_phone;
    }

    @Override
    protected void initView() {

        phoneEdit = (EditText) findViewById(R.id.check_phone_edittext);
        nextButton = findViewById(R.id.check_phone_next_button);
    }

    @Override
    protected void initData() {

        findViewById(R.id.check_phone_title_back).setOnClickListener(this);
        findViewById(R.id.activity_check_phone).setOnClickListener(this);

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit: 10 or 12 characters disable the button, and
                // exactly 11 enable it.
                nextButton.setEnabled(s != null && s.length() == 11);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or registration leaves this screen open so another number can be
        // tried.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            jumpToTarget();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.check_phone_title_back :
                finish();
                break;
            case R.id.check_phone_next_button :
                Analytics.trackEvent(getApplicationContext(), "DL_01_01_02_01");
                submitPhone();
                break;
            default :
                hideKeyboard();
                break;
        }
    }
}
