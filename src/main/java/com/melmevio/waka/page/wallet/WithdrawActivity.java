/*
 * Collects a withdrawal amount, Alipay account and real name, checks the amount against the
 * minimum and the parsed balance, and submits a WithdrawTask. initData and an account listener
 * both take the account's balance string from AccountManager and parse it into the balance field
 * used by the commit check. An input filter and text watchers shape the amount field and enable
 * the commit button only when all three fields have text. After a successful withdrawal the
 * response is kept, and finish writes the new balance, pending amount and Alipay details back into
 * the account.
 */
package com.melmevio.waka.page.wallet;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.mine.WalletWithdrawResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.task.WithdrawTask;

import java.util.HashMap;

public class WithdrawActivity extends BasicActivity {

	@Override
	public String getPageName() {
		return "WithdrawAct";
	}

	@Override
	public String getPageTitle() {
		return AnalyticsUtils.buildTitle("钱包_提现", (HashMap) null);
	}

	private EditText amountInput;
	private EditText alipayAccountInput;
	private EditText realNameInput;
	private TextView balanceView;
	private TextView withdrawingView;
	private View commitButton;
	private View successLayout;

	/**
	 * Parsed balance used by the commit check. It keeps its last value when the balance string
	 * fails to parse and becomes 0 when there is no extra info.
	 */
	private double balance;

	/**
	 * Non-null only after a successful withdrawal; finish uses it to decide whether to push
	 * updated account data.
	 */
	private WalletWithdrawResp withdrawResult;

