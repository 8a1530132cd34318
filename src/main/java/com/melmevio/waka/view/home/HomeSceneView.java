/*
 * Shows featured scenes two at a time in a row and, when there are at least two pages, flips to
 * the next pair with a horizontal shrink-and-grow animation when the refresh button is tapped. Two
 * rows stacked in a FrameLayout swap roles: the top one shows the current page and the one beneath
 * is already bound with the next page. setScenes copies the list and binds the first page.
 * showNext starts animateFlip, whose end callback calls switchPage to raise the shown row to the
 * top and bind the following page into the other row. The flipping flag stops a second flip from
 * starting before the first ends.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Scene;

import java.util.ArrayList;

/**
 * 主页面精品场景
 * 每页展示两个场景, 但是场景个数可以不等于4个
 */
public class HomeSceneView extends LinearLayout implements View.OnClickListener {

    /**
     * Posts the follow-up animation steps back onto the thread that created the view.
     */
    private Handler handler;
    private ArrayList<Scene> scenes;
    private FrameLayout container = null;
    private LinearLayout frontLayout = null;
    private LinearLayout backLayout = null;
    /**
     * Indexed by currentIndex % 2 to pick the row that shows the current page; index 0 is
     * frontLayout.
     */
    private LinearLayout[] sceneLayouts;
    private View refreshButton = null;

    /**
     * Counts flips since the last setScenes; the page shown is currentIndex % pageCount and the
     * row showing it is currentIndex % 2.
     */
    private int currentIndex = 0;
    private boolean flipping = false;

    public HomeSceneView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HomeSceneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeSceneView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds one row of two equally wide scene items with a 10dp gap between them, and
     * imgInBottomFirst chooses which of the two item styles sits on the left. bindRow relies on
     * the child order item, gap, item.
     */
    private LinearLayout createSceneRow(Context context, boolean imgInBottomFirst) {
        LinearLayout sceneRow = new LinearLayout(context);
        sceneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 先放一个样式
        View imgInBottomFrame = View.inflate(context, R.layout.item_main_page_quality_scene_img_in_bottom, null);
        // The holder sets itself as the root's tag, which keeps it reachable and lets bindRow find
        // it later.
        new SceneItemHolder(imgInBottomFrame);
        // A zero width with weight 1 on both items splits the width left after the gap equally
        // between them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        imgInBottomFrame.setLayoutParams(lp);

        View imgInTopFrame = View.inflate(context, R.layout.item_main_page_quality_scene_img_in_top, null);
        new SceneItemHolder(imgInTopFrame);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        imgInTopFrame.setLayoutParams(lp);

        View separate = new View(context);
        lp = new LinearLayout.LayoutParams(0, 2);
        lp.width = DensityUtil.dpToPx(context, 10);
        separate.setLayoutParams(lp);

        if (imgInBottomFirst) {
            sceneRow.addView(imgInBottomFrame);
            sceneRow.addView(separate);
            sceneRow.addView(imgInTopFrame);
        } else {
            sceneRow.addView(imgInTopFrame);
            sceneRow.addView(separate);
            sceneRow.addView(imgInBottomFrame);
        }

        return sceneRow;
    }

    private void initView() {
        handler = new Handler();
        scenes = new ArrayList<>();

        Context context = getContext();
        inflate(context, R.layout.view_main_page_quality_scene, this);
        refreshButton = findViewById(R.id.view_main_page_quality_scene_refresh);
        refreshButton.setOnClickListener(this);
        container = (FrameLayout) findViewById(R.id.view_main_page_quality_scene_container);

        // The front row puts the bottom-image style on the left and the back row puts the
        // top-image style there, so consecutive pages alternate their arrangement.
        frontLayout = createSceneRow(context, true);
        backLayout = createSceneRow(context, false);

        // Adding backLayout first places it at child index 0, under frontLayout at index 1;
        // animateFlip reads the rows by these indexes.
        container.addView(backLayout);
        container.addView(frontLayout);
        sceneLayouts = new LinearLayout[]{frontLayout, backLayout};
    }

    /**
     * 绑定数据到场景布局
     */
    private void bindRow(LinearLayout layout, Scene leftScene, Scene rightScene) {
        // Rows from createSceneRow have exactly three children, with the scene items at indexes 0
        // and 2 and the gap at 1.
        if (layout.getChildCount() == 3) {
            Object tag = layout.getChildAt(0).getTag();
            if (tag instanceof SceneItemHolder) {
                SceneItemHolder holder = (SceneItemHolder) tag;
                holder.bind(leftScene);
            }
            tag = layout.getChildAt(2).getTag();
            if (tag instanceof SceneItemHolder) {
                SceneItemHolder holder = (SceneItemHolder) tag;
                holder.bind(rightScene);
            }
        }
    }

