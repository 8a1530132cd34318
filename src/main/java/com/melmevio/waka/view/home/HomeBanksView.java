/*
 * Shows featured banks in a horizontal pager with three banks per page and dot indicators.
 * setBanks fills one inflated page for every three banks, gives the page list to BankPagerAdapter,
 * rebuilds the dots and keeps them in step with the selected page through a page-change listener.
 * Each bank slot carries its bank id as a tag. onClick opens the bank list for the "more" title,
 * or the detail page for the tagged id.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

/**
 * 首页精选银行页面的View
 *
 */

public class HomeBanksView extends RelativeLayout implements View.OnClickListener {


  private ViewPager viewPager;
  private LinearLayout pointerContainer;
  /**
   * One dot per page, or null when there is only one page; the page-change listener reads it.
   */
  private ArrayList<View> pointers;

  public HomeBanksView(@NonNull Context context) {
    super(context);
    initViews();
  }

  public HomeBanksView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public HomeBanksView(@NonNull Context context, @Nullable AttributeSet attrs,
                       @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.view_home_feature_bank, this);

    viewPager = (ViewPager) findViewById(R.id.view_home_feature_bank_view_page);
    pointerContainer = (LinearLayout) findViewById(R.id.view_home_feature_bank_pointer_container);
    findViewById(R.id.view_home_feature_bank_title_more).setOnClickListener(this);
  }

  /**
   * 设置银行的列表
   *
   * @param banks 银行列表
   */
  public HomeBanksView setBanks(@NonNull ArrayList<FeatureBank> banks) {
    // An empty list hides the view; the loop then builds no pages and the adapter is empty.
    if (banks == null || banks.size() == 0) {
      setVisibility(GONE);
    }

    ArrayList<View> views = new ArrayList<>();
    // Shared across iterations: a new page is inflated at every multiple of three, and the next
    // two banks fill that same page.
    View itemView = null;
    int size = banks.size();
    for (int i = 0; i < size; ++i) {
      FeatureBank bank = banks.get(i);

      String bankCode = bank.getBankCode();
      String bankName = bank.getBankName();
      String description = bank.getDescription();
      long bankId = bank.getBankId();
      // A null code is replaced so the logo URL is built from a string.
      if (bankCode == null) {
        bankCode = "";
      }

      // 每页显示三个银行
      int tab = i % 3;
      // Example: 7 banks give i 0–2 on page 1, 3–5 on page 2, and 6 alone in the left slot of page
      // 3; a slot is made visible only when a bank fills it.
      if (tab == 0) {
        itemView = inflate(getContext(), R.layout.item_home_feature_bank, null);
        views.add(itemView);

        View leftItem = itemView.findViewById(R.id.item_home_feature_bank_left);
        // The long id is boxed to Long, which matches the instanceof check in onClick.
        leftItem.setTag(bankId);
        leftItem.setOnClickListener(this);
        leftItem.setVisibility(VISIBLE);

        SimpleDraweeView leftImg = (SimpleDraweeView) itemView.findViewById(R.id.item_home_feature_bank_left_img);
        leftImg.setImageURI(Uri.parse(AppUtils.getBankLogoUrl(bankCode)));
        TextView leftName = (TextView) itemView.findViewById(R.id.item_home_feature_bank_left_name);
        leftName.setText(bankName);
        TextView leftDescription = (TextView) itemView.findViewById(R.id.item_home_feature_bank_left_description);
        leftDescription.setText(description);
      } else if (tab == 1) {
        View centerItem = itemView.findViewById(R.id.item_home_feature_bank_center);
        centerItem.setVisibility(VISIBLE);
        centerItem.setTag(bankId);
        centerItem.setOnClickListener(this);

        SimpleDraweeView centerImg = (SimpleDraweeView) itemView.findViewById(R.id.item_home_feature_bank_center_img);
        centerImg.setImageURI(Uri.parse(AppUtils.getBankLogoUrl(bankCode)));
        TextView centerName = (TextView) itemView.findViewById(R.id.item_home_feature_bank_center_name);
        centerName.setText(bankName);
        TextView centerDescription = (TextView) itemView.findViewById(R.id.item_home_feature_bank_center_description);
        centerDescription.setText(description);
      } else if (tab == 2) {
        View rightItem = itemView.findViewById(R.id.item_home_feature_bank_right);
        rightItem.setVisibility(VISIBLE);
        rightItem.setTag(bankId);
        rightItem.setOnClickListener(this);

        SimpleDraweeView rightImg = (SimpleDraweeView) itemView.findViewById(R.id.item_home_feature_bank_right_img);
        rightImg.setImageURI(Uri.parse(AppUtils.getBankLogoUrl(bankCode)));
        TextView rightName = (TextView) itemView.findViewById(R.id.item_home_feature_bank_right_name);
        rightName.setText(bankName);
        TextView rightDescription = (TextView) itemView.findViewById(R.id.item_home_feature_bank_right_description);
        rightDescription.setText(description);
      }
    }
    // The adapter gets the page views themselves, not a factory.
    BankPagerAdapter adapter = new BankPagerAdapter(views);
    viewPager.setAdapter(adapter);

    //初始化指示点
    this.pointers = null;
    int pageCount = views.size();
    if (views.size() > 1) {
      // This offset is used as left and right padding on each dot.
      int px6 = getResources().getDimensionPixelOffset(R.dimen.home_feature_bank_pointer_padding_h);
      pointers = new ArrayList<>();
      pointerContainer.removeAllViews();
      for (int i = 0; i < pageCount; i++) {
        ImageView pointer = new ImageView(getContext());
        pointer.setImageResource(R.drawable.home_bank_pointer_selector);
        pointer.setPadding(px6, 0, px6, 0);
        // The first dot starts selected to match page 0.
        if (i == 0) {
          pointer.setSelected(true);
        }
        pointers.add(pointer);
        pointerContainer.addView(pointer);
      }
    }

    // The listener reads the pointers field when a page is selected, so it uses whatever dot list
    // is current at that time.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (pointers != null && pointers.size() > 0) {
          int count = pointers.size();
          for (int i = 0; i < count; i++) {
            // Selects exactly the dot at the new position and clears all others.
            pointers.get(i).setSelected(i == position);
          }
        }
      }
    });

    return this;
  }

  @Override
  public void onClick(View v) {
    // The title has its own id; every bank slot is recognised by its Long tag instead.
    if (v.getId() == R.id.view_home_feature_bank_title_more) {
      //跳转到银行列表页面
      Navigator.openBankList(getContext());
    } else {

      Object object = v.getTag();
      //防止空指针
      if (object != null && object instanceof Long) {
        // 跳转银行详情页面
        Navigator.openBankDetail(getContext(), (Long) object);
      }
    }
  }

  /**
   * Serves prebuilt page views: instantiateItem adds the stored view and destroyItem removes that
   * same view, so pages are reused while swiping, and pages are matched by identity.
   */
  public static class BankPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public BankPagerAdapter(ArrayList<View> views) {
      this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object
    ) {
      container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(views.get(position));
      return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

  }

}
