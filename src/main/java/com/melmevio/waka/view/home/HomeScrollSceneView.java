/*
 * Shows scene cards on the home screen, each with an image, title and subtitle, sized from the
 * screen's short side. initViews computes the card width and margin and inflates the container,
 * and bindScenes replaces all cards. Each card stores its Scene as the plain view tag, which the
 * shared analytics listener reads both to open the scene and to report its id.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Scene;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeScrollSceneView extends LinearLayout {

    private LinearLayout contentLayout;

    public HomeScrollSceneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeScrollSceneView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Uses the passed context as the activity when it is one; initViews falls back otherwise.
     */
    public HomeScrollSceneView(@NonNull Context context, String pageName, String block) {
        super(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        analytics.setPageInfo(pageName, block);

        initViews();
    }

    /**
     * Removes existing cards first, so a repeat call replaces rather than appends. A null list
     * throws in the for-each.
     */
    public HomeScrollSceneView bindScenes(ArrayList<Scene> scenes) {
        contentLayout.removeAllViews();
        for (Scene scene : scenes) {
            View itemView = inflate(getContext(), R.layout.item_home_scroll_scene_item, null);
            bindScene(itemView, scene);
            contentLayout.addView(itemView);
        }

        return this;
    }

    private int itemWidth;
    private int itemMargin;
    private Activity activity;

    private void initViews() {
        // Falls back to the application's current activity whenever the constructor did not set
        // one, which is always the case for the two XML constructors.
        if (activity == null) {
            activity = MainApplication.getInstance().getCurrentActivity();
        }
        itemMargin = DensityUtil.dpToPx(activity, 6);
        // The width is the short side minus 4dp and three margins, then integer-divided by 13
        // before multiplying by 6. For example, with a 1080 px short side at 3x density: (1080 -
        // 12 - 54) / 13 * 6 = 78 * 6 = 468 px.
        itemWidth = (ScreenUtil.getShortSideCompat(activity) - DensityUtil.dpToPx(activity, 4) - itemMargin * 3) / 13 * 6;
        inflate(getContext(), R.layout.view_home_scroll_scene, this);
        contentLayout = (LinearLayout) findViewById(R.id.home_scroll_scene_content);
    }

    private void bindScene(View v, Scene scene) {
        // Every card gets the same fixed width and a left margin only.
        LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = itemMargin;
        v.setLayoutParams(lp);
        v.setOnClickListener(analytics);
        v.setTag(scene);
        SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.item_home_scroll_scene_item_img);
        TextView title = (TextView) v.findViewById(R.id.item_home_scroll_scene_item_title);
        TextView subtitle = (TextView) v.findViewById(R.id.item_home_scroll_scene_item_subtitle);

        String imgUrl = scene.getHomeUrl();
        if (imgUrl == null) {
            imgUrl = "";
        }
        img.setImageURI(Uri.parse(imgUrl));
        String temp = scene.getTitle();
        // An empty title or subtitle is hidden with INVISIBLE, so the card keeps the line's space.
        if (TextUtils.isEmpty(temp)) {
            title.setVisibility(INVISIBLE);
        } else {
            title.setText(temp);
            title.setVisibility(VISIBLE);
        }

        temp = scene.getSubTitle();
        if (TextUtils.isEmpty(temp)) {
            subtitle.setVisibility(INVISIBLE);
        } else {
            subtitle.setText(temp);
            subtitle.setVisibility(VISIBLE);
        }
    }

    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {

        @Override
        public Object handleClick(View view, int id) {
            return onItemClick(view, id);
        }

        // Returns HomeScrollSceneItem after opening the scene, or AnalyticsIgnore when the view
        // carries no Scene tag.
        public String onItemClick(View view, int id) {
            String behavior = null;

            Object tag = view.getTag();
            if (tag != null && tag instanceof Scene) {
                Navigator.openScene(getContext(), ((Scene) tag).getId());
                behavior = "HomeScrollSceneItem";
            } else {
                behavior = "AnalyticsIgnore";
            }
            return behavior;
        }

        @Override
        public Object getEventParams(View view, int id) {
            HashMap extras = null;

            Object tag = view.getTag();
            if (tag != null && tag instanceof Scene) {
                extras = new HashMap();
                extras.put("sceneId", String.valueOf(((Scene) tag).getId()));
            }

            return extras;
        }
    };
}
