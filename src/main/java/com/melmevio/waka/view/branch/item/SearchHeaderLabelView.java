/*
 * Shows up to ten labels, each with a name and an icon loaded from a URL, and opens another screen
 * when one is tapped. The constructor builds an analytics click listener under block + "Label"
 * first, then finds the ten item views by generated ids and attaches that listener to each.
 * setLabels binds labels to slots in order, using at most five slots when there are five or fewer
 * labels and up to ten otherwise. Each bound slot holds its SearchHeaderLabel as its tag, which
 * the listener reads to pick the target screen and build event params.
 */
package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.entities.model.branch.SearchHeaderLabel;
import com.melmevio.waka.page.branch.BranchForLabelActivity;
import com.melmevio.waka.page.card.CreditCardListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可展示5或10个显示标签及位置图片的容器。
 */
public class SearchHeaderLabelView extends ConstraintLayout {
    private AnalyticsClickListener analyticsListener;
    private View[] itemViews;

    public SearchHeaderLabelView(Context context, String pageName, String block) {
        super(context);
        // The listener must exist before initViews, which attaches it to every item.
        initAnalytics(pageName, block + "Label");
        initViews(context);
    }

    private void initAnalytics(String pageName, String block) {
        analyticsListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public Object handleClick(View clickView, int viewType) {
                Object labelTag = clickView.getTag();

                if (labelTag != null && labelTag instanceof SearchHeaderLabel) {
                    // Target 1 opens BranchForLabelActivity with the label; 2 opens
                    // CreditCardListActivity with the label's param split on commas, so "a,b"
                    // gives {"a","b"} and a null param gives null; 3 calls ActUtil.launch with all
                    // nulls; any other value opens nothing but still returns "Item".
                    int clickTarget = ((SearchHeaderLabel) labelTag).getTarget();
                    if (clickTarget == 1) {
                        BranchForLabelActivity.start(SearchHeaderLabelView.this.getContext(), (SearchHeaderLabel) labelTag);
                    } else if (clickTarget == 2) {
                        String[] cardTypes = null;
                        String typeStr = ((SearchHeaderLabel) labelTag).getParam();
                        if (typeStr != null) {
                            cardTypes = typeStr.split(",");
                        }
                        CreditCardListActivity.start(SearchHeaderLabelView.this.getContext(), null, cardTypes);
                    } else if (clickTarget == 3) {
                        ActUtil.launch(SearchHeaderLabelView.this.getContext(), null, null, null);
                    }
                    return "Item";
                }
                return "AnalyticsIgnore";
            }

            @Override
            public Object getEventParams(View clickView, int viewType) {
                Object labelTag = clickView.getTag();
                if (labelTag != null && labelTag instanceof SearchHeaderLabel) {
                    HashMap<String, String> extraInfo = new HashMap<>();
                    extraInfo.put("labelName", ((SearchHeaderLabel) labelTag).getName());

                    // Position comes from matching viewType against the ids of items 1 to 9; item
                    // 0 or any other value leaves 0.
                    int labelPosition = 0;
                    if (viewType == R.id.header_search_label_item_1) {
                        labelPosition = 1;
                    } else if (viewType == R.id.header_search_label_item_2) {
                        labelPosition = 2;
                    } else if (viewType == R.id.header_search_label_item_3) {
                        labelPosition = 3;
                    } else if (viewType == R.id.header_search_label_item_4) {
                        labelPosition = 4;
                    } else if (viewType == R.id.header_search_label_item_5) {
                        labelPosition = 5;
                    } else if (viewType == R.id.header_search_label_item_6) {
                        labelPosition = 6;
                    } else if (viewType == R.id.header_search_label_item_7) {
                        labelPosition = 7;
                    } else if (viewType == R.id.header_search_label_item_8) {
                        labelPosition = 8;
                    } else if (viewType == R.id.header_search_label_item_9) {
                        labelPosition = 9;
                    }
                    extraInfo.put("position", String.valueOf(labelPosition));
                    return extraInfo;
                }
                // No params for views without a label tag.
                return null;
            }
        };
    }

    private void initViews(Context context) {
        final int paddingTop = 7;
        final int paddingBottom = 5;
        // 7dp top and 5dp bottom padding, converted to pixels for this device.
        setPadding(0, DensityUtil.dpToPx(context, paddingTop), 0, DensityUtil.dpToPx(context, paddingBottom));
        inflate(context, R.layout.header_search_function, this);
        itemViews = new View[10];//find ahead, simple but not so flexible.
        for (int i = 0; i < 10; i++) {
            // Ids are resolved by name, so the layout must define header_search_label_item_0
            // through header_search_label_item_9 for every slot to be found.
            itemViews[i] = findViewById(ResourceUtil.getResIdByName(context, "header_search_label_item_" + i));
            itemViews[i].setOnClickListener(analyticsListener);
        }
    }

    public SearchHeaderLabelView setLabels(ArrayList<SearchHeaderLabel> labels) {
        // A null or empty list hides the whole view; the slots keep their previous tags.
        if (labels == null || labels.size() == 0) {
            setVisibility(GONE);
            return null;
        }
        int realLabelSize = labels.size();
        // E.g. 3 labels bind slots 0-2 and hide 3-9; 7 labels bind 0-6 and hide 7-9; labels past
        // the tenth are never shown.
        if (realLabelSize <= 5) {
            //最多显示5个
            for (int i = 0; i < 10; i++) {
                if (i >= 5) {
                    // Clearing the tag makes the listener treat this slot as having no label.
                    itemViews[i].setTag(null);
                    itemViews[i].setVisibility(GONE);
                } else {
                    //i < 5
                    if (i >= realLabelSize) {
                        itemViews[i].setTag(null);
                        itemViews[i].setVisibility(GONE);
                    } else {
                        //i < realLabelSize && i < 5
                        bindLabel(itemViews[i], labels.get(i));
                    }
                }
            }
        } else {
            //最多显示10个
            for (int i = 0; i < 10; i++) {
                if (i >= realLabelSize) {
                    itemViews[i].setTag(null);
                    itemViews[i].setVisibility(GONE);
                } else {
                    bindLabel(itemViews[i], labels.get(i));
                }
            }
        }
        return this;
    }

    private void bindLabel(@NonNull View itemView, @NonNull SearchHeaderLabel label) {
        // The click listener reads this tag for the target and the event params.
        itemView.setTag(label);
        itemView.setVisibility(VISIBLE);

        TextView nameText = itemView.findViewById(R.id.item_search_list_label_name);
        nameText.setText(label.getName());

        String iconUrl = label.getImageUrl();
        SimpleDraweeView labelIcon = itemView.findViewById(R.id.item_search_list_label_icon);
        // Uri.parse needs a non-null string, so a missing URL becomes an empty one.
        if (iconUrl == null) {
            iconUrl = "";
        }
        labelIcon.setImageURI(Uri.parse(iconUrl));
    }
}
