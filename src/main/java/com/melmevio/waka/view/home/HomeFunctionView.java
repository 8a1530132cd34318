/*
 * Shows up to five tappable shortcut slots on the home page, each with an image and a title,
 * filled from a list of HomeFunction entries. initViews looks up the five slot views by built
 * resource names and stores them in three index-aligned arrays. setFunctions stores the list, and
 * bindFunctions writes each entry into the next free slot, storing its target kind and destination
 * in the slot's tags. onClick logs a per-slot analytics event, then reads those tags back to open
 * either a branch search or a web page.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;

/**
 * 主页面功能区域
 */
public class HomeFunctionView extends LinearLayout implements View.OnClickListener {

    /**
     * Entry i of all three arrays belongs to the slot whose ids are built from the number i, which
     * runs from 0 to 4.
     */
    private View[] functionViews;
    private TextView[] titleViews;
    private SimpleDraweeView[] imageViews;

    public HomeFunctionView(Context context) {
        super(context);
        initViews();
    }

    public HomeFunctionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeFunctionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_main_page_function, this);
        functionViews = new View[5];
        titleViews = new TextView[5];
        imageViews = new SimpleDraweeView[5];
        for (int i = 0; i < 5; i++) {
            // Ids are resolved by name, so the inflated layout must define
            // main_page_function_top_0 through _4, each with matching _text and _image views.
            int resId = ResourceUtil.getResIdByName(getContext(), "main_page_function_top_" + i);
            functionViews[i] = findViewById(resId);
            functionViews[i].setOnClickListener(this);

            resId = ResourceUtil.getResIdByName(getContext(), "main_page_function_top_" + i + "_text");
            titleViews[i] = (TextView) findViewById(resId);

            resId = ResourceUtil.getResIdByName(getContext(), "main_page_function_top_" + i + "_image");
            imageViews[i] = (SimpleDraweeView) findViewById(resId);
        }
    }

    /**
     * Holds the last list passed to setFunctions, kept by reference and returned as-is by
     * getFunctions.
     */
    private ArrayList<HomeFunction> functions;

    private void bindFunctions() {
        // Every slot is hidden first, so a slot filled by an earlier, longer list does not stay
        // visible.
        for (View view : functionViews) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        int visibleCount = 0;
        for (HomeFunction functionEntity : functions) {
            // Entries past the fifth are ignored: with seven functions, slots 0 to 4 show the
            // first five.
            if (visibleCount >= 5) {
                break;
            }
            functionViews[visibleCount].setVisibility(View.VISIBLE);
            int target = functionEntity.getTarget();
            // The target kind goes under R.id.function_target and the destination goes in the
            // plain tag. onClick ignores the slot unless the kind is an Integer and the
            // destination is a String.
            functionViews[visibleCount].setTag(R.id.function_target, target);
            // Kind 1 stores the content as an id for the branch search, and kind 2 stores a URL
            // for the web view. For any other kind only the kind tag is set here.
            if (target == 1) {
                String id = functionEntity.getContent();
                functionViews[visibleCount].setTag(id); // id
            } else if (target == 2) {
                String url = functionEntity.getUrl();
                functionViews[visibleCount].setTag(url); // url
            }

            String url = functionEntity.getImgUrl();
            // Uri.parse throws on null, so a missing image URL is replaced with an empty string.
            imageViews[visibleCount].setImageURI(Uri.parse(url != null ? url : ""));
            titleViews[visibleCount].setText(functionEntity.getName());

            visibleCount++;
        }
        // With two functions, two slots are filled and the whole view is hidden.
        if (visibleCount < 3) { // 至少展示3个
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏可见功能项的图片
     */
    public void hideImages() {
        // INVISIBLE keeps each image's space, so the row does not shift; showImage restores one
        // image by slot index, 0 to 4.
        int size = functionViews.length;
        for (int i = 0; i < size; i++) {
            if (functionViews[i].getVisibility() == View.VISIBLE) {
                imageViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void showImage(int index) {
        imageViews[index].setVisibility(View.VISIBLE);
    }

    public ArrayList<HomeFunction> getFunctions() {
        return functions;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.main_page_function_top_0) {
            Analytics.trackEvent(getContext(), "YH_01_03_01_01");
        } else if (viewId == R.id.main_page_function_top_1) {
            Analytics.trackEvent(getContext(), "YH_01_03_02_01");
        } else if (viewId == R.id.main_page_function_top_2) {
            Analytics.trackEvent(getContext(), "YH_01_03_03_01");
        } else if (viewId == R.id.main_page_function_top_3) {
            Analytics.trackEvent(getContext(), "YH_01_03_04_01");
        } else if (viewId == R.id.main_page_function_top_4) {
            Analytics.trackEvent(getContext(), "YH_01_03_05_01");
        }

        Object tag = view.getTag();
        Object tagTarget = view.getTag(R.id.function_target);
        if (tag == null || !(tag instanceof String) || tagTarget == null || !(tagTarget instanceof Integer)) {
            return;
        }
        if ((Integer) tagTarget == 1) {
            String shopId = (String) tag;
            BranchSearchActivity.start(getContext(), shopId);
        } else if ((Integer) tagTarget == 2) {
            String target = (String) tag;
            // Relative paths get the embed host prepended, so "/promo" opens the host followed by
            // "/promo". Anything starting with "http", https included, is used unchanged.
            if (!target.startsWith("http")) {
                target = AppConfig.getAppEmbedHost() + target;
            }
            WebViewActivity.start(getContext(), target, "");
        }
    }

    /**
     * Replaces the list and rebinds at once; the list must be non-null because bindFunctions
     * iterates it.
     */
    public void setFunctions(ArrayList<HomeFunction> functions) {
        this.functions = functions;
        bindFunctions();
    }
}
