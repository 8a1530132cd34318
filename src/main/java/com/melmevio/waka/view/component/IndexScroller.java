/*
 * Draws a strip of section labels, by default "#" and A–Z, and reports which label the finger is
 * over through OnIndexScrollListener. Labels share the height evenly, each capped at itemHeight,
 * and computeStartY positions the block by gravity. onDraw and onTouchEvent use the same
 * arithmetic, so a touch lands on the label drawn there. currentSection holds the highlighted
 * index, drawn with a circle and the selected text color; -1 means none. setCanSelected turns on a
 * mode where the highlight stays after the finger lifts and can also be set from code through
 * setmCurrentSection.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.melmevio.waka.R;

public class IndexScroller extends View {

    private int textColor;
    private int selectedTextColor;
    private int selectedCircleColor = 0;
    private int backgroundColor;
    private int gravity = Gravity.CENTER;
    private float textSize;
    // Paint reused for all drawing.
    private Paint paint = new Paint();
    private RectF rect = new RectF();
    // display section texts.
    private String[] sections;
    private boolean drawBackground = true;
    /**
     * -1 draws no highlight. onTouchEvent restores it on ACTION_UP unless canSelected is set.
     */
    private int currentSection = -1;
    /**
     * Fixed at construction as 1.5 times the bold text line height; it caps each label's height so
     * short lists do not spread over a tall view.
     */
    private final int itemHeight;
    private OnIndexScrollListener listener;

    public IndexScroller(Context context) {
        this(context, null);
    }

    public IndexScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The default text size of 15 is multiplied by scaledDensity, so it follows the user's
        // font scale like an sp value.
        float density = context.getResources().getDisplayMetrics().scaledDensity;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexScroller,
                defStyle, 0);

        textColor = a.getColor(R.styleable.IndexScroller_textColor, 0xff000000);
        selectedTextColor = a.getColor(R.styleable.IndexScroller_selectedTextColor, 0xffffffff);
        selectedCircleColor = a.getColor(R.styleable.IndexScroller_selectedCircleColor, 0xff00ff00);
        backgroundColor = a.getColor(R.styleable.IndexScroller_backgroundColor, 0xff888888);

        textSize = a.getDimension(R.styleable.IndexScroller_textSize, 15 * density);
        gravity = a.getInt(R.styleable.IndexScroller_textGravity, Gravity.CENTER);
        CharSequence[] array = a.getTextArray(R.styleable.IndexScroller_sections);
        if (array != null) {
            sections = new String[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                sections[i] = array[i].toString();
            }
        } else {
            sections = new String[] {"#", "A", "B", "C", "D","E", "F", "G", "H", "I",
                    "J", "K", "L", "M", "N","O", "P", "Q", "R", "S",
                    "T", "U", "V", "W", "X","Y", "Z"};
        }
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // Measured with the bold typeface set just above, before any per-label paint state is
        // applied.
        itemHeight = (int) ((paint.descent() - paint.ascent()) * 1.5);
        a.recycle();
    }

    /**
     * 选择监听器
     */
    public void setOnIndexScrollerTouchChangeListener(OnIndexScrollListener listener) {
        this.listener = listener;
    }

    public String[] getSection() {
        return sections;
    }

    /**
     * Replaces the labels without redrawing or resetting currentSection.
     */
    public void setSections(String[] mSections) {
        this.sections = mSections;
    }

    /**
     * Sets currentSection to 0 whether the flag is turned on or off.
     */
    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
        currentSection = 0;
    }

    private boolean canSelected;

    /**
     * Ignored unless canSelected is true. The listener must already be set and the index must fit
     * sections, since neither is checked. The change is reported with isTouch false.
     */
    public void setmCurrentSection(int mCurrentSection) {
        if (canSelected) {
            if (currentSection != mCurrentSection) {
                this.currentSection = mCurrentSection;
                listener.onSectionChanged(false, sections[this.currentSection]);
                invalidate();
            }
        }
    }

    /**
     * The second argument is the per-label height. For CENTER with a 1000 px height, no padding,
     * 27 labels and 30 px each, the start is (1000 - 810) / 2 = 95 px.
     */
    private int computeStartY(int viewHeight, int startY) {
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            return getPaddingTop();
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            return viewHeight - sections.length * startY - getPaddingBottom();
        } else { // CENTER
            return getPaddingTop() + (viewHeight
                    - sections.length * startY - getPaddingBottom() - getPaddingTop())
                    / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int viewHeight = getHeight();

        // draw background
        if (drawBackground) {
            rect.set(0, 0, width, viewHeight);
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);
            canvas.drawRect(rect, paint);
        }

        if (sections == null || sections.length == 0) {
            return;
        }
        // The even share of the padded height, capped at itemHeight. For example, 1000 px over 27
        // labels gives 37 px, cut to itemHeight when that is smaller.
        int singleHeight = (viewHeight - getPaddingTop() - getPaddingBottom()) / sections.length;
        singleHeight = singleHeight > itemHeight ? itemHeight : singleHeight;
        int startY = computeStartY(viewHeight, singleHeight);

        for (int i = 0; i < sections.length; i++) {
            if (i == currentSection) {
                // draw select circle mark
                paint.setColor(selectedCircleColor);
                // The circle is centered in the label's slot, with a radius of half the smaller of
                // the view width and the slot height.
                canvas.drawCircle(width / 2f, i * singleHeight + startY + singleHeight / 2f,
                        width > singleHeight ? singleHeight / 2f : width / 2f, paint);
            }

            paint.setColor(textColor);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);

            if (i == currentSection) {
                paint.setColor(selectedTextColor);
                paint.setFakeBoldText(true);
            }

            // xPos centers the text horizontally. yPos centers the text's line box within the
            // slot, then subtracts the negative ascent to reach the baseline.
            float xPos = width / 2f - paint.measureText(sections[i]) / 2;
            float yPos = i * singleHeight + startY
                    + (singleHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
            canvas.drawText(sections[i], xPos, yPos, paint);
            // Resetting clears color, size, typeface and fake bold, so each label is set up from
            // scratch on the next pass.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is ignored. Every event returns true once sections exist, which
        // keeps the whole gesture coming to this view.
        super.onTouchEvent(event);

        float yPos = event.getY();
        if (sections == null || sections.length == 0) {
            return false;
        }
        int startY = (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        startY = startY > itemHeight ? itemHeight : startY;

        int h = startY * sections.length;
        int startIndex = computeStartY(getHeight(), startY);
        // Maps y back to a label using the same layout as onDraw. With start 95, block 810 and 27
        // labels, y = 200 gives 105 / 810 * 27 = 3.5, truncated to 3. Truncation toward zero also
        // maps y slightly above the block, such as 80 giving -0.5, to 0.
        int childIndex = (int) ((yPos - startIndex) / h * sections.length);
        final int action = event.getAction();
        final int oldSelect = currentSection;
        switch (action) {
            // MOVE and DOWN behave the same: the highlight changes only when the index changes,
            // falls within range and a listener is set.
            case MotionEvent.ACTION_MOVE:
                if (oldSelect != childIndex) {
                    if (listener != null) {
                        if (childIndex >= 0 && childIndex < sections.length) {
                            currentSection = childIndex;
                            listener.onSectionChanged(true, sections[currentSection]);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (oldSelect != childIndex) {
                    if (listener != null) {
                        if (childIndex >= 0 && childIndex < sections.length) {
                            currentSection = childIndex;
                            listener.onSectionChanged(true, sections[currentSection]);
                            invalidate();
                        }
                    }
                }
                break;
            // Lift reports the final label with isTouch false, clamping out-of-range indexes to
            // the first or last label. It clears the highlight unless canSelected is set, but it
            // does not move currentSection to the lifted index.
            case MotionEvent.ACTION_UP:
                if (!canSelected){
                    currentSection = -1;
                }
                if (listener != null) {
                    if (childIndex <= 0) {
                        listener.onSectionChanged(false, sections[0]);
                    } else if (childIndex > 0 && childIndex < sections.length) {
                        listener.onSectionChanged(false, sections[childIndex]);
                    } else if (childIndex >= sections.length) {
                        listener.onSectionChanged(false, sections[sections.length - 1]);
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    public interface OnIndexScrollListener {
        void onSectionChanged(boolean isTouch, String selected);
    }
}
