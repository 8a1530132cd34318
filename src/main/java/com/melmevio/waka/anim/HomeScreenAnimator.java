/*
 * Plays a one-shot, chained intro animation over the home screen. An inflated overlay is added to
 * a container, and boxes and a wall drop in. A runner crosses the screen and jumps twice under
 * each of two boxes, each jump flinging function icons along curved paths into the
 * HomeFunctionView. The runner then hops onto a stand, and the overlay slides away before it is
 * removed and the finish callback fires. Each step's onAnimationEnd starts the next step, with a
 * few Handler delays in between. Every step looks up children of the single shared screenView by
 * id, and icon placement reads homeFunctionView's function list.
 */
package com.melmevio.waka.anim;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.animation.CurvePaths;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.view.home.HomeFunctionView;

import java.util.ArrayList;

public class HomeScreenAnimator {
    /**
     * Inflated once in the constructor and reused on every show. resetViews detaches it from any
     * earlier parent first, because a View can have only one parent and addView would otherwise
     * throw.
     */
    private View screenView;
    private ViewGroup container;
    private FinishListener finishListener;
    /**
     * Built with the no-argument constructor, so it binds to the constructing thread's Looper. All
     * delayed steps of the sequence run on that thread.
     */
    private Handler handler;
    private HomeFunctionView homeFunctionView;
    /**
     * Status bar height plus title bar height, in pixels. show uses it as the top placeholder's
     * height when there is no banner.
     */
    private int topOffset;

    public HomeScreenAnimator(Activity context, ViewGroup viewContainer, HomeFunctionView functionView, FinishListener listener) {
        container = viewContainer;
        finishListener = listener;
        homeFunctionView = functionView;
        handler = new Handler();
        // Inflated with a null root, so the layout root's XML layout parameters are not applied.
        // That is why MATCH_PARENT parameters are set explicitly on the next line.
        screenView = View.inflate(context, R.layout.view_home_screen_anim, null);
        screenView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Resources res = context.getResources();
        topOffset = StatusBarUtil.getStatusBarHeight(context) + res.getDimensionPixelOffset(R.dimen.nav_title_height);
    }

    /**
     * Keeps a staggered view hidden until its own animation actually begins, which is after its
     * start offset. Only the listener built with last set continues the chain into
     * slideInBottomLeft.
     */
    private Animation.AnimationListener createVisibilityListener(final View view, final boolean last) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (last) {
                    slideInBottomLeft();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * The Y delta starts at -1.0 relative to the parent, so the view begins one full parent-height
     * above its laid-out spot and drops into place. For example, with a 1920 px tall parent, it
     * starts 1920 px higher and travels down over the given duration.
     */
    private Animation createSlideInAnimation(View view, int duration, boolean last) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(duration);
        animation.setAnimationListener(createVisibilityListener(view, last));
        return animation;
    }

