/*
 * Runs the phone-number registration screen: the phone arrives as an intent extra, and the user
 * types a password twice and a six-digit SMS code, accepts the agreement and submits. A text
 * watcher and the agreement toggle keep the submit button enabled only while all inputs are
 * filled. onClick routes every tap, and checkPasswords decides whether register runs. register and
 * requestSmsCode each start a new background task on the thread-pool executor and reuse one lazily
 * built listener. A successful registration reports the login, sets RESULT_OK and finishes, so the
 * caller of start gets the result in onActivityResult.
 */
package com.melmevio.waka.page.account;

import android.app.Activity;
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
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.netimpl.common.SmsCodeTask;
import com.melmevio.waka.netimpl.task.RegisterTask;
import com.melmevio.waka.view.component.CountDownButton;
import com.melmevio.waka.webview.WebViewActivity;

public class RegisterActivity extends BasicActivity implements View.OnClickListener {

    private static final String EXTRA_KEY_PHONE = "EXTRA_KEY_PHONE";

    /**
     * Read from the intent in beforeInflate; sent with both the SMS code request and the
     * registration, and shown in the phone text view by initListener.
     */
    private String phone = null;

    private EditText passwordEdit = null;
    private EditText confirmPasswordEdit = null;
    private EditText smsCodeEdit = null;
    private View visibleButton = null;
    private View submitButton = null;
    private CountDownButton smsCodeButton = null;
    private View agreementIcon = null;

    private SmsCodeTask.SmsCodeListener smsCallback = null;
    /**
     * The last SMS code task, kept so that a new request can detach the old task's listener.
     */
    private SmsCodeTask smsTask = null;
    private RegisterTask.RegisterListener registerCallback = null;

    public RegisterActivity() {
        super();
    }


    /**
     * Opens the screen for a result; requestCode comes back with RESULT_OK after a successful
     * registration, so the calling activity must handle onActivityResult.
     */
    public static void start(Activity activity, String phone, int requestCode) {
        Intent i = new Intent(activity, RegisterActivity.class);
        i.putExtra(EXTRA_KEY_PHONE, phone);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();

        Intent i = getIntent();
        phone = i.getStringExtra(EXTRA_KEY_PHONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        passwordEdit = (EditText) findViewById(R.id.register_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_edittext_confirm);
        visibleButton = findViewById(R.id.register_visible_button);
        submitButton = findViewById(R.id.register_submit_button);
        smsCodeEdit = (EditText) findViewById(R.id.register_sms_code);
        smsCodeButton = (CountDownButton) findViewById(R.id.register_sms_code_button);
        agreementIcon = findViewById(R.id.register_agreement_icon);
    }

    @Override
    protected void initData() {
        visibleButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts disabled because all three fields are empty; the watcher below turns it on.
        submitButton.setEnabled(false);
        smsCodeButton.setOnClickListener(this);

        // The agreement starts accepted, so at first only the text fields decide whether the
        // button is enabled.
        agreementIcon.setSelected(true);
        findViewById(R.id.register_agreement_layout).setOnClickListener(this);
        findViewById(R.id.register_agreement_text).setOnClickListener(this);

        findViewById(R.id.register_title_back).setOnClickListener(this);
        // A tap on the root layout falls to onClick's last branch, which hides the keyboard.
        findViewById(R.id.activity_register).setOnClickListener(this);

        // One watcher is shared by the three fields, so an edit in any of them re-checks all
        // inputs.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable password = passwordEdit.getText();
                Editable confirm = confirmPasswordEdit.getText();
                Editable smsCode = smsCodeEdit.getText();

                // For example, a password and confirmation of any non-zero length with the code
                // "12345" keep the button off; a sixth digit turns it on if the agreement is still
                // selected.
                submitButton.setEnabled(password.length() > 0 && confirm.length() > 0 && smsCode.length() == 6 && agreementIcon.isSelected());
            }
        };

