/*
 * Cycles through a list of single-line texts, switching to the next one every few seconds with a
 * vertical roll animation. setTexts replaces the list and rewinds the position. rollUp and
 * rollDown show the current text, then start a Timer whose ticks are posted to a Handler, so each
 * switch runs on the thread that built the view. Rolling up advances the index with the plain
 * slide animations, and rolling down steps it back with the rotating ones. Only one timer runs at
 * a time because each start cancels the last, and stopRolling cancels it while leaving the current
 * text in place.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melmevio.waka.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VerticalRollAnimTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;
    /**
     * Created in init on the constructing thread. Every timer tick posts its text switch here.
     */
    private Handler handler;
    // 文本列表
    private ArrayList<String> texts = null;
    // 每5秒轮播
    private int rollInterval = 5000;
    // 当前轮播位置
    private int currentIndex;

    /**
     * Integer.MIN_VALUE marks an attribute as not given, so the constructor can fall back to the
     * standard font size and color resources.
     */
    private float textSize = Integer.MIN_VALUE;
    private int textColor = Integer.MIN_VALUE;

    private Timer timer;

    public VerticalRollAnimTextView(Context context) {
        this(context, null);
    }

    public VerticalRollAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, R.styleable.VerticalRollAnimTextView);
            // Indices 0 and 1 refer to the first two entries of the VerticalRollAnimTextView
            // styleable.
            textSize = typedArray.getDimension(0, Integer.MIN_VALUE);
            textColor = typedArray.getColor(1, Integer.MIN_VALUE);
            typedArray.recycle();
        }
        if (textSize == Integer.MIN_VALUE) {
            textSize = getResources()
                    .getDimensionPixelSize(R.dimen.font_size_standard_2);
        }
        if (textColor == Integer.MIN_VALUE) {
            textColor = getResources().getColor(R.color.standard_color_2);
        }
        // Must be set before init, because setFactory there calls makeView, which builds TextViews
        // with this context.
        this.context = context;
        init();

    }


    private Animation enterAnimation;
    private Animation exitAnimation;
    private Animation reverseEnterAnimation;
    private Animation reverseExitAnimation;

    /**
     * Each animation lasts one second and accelerates. Fill-after is off, so the view keeps no
     * transform once the animation ends.
     */
    private Animation createAnimation(float fromDegrees, float toDegrees, boolean isEnter, boolean isUp) {
        Animation rotation = new RollAnimation(fromDegrees, toDegrees, isEnter, isUp);
        rotation.setDuration(1000);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    private void init() {
        handler = new Handler();
        texts = new ArrayList<>();
        setFactory(this);

        // The normal pair rotates from 0 to 0 degrees, so it only slides. The reverse pair also
        // rotates through 90 degrees.
        enterAnimation = createAnimation(0f, 0f, true, true);
        exitAnimation = createAnimation(0f, 0f, false, true);
        reverseEnterAnimation = createAnimation(90f, 0f, true, false);
        reverseExitAnimation = createAnimation(0f, -90f, false, false);

        setInAnimation(enterAnimation);
        setOutAnimation(exitAnimation);
    }

    /**
     * Moves a text view vertically by the switcher's height while rotating it about the X axis
     * around its bottom centre.
     */
    class RollAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private Camera camera;
        private float pivotX;
        private float pivotY;
        private final boolean isEnter;
        private final boolean isUp;

        public RollAnimation(float fromDegrees, float toDegrees, boolean isEnter, boolean isUp) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.isEnter = isEnter;
            this.isUp = isUp;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, the reverse enter animation goes from 90 to 0 degrees, so at
            // interpolated time 0.5 it gives 45 degrees.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            float pivotX = this.pivotX;
            float pivotY = this.pivotY;

            Camera camera = this.camera;
            Matrix matrix = t.getMatrix();

            // The direction sign is 1 for the normal pair and -1 for the reverse pair.
            int flag = isUp ? 1 : -1;

            // Save and restore keep each frame's translate and rotate from piling up on the shared
            // Camera.
            camera.save();
            if (isEnter) {
                // An entering view is offset by -height times flag at the start and 0 at the end.
                // At time 0.5 with a height of 40, the offset is -20 when rolling up. An exiting
                // view goes the other way, from 0 to height times flag.
                camera.translate(0, flag * this.pivotY * (interpolatedTime - 1), 0.0f);
            } else {
                camera.translate(0, flag * this.pivotY * interpolatedTime, 0.0f);
            }
            camera.rotateX(degrees);

            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before the camera transform and back afterwards makes
            // the rotation happen about (pivotX, pivotY).
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

            camera = new Camera();
            // getHeight and getWidth here belong to the enclosing switcher, not to the size
            // arguments, so every text view uses the switcher's size. pivotX is the integer half
            // of the width.
            pivotY = getHeight();
            pivotX = getWidth() / 2;
        }

    }


    /**
     * 向上轮播
     */
    public void rollUp() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // With no texts, nothing is shown and no timer is left running.
        if (texts.size() == 0) {
            return;
        }

        // The current text is shown with whatever animations are set now. The normal ones are
        // selected only on the first tick.
        setText(texts.get(currentIndex % texts.size()));

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on each tick because setTexts may have emptied the list
                        // after the timer started.
                        if (texts.size() == 0) {
                            return;
                        }
                        useNormalAnimations();
                        // The index is never wrapped, only taken modulo the size. With 3 texts, an
                        // index of 4 shows the second text.
                        currentIndex++;
                        setText(texts.get(currentIndex % texts.size()));
                    }
                });
            }
        };
        timer = new Timer();
        // The first switch comes one interval after the start, then one every interval.
        timer.scheduleAtFixedRate(timerTask, rollInterval, rollInterval);
    }


    /**
     * 向下轮播
     */
    public void rollDown() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (texts.size() == 0) {
            return;
        }

        setText(texts.get(currentIndex % texts.size()));

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (texts.size() == 0) {
                            return;
                        }
                        useReverseAnimations();
                        currentIndex--;
                        // Going below 0 wraps to the last text, so with 3 texts an index of 0
                        // becomes 2.
                        if (currentIndex < 0) {
                            currentIndex = texts.size() - 1;
                        }
                        setText(texts.get(currentIndex % texts.size()));
                    }
                });
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, rollInterval, rollInterval);
    }

    public void stopRolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void useReverseAnimations() {
        // The reference checks skip setting an animation that is already in place.
        if (getInAnimation() != reverseEnterAnimation) {
            setInAnimation(reverseEnterAnimation);
        }
        if (getOutAnimation() != reverseExitAnimation) {
            setOutAnimation(reverseExitAnimation);
        }
    }

    public void useNormalAnimations() {
        if (getOutAnimation() != exitAnimation) {
            setOutAnimation(exitAnimation);
        }
        if (getInAnimation() != enterAnimation) {
            setInAnimation(enterAnimation);
        }
    }

    public int getPosition() {
        if (texts.size() == 0) {
            return 0;
        } else {
            // Reduces the unwrapped index to a list position, or returns 0 for an empty list.
            return currentIndex % texts.size();
        }
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // textSize is held in pixels, so the unit is given explicitly.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(textColor);
        tv.setMaxLines(1);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    public void setTexts(ArrayList<String> texts) {
        // The texts are copied into this view's own list, so later changes to the caller's list
        // have no effect. A null or empty list leaves it empty.
        this.texts.clear();
        // Neither the displayed text nor a running timer is touched here. The next tick continues
        // from index 0, and a new rollUp or rollDown call shows the first text at once.
        this.currentIndex = 0;
        if (texts != null && texts.size() > 0) {
            this.texts.addAll(texts);
        }

    }
}
