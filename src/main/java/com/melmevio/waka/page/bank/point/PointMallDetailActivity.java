/*
 * Loads one point-mall product by id and shows its images, name, point price, struck-through
 * market price, point value and bank, with a button that opens the product's source link.
 * parseIntent reads the id and finishes the screen when it is missing. initData and
 * pull-to-refresh both call loadDetail, which starts a detail task only when none is pending. The
 * shared callback acts only for the current task, clears it when the task ends so the next refresh
 * can start, and then fills the content views, shows a network-error toast or shows the invalid
 * view.
 */
package com.melmevio.waka.page.bank.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scrollablelayout.ScrollableRefreshLayout;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.ImageUrls;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.UrlJumpUtils;
import com.melmevio.waka.entities.json.bank.point.PointMallResp;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.netimpl.bank.point.PointMallDetailTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.view.bank.point.PointPriceFormatter;
import com.melmevio.waka.view.component.CommonBanner;
import com.melmevio.waka.view.component.banner.Banner;

import java.util.Arrays;
import java.util.HashMap;

public class PointMallDetailActivity extends BasicActivity {
	private static final String KEY_DATA_ID = "INTENT_EXTRA_KEY_DATA_ID";

	private ScrollableRefreshLayout refreshLayout;
	private TextView buyButton;

	private LinearLayout imageContainer;
	private TextView nameText;
	private TextView pointPriceText;
	private TextView marketPriceText;
	private TextView pointValueText;
	private View contentView;
	private View bankLayout;
	private ImageView bankIcon;
	private TextView bankNameText;
	private View invalidView;

	private PointMall detail;
	/**
	 * Stays -1 when the extra is absent, and -1 finishes the screen; createIntent only ever stores
	 * a positive id.
	 */
	private int dataId = -1;

	@Override
	public String getPageName() {
		return "PointMallDetailAct";
	}

	/**
	 * The analytics title carries the mall id and, once a detail is loaded, the product name.
	 */
	@Override
	public String getPageTitle() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("mallId", dataId);
		if (detail != null) {
			params.put("productName", detail.getProductName());
		}

