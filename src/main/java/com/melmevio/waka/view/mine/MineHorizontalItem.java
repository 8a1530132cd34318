/*
 * Draws a row straight onto the canvas, with no child views: an optional icon on the left and a
 * single-line name after it. Styling and text come from MineHorizontalItem XML attributes read
 * once in applyAttributes. The one-argument constructor skips that step and keeps the field
 * defaults. onDraw divides the content width into thirteenths, scales the icon into its share and
 * the content height, and shortens the name with an ellipsis until it fits the remaining name
 * width.
 */
package com.melmevio.waka.view.mine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melmevio.waka.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  左侧为图标、中间为名称。
 *  根据宽度 左侧最多占2/13 名称最多占6/13
 *  左侧图标垂直方向最多和内容区同高
 *  若名称内容较长，则有省略号
 */
public class MineHorizontalItem extends View {

    public MineHorizontalItem(Context context) {
        super(context);
    }

    public MineHorizontalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public MineHorizontalItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * These pixel defaults stay unless an XML attribute replaces them. Instance field initializers
     * run before the constructor body even though they are declared after it, so applyAttributes
     * sees these values.
     */
    private int nameTextSize = 15;
    private int nameTextColor = 0xff000000;
    private Drawable nameDrawable;
    private int nameDrawablePadding;

    private Drawable optionDrawable;
    private int optionDrawablePadding = 5;

    private int optionTextSize = 12;
    private int optionTextColor = 0x7f000000;

    private int lineHeight = 1;
    private boolean showBottomLine = true;
    private boolean bottomLineUsePadding = false;

    private String nameText;
    private String optionText;

