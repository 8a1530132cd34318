/*
 * Shows a row of up to five category slots, each with an icon and a name, filled from a list of
 * CategoryEntrance objects. initViews inflates the layout once and caches three slot-indexed
 * arrays. setEntrances fills those arrays and stores each entrance as its slot's tag, and onClick
 * reads the tag back to open NewsletterCategoryActivity for that entrance. The whole row is hidden
 * when fewer than three entrances are supplied.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;
import com.melmevio.waka.page.newsletter.NewsletterCategoryActivity;

import java.util.ArrayList;

public class CategoryEntranceView extends LinearLayout implements View.OnClickListener {

    /**
     * The three arrays are parallel: index i in each refers to the same slot, so they must keep
     * the same length and order.
     */
    private View[] entranceViews;
    private SimpleDraweeView[] entranceIcons;
    private TextView[] entranceTexts;

    public CategoryEntranceView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_newsletter_calegory_entrance, this);
        entranceViews = new View[]{
                findViewById(R.id.item_newsletter_category_entrance_1),
                findViewById(R.id.item_newsletter_category_entrance_2),
                findViewById(R.id.item_newsletter_category_entrance_3),
                findViewById(R.id.item_newsletter_category_entrance_4),
                findViewById(R.id.item_newsletter_category_entrance_5)
        };
        entranceIcons = new SimpleDraweeView[]{
                (SimpleDraweeView) findViewById(R.id.item_newsletter_category_entrance_1_icon),
                (SimpleDraweeView) findViewById(R.id.item_newsletter_category_entrance_2_icon),
                (SimpleDraweeView) findViewById(R.id.item_newsletter_category_entrance_3_icon),
                (SimpleDraweeView) findViewById(R.id.item_newsletter_category_entrance_4_icon),
                (SimpleDraweeView) findViewById(R.id.item_newsletter_category_entrance_5_icon)
        };
        entranceTexts = new TextView[]{
                (TextView) findViewById(R.id.item_newsletter_category_entrance_1_text),
                (TextView) findViewById(R.id.item_newsletter_category_entrance_2_text),
                (TextView) findViewById(R.id.item_newsletter_category_entrance_3_text),
                (TextView) findViewById(R.id.item_newsletter_category_entrance_4_text),
                (TextView) findViewById(R.id.item_newsletter_category_entrance_5_text),
        };
        // One listener serves all five slots; onClick tells them apart only by the tag
        // setEntrances stores on each slot.
        for (View v : entranceViews) {
            v.setOnClickListener(this);
        }

    }

    public CategoryEntranceView setEntrances(ArrayList<CategoryEntrance> entrances) {
        // A null list or one with fewer than three entries hides the whole row and leaves the
        // slots as they were. For example, 2 entries hide the row, while 4 entries fill slots 0 to
        // 3 and hide slot 4. Entries beyond the fifth are ignored because the loop runs over the
        // slot count.
        if (entrances != null && entrances.size() >= 3) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return this;
        }
        int limit = entrances.size();
        int count = entranceViews.length;
        for (int i = 0; i < count; i++) {
            if (i < limit) {
                CategoryEntrance entrance = entrances.get(i);
                entranceViews[i].setVisibility(VISIBLE);
                entranceViews[i].setTag(entrance);
                // A null icon becomes an empty string so that Uri.parse is never given null.
                entranceIcons[i].setImageURI(Uri.parse(entrance.getIcon() == null ? "" : entrance.getIcon()));
                entranceTexts[i].setText(entrance.getName());
            } else {
                entranceViews[i].setVisibility(GONE);
            }

        }
        return this;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A slot whose tag was never set, or holds another type, does nothing when tapped.
        if (tag != null && tag instanceof CategoryEntrance) {
            NewsletterCategoryActivity.start(v.getContext(), (CategoryEntrance) tag);
        }
    }
}