	private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
		@Override
		public String handleClick(View v, int id) {
			String btnName = "AnalyticsIgnore";
			if (id == R.id.activity_wallet_withdraw_commit) {
				String money = amountInput.getText().toString();
				// An empty or unparseable amount throws and is swallowed without a toast. Example:
				// "0." (from typing ".") parses to 0.0 and shows the minimum toast, while "12.5"
				// against a balance of 10.0 shows the over-balance toast.
				try {
					double amount = Double.parseDouble(money);
					if (amount < MineWalletActivity.MIN_WITHDRAW_AMOUNT) {
						ToastUtils.showToast(WithdrawActivity.this, "最小可提现金额为" + MineWalletActivity.MIN_WITHDRAW_AMOUNT + "元", Toast.LENGTH_SHORT);
					} else if (amount > balance) {
						ToastUtils.showToast(WithdrawActivity.this, "提现金额大于可用余额", Toast.LENGTH_SHORT);
					} else {
						submitWithdraw(amount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				btnName = "Commit";
			} else if (id == R.id.activity_wallet_withdraw_back) {
				finish();
				btnName = "Back";
			} else if (id == R.id.activity_wallet_withdraw_success_layout_btn) {
				finish();
				btnName = "SuccessOk";
			}
			return btnName;
		}
	};

	AccountListener accountListener = new AccountListener() {

		@Override
		public void onUserInfoUpdated(AccountInfo newAccount, AccountInfo oldAccount) {
			refreshBalance();
		}

		@Override
		public void onUserChanged(AccountInfo newAccount, AccountInfo oldAccount) {
			refreshBalance();
		}

		// Follows the same steps as initData but leaves the input fields alone; the labels are
		// written only when both views exist.
		private void refreshBalance() {
			String balanceText = "--";
			String withdrawingText = "--";
			AccountInfo account = AccountManager.getAccount(WithdrawActivity.this);
			AccountInfo.OtherInfo otherInfo = account.getOtherInfo();
			if (otherInfo != null) {
				balanceText = otherInfo.getBalance();
				withdrawingText = otherInfo.getCheckMoney();
				try {
					balance = Double.parseDouble(balanceText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				balance = 0;
			}

			if (balanceView != null && withdrawingView != null) {
				balanceView.setText(getString(R.string.wallet_withdraw_balance, balanceText));
				withdrawingView.setText(getString(R.string.wallet_withdrawing_money, withdrawingText));
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wallet_withdraw;
	}

	@Override
	protected void findViews() {
		amountInput = (EditText) findViewById(R.id.activity_wallet_withdraw_money_edit);
		alipayAccountInput = (EditText) findViewById(R.id.activity_wallet_withdraw_alipay_account_edit);
		realNameInput = (EditText) findViewById(R.id.activity_wallet_withdraw_real_name_edit);
		balanceView = (TextView) findViewById(R.id.activity_wallet_withdraw_balance);
		withdrawingView = (TextView) findViewById(R.id.activity_wallet_withdraw_withdrawing_money);
		commitButton = findViewById(R.id.activity_wallet_withdraw_commit);
		successLayout = findViewById(R.id.activity_wallet_withdraw_success_layout);
	}

	@Override
	protected void initViews() {
		commitButton.setOnClickListener(clickListener);
		findViewById(R.id.activity_wallet_withdraw_back).setOnClickListener(clickListener);

		// Consumes all touches on the success overlay so the form underneath cannot be used while
		// it shows.
		successLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.activity_wallet_withdraw_success_layout_btn).setOnClickListener(clickListener);

		// Touches on the content or the root hide the keyboard and are consumed.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				hideKeyboard();
				return true;
			}
		};
		findViewById(R.id.activity_wallet_withdraw_content).setOnTouchListener(onTouchListener);
		findViewById(R.id.parent).setOnTouchListener(onTouchListener);

		// 文字输入过滤
		amountInput.setFilters(new InputFilter[] { new InputFilter() {

			// Returning null accepts the typed text as is, and returning "" drops it. A "." typed
			// into an empty field becomes "0.". Once the field holds a dot followed by two
			// characters, further input is rejected. Example: "12.3" accepts "4" to give "12.34";
			// then ".34" has length 3 and the next keystroke is dropped.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String cs = null;
				if (source.equals(".") && dest.toString().length() == 0) {
					cs = "0.";
				} else if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					int trim = dest.toString().substring(index).length();
					if (trim == 3) {
						return "";
					}
				}
				return cs;
			}
		} });
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCommitState();
			}
		};
		alipayAccountInput.addTextChangedListener(watcher);
		realNameInput.addTextChangedListener(watcher);

		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field uses 15sp; any text switches it to 32sp.
				if (s == null || s.length() == 0) {
					amountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					amountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
				}
				updateCommitState();
			}
		});
	}

	@Override
	protected void initData() {
		String balanceText = "--";
		String withdrawingText = "--";
		AccountInfo account = AccountManager.getAccount(this);
		AccountInfo.OtherInfo otherInfo = account.getOtherInfo();
		if (otherInfo != null) {
			balanceText = otherInfo.getBalance();
			withdrawingText = otherInfo.getCheckMoney();
			try {
				balance = Double.parseDouble(balanceText);
			} catch (Exception e) {
				e.printStackTrace();
			}
			alipayAccountInput.setText(otherInfo.getAlipayAccount());
			realNameInput.setText(otherInfo.getAlipayRealName());
		} else {
			balance = 0;
		}

		balanceView.setText(getString(R.string.wallet_withdraw_balance, balanceText));
		withdrawingView.setText(getString(R.string.wallet_withdrawing_money, withdrawingText));

		AccountManager.registerListener(this, accountListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the keyboard for whichever view had focus, falling back to the amount field when
		// none has.
		View v = getCurrentFocus();
		if (v == null) {
			v = amountInput;
		}
		showKeyboardDelayed(v);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		AccountManager.unregisterListener(this, accountListener);
		super.onDestroy();
	}

	private void updateCommitState() {
		// Enabled only when the amount, account and name are all non-empty; the amount's range is
		// checked on click, not here.
		commitButton.setEnabled(!TextUtils.isEmpty(amountInput.getText()) && !TextUtils.isEmpty(alipayAccountInput.getText())
				&& !TextUtils.isEmpty(realNameInput.getText()));
	}

	private void showSuccess() {
		successLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Works on a clone of the account rather than the instance returned by getAccount. It copies
	 * in the current input fields and the balance and pending amount from the withdrawal response,
	 * then hands the clone to updateAccount before finishing.
	 */
	@Override
	public void finish() {
		if (withdrawResult != null) {
			AccountInfo account = AccountManager.getAccount(this);
			if (account != null) {
				account = account.clone();
				account.getOtherInfo().setAlipayAccount(alipayAccountInput.getText().toString())
						.setAlipayRealName(realNameInput.getText().toString());
				account.getOtherInfo().setBalance(withdrawResult.getBalance()).setCheckMoney(withdrawResult.getCheckMoney());
				AccountManager.getInstance(this).updateAccount(account);
			}
		}
		super.finish();
	}

	private void submitWithdraw(double amount) {
		new WithdrawTask(alipayAccountInput.getText().toString(), realNameInput.getText().toString(), amount, new WithdrawTask.WithdrawListener() {

			@Override
			public void onError(WithdrawTask task) {
				hideLoading();
				ToastUtils.showNetworkError(WithdrawActivity.this, false);
			}

			@Override
			public void onFailure(WithdrawTask task, WalletWithdrawResp result) {
				hideLoading();
				// A failure that carries a response body shows nothing here; only a null result
				// gets the network error toast.
				if (result == null) {
					ToastUtils.showNetworkError(WithdrawActivity.this, false);
				}
			}

			@Override
			public void onStart(WithdrawTask task) {
				showLoading(-1, false, false);
			}

			@Override
			public void onSuccess(WithdrawTask task, WalletWithdrawResp result) {
				// Success does not finish the activity; the overlay's button calls finish, which
				// applies withdrawResult.
				hideLoading();
				withdrawResult = result;
				showSuccess();
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
}