    /**
     * Only attributes actually set are visited through getIndexCount and getIndex, so every other
     * field keeps its default. Each read passes the current value as its fallback. recycle hands
     * the TypedArray back to the framework after use.
     */
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MineHorizontalItem, defStyleAttr, 0);
        if (null != a) {
            int i;
            int cnt = a.getIndexCount();
            for (int j = 0; j < cnt; j++) {
                i = a.getIndex(j);
                switch (i) {
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_center_top_text_size:
                        nameTextSize = a.getDimensionPixelSize(i,nameTextSize);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_center_top_text_color:
                        nameTextColor = a.getColor(i, nameTextColor);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_center_top_text_icon:
                        nameDrawable = a.getDrawable(i);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_center_top_text_icon_padding:
                        nameDrawablePadding = a.getDimensionPixelOffset(i, nameDrawablePadding);
                        break;

                    case R.styleable.MineHorizontalItem_MineHorizontalItem_right_text_size:
                        optionTextSize = a.getDimensionPixelSize(i,optionTextSize);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_right_text_color:
                        optionTextColor = a.getColor(i, optionTextColor);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_right_text_icon:
                        optionDrawable = a.getDrawable(i);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_right_text_icon_padding:
                        optionDrawablePadding = a.getDimensionPixelOffset(i, optionDrawablePadding);
                        break;

                    case R.styleable.MineHorizontalItem_MineHorizontalItem_center_top_text:
                        nameText = a.getText(i).toString();
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_right_text:
                        optionText = a.getText(i).toString();
                        break;

                    case R.styleable.MineHorizontalItem_MineHorizontalItem_bottom_separate_line:
                        showBottomLine = a.getBoolean(i, showBottomLine);
                        break;
                    case R.styleable.MineHorizontalItem_MineHorizontalItem_separate_line_padding:
                        bottomLineUsePadding = a.getBoolean(i, bottomLineUsePadding);
                        break;
                }
            }

            a.recycle();
        }
        System.out.println(toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // With width 390 and no padding the unit is 30, so the icon may be 60 wide and the name
        // 180.
        int middleMax = (width - paddingLeft - paddingRight) / 13;
        int leftMax = middleMax * 2;
        int middleDraw = middleMax * 6;
        int rightMax = middleMax * 3;
        int rightMargin = middleMax * 2;

        // offX advances past the icon and padding to place the name. offY only positions the icon.
        int offX = paddingLeft;
        int offY = paddingTop;

        int drawableWidth, drawableHeight;

        // name Drawable
        if (nameDrawable != null) {
            // Scaling keeps the aspect ratio: it first fits the content height, then the width
            // limit. An 80x80 icon in 40 pixels of content height becomes 40x40. A 100x20 icon
            // with a 60-pixel limit becomes 60x12 and is shifted down (40 - 12) / 2 = 14 pixels.
            drawableWidth = nameDrawable.getIntrinsicWidth();
            drawableHeight = nameDrawable.getIntrinsicHeight();

            if (drawableHeight > (height - paddingTop-paddingBottom)) {
                float scale = (float) drawableHeight / (height - paddingTop-paddingBottom);
                drawableHeight = height - paddingTop-paddingBottom;
                drawableWidth = (int) (drawableWidth / scale);
            }

            if (drawableWidth > leftMax) {
                float scale = (float) drawableWidth / leftMax;
                drawableWidth = leftMax;
                drawableHeight = (int) (drawableHeight / scale);
            }

            if (drawableHeight < (height - paddingTop-paddingBottom)) {
                offY += (height - paddingTop-paddingBottom - drawableHeight)/2 ;
            }

            // This translate is undone after the icon is drawn, so later drawing uses the view origin.
            canvas.save();
            canvas.translate(offX,offY);
            nameDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
            nameDrawable.draw(canvas);
            canvas.restore();

            offX += drawableWidth;
        }

        int nameHeight = 0;
        // The padding shifts and narrows the name even when no icon is set.
        if (nameDrawablePadding > 0) {
            offX += nameDrawablePadding;
            middleDraw -= nameDrawablePadding;
        }


        // name
        if (!TextUtils.isEmpty(nameText)) {

            TextPaint paint = new TextPaint();
            paint.setTextSize(nameTextSize);
            paint.setColor(nameTextColor);
            String nn = null;
            boolean needE = false;
            int lent = nameText.length();
            int lentOld = lent;
            Rect rect = new Rect();
            // 逐步缩短名称直到放得下，超长时加省略号
            while (lent >= 0) {
                paint.getTextBounds(nameText, 0, lent, rect);
                if (lent == lentOld){
                    nameHeight = rect.height();
                }
                // A prefix wider than the space marks the name as truncated. At twice the width or
                // more, the length first jumps to two thirds and then takes the usual decrement: a
                // 20-character name measuring 400 against 180 goes next to 12 characters.
                if (rect.width() > middleDraw) {
                    needE = true;
                    if ((rect.width() / 2) >= middleDraw) {
                        lent = lent * 2 / 3;
                    }
                } else {
                    // A name that fits on the first pass is drawn whole. After truncation, the
                    // prefix plus "..." is measured again, and shrinking goes on until that fits.
                    // If even a bare "..." is too wide, the loop ends at -1 with nn still "...",
                    // which is drawn.
                    if (!needE) {
                        nn = nameText.substring(0, lent);
                        break;
                    }

                    nn = nameText.substring(0, lent)+"...";
                    paint.getTextBounds(nn, 0, nn.length(), rect);
                    if (rect.width() <= middleDraw) {
                        break;
                    }
                }
                --lent;
            }

            if ((height - paddingTop-paddingBottom - nameHeight)/2 < 0){

            }

            // The baseline centres the text in the full view height rather than the padded
            // content, so top and bottom padding do not move it.
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // With height 60, ascent -14 and descent 4, the baseline is (60 + 14 - 4) / 2 = 35.
            int yy = (height - fontMetricsInt.ascent - fontMetricsInt.descent)/2;

            // nn stays null only if even the empty prefix counts as too wide, which takes a
            // negative middleDraw from a large nameDrawablePadding.
            if (nn != null) {
                canvas.drawText(nn, offX, yy, paint);
            }

        }
    }

    /**
     * Puts the class name, identity hash and every attribute field into a JSON string, which
     * applyAttributes prints. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String rst = null;
        try{
            JSONObject jObject = new JSONObject();
            jObject.put("name", getClass().getName());
            jObject.put("hashCode", Integer.toHexString(System.identityHashCode(this)));

            jObject.put("a_nameDrawable", nameDrawable);
            jObject.put("a_nameDrawablePadding", nameDrawablePadding);
            jObject.put("a_nameTextSize", nameTextSize);
            jObject.put("a_nameTextColor", Integer.toHexString(nameTextColor));

            jObject.put("a_optionDrawable", optionDrawable);
            jObject.put("a_optionDrawablePadding", optionDrawablePadding);
            jObject.put("a_optionTextSize", optionTextSize);
            jObject.put("a_optionTextColor", Integer.toHexString(optionTextColor));

            jObject.put("a_lineHeight", lineHeight);
            jObject.put("a_showBottomLine", showBottomLine);
            jObject.put("a_bottomLineUsePadding", bottomLineUsePadding);

            jObject.put("a_nameText", nameText);
            jObject.put("a_optionText", optionText);
            rst = jObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return rst;
    }
}
