/*
 * Shows a header block of up to four scene tiles, each with an icon, title and subtitle, that open
 * their scene when tapped. init inflates the layout once, keeps the four tile views in a fixed
 * array and makes this view their click listener. setScenes decides how many tiles to show, and
 * bindItem fills or hides each one, leaving the scene in the tile's tag for onClick.
 */
package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Scene;

import java.util.ArrayList;

public class SearchSceneView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the four tiles in layout order. init fills it and nothing replaces it afterwards.
     */
    private View[] itemViews = null;

    public SearchSceneView(@NonNull Context context) {
        super(context);
        init();
    }

    public SearchSceneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchSceneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_search_header_scene, this);
        itemViews = new View[]{
            findViewById(R.id.view_search_header_scene_item_1),
            findViewById(R.id.view_search_header_scene_item_2),
            findViewById(R.id.view_search_header_scene_item_3),
            findViewById(R.id.view_search_header_scene_item_4)
        };
        for (View item : itemViews) {
            item.setOnClickListener(this);
        }
    }

    private void bindItem(View itemView, Scene scene) {
        // A null scene hides the tile. Its old tag may remain, but a hidden tile receives no
        // clicks.
        if (scene == null) {
            itemView.setVisibility(GONE);
        } else {
            itemView.setVisibility(VISIBLE);
            itemView.setTag(scene);
            SimpleDraweeView sceneIcon = (SimpleDraweeView) itemView.findViewById(R.id.item_search_header_scene_icon);
            TextView sceneTitle = (TextView) itemView.findViewById(R.id.item_search_header_scene_title);
            TextView sceneSubTitle = (TextView) itemView.findViewById(R.id.item_search_header_scene_sub_title);
            // The width-to-height ratio is 52:50, so a 100 px wide icon is drawn about 96 px tall.
            sceneIcon.setAspectRatio((float) 52D / 50);
            String image = scene.getIconUrl();
            if (image == null) {
                image = "";
            }
            sceneIcon.setImageURI(Uri.parse(image));
            sceneTitle.setText(scene.getTitle());
            sceneSubTitle.setText(scene.getSubTitle());
        }
    }

    public SearchSceneView setScenes(ArrayList<Scene> scenes) {
        // Fewer than two scenes hides the whole block. Two or three scenes show only the first two
        // tiles, so with three scenes the third is dropped. Four or more show the first four.
        if (scenes == null || scenes.size() < 2) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (scenes.size() < 4) {
                bindItem(itemViews[0], scenes.get(0));
                bindItem(itemViews[1], scenes.get(1));
                bindItem(itemViews[2], null);
                bindItem(itemViews[3], null);
            } else {
                bindItem(itemViews[0], scenes.get(0));
                bindItem(itemViews[1], scenes.get(1));
                bindItem(itemViews[2], scenes.get(2));
                bindItem(itemViews[3], scenes.get(3));
            }
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only bindItem sets tags, so a tap opens the scene last bound to that tile.
        if (tag != null && tag instanceof Scene) {
            Navigator.openScene(getContext(), ((Scene) tag).getId());
        }
    }
}