    /**
     * Needs at least two scenes, since otherwise pageCount is zero and the modulo fails; setScenes
     * guarantees this. A trailing odd scene never forms a page: five scenes give pageCount 2, so
     * scenes 0–1 and 2–3 are shown and scene 4 never is.
     */
    private void switchPage(boolean force) {
        int pageCount = scenes.size() / 2;
        int currentPage = currentIndex % pageCount;

        int offset = currentPage * 2;
        Scene leftScene = scenes.get(offset);
        Scene rightScene = scenes.get(offset + 1);

        // Removing and re-adding moves the current page's row to the top of the FrameLayout,
        // making it child index 1.
        container.removeView(sceneLayouts[currentIndex % 2]);
        container.addView(sceneLayouts[currentIndex % 2]);
        // Without force, the top row is not rebound, because the previous call already bound this
        // page into it as the next page.
        if (force) {
            bindRow(sceneLayouts[currentIndex % 2], leftScene, rightScene);
        }

        // Binds the next page into the row now underneath. With four scenes and currentIndex 1,
        // backLayout is on top showing scenes 2–3, and frontLayout gets page 0, scenes 0–1.
        if (pageCount > 1) {
            int nextIndex = (currentIndex + 1) % pageCount;
            offset = nextIndex * 2;
            leftScene = scenes.get(offset);
            rightScene = scenes.get(offset + 1);

            bindRow(sceneLayouts[(currentIndex + 1) % 2], leftScene, rightScene);
        }
    }

    private void showNext() {
        int pageCount = scenes.size() / 2;
        // A click while a flip is running, or when there is only one page, is ignored.
        if (pageCount > 1 && !flipping) {
            flipping = true;
            currentIndex++;
            animateFlip();
        }
    }

    /**
     * 切换动画效果
     */
    private void animateFlip() {
        final View frontView = container.getChildAt(1); // 前面的view
        final View backView = container.getChildAt(0); // 后面的view
        // The lower row is hidden so it does not show through while the top row shrinks.
        backView.setVisibility(GONE); // 先将下面的视图隐藏

        // Shrinks the width from full to zero about the horizontal center while the height stays
        // unchanged. The back view then grows from zero to full the same way, 150 ms each.
        Animation scaleFrontView = new ScaleAnimation(1.0f, 0.0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Animation scaleBackView = new ScaleAnimation(0.0f, 1.0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleFrontView.setDuration(150);
        scaleBackView.setDuration(150);

        frontView.startAnimation(scaleFrontView);
        scaleFrontView.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap and the second half are posted, so they run after this callback has
                // returned rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        frontView.setVisibility(GONE);
                        backView.setVisibility(VISIBLE);
                        backView.startAnimation(scaleBackView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleBackView.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After the grow ends, the revealed row becomes the top child. The other
                        // row, now underneath with the next page bound, is made visible again, and
                        // a new flip is allowed.
                        switchPage(false);
                        frontView.setVisibility(VISIBLE);
                        flipping = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 刷新按钮旋转
        Animation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(150);
        refreshButton.startAnimation(rotateAnim);
    }

    /**
     * 更新数据
     */
    public HomeSceneView setScenes(ArrayList<Scene> scenes) {
        // Scenes are copied into the view's own list, so later changes to the caller's list do not
        // affect paging.
        this.scenes.clear();
        if (scenes != null && scenes.size() >= 2) {
            setVisibility(VISIBLE);
            this.scenes.addAll(scenes);
            currentIndex = 0;
            // Resets to page 0 and binds both rows at once.
            switchPage(true);

            // 场景数量不少于4个的时候才显示刷新按钮.
            if (scenes.size() < 4) {
                // With two or three scenes there is a single page, so showNext would never flip.
                refreshButton.setVisibility(GONE);
            } else {
                refreshButton.setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_main_page_quality_scene_refresh) {
            showNext();
        }
    }

    /**
     * Binds one scene to one item layout and opens that scene on tap. One holder lives in each
     * item's tag and is reused across pages.
     */
    private static class SceneItemHolder implements View.OnClickListener {
        private Scene scene;
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView displayNameView;
        private TextView shopTagView;
        private SimpleDraweeView bodyImageView;

        public SceneItemHolder(View root) {
            root.setTag(this);

            iconView = (SimpleDraweeView) root.findViewById(R.id.item_main_page_quality_scene_icon);
            titleView = (TextView) root.findViewById(R.id.item_main_page_quality_scene_title);
            subTitleView = (TextView) root.findViewById(R.id.item_main_page_quality_scene_sub_title);
            displayNameView = (TextView) root.findViewById(R.id.item_main_page_quality_scene_display_name);
            shopTagView = (TextView) root.findViewById(R.id.item_main_page_quality_scene_shop_tag);
            bodyImageView = (SimpleDraweeView) root.findViewById(R.id.item_main_page_quality_scene_img);

            // Sets fixed width-to-height ratios for the icon and body images.
            iconView.setAspectRatio(1.04f);
            bodyImageView.setAspectRatio(0.63f);

            root.setOnClickListener(this);
        }

        public void bind(Scene scene) {
            this.scene = scene;
            String url = scene.getIconUrl();
            // A null URL becomes an empty string, because Uri.parse throws on null.
            iconView.setImageURI(Uri.parse(url != null ? url : ""));
            url = scene.getBodyUrl();
            bodyImageView.setImageURI(Uri.parse(url != null ? url : ""));
            titleView.setText(scene.getTitle());
            subTitleView.setText(scene.getSubTitle());
            displayNameView.setText(scene.getDisplayName());
            // The shop tag is removed from the layout when it is null or empty, so an empty label
            // takes no space.
            if (!TextUtils.isEmpty(scene.getShopTag())) {
                shopTagView.setText(scene.getShopTag());
                shopTagView.setVisibility(VISIBLE);
            } else {
                shopTagView.setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Opens whichever scene was bound last, so after a flip a tap follows the page now
            // shown.
            Navigator.openScene(view.getContext(), scene.getId());
        }
    }
}
