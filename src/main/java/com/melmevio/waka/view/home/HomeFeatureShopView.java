/*
 * Lays out featured branches as a row of fixed-width cards in the layout's LinearLayout. initView
 * computes the card width once from the screen's short side. setBranches clears the row and
 * inflates one card per branch, and bindItem fills in the image, names, up to two offer views and
 * the power description, then tags the card with its Branch. onClick reads that tag to open the
 * branch detail.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.view.branch.BranchViewUtil;

import java.util.ArrayList;

/**
 * 首页精选门店页面View
 *
 */

public class HomeFeatureShopView extends RelativeLayout implements View.OnClickListener {

  private int itemSpacing;
  private LinearLayout content;
  private int itemWidth;
  private Activity activity;

  /**
   * Only this constructor keeps the given activity; the others take the current activity from
   * MainApplication.
   */
  public HomeFeatureShopView(@NonNull Activity activity) {
    super(activity);
    this.activity = activity;
    initView();
  }

  public HomeFeatureShopView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public HomeFeatureShopView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    if (activity == null) {
      activity = MainApplication.getInstance().getCurrentActivity();
    }
    Resources resources = getResources();
    // Example: short side 1080, left inset 30, spacing 20 gives 1080 - 30 - 60 = 990; 990 / 13 =
    // 76 in integer division; 76 × 6 = 456 px, so the remainder is dropped before multiplying.
    itemWidth = (ScreenUtil.getShortSideCompat(activity) - resources
      .getDimensionPixelOffset(R.dimen.home_feature_shop_items_left)
      - (resources.getDimensionPixelOffset(R.dimen.home_feature_shop_item_spacing)) * 3)
      / 13
      * 6;
    itemSpacing = resources.getDimensionPixelOffset(R.dimen.home_feature_shop_item_spacing);

    inflate(getContext(), R.layout.view_home_feature_shop, this);
    content = (LinearLayout) findViewById(R.id.home_feature_shop_content);
  }

  private void bindItem(View item, Branch branch) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Every card, including the first, gets the spacing as its left margin.
    params.leftMargin = itemSpacing;
    item.setLayoutParams(params);
    item.setOnClickListener(this);
    // The whole Branch is stored so onClick can read its id.
    item.setTag(branch);
    SimpleDraweeView img = (SimpleDraweeView)
      item.findViewById(R.id.item_home_feature_shop_img);
    TextView displayName = (TextView)
      item.findViewById(R.id.item_home_feature_shop_display_name);
    TextView branchName = (TextView)
      item.findViewById(R.id.item_home_feature_shop_branch_name);
    LinearLayout offerContainer = (LinearLayout)
      item.findViewById(R.id.item_home_feature_shop_offer_container);

    String url = branch.getListUrl();
    // Images use a 4:3 aspect ratio; a null URL becomes an empty URI.
    img.setAspectRatio(1.3333334f);
    img.setImageURI(Uri.parse(url != null ? url : ""));
    displayName.setText(branch.getShopName());
    branchName.setText(branch.getBranchName());

    offerContainer.removeAllViews();
    ArrayList<Offer> offers = branch.getOffers();
    String appPowerDesc = null;
    if (offers != null && offers.size() > 0) {
      // The power description comes from the first offer only, even if later offers have one.
      appPowerDesc = offers.get(0).getAppPowerDesc();
      int size = offers.size();
      // 最多显示两条优惠
      int count = size > 2 ? 2 : size;
      for (int i = 0; i < count; i++) {
        offerContainer.addView(BranchViewUtil.createOfferView(getContext(), offers.get(i), false));
      }
    }
    // Hidden when there are no offers or the first offer's description is empty.
    if (TextUtils.isEmpty(appPowerDesc)) {
      item.findViewById(R.id.item_home_feature_shop_power_desc_layout).setVisibility(GONE);
    } else {
      item.findViewById(R.id.item_home_feature_shop_power_desc_layout).setVisibility(VISIBLE);
      ((TextView) item.findViewById(R.id.item_home_feature_shop_power_desc)).setText(appPowerDesc);
    }
  }

  /**
   * 设置门店列表
   *
   * @param branches 门店列表
   */
  public HomeFeatureShopView setBranches(ArrayList<Branch> branches) {
    // Replaces all existing cards, so each call shows only the new list.
    content.removeAllViews();
    for (Branch b : branches) {
      View item = inflate(getContext(), R.layout.item_home_feature_shop, null);
      bindItem(item, b);
      content.addView(item);
    }
    return this;
  }

  @Override
  public void onClick(View v) {
    Object object = v.getTag();
    if (object != null && object instanceof Branch) {
      // The branch id is cast to long for the navigator.
      Navigator.openBranchDetail(getContext(), (long) ((Branch) object).getId());
    }
  }
}
