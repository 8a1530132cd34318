/*
 * Shows the signed-in account (avatar, phone text and nickname) and lets the user rename the
 * account or log out. updateView fills the views from an AccountInfo. It runs once from
 * initListener and again whenever the registered AccountListener reports a change, so initView
 * must bind the view fields before initListener runs. The nickname field serves both to display
 * and to edit the name, and the edit button's selected state switches between these two modes.
 * changeNickname and logout run their requests on the AsyncTask thread pool and report back
 * through listeners that show and dismiss a loading dialog.
 */
package com.melmevio.waka.page.account;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.account.ChangeNickResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.task.ChangeNickTask;
import com.melmevio.waka.netimpl.task.ChangeNickTask.ChangeNickListener;
import com.melmevio.waka.netimpl.task.LogoutTask;
import com.melmevio.waka.netimpl.task.LogoutTask.LogoutListener;

/**
 * 设置
 */
public class AccountInfoActivity extends BasicActivity implements View.OnClickListener {

    private SimpleDraweeView avatarView;
    private TextView phoneText;
    private EditText  nicknameEdit;
    private TextView  editButton;

    /**
     * Registered in initListener. Any account change or info update refreshes the screen with the
     * current account.
     */
    AccountListener accountInfoListener   = new AccountListener() {

        @Override
        public void onUserChanged(AccountInfo currentAccountInfo,
                                  AccountInfo previousAccountInfo) {
            updateView(currentAccountInfo);
        }

        @Override
        public void onUserInfoUpdated(AccountInfo currentAccountInfo,
                                      AccountInfo previousAccountInfo) {
            updateView(currentAccountInfo);
        }
    };

    private ChangeNickListener changeNickTask = null;