		return AnalyticsUtils.buildTitle("银行积分_商品详情", params);
	}

	/**
	 * getPageName returns a constant, so its value is already available while this field is
	 * initialised.
	 */
	private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {

		@Override
		public Object handleClick(View v, int clickId) {
			return getClickTag(v, clickId);
		}

		public String getClickTag(View v, int clickId) {
			if (clickId == R.id.activity_point_mall_detail_back) {
				finish();
				return "Back";
			} else if (clickId == R.id.activity_point_mall_detail_btn) {
				// The buy button is made visible only by showDetail, after detail has been set.
				// With no source URL a toast is shown instead of opening a link.
				String sourceUrl = detail.getSourceUrl();
				if (TextUtils.isEmpty(sourceUrl)) {
					ToastUtils.show(getBaseContext(), "请下载该商品银行APP进行领取", 0);
				} else {
					UrlJumpUtils.openUrl(getBaseContext(), sourceUrl);
				}
				return "RaceBuy";
			} else {
				return "AnalyticsIgnore";
			}
		}
	};

	@Override
	protected void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			dataId = intent.getIntExtra(KEY_DATA_ID, -1);
		}
		// Covers both a missing intent and a missing extra, since either leaves dataId at -1.
		if (dataId == -1) {
			ToastUtils.show(this, "数据信息错误，请刷新重试~", 0);
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_point_mall_detail;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xFFF7F7F7;
	}

	@Override
	protected void findViews() {
		refreshLayout = findViewById(R.id.activity_point_mall_detail_refresh);
		buyButton = findViewById(R.id.activity_point_mall_detail_btn);
		imageContainer = findViewById(R.id.activity_point_mall_detail_image_container);
		nameText = findViewById(R.id.activity_point_mall_detail_name);
		pointPriceText = findViewById(R.id.activity_point_mall_detail_point_price);
		marketPriceText = findViewById(R.id.activity_point_mall_detail_market_price);
		pointValueText = findViewById(R.id.activity_point_mall_detail_point_value);
		contentView = findViewById(R.id.activity_point_mall_detail_content);
		bankLayout = findViewById(R.id.activity_point_mall_detail_bank_layout);
		bankIcon = findViewById(R.id.activity_point_mall_detail_bank_icon);
		bankNameText = findViewById(R.id.activity_point_mall_detail_bank_name);
		invalidView = findViewById(R.id.activity_point_mall_detail_invalid);
	}

	@Override
	protected void initViews() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDetail();
			}
		});
		findViewById(R.id.activity_point_mall_detail_back).setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		// Draws the market price struck through.
		marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Content and buy button stay hidden until showDetail has a product to fill them with.
		contentView.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		loadDetail();
	}

	/**
	 * A null product leaves every view as it was, including the hidden content.
	 */
	private void showDetail(PointMall pointMall) {
		if (pointMall != null) {
			detail = pointMall;

			imageContainer.removeAllViews();
			String[] imageUrls = pointMall.getProductImageUrls();
			if (imageUrls != null && imageUrls.length > 0) {
				int len = imageUrls.length;
				// Each URL is replaced in the product's own array by its 500x500 resized form
				// before the banner gets the list.
				for (int i = 0; i < len; i++) {
					imageUrls[i] = ImageUrls.getResizedUrl(imageUrls[i], 500, 500);
				}
				CommonBanner banner = CommonBanner.createBanner(this, 720.0F, 720.0F, getPageName(), null);
				banner.setIndicatorAlign(Banner.PageIndicatorAlign.CENTER_HORIZONTAL);
				banner.setImageUrls(Arrays.asList(imageUrls));
				banner.setDefaultImageResId(R.mipmap.default_point_mall_detail_banner_image);
				imageContainer.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			nameText.setText(pointMall.getProductName());
			Integer point = pointMall.getProductPoint();
			Float price = pointMall.getProductPrice();
			final CharSequence pointPrice = PointPriceFormatter.format(getResources(), point, price);
			pointPriceText.setText(pointPrice);
			// The point line is hidden whenever the formatter returns null or empty text.
			if (pointPrice == null || pointPrice.length() == 0) {
				pointPriceText.setVisibility(View.GONE);
			} else {
				pointPriceText.setVisibility(View.VISIBLE);
			}
			Float marketPrice = pointMall.getMarketPrice();
			// A missing or negative market price hides the line. Example: 99.0 shows as 99, and
			// 99.5 stays 99.5.
			if (marketPrice == null || marketPrice < 0) {
				marketPriceText.setText(null);
				marketPriceText.setVisibility(View.GONE);
			} else {
				marketPriceText.setVisibility(View.VISIBLE);
				// whole prices are shown without a decimal part
				marketPriceText.setText("市场价：" + (marketPrice.floatValue() == marketPrice.intValue() ? String.valueOf(marketPrice.intValue()) : String.valueOf(marketPrice.floatValue())) + "元");
			}

			String pointValue = pointMall.getPointValue();
			if (TextUtils.isEmpty(pointValue)) {
				pointValueText.setVisibility(View.GONE);
			} else {
				pointValueText.setVisibility(View.VISIBLE);
				pointValueText.setText(pointValue);
			}

			String bankCode = pointMall.getBankCode();
			String bankName = pointMall.getBankName();
			// The bank row needs a code to fetch the logo, so without one the whole row is hidden
			// even when a name exists.
			if (TextUtils.isEmpty(bankCode)) {
				bankLayout.setVisibility(View.GONE);
			} else {
				bankLayout.setVisibility(View.VISIBLE);
				ImageLoader.load(bankIcon, AppUtils.getBankLogoUrl(bankCode), -1);
				bankNameText.setText(bankName);
			}
			contentView.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called when the server flags the product invalid; the next load's onStart hides the view
	 * again.
	 */
	public void showInvalid() {
		invalidView.setVisibility(View.VISIBLE);
	}

	/**
	 * Non-null while a request is pending; loadDetail ignores further calls until success, failure
	 * or error clears it.
	 */
	private PointMallDetailTask detailTask = null;
	private NetTask.NetTaskCallback<PointMallResp> detailCallback = null;

	private void loadDetail() {
		if (detailTask == null) {
			detailTask = new PointMallDetailTask(getDetailCallback(), dataId);
			detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Created once. Each handler acts only for the current detailTask; success, failure and error
	 * all clear the task and stop the refresh spinner before touching the views, and exceptions
	 * from the view updates are caught and printed.
	 */
	private NetTask.NetTaskCallback<PointMallResp> getDetailCallback() {
		if (detailCallback == null) {
			detailCallback = new NetTask.NetTaskCallback<PointMallResp>() {
				@Override
				public void onStart(NetTask task) {
					if (task.equals(detailTask)) {
						try {
							refreshLayout.setRefreshing(true);
							invalidView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onSuccess(NetTask task, PointMallResp resp) {
					if (task.equals(detailTask)) {
						detailTask = null;
						refreshLayout.setRefreshing(false);
						try {
							showDetail(resp.getPointMallDetail());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(NetTask task, PointMallResp resp) {
					if (task.equals(detailTask)) {
						detailTask = null;
						refreshLayout.setRefreshing(false);
						try {
							// A null response is treated as a network error and a response flagged
							// invalid shows the invalid view; any other failure only stops the
							// spinner.
							if (resp == null) {
								ToastUtils.showNetworkError(getBaseContext(), false);
							} else if (resp.isInvalid()) {
								showInvalid();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(NetTask task) {
					if (task.equals(detailTask)) {
						detailTask = null;
						refreshLayout.setRefreshing(false);
						try {
							ToastUtils.showNetworkError(getBaseContext(), false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		return detailCallback;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity, which Android needs to
	 * start an activity from such a context; nothing starts when createIntent returns null.
	 */
	public static void start(@NonNull Context context, Integer dataId) {
		Intent intent = createIntent(context, dataId);
		if (intent != null) {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null unless the context is present and dataId is positive; a dataId of 0, a negative
	 * one or null gives no intent.
	 */
	public static Intent createIntent(Context context, Integer dataId) {
		final Intent intent;
		if (context != null && dataId != null && dataId > 0) {
			intent = new Intent(context, PointMallDetailActivity.class);
			intent.putExtra(KEY_DATA_ID, dataId);
		} else {
			intent = null;
		}
		return intent;
	}


}
