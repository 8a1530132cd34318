/*
 * Shows home-page newsletter titles in a vertically rolling text view, and a tap opens the
 * newsletter whose title is at the roller's current position. setNewsletters keeps the list and
 * hands the roller the titles in the same order, so the roller's position is used directly as an
 * index into the list.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melmevio.waka.R;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.view.component.VerticalRollAnimTextView;

import java.util.ArrayList;

/**
 * 主页资讯(公告)
 */
public class HomeNewsletterView extends LinearLayout implements View.OnClickListener {

    private ArrayList<Newsletter> newsletters;
    private VerticalRollAnimTextView textView;

    public HomeNewsletterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HomeNewsletterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeNewsletterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns this, so the factory can create and fill the view in one expression; data must be
     * non-null because it is iterated.
     */
    public HomeNewsletterView setNewsletters(ArrayList<Newsletter> data) {
        this.newsletters = data;

        ArrayList<String> titles = new ArrayList<>();
        for (Newsletter newsletter : data) {
            String title = newsletter.getTitle();
            // A null title becomes an empty string, so the title list keeps one entry per
            // newsletter and its indexes stay aligned with the newsletter list.
            if (title == null) {
                title = "";
            }
            titles.add(title);
        }
        textView.setTexts(titles);
        return this;
    }

    public void initView() {
        inflate(getContext(), R.layout.view_main_page_newsletter, this);
        textView = (VerticalRollAnimTextView) findViewById(R.id.main_page_newsletter_anim_view);
        textView.setOnClickListener(this);
    }

    /**
     * 开始滚动
     */
    public void startRolling() {
        textView.rollUp();
    }

    public void stopRolling() {
        textView.stopRolling();
    }

    @Override
    public void onClick(View view) {
        int position = textView.getPosition();
        // A tap before any data is set, or with a position outside the list, does nothing.
        if (this.newsletters == null || position < 0 || position >= this.newsletters.size()) {
            return;
        }
        int newsletterId = this.newsletters.get(position).getId();
        Navigator.openNewsletter(getContext(), newsletterId);
    }
}
