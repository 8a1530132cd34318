/*
 * Shows a four-page onboarding pager with indicator dots. The last page has a button that opens
 * MainActivity, passing on any bundle given to this screen, unless the screen was opened with the
 * reshow flag. In that case the button only closes it. A static reference to the running instance
 * lets other code close it through finishInstance. The dots follow the selected page, fade out
 * while the user swipes onto the last page, and are hidden there.
 */
package com.melmevio.waka.page;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.page.main.MainActivity;

import java.util.ArrayList;

public class GuideImageActivity extends BasicActivity {
    /**
     * Boolean extra. When true, the guide is only being shown again, so the final button closes it
     * without starting MainActivity.
     */
    public static final String EXTRA_RESHOW = "GuideImageActivity.intent_extra_reshow";
    /**
     * Bundle extra whose contents are copied into the MainActivity intent when the guide finishes
     * normally.
     */
    public static final String EXTRA_MAIN_ACTIVITY_BUNDLE = "INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE";

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to a live guide only while one
     * exists.
     */
    private static GuideImageActivity instance = null;
    private ViewPager pager;
    private ArrayList<View> pages;
    private LinearLayout pointGroup;
    private ImageView[] pointers;
    private boolean reshow = false;

    public static void setInstance(GuideImageActivity guideImageActivity) {
        instance = guideImageActivity;
    }

    /**
     * Does nothing when no guide is open; any exception from finish is swallowed and printed only
     * in dev mode.
     */
    public static void finishInstance() {
        if (null != instance) {
            try {
                instance.finish();
            } catch (Exception e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
            }
        }
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // MainActivity is started only on a first-time showing; in both cases the guide closes
            // itself afterwards.
            if (!reshow) {
                Intent intent = new Intent(GuideImageActivity.this, MainActivity.class);
                Bundle bundle = getIntent().getBundleExtra(EXTRA_MAIN_ACTIVITY_BUNDLE);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.guide_pages);
        pointGroup = (LinearLayout) findViewById(R.id.guide_point_group);
        // View_NUM is declared further down but is a compile-time constant, so it is usable here.
        // The layout must contain exactly these four pointer views, and View_NUM must match the
        // number of pages built in initData, or the loop in onPageSelected goes out of range.
        pointers = new ImageView[View_NUM];
        pointers[0] = (ImageView) findViewById(R.id.guide_pointer_0);
        pointers[1] = (ImageView) findViewById(R.id.guide_pointer_1);
        pointers[2] = (ImageView) findViewById(R.id.guide_pointer_2);
        pointers[3] = (ImageView) findViewById(R.id.guide_pointer_3);
        // The pager opens on page 0, so the first dot starts selected.
        pointers[0].setSelected(true);
    }

    private static final int View_NUM = 4;
    /**
     * Index of the last page, where the button is shown and the dots are hidden.
     */
    private static final int VIEW_BACK2HOME = 3;

    @Override
    protected void initData() {
        LayoutInflater inflater = getLayoutInflater();
        pages = new ArrayList<View>();

        // All four pages use the same layout and differ only in their image.
        View gif1 = inflater.inflate(R.layout.page_guide_gif, null);
        ImageView imageView1 = (ImageView) gif1.findViewById(R.id.page_guide_gif_image);
        imageView1.setImageResource(R.mipmap.welcome_1);
        pages.add(gif1);
        View gif2 = inflater.inflate(R.layout.page_guide_gif, null);
        ImageView imageView2 = (ImageView) gif2.findViewById(R.id.page_guide_gif_image);
        imageView2.setImageResource(R.mipmap.welcome_2);
        pages.add(gif2);
        View gif3 = inflater.inflate(R.layout.page_guide_gif, null);
        ImageView imageView3 = (ImageView) gif3.findViewById(R.id.page_guide_gif_image);
        imageView3.setImageResource(R.mipmap.welcome_3);
        pages.add(gif3);
        View gif4 = inflater.inflate(R.layout.page_guide_gif, null);
        ImageView imageView4 = (ImageView) gif4.findViewById(R.id.page_guide_gif_image);
        imageView4.setImageResource(R.mipmap.welcome_4);
        // The enter button is made visible only on the fourth page.
        View button = gif4.findViewById(R.id.guide_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(finishClickListener);
        pages.add(gif4);
    }

    @Override
    protected void initListener() {
        pager.setAdapter(new GuidePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // View.setAlpha exists only from API level 11, so older devices skip the fade.
                if (Build.VERSION.SDK_INT >= 11) {
                    // Fires only while moving between the third and last page (index 2 with four
                    // pages). An offset of 0.25 gives alpha 0.75, and the group stays enabled only
                    // while the offset is exactly 0.
                    if (position == pages.size() - 2) {
                        pointGroup.setAlpha(1 - positionOffset);
                        pointGroup.setEnabled(positionOffset == 0);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < View_NUM; i++) {
                    pointers[i].setSelected(position == i);
                }
                // Hiding the dots on the last page keeps them out of the way of the enter button.
                if (position == VIEW_BACK2HOME) {
                    pointGroup.setVisibility(View.GONE);
                } else {
                    pointGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setInstance(this);
        // Without the extra, reshow keeps its default of false, which means a first-time showing.
        if (null != getIntent() && getIntent().hasExtra(EXTRA_RESHOW)) {
            reshow = getIntent().getBooleanExtra(EXTRA_RESHOW, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so finishInstance cannot reach a destroyed activity.
        setInstance(null);
        super.onDestroy();
    }

    /**
     * Adapter over the views built in initData. instantiateItem attaches the view for a position
     * and returns that same view as its key, which isViewFromObject checks by identity.
     * destroyItem only detaches the view, and the list keeps it, so swiping back reattaches the
     * same view.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
}
