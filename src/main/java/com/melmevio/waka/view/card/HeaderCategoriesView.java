/*
 * Shows up to eight hot-category tiles and opens the credit card list filtered by a tile's
 * category ids when it is tapped. initView finds the eight tiles by building their resource names.
 * setCategories binds categories to tiles by index and clears the tag on unused tiles. The shared
 * click listener reads each tile's HotCategory tag both to navigate and to report the category
 * name and tile position.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.entities.model.card.HotCategory;
import com.melmevio.waka.page.card.CreditCardListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HeaderCategoriesView extends ConstraintLayout {

    /**
     * Eight tiles indexed 0 to 7, in the same order as their resource names.
     */
    private View[] items;
    private AnalyticsClickListener listener;

    public HeaderCategoriesView(Context context, String pageName, String blockName) {
        super(context);
        initAnalytics(pageName, blockName);
        initView(context);
    }

    private void initAnalytics(String pageName, String blockName) {
        listener = new AnalyticsClickListener(pageName, blockName) {
            @Override
            public Object handleClick(View view, int id) {
                Object tag = view.getTag();
                String node;
                if (tag != null && tag instanceof HotCategory) {
                    CreditCardListActivity.start(HeaderCategoriesView.this.getContext(), null,
                            ((HotCategory) tag).getCategoryIds());
                    node = "CategoryItem";
                } else {
                    // Tiles with no tag, left by setCategories as unused, navigate nowhere.
                    node = "AnalyticsIgnore";
                }
                return node;
            }

            @Override
            public Object getEventParams(View view, int id) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof HotCategory) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("categoryName", ((HotCategory) tag).getName());

                    // Maps tile ids 1 to 7 to positions 1 to 7; tile 0 keeps the default of 0.
                    int position = 0;
                    if (id == R.id.credit_card_categories_item_1) {
                        position = 1;
                    } else if (id == R.id.credit_card_categories_item_2) {
                        position = 2;
                    } else if (id == R.id.credit_card_categories_item_3) {
                        position = 3;
                    } else if (id == R.id.credit_card_categories_item_4) {
                        position = 4;
                    } else if (id == R.id.credit_card_categories_item_5) {
                        position = 5;
                    } else if (id == R.id.credit_card_categories_item_6) {
                        position = 6;
                    } else if (id == R.id.credit_card_categories_item_7) {
                        position = 7;
                    }
                    params.put("position", String.valueOf(position));
                    return params;

                }
                // Untagged tiles report no parameters.
                return null;
            }
        };
    }

    private void initView(Context context) {
        inflate(context, R.layout.header_credit_card_categories, this);
        items = new View[8];
        // Builds names credit_card_categories_item_0 through _7 and attaches the shared listener
        // to each.
        for (int i = 0; i < 8; i++) {
            // item views are looked up by their resource name
            items[i] = findViewById(ResourceUtil.getResIdByName(context, "credit_card_categories_item_" + i));
            items[i].setOnClickListener(listener);
        }
    }

    /**
     * A null or empty list hides the whole header and returns null; otherwise returns this.
     */
    public HeaderCategoriesView setCategories(ArrayList<HotCategory> categories) {
        if (categories == null || categories.size() == 0) {
            setVisibility(GONE);
            return null;
        }
        setVisibility(VISIBLE);
        int size = categories.size();
        // Four or fewer categories show one row: tiles 4 to 7 are GONE, and unfilled tiles among 0
        // to 3 stay INVISIBLE so the filled ones keep their places. For example, 3 categories bind
        // tiles 0 to 2, make tile 3 invisible and hide 4 to 7.
        if (size <= 4) {
            for (int i = 0; i < 8; i++) {
                if (i >= 4) {
                    items[i].setTag(null);
                    items[i].setVisibility(GONE);
                } else if (i >= size) {
                    items[i].setTag(null);
                    items[i].setVisibility(INVISIBLE);
                } else {
                    bindCategory(items[i], categories.get(i));
                }
            }
        } else {
            // More than four fills both rows; unfilled tiles stay INVISIBLE, e.g. 6 categories
            // leave tiles 6 and 7 blank, and categories past the eighth are ignored.
            for (int i = 0; i < 8; i++) {
                if (i >= size) {
                    items[i].setTag(null);
                    items[i].setVisibility(INVISIBLE);
                } else {
                    bindCategory(items[i], categories.get(i));
                }
            }
        }
        return this;
    }

    private void bindCategory(@NonNull View item, @NonNull HotCategory category) {
        // The tag links the tile to its category for the click listener, and VISIBLE undoes an
        // earlier hide.
        item.setTag(category);
        item.setVisibility(VISIBLE);
        ((TextView) item.findViewById(R.id.item_credit_card_category_name)).setText(category.getName());
        String iconUrl = category.getIcon();
        SimpleDraweeView icon = (SimpleDraweeView) item.findViewById(R.id.item_credit_card_category_icon);
        // A null icon URL becomes "" before parsing.
        icon.setImageURI(Uri.parse(iconUrl == null ? "" : iconUrl));
    }

}
