/*
 * A vertical filter bar whose bank filter panel opens and closes over the page, and which writes
 * the chosen banks back into a Filter when committed. One AnalyticsClickListener handles every
 * click: the outside areas and the commit button close the panel, and the bank button toggles it.
 * showPanel binds the current Filter to the FilterBankView and attaches the outside listeners,
 * while hidePanel detaches them, so clicks outside count only while the panel is open. setFilter
 * should run before the panel is first shown, since showPanel passes the current filter to the
 * bank view.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.view.branch.filter.FilterBankView;

public class NewsletterFilterView extends LinearLayout {

  private Filter filter = null;
  private View contentView = null;
  private View clickTopView = null;
  private View bankFilterLayout = null;
  private View clickBottomView = null;
  private FilterBankView bankFilterView = null;
  private FilterCallback filterCallback = null;
  private String pageName;
  private String belongBlock;

  /**
   * Created with no page info; setBelongInfo supplies the page name and block once they are known.
   */
  private AnalyticsClickListener tracker = new AnalyticsClickListener(null, null) {
    public String handleClick(View view, int id) {
      // Taps on the areas around the panel, or on its backdrop layout, close it.
      if (id == R.id.view_newsletter_filter_click_top
              || id == R.id.view_newsletter_filter_click_bottom
              || id == R.id.view_newsletter_filter_bank_filter_layout) {
        hidePanel();
        return "Outside";
      } else if (id == R.id.view_newsletter_filter_bank_filter_btn) {
        toggleBankFilter();
        return "BankCtrlBtn";
      } else if (id == R.id.view_newsletter_filter_btn) {
        // Commit: the panel closes, the bank view's selected items and left index are copied into
        // the filter's local selected data, and then the callback is told the filter changed.
        hidePanel();
        if (filter != null) {
          NewsletterFilterView.this.filter.getLocalSelectedData().setSelectedBanks(bankFilterView.getSelectedItems());
          NewsletterFilterView.this.filter.getLocalSelectedData().setSelectedBankLeft(bankFilterView.getLeftIndex());
        }
        if (filterCallback != null) {
          filterCallback.onFilterChanged();
        }
        return "BankCommit";
      }
      return "Unknown";
    }

    @Override
    public Object getEventName(View view, int id) {
      return handleClick(view, id);
    }
  };

  public NewsletterFilterView(Context context) {
    super(context);
    initView();
  }

  public NewsletterFilterView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public NewsletterFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public void setBelongInfo(String pageName, String block) {
    this.pageName = pageName;
    // The class name is appended to the block, e.g. "Home" gives "HomeNewsletterFilterView" and
    // null gives "NewsletterFilterView".
    this.belongBlock = (block == null ? "" : block) + "NewsletterFilterView";
    tracker.setPageInfo(this.pageName, this.belongBlock);
  }

  private void initView() {
    inflate(getContext(), R.layout.view_newsletter_filter, this);
    setOrientation(LinearLayout.VERTICAL);

    clickTopView = findViewById(R.id.view_newsletter_filter_click_top);
    // The top area gets the listener here, but the backdrop layout only gets it in showPanel.
    bindClickListener(clickTopView);

    bankFilterLayout = findViewById(R.id.view_newsletter_filter_bank_filter_layout);

    clickBottomView = findViewById(R.id.view_newsletter_filter_click_bottom);
    bindClickListener(clickBottomView);

    contentView = findViewById(R.id.view_newsletter_filter_content);

    // consume all touches on the button layout so they don't fall through
    findViewById(R.id.view_newsletter_filter_btn_layout).setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    bindClickListener(findViewById(R.id.view_newsletter_filter_btn));
    bindClickListener(findViewById(R.id.view_newsletter_filter_bank_filter_btn));

    bankFilterView = (FilterBankView) findViewById(R.id.view_newsletter_filter_bank_layout);
  }

  public void bindClickListener(View view) {
    view.setOnClickListener(tracker);
  }

  private void hidePanel() {

    // The bottom area is hidden outright, while the top area and backdrop are only detached and
    // made non-clickable, so they stay in the layout but stop closing the panel.
    contentView.setVisibility(GONE);

    clickTopView.setOnClickListener(null);
    clickTopView.setClickable(false);

    bankFilterLayout.setOnClickListener(null);
    bankFilterLayout.setClickable(false);

    clickBottomView.setVisibility(GONE);
  }

  private void toggleBankFilter() {

    if (isPanelVisible()) {
      hidePanel();
    } else {
      showPanel();
    }
  }

  private boolean isPanelVisible() {
    return contentView.getVisibility() == VISIBLE;
  }

  public void showPanel() {

    // The bank view is rebound to the current filter on every open, and it closes the panel itself
    // through the register callback.
    bankFilterView.bind(filter, new FilterBankView.BankRegisterListener() {
      @Override
      public void onRegister() {
        hidePanel();
      }
    });

    contentView.setVisibility(VISIBLE);

    clickTopView.setOnClickListener(tracker);
    clickTopView.setClickable(true);

    bankFilterLayout.setOnClickListener(tracker);
    bankFilterLayout.setClickable(true);

    clickBottomView.setVisibility(VISIBLE);
  }

  /**
   * Returns true only when the panel was open and has now been hidden, so a caller can tell
   * whether this call acted.
   */
  public boolean hidePanelIfShown() {
    if (isPanelVisible()) {
      hidePanel();
      return true;
    }
    return false;
  }

  /**
   * Stored only; nothing is shown or rebound until showPanel runs.
   */
  public void setFilter(Filter filter, FilterCallback filterChangeCallback) {
    this.filter = filter;
    this.filterCallback = filterChangeCallback;
  }

  public interface FilterCallback {
    void onFilterChanged();
  }
}
