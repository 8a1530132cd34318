/*
 * Shows an overlay prompt with a message and an optional button, and can start an ad reward
 * request for a placement id. loadPlacement stores the id, maps it to a type, records it in
 * analytics and hands the type to loadAd. loadAd starts either a DrawCodeTask or a SurpriseTask on
 * the shared thread pool, each with a callback built once per view and given this view.
 * notifyPointUpdate passes results to the PointUpdateListener along with the stored placement id,
 * so loadPlacement must run first for that id to be set. Button clicks go through one analytics
 * listener that hides the prompt before calling the caller's ButtonClickListener.
 */
package com.melmevio.waka.view.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.BankLogoUtils;
import com.melmevio.waka.entities.json.coin.SurpriseResp;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.coin.SurpriseTask;
import com.melmevio.waka.netimpl.drawcode.DrawCodeTask;

public class ADPromptView extends ConstraintLayout {
	/**
	 * Ad types chosen by loadPlacement; loadAd gives 4, 5 and 6 their own task or reward key,
	 * while 1 to 3 and the unmatched 0 all get the AD_REWARD SurpriseTask.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;

	private TextView messageView;
	private TextView buttonView;
	/**
	 * Overwritten by every show call, so the shorter show overloads (which pass null) clear any
	 * earlier callback.
	 */
	public ButtonClickListener clickListener;
	private PointUpdateListener pointListener;
	/**
	 * Set by each show; when false, hideIfCanHide leaves the prompt on screen.
	 */
	private boolean canHideByUser = true;
	/**
	 * One-shot action: runPendingLoginAction clears it whether or not it ran.
	 */
	private Runnable loginRunnable = null;
	/**
	 * Id from the last loadPlacement call, sent back by notifyPointUpdate; null until
	 * loadPlacement runs.
	 */
	private String placementId = null;
	public interface ButtonClickListener {
		void onClick(View view);
	}
	public interface PointUpdateListener {
		void onPointUpdate(String placementId, boolean success, double point);
	}

	public void setContainerBackgroundResource(int resId) {
		findViewById(R.id.view_ad_prompt_container).setBackgroundResource(resId);
	}

	/**
	 * A null block becomes an empty prefix, giving the block name "ADPromptView". Returns this so
	 * it can chain with setPointListener.
	 */
	public ADPromptView setBelongInfo(String pageName, String block) {
		analyticsClickListener.setPageInfo(pageName, (block == null ? "" : block) + "ADPromptView");
		return this;
	}

	public ADPromptView setPointListener(PointUpdateListener callback) {
		pointListener = callback;
		return this;
	}