        passwordEdit.addTextChangedListener(watcher);
        confirmPasswordEdit.addTextChangedListener(watcher);
        smsCodeEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void initListener() {
        TextView phoneText = (TextView) findViewById(R.id.register_phone_text);
        phoneText.setText(phone);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggling shows both passwords as plain text when selected and masks both otherwise, so
        // the two fields always share one mode.
        if (id == R.id.register_visible_button) {
            boolean selected = !visibleButton.isSelected();
            visibleButton.setSelected(selected);
            if (selected) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        } else if (id == R.id.register_submit_button) {
            Analytics.trackEvent(getApplicationContext(), "DL_04_01_05_01");

            String pass = passwordEdit.getText().toString();
            String pass2 = confirmPasswordEdit.getText().toString();

            // The SMS code is not checked here beyond the six-character rule the button already
            // enforces.
            if (checkPasswords(pass, pass2)) {
                String smsCode = smsCodeEdit.getText().toString();
                register(pass, smsCode);
            }

        } else if (id == R.id.register_sms_code_button) {
            Analytics.trackEvent(getApplicationContext(), "DL_04_01_02_01");
            // The countdown starts before the request is sent, so it runs even if the request
            // fails.
            smsCodeButton.startCounting();
            requestSmsCode();
            hideKeyboard();

        } else if (id == R.id.register_agreement_layout) {
            Analytics.trackEvent(getApplicationContext(), "DL_04_01_07_01");
            agreementIcon.setSelected(!agreementIcon.isSelected());
            // The watcher only fires on text edits, so toggling the agreement must re-run the same
            // four-part check itself.
            submitButton.setEnabled(passwordEdit.getText().length() > 0 && confirmPasswordEdit.getText().length() > 0 && smsCodeEdit.getText().length() == 6 && agreementIcon.isSelected());
            hideKeyboard();

        } else if (id == R.id.register_agreement_text) {
            Analytics.trackEvent(getApplicationContext(), "DL_04_01_06_01");
            WebViewActivity.start(this, AppConfig.agreementUrl, "");
            hideKeyboard();

        } else if (id == R.id.register_title_back) {
            finish();

        } else {
            hideKeyboard();
        }
    }

    /**
     * Checks only that the first password has at least six characters and that the two are equal.
     * On either failure it shows a toast and empties both fields, which also disables submit
     * through the watcher. For example, "abc12" fails the length check, and "abc123" against
     * "abc124" fails the match.
     */
    private boolean checkPasswords(String pwd1, String pwd2) {
        boolean result = false;
        if (pwd1.length() < 6) {
            ToastUtils.showToast(this, "您设置的密码格式有误，请输入6-16位数字或字母密码", Toast.LENGTH_SHORT);
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
        } else {
            if (pwd1.equals(pwd2)) {
                result = true;
            } else {
                ToastUtils.showToast(this, "对不起，您两次输入的密码不一致", Toast.LENGTH_SHORT);
                passwordEdit.setText("");
                confirmPasswordEdit.setText("");
            }
        }

        return result;
    }

    private void register(String pwd, String smsCode) {
        // Built once on the first submit and reused by every later RegisterTask.
        if (registerCallback == null) {
            registerCallback = new RegisterTask.RegisterListener() {
                @Override
                public void onStart(RegisterTask task) {
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onFailure(RegisterTask task, AccountInfoResp resp) {
                    dismissLoadingDialog();
                    // A null response is treated as a network failure. A response from the server
                    // instead clears all three fields, leaving submit disabled until the user
                    // re-enters them.
                    if (resp == null) {
                        ToastUtils.showNetworkError(RegisterActivity.this, false);
                    } else {
                        confirmPasswordEdit.setText("");
                        passwordEdit.setText("");
                        smsCodeEdit.setText("");
                    }
                }

                @Override
                public void onCancel(RegisterTask task) {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(RegisterTask task, AccountInfoResp resp) {
                    dismissLoadingDialog();

                    // Reports the new account as logged in before the result is set and the screen
                    // closes.
                    AccountUtil.notifyLogin(RegisterActivity.this, resp.getAccountInfo());

                    ToastUtils.showIconToast(RegisterActivity.this, "注册成功", R.mipmap.toast_ok, 0);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            };
        }

        // A new task is created for each submit, carrying the intent's phone, the password, the
        // code and the device id from AppUtils.
        RegisterTask task = new RegisterTask(registerCallback, phone, pwd, smsCode, AppUtils.getUuid());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void requestSmsCode() {
        if (smsCallback == null) {
            smsCallback = new SmsCodeTask.SmsCodeListener() {

                @Override
                public void onStart(SmsCodeTask task) {

                }

                @Override
                public void onSuccess(SmsCodeTask task, BaseResp resp) {

                }

                @Override
                public void onCancel(SmsCodeTask task) {

                }

                @Override
                public void onFailure(SmsCodeTask task, BaseResp resp) {
                    // Only a null response gets a toast; other SMS failures and successes show
                    // nothing here.
                    if (resp == null) {
                        ToastUtils.showNetworkError(RegisterActivity.this, false);
                    }
                }
            };
        }

        // Detaching the earlier task's listener stops a late reply to an older request from
        // reaching smsCallback.
        if (smsTask != null) {
            smsTask.detachListener();
        }

        // The verify type is passed as the ordinal of type_register.
        smsTask = new SmsCodeTask(phone, SmsCodeTask.VerifyType.type_register.ordinal(), smsCallback);
        smsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