    /**
     * Returns the overlay to its starting state so show can run again: detach it, clear leftover
     * animations, hide every animated child and load the icon images. Views set INVISIBLE rather
     * than GONE keep their layout position. This matters for the stand view, whose getLeft and
     * getTop are read while it is still hidden.
     */
    private void resetViews() {
        ViewParent parent = screenView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(screenView);
        }
        // The previous run's slideOutAndFinish leaves screenView GONE, so it must be made visible
        // again here.
        screenView.setVisibility(View.VISIBLE);
        ImageView leftBottomView = (ImageView) screenView.findViewById(R.id.home_screen_anim_bottom_left);
        leftBottomView.clearAnimation();
        leftBottomView.setVisibility(View.GONE);
        ImageView boxDisableRight = (ImageView) screenView.findViewById(R.id.home_screen_anim_box_right_disable);
        boxDisableRight.clearAnimation();
        boxDisableRight.setVisibility(View.GONE);
        ImageView boxEnableRight = (ImageView) screenView.findViewById(R.id.home_screen_anim_box_right_enable);
        boxEnableRight.clearAnimation();
        boxEnableRight.setVisibility(View.GONE);
        ImageView boxEnableLeft = (ImageView) screenView.findViewById(R.id.home_screen_anim_box_left_enable);
        boxEnableLeft.clearAnimation();
        boxEnableLeft.setVisibility(View.GONE);
        ImageView boxDisableLeft = (ImageView) screenView.findViewById(R.id.home_screen_anim_box_left_disable);
        boxDisableLeft.clearAnimation();
        boxDisableLeft.setVisibility(View.GONE);
        ImageView runView = (ImageView) screenView.findViewById(R.id.home_screen_anim_right_run);
        runView.clearAnimation();
        runView.setVisibility(View.GONE);
        Drawable runDrawable = runView.getDrawable();
        // The run view can still hold a frame animation from a previous run. It is stopped here so
        // it does not keep cycling while hidden.
        if (runDrawable instanceof AnimationDrawable && ((AnimationDrawable) runDrawable).isRunning()) {
            ((AnimationDrawable) runView.getDrawable()).stop();
        }
        ImageView wallView = (ImageView) screenView.findViewById(R.id.home_screen_anim_wall);
        wallView.clearAnimation();
        wallView.setVisibility(View.GONE);
        ImageView standeView = (ImageView) screenView.findViewById(R.id.home_screen_anim_stand);
        standeView.clearAnimation();
        standeView.setVisibility(View.INVISIBLE);

