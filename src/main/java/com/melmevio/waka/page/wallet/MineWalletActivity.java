/*
 * Shows the user's wallet balance and pending withdrawal amount, and opens the withdrawal and
 * transaction history screens. On resume it starts a network request until one has succeeded. The
 * success callback ignores the response body and reads the balance fields from the current account
 * held by AccountManager; updateBalance copies them into the views and into the cached otherInfo.
 * An account listener registered in initData and removed in onDestroy refreshes the views on later
 * account changes, but only once accountLoaded is set. A rule overlay is opened by a click and
 * closed by clicks, touches and the back key.
 */
package com.melmevio.waka.page.wallet;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.mine.CardCountResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.misc.CardCountTask;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.HashMap;

public class MineWalletActivity extends BasicActivity {

	@Override
	public String getPageName() {
		return "MineWalletAct";
	}

	@Override
	public String getPageTitle() {
		return AnalyticsUtils.buildTitle("钱包_我的钱包", (HashMap) null);
	}

	/**
	 * Minimum balance, in yuan per the toast text, needed to open the withdrawal screen;
	 * WithdrawActivity also checks entered amounts against it.
	 */
	protected static final int MIN_WITHDRAW_AMOUNT = 10;

	private TextView withdrawingMoneyView;
	private TextView balanceView;
	private View withdrawRuleLayout;
	private View contentCover;
	private View failedView;
	/**
	 * Last account extra info applied by updateBalance; it stays null until a load succeeds, which
	 * makes the withdraw check fail.
	 */
	private AccountInfo.OtherInfo otherInfo;
	/**
	 * Set only by a successful load; it gates listener-driven refreshes and stops onResume from
	 * requesting again.
	 */
	private boolean accountLoaded = false;

	/**
	 * Maps each clicked view id to its action and returns a button name for analytics; the retry
	 * view keeps the default name.
	 */
	private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
		@Override
		public String handleClick(View v, int id) {
			String btnName = "AnalyticsIgnore";
			if (id == R.id.activity_mine_wallet_back) {
				goBack();
				btnName = "Back";
			} else if (id == R.id.activity_mine_wallet_withdraw) {
				boolean canWithdraw = false;
				// A null otherInfo or an unparseable balance throws here and leaves canWithdraw
				// false, so the toast is shown. Example: "9.99" gives false, while "10" or "10.00"
				// gives true.
				try {
					double balance = Double.parseDouble(otherInfo.getBalance());
					canWithdraw = balance >= MIN_WITHDRAW_AMOUNT;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (canWithdraw) {
					startActivity(new Intent(MineWalletActivity.this, WithdrawActivity.class));
				} else {
					ToastUtils.showToast(MineWalletActivity.this, "最小提现金额为10元", Toast.LENGTH_SHORT);
				}
				btnName = "Withdraw";
			} else if (id == R.id.activity_mine_wallet_withdraw_rule) {
				withdrawRuleLayout.setVisibility(View.VISIBLE);
				btnName = "WithdrawRule";
			} else if (id == R.id.activity_mine_wallet_record) {
				startActivity(new Intent(MineWalletActivity.this, TransactionRecordsActivity.class));
				btnName = "WalletRecord";
			} else if (id == R.id.activity_mine_wallet_rule_close) {
				withdrawRuleLayout.setVisibility(View.GONE);
				btnName = "WithdrawRuleClose";
			} else if (id == R.id.activity_mine_wallet_failed) {
				loadWalletInfo();
			}
			return btnName;
		}
	};

	/**
	 * Account updates and user switches both re-read the balance, but are ignored until the first
	 * successful load, so the cover stays up until then.
	 */
	AccountListener accountListener = new AccountListener() {

		@Override
		public void onUserInfoUpdated(AccountInfo newAccount, AccountInfo oldAccount) {
			if (accountLoaded) {
				updateBalance();
			}
		}

		@Override
		public void onUserChanged(AccountInfo newAccount, AccountInfo oldAccount) {
			if (accountLoaded) {
				updateBalance();
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_wallet;
	}

	@Override
	protected void findViews() {
		withdrawingMoneyView = (TextView) findViewById(R.id.activity_mine_wallet_withdraw_ing_money);
		balanceView = (TextView) findViewById(R.id.activity_mine_wallet_balance);
		withdrawRuleLayout = findViewById(R.id.activity_mine_wallet_withdraw_rule_layout);
		contentCover = findViewById(R.id.activity_mine_wallet_content_cover);
		failedView = findViewById(R.id.activity_mine_wallet_failed);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.activity_mine_wallet_back).setOnClickListener(clickListener);
		findViewById(R.id.activity_mine_wallet_withdraw).setOnClickListener(clickListener);
		findViewById(R.id.activity_mine_wallet_withdraw_rule).setOnClickListener(clickListener);
		findViewById(R.id.activity_mine_wallet_record).setOnClickListener(clickListener);
		findViewById(R.id.activity_mine_wallet_rule_close).setOnClickListener(clickListener);

		// Consumes every touch on the rule content, so only touches elsewhere on the overlay reach
		// the listener below that hides it.
		findViewById(R.id.activity_mine_wallet_withdraw_rule_content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		failedView.setOnClickListener(clickListener);

		withdrawRuleLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				withdrawRuleLayout.setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		AccountManager.registerListener(this, accountListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a load has succeeded, returning to the page relies on the account listener instead
		// of a new request.
		if (!accountLoaded) {
			loadWalletInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountManager.unregisterListener(this, accountListener);
	}

	/**
	 * Back goes through goBack, so a visible rule overlay is closed first and only a second press
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void updateBalance() {
		// If otherInfo is null, the views and the cache are left untouched and the content cover
		// stays visible.
		AccountInfo.OtherInfo otherInfo = AccountManager.getInstance(this).getCurrentAccount().getOtherInfo();
		if (otherInfo != null) {
			this.otherInfo = otherInfo;
			contentCover.setVisibility(View.GONE);
			withdrawingMoneyView.setText(getResources().getString(R.string.wallet_withdrawing_money, otherInfo.getCheckMoney()));
			balanceView.setText(otherInfo.getBalance());
		}
	}

	private void goBack() {
		if (withdrawRuleLayout.getVisibility() == View.VISIBLE) {
			withdrawRuleLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * True from the start of a request until its success, failure or error callback.
	 */
	private boolean loading = false;

	private void loadWalletInfo() {
		// If an earlier request is still marked as running but no loading indicator is up, the
		// cover and indicator are restored before another request starts; onStart does the same
		// for the new request.
		if (loading && !isLoadingShowing()) {
			failedView.setVisibility(View.GONE);
			contentCover.setVisibility(View.VISIBLE);
			showLoading(-1, false, false);
		}
		loading = true;

		new CardCountTask(new NetTask.NetTaskCallback<CardCountResp>() {
			@Override
			public void onStart(NetTask task) {
				failedView.setVisibility(View.GONE);
				contentCover.setVisibility(View.VISIBLE);
				showLoading(-1, false, false);
			}

			@Override
			public void onSuccess(NetTask task, CardCountResp result) {
				accountLoaded = true;
				hideLoading();
				loading = false;
				updateBalance();
			}

			@Override
			public void onFailure(NetTask task, CardCountResp result) {
				// Failure and error both leave the cover visible and show the failed view, whose
				// click calls loadWalletInfo again.
				hideLoading();
				failedView.setVisibility(View.VISIBLE);
				loading = false;
			}

			@Override
			public void onError(NetTask task) {
				hideLoading();
				failedView.setVisibility(View.VISIBLE);
				loading = false;
			}
		}).start();
	}
}
