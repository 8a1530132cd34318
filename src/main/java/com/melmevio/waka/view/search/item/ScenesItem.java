/*
 * Shows a grid of scenes, either two or four of them, and opens the tapped scene. bindScenes picks
 * the layout from the list size and calls bindScene for each slot it fills. bindScene stores the
 * Scene as the slot's tag and attaches the shared analytics listener, whose callbacks read that
 * tag to navigate and to build event parameters.
 */
package com.melmevio.waka.view.search.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Scene;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenesItem extends LinearLayout {

  private ArrayList<Scene> scenes;
  /**
   * The bottom row, which holds the third and fourth slots. It is hidden when only two scenes are
   * shown.
   */
  private View bottomContent = null;

  /**
   * Field initializers run before any constructor body, so the three-argument constructor can call
   * setPageInfo on this listener. The two XML constructors leave the page and block as null.
   */
  private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {

    @Override
    public String getEventName(View v, int contentId){
      // Navigation runs inside getEventName and only when the tag is a Scene. The event name is
      // returned either way.
      Object data = v.getTag();
      if (data != null && data instanceof Scene) {
        Navigator.openScene(v.getContext(), ((Scene) data).getId());
      }

      return "ScenesItem";
    }

    @Override
    public Object getEventParams(View view, int contentId) {
      // Returns null, not an empty map, when the clicked view carries no Scene.
      HashMap<String, String> params = null;

      Object data = view.getTag();
      if (data != null && data instanceof Scene) {
        params = new HashMap<>();
        params.put("sceneId", String.valueOf(((Scene) data).getId()));
      }

      return  params;
    }
  };

  public ScenesItem(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public ScenesItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public ScenesItem(@NonNull Context context, String analyticsPage, String analyticsBlock) {
    super(context);
    analytics.setPageInfo(analyticsPage, analyticsBlock);
    initViews();
  }

  private void initViews() {
    scenes = new ArrayList<>();

    View.inflate(getContext(), R.layout.item_search_scenes, this);

    bottomContent = findViewById(R.id.item_search_scenes_content_bottom);
  }

  public ScenesItem bindScenes(ArrayList<Scene> scenes) {
    this.scenes.clear();

    // With null or fewer than two scenes the whole item is GONE. With two or three, only the top
    // row is filled and a third scene is ignored. With four or more, all four slots are filled and
    // any extra scenes are ignored.
    if (scenes == null || scenes.size() < 2) {
      setVisibility(GONE);
    } else if (scenes.size() >= 4) {
      bindScene(findViewById(R.id.item_search_scenes_top_left_item), scenes.get(0));
      bindScene(findViewById(R.id.item_search_scenes_top_right_item), scenes.get(1));
      bindScene(findViewById(R.id.item_search_scenes_bottom_left_item), scenes.get(2));
      bindScene(findViewById(R.id.item_search_scenes_bottom_right_item), scenes.get(3));
      setVisibility(VISIBLE);
      bottomContent.setVisibility(VISIBLE);
    } else {
      bindScene(findViewById(R.id.item_search_scenes_top_left_item), scenes.get(0));
      bindScene(findViewById(R.id.item_search_scenes_top_right_item), scenes.get(1));
      setVisibility(VISIBLE);
      bottomContent.setVisibility(GONE);
    }

    return this;
  }

  private void bindScene(View itemView, Scene scene) {
    // Both the tag and the shared listener are set on every bound slot, and the listener's
    // callbacks depend on the tag.
    itemView.setTag(scene);
    itemView.setOnClickListener(analytics);

    SimpleDraweeView iconView = (SimpleDraweeView) itemView.findViewById(R.id.item_search_scenes_item_icon);
    TextView titleView = (TextView) itemView.findViewById(R.id.item_search_scenes_item_title);
    TextView subTitleView = (TextView) itemView.findViewById(R.id.item_search_scenes_item_sub_title);

    iconView.setAspectRatio(1.04f);
    String url = scene.getIconUrl();
    // A null icon URL becomes an empty string before it is parsed.
    iconView.setImageURI(Uri.parse(url != null ? url : ""));
    titleView.setText(scene.getTitle());
    subTitleView.setText(scene.getSubTitle());
  }
}