        ImageView rightView1 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_1);
        rightView1.clearAnimation();
        rightView1.setVisibility(View.INVISIBLE);
        ImageView rightView2 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_2);
        rightView2.clearAnimation();
        rightView2.setVisibility(View.INVISIBLE);
        ImageView rightView3 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_3);
        rightView3.clearAnimation();
        rightView3.setVisibility(View.INVISIBLE);
        ImageView leftView1 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_left_1);
        leftView1.clearAnimation();
        leftView1.setVisibility(View.INVISIBLE);
        ImageView leftView2 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_left_2);
        leftView2.clearAnimation();
        leftView2.setVisibility(View.INVISIBLE);
        // Icon bitmaps are read from cached files in the image directory, named by the md5 of each
        // function's image URL. If a file cannot be decoded, decodeFile returns null and the
        // ImageView shows nothing.
        ArrayList<HomeFunction> functions = homeFunctionView.getFunctions();
        // With exactly four functions, two icons go right and two go left, and rightView3 stays
        // empty. With five or more, three go right and two go left, and entries after index 4 get
        // no icon. With fewer than four, nothing is loaded.
        if (functions.size() == 4) {
            rightView1.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(0).getImgUrl())));
            rightView2.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(1).getImgUrl())));
            leftView1.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(2).getImgUrl())));
            leftView2.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(3).getImgUrl())));
        } else if (functions.size() > 4) {
            rightView1.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(0).getImgUrl())));
            rightView2.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(1).getImgUrl())));
            rightView3.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(2).getImgUrl())));
            leftView1.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(3).getImgUrl())));
            leftView2.setImageBitmap(BitmapFactory.decodeFile(FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(functions.get(4).getImgUrl())));
        }
    }

    /**
     * Called once per jump under the right box, with index 0 and then 1. Each call bounces the box
     * and throws one or two icons from the box's centre. The targets are slot centres 43.75 dp
     * above the box top, and the width from ScreenUtil minus two 4.5 dp margins is split evenly
     * into one slot per function. The function index passed on matches the slot number, so
     * homeFunctionView reveals the icon where the flying copy lands.
     */
    private void animateFunctionIcons(final int index) {
        ArrayList<HomeFunction> functions = homeFunctionView.getFunctions();
        final View boxView = screenView.findViewById(R.id.home_screen_anim_box_right_enable);
        final ImageView func1 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_1);
        final ImageView func2 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_2);
        final ImageView func3 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_right_3);


        int functionCount = functions.size();
        Resources res = container.getResources();
        Point anchorPoint = new Point();
        anchorPoint.x = boxView.getLeft() + res.getDimensionPixelSize(R.dimen.home_screen_anim_box_width) / 2;
        anchorPoint.y = boxView.getTop() + res.getDimensionPixelSize(R.dimen.home_screen_anim_box_height) / 2;
        int destY = boxView.getTop() - DensityUtil.dpToPx(container.getContext(), 43.75f);
        int leftOffset = DensityUtil.dpToPx(container.getContext(), 4.5f);
        // functionCount is the divisor here, so the list must be non-empty by this point. For
        // example, with a width of 1080, leftOffset 12 and five functions, segmentWidth is 1056/5
        // = 211 in integer division.
        int segmentWidth = (ScreenUtil.getShortSideCompat(null) - leftOffset * 2) / functionCount;

        // Continuing that example: slot 0 lands at x 211/2+12 = 117, slot 1 at 633/2+12 = 328 and
        // slot 2 at 1055/2+12 = 539. The multiplication runs before the division, so the halves
        // truncate only once.
        if (index == 0) {
            bounceView(boxView);
            if (functionCount == 4) {
                flyFunctionIcon(0, func1, anchorPoint, new Point(segmentWidth / 2 + leftOffset, destY));
            } else if (functionCount > 4) {
                flyFunctionIcon(0, func1, anchorPoint, new Point(segmentWidth / 2 + leftOffset, destY));
                flyFunctionIcon(1, func2, anchorPoint, new Point(3 * segmentWidth / 2 + leftOffset, destY));
            }
        } else {
            bounceView(boxView);
            // The second jump throws the next unused right-side slot. That is slot 1 when there
            // are four functions, because the first jump threw only slot 0. It is slot 2 when
            // there are more, because the first jump threw slots 0 and 1.
            if (functionCount == 4) {
                flyFunctionIcon(1, func2, anchorPoint, new Point(3 * segmentWidth / 2 + leftOffset, destY));
            } else if (functionCount > 4) {
                flyFunctionIcon(2, func3, anchorPoint, new Point(5 * segmentWidth / 2 + leftOffset, destY));
            }
        }
    }

    /**
     * Same geometry as animateFunctionIcons, but anchored on the left box and continuing the slot
     * numbering after the right box. With four functions the left box fills slots 2 and 3; with
     * more it fills slots 3 and 4, one per jump.
     */
    private void animateLeftFunctionIcons(final int index) {
        ArrayList<HomeFunction> functions = homeFunctionView.getFunctions();
        final View boxView = screenView.findViewById(R.id.home_screen_anim_box_left_enable);
        final ImageView func1 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_left_1);
        final ImageView func2 = (ImageView) screenView.findViewById(R.id.home_screen_anim_function_left_2);


        int functionCount = functions.size();
        Resources res = container.getResources();
        Point anchorPoint = new Point();
        anchorPoint.x = boxView.getLeft() + res.getDimensionPixelSize(R.dimen.home_screen_anim_box_width) / 2;
        anchorPoint.y = boxView.getTop() + res.getDimensionPixelSize(R.dimen.home_screen_anim_box_height) / 2;
        int destY = boxView.getTop() - DensityUtil.dpToPx(container.getContext(), 43.75f);
        int leftOffset = DensityUtil.dpToPx(container.getContext(), 4.5f);
        int segmentWidth = (ScreenUtil.getShortSideCompat(null) - leftOffset * 2) / functionCount;

        if (index == 0) {
            bounceView(boxView);
            if (functionCount == 4) {
                flyFunctionIcon(2, func1, anchorPoint, new Point(5 * segmentWidth / 2 + leftOffset, destY));
            } else if (functionCount > 4) {
                flyFunctionIcon(3, func1, anchorPoint, new Point(7 * segmentWidth / 2 + leftOffset, destY));
            }
        } else {
            bounceView(boxView);
            if (functionCount == 4) {
                flyFunctionIcon(3, func2, anchorPoint, new Point(7 * segmentWidth / 2 + leftOffset, destY));
            } else if (functionCount > 4) {
                flyFunctionIcon(4, func2, anchorPoint, new Point(9 * segmentWidth / 2 + leftOffset, destY));
            }
        }
    }

    /**
     * The flying copy is shown only while its 200 ms curve runs. At the end it is hidden and
     * homeFunctionView.showImage(index) reveals the real icon, so the handoff looks like the icon
     * landing in place. The source and destination come from the callers' layout positions.
     */
    private void flyFunctionIcon(final int index, final View view, Point source, Point destination) {
        Animation animation = CurvePaths.createCubicPath(source, destination);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                homeFunctionView.showImage(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * A 100 ms hop in two parts. First the view rises by a quarter of its own height in 50 ms;
     * fillAfter holds it raised until the down animation brings it from -0.25 back to 0. For
     * example, an 80 px tall box lifts 20 px.
     */
    private void bounceView(final View view) {
        TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.25f);
        upAnimation.setDuration(50);
        upAnimation.setFillAfter(true);
        final TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.25f, Animation.RELATIVE_TO_SELF, 0);
        downAnimation.setDuration(50);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(downAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(upAnimation);
    }

    /**
     * Drops the two right boxes, the two left boxes and the wall in that order. Each view's start
     * offset is i * 200 / 2, giving 0, 100, 200, 300 and 400 ms, and each drop lasts 200 ms. The
     * wall therefore lands at 600 ms, and only its listener, flagged last, moves the chain on.
     */
    private void playEntranceAnimations() {
        View[] views = new View[5];
        views[0] = screenView.findViewById(R.id.home_screen_anim_box_right_disable);
        views[1] = screenView.findViewById(R.id.home_screen_anim_box_right_enable);
        views[2] = screenView.findViewById(R.id.home_screen_anim_box_left_enable);
        views[3] = screenView.findViewById(R.id.home_screen_anim_box_left_disable);
        views[4] = screenView.findViewById(R.id.home_screen_anim_wall);
        int durationBase = 200;
        int len = views.length;
        Animation animation = null;
        // staggered slide-in; the last one continues the sequence
        for (int i = 0; i < len; i++) {
            animation = createSlideInAnimation(views[i], 200, i == len - 1);
            animation.setStartOffset(i * durationBase / 2);
            views[i].startAnimation(animation);
        }
    }

    /**
     * Rises from one parent-height below its laid-out place over 370 ms, then starts the runner.
     */
    private void slideInBottomLeft() {
        final View view = screenView.findViewById(R.id.home_screen_anim_bottom_left);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(370);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                playRunAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(translateAnimation);
    }

    /**
     * The image is set to a frame animation so the runner's legs cycle while the view slides in
     * from one parent-width to the right, over 1600 ms. The cast requires home_sc_run_anim to be a
     * frame-animation drawable. The frames stop at the end, before the jump step swaps in a still
     * image.
     */
    private void playRunAnimation() {
        final ImageView runView = (ImageView) screenView.findViewById(R.id.home_screen_anim_right_run);
        runView.setImageResource(R.drawable.home_sc_run_anim);
        final AnimationDrawable runDrawable = (AnimationDrawable) runView.getDrawable();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(1600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                runView.setVisibility(View.VISIBLE);
                runDrawable.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runDrawable.stop();
                playRightJumpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        runView.startAnimation(animation);
    }

    /**
     * Two jumps in a row: 170 ms up, then 150 ms down. jumpHeight is the sum of two dimensions and
     * is used as an absolute pixel distance, so the runner rises exactly that many pixels. The
     * next two comments explain how the up and down listeners sequence the jumps and hand off to
     * the left run.
     */
    private void playRightJumpAnimation() {
        final ImageView runView = (ImageView) screenView.findViewById(R.id.home_screen_anim_right_run);
        runView.setImageResource(R.mipmap.home_sc_anim_jump);

        Resources res = screenView.getResources();
        int jumpHeight = res.getDimensionPixelSize(R.dimen.home_sc_anim_run_top)
                + res.getDimensionPixelSize(R.dimen.home_sc_anim_run_header_top);
        final TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - jumpHeight);
        final TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0 - jumpHeight, Animation.ABSOLUTE, 0);
        downAnimation.setDuration(150);
        upAnimation.setDuration(170);
        // two jumps: each one releases icons from the box, after the second the robot runs on
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Counts completed up moves. It passes 0 and then 1 to animateFunctionIcons, so icons
            // fly at the top of each jump. The animations and listeners are rebuilt on every call,
            // so the count starts from 0 on each show.
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The down move starts from -jumpHeight, matching where the up move ended. Without
                // fillAfter on the up move, this restart is what keeps the runner from snapping
                // back to the ground between the two moves.
                runView.startAnimation(downAnimation);
                animateFunctionIcons(index++);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            // A separate counter from the up listener's. After the first landing it starts another
            // up move; after the second landing it hands off to the left run. The two counters
            // stay in step because each up end starts exactly one down move.
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (index == 0) {
                    runView.startAnimation(upAnimation);
                } else {
                    runLeftRun();
                }
                index++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        runView.startAnimation(upAnimation);
    }

    /**
     * The left runner starts at the right runner's x and slides to its own laid-out x over 600 ms,
     * so it looks like the same figure continuing. For example, if the right view's left is 800
     * and the left view's left is 200, xOffset is 600 and the view moves from +600 to 0. The right
     * runner is hidden the moment this starts.
     */
    private void runLeftRun() {
        final ImageView rightRunView = (ImageView) screenView.findViewById(R.id.home_screen_anim_right_run);
        final ImageView leftRunView = (ImageView) screenView.findViewById(R.id.home_screen_anim_left_run);
        leftRunView.setImageResource(R.drawable.home_sc_run_anim);
        final AnimationDrawable leftRunDrawable = (AnimationDrawable) leftRunView.getDrawable();
        int xOffset = screenView.findViewById(R.id.home_screen_anim_right_run).getLeft() - leftRunView.getLeft();
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, xOffset, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rightRunView.setVisibility(View.GONE);
                leftRunView.setVisibility(View.VISIBLE);
                leftRunDrawable.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftRunDrawable.stop();
                playLeftJumpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        leftRunView.startAnimation(animation);
    }

    /**
     * Mirrors playRightJumpAnimation on the left runner, with the same heights and timings. Its up
     * landings drive animateLeftFunctionIcons with 0 and then 1. Its second landing moves on to
     * moveRobotToStand instead of another run.
     */
    private void playLeftJumpAnimation() {
        final ImageView runView = (ImageView) screenView.findViewById(R.id.home_screen_anim_left_run);
        runView.setImageResource(R.mipmap.home_sc_anim_jump);

        Resources res = screenView.getResources();
        int jumpHeight = res.getDimensionPixelSize(R.dimen.home_sc_anim_run_top)
                + res.getDimensionPixelSize(R.dimen.home_sc_anim_run_header_top);
        final TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - jumpHeight);
        final TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0 - jumpHeight, Animation.ABSOLUTE, 0);
        downAnimation.setDuration(150);
        upAnimation.setDuration(170);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runView.startAnimation(downAnimation);
                animateLeftFunctionIcons(index++);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (index == 0) {
                    runView.startAnimation(upAnimation);
                } else {
                    moveRobotToStand();
                }
                index++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        runView.startAnimation(upAnimation);
    }

    /**
     * Moves the left runner along a 400 ms curve from its own centre to the stand view's centre.
     * Both centres use the same robot width and height dimensions, and both positions come from
     * getLeft and getTop. The stand view's layout position is valid because resetViews left it
     * INVISIBLE, not GONE.
     */
    private void moveRobotToStand() {
        final View runView = screenView.findViewById(R.id.home_screen_anim_left_run);
        final ImageView standView = (ImageView) screenView.findViewById(R.id.home_screen_anim_stand);
        Resources res = screenView.getResources();
        int top = runView.getTop();
        int left = runView.getLeft();
        Point source = new Point(left + res.getDimensionPixelSize(R.dimen.home_screen_anim_robot_width) / 2,
                top + res.getDimensionPixelSize(R.dimen.home_screen_anim_robot_height) / 2);
        top = standView.getTop();
        left = standView.getLeft();
        Point destination = new Point(left + res.getDimensionPixelSize(R.dimen.home_screen_anim_robot_width) / 2,
                top + res.getDimensionPixelSize(R.dimen.home_screen_anim_robot_height) / 2);
        Animation animation = CurvePaths.createQuadraticPath(source, destination);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At arrival the runner is swapped for the stand image: stand frame 0 is shown and
                // the runner is hidden.
                standView.setImageResource(R.mipmap.home_sc_anim_stand_0);
                standView.setVisibility(View.VISIBLE);
                runView.setVisibility(View.GONE);

                // After 30 ms the stand image changes to frame 1, and 100 ms after that the stand
                // slides away, so the pose change is visible briefly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        standView.setImageResource(R.mipmap.home_sc_anim_stand_1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slideOutStand();
                            }
                        }, 100);
                    }
                }, 30);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        runView.startAnimation(animation);
    }

    /**
     * Moves the stand down by its own height over 500 ms. Without fillAfter, the view would jump
     * back to its laid-out place when the animation ends, so it is hidden at that point before the
     * overlay leaves.
     */
    private void slideOutStand() {
        final View view = screenView.findViewById(R.id.home_screen_anim_stand);
        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        transAnimation.setDuration(500);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                slideOutAndFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(transAnimation);
    }

    /**
     * Slides the whole overlay down by its own height in 170 ms. It is set GONE at the end for the
     * same snap-back reason. After a further 150 ms, dismiss removes it and notifies the listener.
     */
    private void slideOutAndFinish() {
        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        transAnimation.setDuration(170);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screenView.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 150);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        screenView.startAnimation(transAnimation);
    }

    /**
     * The final step of the chain, and also public. It removes the overlay if both references are
     * set. It calls the listener on every invocation, whether or not the overlay was attached.
     */
    public void dismiss() {
        if (container != null && screenView != null) {
            container.removeView(screenView);
        }
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    /**
     * The entry point. If the list is null or has fewer than four entries, it returns without
     * adding the overlay or calling the listener. Otherwise it resets, attaches and starts the
     * entrance. The placeholder heights are changed after addView, so they take effect in the
     * layout pass that addView requests.
     */
    public void show(boolean hasBanner, ArrayList<HomeFunction> functions) {
        if (functions == null || functions.size() < 4) {
            return;
        }
        resetViews();
        container.addView(screenView);
        // Without a banner, the banner placeholder collapses and the top placeholder reserves the
        // status bar plus title height. With a banner, the top placeholder shrinks to 1 px and the
        // banner placeholder holds the space instead.
        if (!hasBanner) {
            screenView.findViewById(R.id.home_screen_anim_banner_placeholder).setVisibility(View.GONE);
            screenView.findViewById(R.id.home_screen_anim_top_placeholder).getLayoutParams().height = topOffset;
        } else {
            screenView.findViewById(R.id.home_screen_anim_banner_placeholder).setVisibility(View.VISIBLE);
            screenView.findViewById(R.id.home_screen_anim_top_placeholder).getLayoutParams().height = 1;
        }
        playEntranceAnimations();
    }

    /**
     * Implemented by the caller and invoked from dismiss, once per dismiss call.
     */
    public interface FinishListener {
        void onFinished();
    }
}