    /**
     * Fills the views from accountInfo, which must be non-null because it is read at once. An
     * empty avatar string falls back to a bundled image, addressed as a res: URI whose path is the
     * resource id; isRegister picks the registered or the unregistered image.
     */
    private void updateView(AccountInfo accountInfo) {
        String icon = accountInfo.getAvatar();
        if (!TextUtils.isEmpty(icon)) {
            avatarView.setImageURI(Uri.parse(icon));
        } else {
            if (accountInfo.isRegister()) {
                Uri uri =
                        new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.mipmap.default_mine_page_user_register)).build();
                avatarView.setImageURI(uri);
            } else {
                Uri uri =
                        new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.mipmap.default_mine_page_user_unregister)).build();
                avatarView.setImageURI(uri);
            }
        }

        phoneText.setText(accountInfo.getPhoneForAsterisk());

        // Overwrites the nickname only while the field is disabled, so an account refresh during
        // editing keeps what the user has typed.
        if (!nicknameEdit.isEnabled()) {
            nicknameEdit.setText(accountInfo.getNickname());
        }
        // Moves focus to the edit button so that the nickname field is not left focused after a
        // refresh.
        editButton.requestFocus();

    }

    /**
     * Sends the new nickname. The listener is also stored in changeNickTask, which each call
     * replaces.
     */
    private void changeNickname(final String nickname) {
        ChangeNickTask task =
                new ChangeNickTask(nickname, changeNickTask = new ChangeNickListener(){

                    @Override
                    public void onStart(ChangeNickTask task) {
                        showLoadingDialog(-1, false, false);
                    }

                    @Override
                    public void onSuccess(ChangeNickTask task, ChangeNickResp result) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(AccountInfoActivity.this, "昵称修改成功~", Toast.LENGTH_SHORT);

                            // On success the stored account takes the new nickname and the token
                            // from the response. It is written back through
                            // AccountUtil.updateAccount before the screen leaves edit mode.
                            AccountInfo accountInfo =
                                    AccountUtil.getAccountInfo(AccountInfoActivity.this);
                        if (accountInfo != null) {
                            accountInfo.setNickname(nickname);
                            accountInfo.setToken(result.getToken());
                        }
                        AccountUtil.updateAccount(AccountInfoActivity.this, accountInfo);

                        // Returns the toggle to view mode: the button is deselected, the field
                        // disabled and the label restored. This is the state that onClick's first
                        // branch checks for.
                        editButton.setSelected(false);
                        nicknameEdit.setEnabled(false);
                        editButton.setText("更改");
                    }

                    @Override
                    public void onCancel(ChangeNickTask task) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(ChangeNickTask task, ChangeNickResp result) {
                        dismissLoadingDialog();
                        // Only a null result shows the failure toast. A non-null failed result
                        // shows nothing here, and the screen stays in edit mode so the user can
                        // retry.
                        if (result ==null) {
                            ToastUtils.showToast(AccountInfoActivity.this, "昵称修改失败，请稍后再试~", Toast.LENGTH_SHORT);
                        }
                    }
                });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs out on the server first. The local account is cleared with AccountUtil.logout and the
     * screen closed only in onSuccess, so after a cancel or failure this screen still shows the
     * account.
     */
    private void logout(){
        LogoutTask task = new LogoutTask(new LogoutListener() {
            @Override
            public void onStart(LogoutTask task) {
                showLoadingDialog(-1, false, false);
            }

            @Override
            public void onSuccess(LogoutTask task, BaseResp result) {
                dismissLoadingDialog();
                ToastUtils.showToast(AccountInfoActivity.this, "退出成功", Toast.LENGTH_SHORT);
                AccountUtil.logout(AccountInfoActivity.this);
                finish();
            }

            @Override
            public void onCancel(LogoutTask task) {
                dismissLoadingDialog();
                // A cancelled logout is reported as a network error, the same as a failure with no
                // response.
                ToastUtils.showNetworkError(AccountInfoActivity.this, false);
            }

            @Override
            public void onFailure(LogoutTask task, BaseResp result) {
                dismissLoadingDialog();
                if (result == null) {
                    ToastUtils.showNetworkError(AccountInfoActivity.this, false);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    protected void initView() {

        avatarView = (SimpleDraweeView) findViewById(R.id.account_info_user_icon);
        phoneText = (TextView) findViewById(R.id.account_info_user_name);
        nicknameEdit = (EditText) findViewById(R.id.account_info_nickname_edit);
        editButton = (TextView) findViewById(R.id.account_info_edit_button);
    }

    @Override
    protected void initData() {
        findViewById(R.id.account_info).setOnClickListener(this);
        findViewById(R.id.account_info_title_back).setOnClickListener(this);
        findViewById(R.id.account_info_logout_btn).setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        AccountUtil.addListener(this, accountInfoListener);

        // Draws the current account once now; later changes arrive through accountInfoListener.
        updateView(AccountUtil.getAccountInfo(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.account_info_logout_btn :
                Analytics.trackEvent(getApplicationContext(), "ME_02_02_01_01");
                logout();
                break;
            case R.id.account_info_title_back :
               finish();
                break;
            case R.id.account_info_edit_button :
               // The edit button is a two-state toggle held in its selected state. When
               // unselected, a click enters edit mode. When selected, a click submits the text if
               // it is non-empty and otherwise asks for a nickname. Either way the keyboard hides,
               // and edit mode lasts until a rename succeeds.
               if (editButton.isSelected()) {

                   if (nicknameEdit.getText().length() >0) {
                       changeNickname(nicknameEdit.getText().toString());
                   } else {
                       ToastUtils.showToast(this, "请输入新昵称", Toast.LENGTH_SHORT);
                   }

                   hideKeyboard();
               } else {
                   Analytics.trackEvent(getApplicationContext(), "ME_02_01_01_01");
                   editButton.setSelected(true);
                   nicknameEdit.setEnabled(true);
                   showKeyboardDelayed(nicknameEdit);
                   editButton.setText("确定");
               }

                break;
            // Clicks on the root layout, which has no case of its own, only hide the keyboard.
            default :
                hideKeyboard();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops this screen's reference to the last nickname listener.
        changeNickTask = null;

        // Unregisters the listener before dropping this screen's reference to it.
        AccountUtil.removeListener(this, accountInfoListener);
        accountInfoListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen returns to the foreground, even if edit mode was
        // left open.
        hideKeyboard();
    }
}
