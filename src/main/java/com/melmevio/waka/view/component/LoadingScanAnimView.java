/*
 * Shows a loading overlay in which a cover view spins without end while three marks grow in one
 * after another on every turn, and keeps the overlay up for at least three seconds. show records
 * the start time, makes the view visible and starts the rotation. The rotation's start and repeat
 * callbacks hide the marks and launch their scale animations at staggered delays through the
 * shared handler. hide either hides at once or, inside the three-second window, reposts itself
 * until the window has passed.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.melmevio.waka.R;

public class LoadingScanAnimView extends ConstraintLayout {

    /**
     * One full turn of the cover; because the rotation repeats forever, the mark sequence restarts
     * every 1500 ms.
     */
    private static final int DURATION_ROTATE = 1500;    //旋转需要的时间
    /**
     * Minimum time the view stays up after show; a hide called earlier is put off until this much
     * time has passed.
     */
    private static final int DURATION_RESIDUE = 3000;   //显示后至少保持的时间

    private View cover;
    private View mark1;
    private View mark2;
    private View mark3;
    private Animation rotateAnim;   //转圈动画
    private Animation markAnim1;    //圆点1展开动画
    private Animation markAnim2;    //圆点2展开动画
    private Animation markAnim3;    //圆点3展开动画

    /**
     * Built in init with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; it runs both the staggered mark starts and the delayed hide retries.
     */
    private Handler handler;

    /**
     * Wall-clock milliseconds of the last show, read by getResidueTime.
     */
    private long startTime = 0;

    /**
     * Posted by hide while the minimum display time has not run out; show removes it, so a pending
     * hide cannot close a view that was just shown again.
     */
    private final Runnable hideRetry = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public LoadingScanAnimView(Context context) {
        super(context);
        init(context);
    }

    public LoadingScanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingScanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        handler = new Handler();

        inflate(context, R.layout.view_loading_scan_anim, this);
        setBackgroundColor(0xffffffff);

        cover = findViewById(R.id.view_loading_scan_anim_cover);

        mark1 = findViewById(R.id.view_loading_scan_anim_mark_1);
        mark2 = findViewById(R.id.view_loading_scan_anim_mark_2);
        mark3 = findViewById(R.id.view_loading_scan_anim_mark_3);

        // Base step for the mark timing: mark1 runs 150 / 1.2 = 125 ms from the start of a turn,
        // mark2 starts at 630 ms and runs 150 ms, and mark3 starts at 150 × 6.9 = 1035 ms and runs
        // 100 ms, so all three finish by 1135 ms, inside the 1500 ms turn.
        int markDuration = 150;
        rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(DURATION_ROTATE);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        // The listener reads markAnim1 to markAnim3 only when the rotation starts or repeats, so
        // they can be built further down; the rotation only begins from show, after init has
        // finished.
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resetMarks();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                resetMarks();
            }

            // Runs at the start of each turn: stops any running mark animations, hides all three
            // marks and replays them in order, with marks 2 and 3 started by delayed posts on the
            // handler.
            private void resetMarks() {
                mark1.clearAnimation();
                mark2.clearAnimation();
                mark3.clearAnimation();
                mark1.setVisibility(GONE);
                mark2.setVisibility(GONE);
                mark3.setVisibility(GONE);
                mark1.startAnimation(markAnim1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mark2.startAnimation(markAnim2);
                    }
                }, (long) (markDuration * 4.2));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mark3.startAnimation(markAnim3);
                    }
                }, (long) (markDuration * 6.9));
            }
        });
        // Scales the mark vertically from 0 to full height with the pivot at its bottom centre, so
        // it grows upward and its width stays the same; with no fill-after set, the mark shows at
        // normal size once the animation ends and stays visible until the next reset.
        markAnim1 = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        markAnim1.setDuration((long) (markDuration / 1.2));
        markAnim1.setRepeatCount(0);
        markAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The mark is GONE after resetMarks, so it has to be made visible when its
                // animation starts or the growth would not be seen.
                mark1.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        markAnim2 = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        markAnim2.setDuration(markDuration);
        markAnim2.setRepeatCount(0);
        markAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mark2.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        markAnim3 = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        markAnim3.setDuration((long) (markDuration / 1.5));
        markAnim3.setRepeatCount(0);
        markAnim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mark3.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // Each show restarts the three-second window and cancels a hide that is still waiting.
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(hideRetry);
        setVisibility(VISIBLE);
        startRotation();
    }

    public void hide() {
        // Example: hide called 1200 ms after show leaves 1800 ms, so hideRetry runs 1810 ms later;
        // the extra 10 ms puts that retry past the deadline, where the residue is negative and the
        // view is hidden. If the view is not visible, the residue is 0 and it hides at once.
        long residueTime = getResidueTime();
        if (residueTime > 0) {
            handler.postDelayed(hideRetry, residueTime + 10);
        } else {
            clearAnimations();
            setVisibility(GONE);
        }
    }

    private void startRotation() {
        cover.startAnimation(rotateAnim);
    }

    public long getResidueTime() {
        // Negative once more than 3000 ms have passed since show; always 0 while the view is not
        // visible.
        return getVisibility() == VISIBLE ? DURATION_RESIDUE - (System.currentTimeMillis() - startTime) : 0;
    }

    private void clearAnimations() {
        // Cancels and then clears the animation on each of the four views, so nothing keeps
        // animating after the view is hidden; a view with no animation is only cleared.
        Animation animation = cover.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        cover.clearAnimation();
        animation = mark1.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mark1.clearAnimation();
        animation = mark2.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mark2.clearAnimation();
        animation = mark3.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mark3.clearAnimation();
    }
}