	public ADPromptView(Context context) {
		super(context);
		init(context);
	}
	public ADPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ADPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_ad_prompt, this);

		setBackgroundColor(0x01000000);
		// Returning true consumes every touch on the overlay, so while it is shown taps do not
		// reach the views beneath it.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		messageView = (TextView) findViewById(R.id.view_ad_prompt_text);
		buttonView = (TextView) findViewById(R.id.view_ad_prompt_btn);
		// The button shares the analytics listener, whose handleClick hides the prompt before
		// running the callback.
		buttonView.setOnClickListener(analyticsClickListener);
	}

	public void show(final String message, final String btnText) {
		show(message, btnText, true);
	}

	public void show(final String message, final String btnText, final boolean canHideByBackPressed) {
		show(message, btnText, canHideByBackPressed, null);
	}

	/**
	 * A null or empty btnText hides the button and leaves a message-only prompt; otherwise the
	 * button shows btnText.
	 */
	public void show(final String message, final String btnText, final boolean canHideByUser,
					 final ButtonClickListener callback) {
		this.clickListener = callback;
		this.canHideByUser = canHideByUser;

		messageView.setText(message);

		if (TextUtils.isEmpty(btnText)) {
			buttonView.setVisibility(GONE);
		} else {
			buttonView.setText(btnText);
			buttonView.setVisibility(VISIBLE);
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * Returns true whenever the prompt was visible, even if canHideByUser kept it on screen, so
	 * the caller can treat the event as consumed. Returns false only when the prompt was already
	 * hidden.
	 */
	public boolean hideIfCanHide() {
		if (getVisibility() == VISIBLE) {
			if (canHideByUser) {
				setVisibility(GONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Ids that match none of the branches keep type 0, which loadAd handles like types 1 to 3.
	 */
	public void loadPlacement(String placementId) {
		this.placementId = placementId;
		int type = 0;
		if ("6050672147083368".equals(placementId)) {
			type = TYPE_3;
		} else if ("6080875137984483".equals(placementId)) {
			type = TYPE_2;
		} else if ("1030072206684341".equals(placementId)) {
			type = TYPE_1;
		} else if("1080785540476342".equals(placementId) || "932688937".equals(placementId)){
			type = TYPE_4;
		} else if ("932688242".equals(placementId)) {
			type = TYPE_5;
		} else if ("932688480".equals(placementId)) {
			type = TYPE_6;
		}
		Analytics.recordAdPlacement(getContext(), placementId, BankLogoUtils.getCurrentValue());
		loadAd(type);
	}

	/**
	 * Each call creates and starts a new task and overwrites the stored reference; nothing here
	 * cancels an earlier task. For example, type 5 sends HOME_AD_REWARD and type 0 sends
	 * AD_REWARD.
	 */
	public void loadAd(int adType) {
		if(adType == TYPE_4){
			drawCodeTask = new DrawCodeTask(getDrawCodeCallback());
			drawCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(adType == TYPE_5) {
			currentTask = new SurpriseTask(adType, "HOME_AD_REWARD", getSurpriseCallback());
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if (adType ==TYPE_6) {
			currentTask = new SurpriseTask(adType, "SIGN_AD_REWARD_NEW", getSurpriseCallback());
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			currentTask = new SurpriseTask(adType, "AD_REWARD", getSurpriseCallback());
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Hides the prompt before calling clickListener, so the callback sees it already gone; the
	 * returned string goes back to AnalyticsClickListener.
	 */
	private AnalyticsClickListener analyticsClickListener = new AnalyticsClickListener(null, null) {
		@Override
		public Object handleClick(View view, int viewId) {
			setVisibility(GONE);
			if (clickListener != null) {
				clickListener.onClick(view);
			}
			return "Ok";
		}
	};

	private SurpriseTask currentTask = null;
	private SurpriseCallback surpriseCallback = null;
	private DrawCodeTask drawCodeTask = null;
	private DrawCodeCallback drawCodeCallback = null;
	/**
	 * Created on first use and then reused, so every SurpriseTask started by this view shares one
	 * callback.
	 */
	private NetTask.NetTaskCallback<SurpriseResp> getSurpriseCallback() {
		if (surpriseCallback == null) {
			surpriseCallback = new SurpriseCallback(this);
		}
		return surpriseCallback;
	}

	/**
	 * Created on first use and reused across DrawCodeTask runs, like the surprise callback.
	 */
	public DrawCodeCallback getDrawCodeCallback(){
		if(drawCodeCallback == null){
			drawCodeCallback = new DrawCodeCallback(this);
		}
		return drawCodeCallback;
	}

	/**
	 * isLogin reaches the listener as its success flag; nothing happens without a listener.
	 */
	public void notifyPointUpdate(double point, boolean isLogin) {
		if (pointListener != null) {
			pointListener.onPointUpdate(placementId, isLogin, point);
		}
	}

	/**
	 * Posting through a main-looper Handler runs the action on the UI thread after the current
	 * work. If the user is not logged in, the action is dropped rather than kept.
	 */
	public void runPendingLoginAction() {
		if (loginRunnable != null) {
			if (AccountManager.isLogin(getContext())) {
				new Handler(Looper.getMainLooper()).post(loginRunnable);
			}
			loginRunnable = null;
		}
	}

	public void setLoginRunnable(Runnable loginRunnable) {
		this.loginRunnable = loginRunnable;
	}
}
