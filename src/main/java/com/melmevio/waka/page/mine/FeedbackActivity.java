/*
 * Collects a feedback report: the user picks a question type from a FeedbackSelectDialog, types
 * content capped at MAX_LENGTH characters and an optional contact, then submits it through a
 * FeedbackTask run on the thread pool. The submit button starts disabled and is enabled only once
 * a type has been chosen and the content is non-empty; selectType checks the content and
 * MaxLengthWatcher checks typeSelected, so either order of input works. The shared callback shows
 * a loading dialog while the request runs, and on success returns RESULT_SUBMITTED to the caller
 * and closes. initData writes into contactEdit, so it relies on initView having found the views
 * first.
 */
package com.melmevio.waka.page.mine;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.NetworkUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.misc.FeedbackTask;

public class FeedbackActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Sent back through setResult only from the success callback, so a caller can tell a submitted
	 * report from a plain back press.
	 */
	public static final int RESULT_SUBMITTED = 1;//已经提交

	private static final String TAG = "FeedbackActivity";
	/**
	 * Display labels indexed by the position chosen in the dialog; index i here must describe the
	 * same case as FEEDBACK_TYPES[i], because one position selects both the shown label and the
	 * sent identifier.
	 */
	private String[] questionTypes = {"\u65e0\u6cd5\u767b\u9646", "\u4f7f\u7528\u9047\u5230\u95ee\u9898", "\u5176\u4ed6\u610f\u89c1\u548c\u5efa\u8bae"};
	/**
	 * Identifier sent to the server for each question type, looked up by selectedType in
	 * getFeedbackType.
	 */
	private static final String[] FEEDBACK_TYPES = {"LOGIN_ISSUE", "FUNCTION_ISSUE", "SUGGESTION"};
	/**
	 * Used both by the LengthFilter that truncates input and by MaxLengthWatcher, so the two
	 * limits always agree.
	 */
	private static final int MAX_LENGTH = 200;
	private TextView questionText;
	private EditText contentEdit;
	private TextView lengthText;// 输入限制显示
	private EditText contactEdit;
	private TextView submitButton;
	private RelativeLayout typeSelectLayout;
	/**
	 * Defaults to 0 before any choice; it is only meaningful once typeSelected is true.
	 */
	private int selectedType;
	private boolean typeSelected = false;
	private FeedbackSelectDialog selectDialog;
	/**
	 * Shared by every FeedbackTask this page starts; each handler dismisses the loading dialog
	 * that onStart showed.
	 */
	FeedbackTask.FeedbackCallback callback = new FeedbackTask.FeedbackCallback() {
		@Override
		public void onStart(FeedbackTask task) {
			showLoadingDialog(-1, false, false);
		}

		@Override
		public void onSuccess(FeedbackTask task, BaseResp resp) {
			dismissLoadingDialog();
			hideKeyboard();
			ToastUtils.showIconToastRes(FeedbackActivity.this, R.string.feedback_page_success, R.mipmap.toast_ok, Toast.LENGTH_SHORT);
			setResult(RESULT_SUBMITTED);
			finish();
		}

		@Override
		public void onCancel(FeedbackTask task) {
			dismissLoadingDialog();
			ToastUtils.showIconToastRes(FeedbackActivity.this, R.string.feedback_page_failed, R.mipmap.toast_error, Toast.LENGTH_SHORT);
		}

		@Override
		public void onFailure(FeedbackTask task, BaseResp resp) {
			dismissLoadingDialog();
			// A failure toast appears only when there is no response object; when a response
			// arrives, the dialog is just dismissed.
			if (resp == null) {
				ToastUtils.showIconToastRes(FeedbackActivity.this, R.string.feedback_page_failed, R.mipmap.toast_error, Toast.LENGTH_SHORT);
			}
		}
	};
	private LinearLayout submitLayout;

	/**
	 * Records the dialog position and enables submit if content is already typed; it never
	 * disables the button, since choosing a type cannot make the form less complete.
	 */
	private void selectType(int type) {
		typeSelected = true;
		selectedType = type;

		if (submitButton != null && contentEdit != null) {
			boolean buttonEnabled = submitButton.isEnabled();
			boolean isEmpty = TextUtils.isEmpty(contentEdit.getEditableText());
			if (!buttonEnabled && !isEmpty) {
				submitButton.setEnabled(true);
			}
		}

		showQuestion(type);
	}

	/**
	 * Returns the current availability; the toast is optional so callers can check quietly.
	 */
	private boolean checkNetwork(boolean showToast) {
		boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
		if (!networkAvailable) {
			Logger.debug(TAG, "isNetworkAvailable = false!!");
			if (showToast) {
				ToastUtils.showIconToast(this, "\u60a8\u7684\u7f51\u7edc\u4e0d\u592a\u7ed9\u529b", R.mipmap.toast_error, Toast.LENGTH_SHORT);
			}
		}
		return networkAvailable;
	}

	/**
	 * The count is formatted into a string resource, e.g. typing 15 characters passes "15".
	 */
	private void updateCount(int lenth) {
		if (lengthText != null) {
			lengthText.setText(getString(R.string.feedback_page_count, String.valueOf(lenth)));
		}
	}

	/**
	 * Despite the parameter name, true hides the layout and false shows it; initListener passes
	 * false, so the layout is visible.
	 */
	private void setSubmitLayoutVisible(boolean firstCreate) {
		if (submitLayout != null) {
			submitLayout.setVisibility(firstCreate ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		questionText = (TextView) findViewById(R.id.feedback_question_tv);
		contentEdit = (EditText) findViewById(R.id.feedback_content_et);
		// The watcher keeps the count text and submit state in step with each edit; the filter
		// below truncates pasted or typed text, so the watcher never sees more than MAX_LENGTH
		// characters.
		contentEdit.addTextChangedListener(new MaxLengthWatcher(MAX_LENGTH));
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_LENGTH) });
		lengthText = (TextView) findViewById(R.id.feedback_content_lenght_tv);
		contactEdit = (EditText) findViewById(R.id.my_fragment_feedback_contact);
		submitButton = (TextView) findViewById(R.id.feedback_submit_btn);
		submitButton.setOnClickListener(this);
		// Stays disabled until both a type is selected and the content is non-empty.
		submitButton.setEnabled(false);

		findViewById(R.id.feedback_title_back).setOnClickListener(this);

		typeSelectLayout = (RelativeLayout) findViewById(R.id.feedback_submit_popuplist_rl);
		typeSelectLayout.setOnClickListener(this);

		submitLayout = (LinearLayout) findViewById(R.id.feedback_submit_ll);

	}

	@Override
	protected void initData() {
		selectDialog = new FeedbackSelectDialog();
		selectDialog.setOnSelectListener(new FeedbackSelectDialog.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				selectType(position);
			}
		});
		AccountInfo accountInfo = AccountUtil.getAccountInfo(this);
		// Registered accounts get their phone number prefilled as the contact; otherwise the field
		// is left as the layout defines it.
		if (accountInfo.isRegister()) {
			contactEdit.setText(accountInfo.getPhone());
		}
	}

	@Override
	protected void initListener() {
		setSubmitLayoutVisible(false);
		updateCount(0);//初始化字数显示
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.feedback_title_back://返回按钮
				finish();
				break;
			case R.id.feedback_submit_popuplist_rl:
				// The keyboard is hidden before the dialog appears so it does not sit over the
				// list of types.
				hideKeyboard();
				selectDialog.show(getSupportFragmentManager(), null);
				break;
			case R.id.feedback_submit_btn://提交反馈
				submitFeedback();
				break;
		}
	}

	private void showQuestion(int i) {
		if (questionText != null) {
			questionText.setText(questionTypes[i]);
			questionText.setTextColor(getResources().getColor(R.color.standard_color_2));
		}
	}

	/**
	 * 返回提交给后台的反馈类型标识。
	 */
	private String getFeedbackType() {
		// selectedType comes from a dialog position; any value outside the array bounds throws
		// ArrayIndexOutOfBoundsException.
		return FEEDBACK_TYPES[selectedType];
	}

	/**
	 * Checks run in order: network, then non-null and non-empty content, and only then is a task
	 * built; each early exit leaves the form unchanged so the user can retry.
	 */
	private void submitFeedback() {
		if (!checkNetwork(true)) {
			return;
		}

		Editable editable = contentEdit.getText();
		if (editable == null) {
			showSubmitFailed();
			Logger.debug(TAG, "submitFeedback, editable = null!!");
			return;
		}

		String content = editable.toString();
		if (TextUtils.isEmpty(content)) {
			showSubmitFailed();
			Logger.debug(TAG, "submitFeedback, feedback contentStr isEmpty!!");
			return;
		}

		String contactStr = contactEdit.getText().toString();
		String contact = TextUtils.isEmpty(contactStr) ? "" : contactStr;
		FeedbackTask task = new FeedbackTask(contact, getFeedbackType(), content, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showSubmitFailed() {
		ToastUtils.showToastRes(this, R.string.feedback_page_failed, Toast.LENGTH_SHORT);
	}

	private void resetForm() {
		// Clearing the content triggers MaxLengthWatcher, which disables submit and resets the
		// count to 0.
		questionText.setText(R.string.feedback_page_spinner_tag);
		contentEdit.setText("");
		typeSelected = false;
	}

	/**
	 * Keeps the submit button and the character count in sync with the content field after every
	 * edit.
	 */
	private class MaxLengthWatcher implements TextWatcher {
		private int maxLength = 0;

		public MaxLengthWatcher(int maxLen) {
			maxLength = maxLen;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable == null) {
				Logger.debug(TAG, "MaxLengthWatcher, afterTextChanged, arg0 = null!!");
				return;
			}
			// 输入文字长度
			int editLen = editable.length();
			// Text over the limit leaves the button state and count untouched.
			if (editLen > maxLength) {
				Logger.debug(TAG, "MaxLengthWatcher, afterTextChanged, len > mMaxLen!!");
				return;
			}
			//提交按钮可用状态变化
			boolean buttonEnabled = submitButton.isEnabled();
			// Empty content always disables submit; non-empty content enables it only once a type
			// is chosen, so content typed first is matched later by selectType.
			if (TextUtils.isEmpty(editable.toString())) {
				Logger.debug(TAG, "MaxLengthWatcher, afterTextChanged, isEmpty!!");
				if (buttonEnabled) {
					submitButton.setEnabled(false);
				}
			} else {
				if (!buttonEnabled && typeSelected) {
					submitButton.setEnabled(true);
				}
			}

			updateCount(editLen);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}
	}

}
