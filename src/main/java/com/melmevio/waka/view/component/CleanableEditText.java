/*
 * Adds a tap-to-clear icon to an editable text field. The icon sits in the right compound drawable
 * slot and is shown only while the field is enabled, focused and not empty. Text changes and focus
 * changes both recompute its visibility. A touch whose press and release both land on the icon
 * empties the field. The widget registers itself as its own focus listener and forwards focus
 * events to any listener set from outside.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmevio.waka.R;

/**
 * 点击右侧清除图标即可清空内容
 */
public class CleanableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Holds the external focus listener, which is kept here because the widget's own listener slot
     * is taken by the widget itself.
     */
    View.OnFocusChangeListener focusListener;
    /**
     * Taken from a right drawable given in XML if there is one, otherwise from the default
     * clear-button selector.
     */
    Drawable clearIcon;
    /**
     * X of the last press. It is checked again on release, so dragging onto the icon does not
     * clear the text.
     */
    float touchDownX;

    public CleanableEditText(Context context) {
        super(context);
        init(null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        isEnabled();

        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.clean_btn_selector);
        }
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    private void setClearIconVisible(boolean visible) {
        // The other three compound drawables are read back and reapplied, so only the right slot
        // changes.
        Drawable right = (isEnabled() && visible) ? clearIcon : null;
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing through the icon also comes through here with length 0, which hides the icon
        // again.
        setClearIconVisible(isFocused() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon is updated before the external listener runs.
        setClearIconVisible(hasFocus && getText().length() != 0);
        if (focusListener != null)
            focusListener.onFocusChange(v, hasFocus);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs first, so focus and the cursor behave as usual even when the
        // tap clears the text.
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                // The icon area is the strip between the total right padding and the plain right
                // padding. With width 500, total right padding 80 and padding 20, both the press x
                // and the release x must lie in (420, 480).
                if (touchDownX > getWidth() - getTotalPaddingRight() &&
                        touchDownX < getWidth() - getPaddingRight() &&
                        event.getX() > getWidth() - getTotalPaddingRight() &&
                        event.getX() < getWidth() - getPaddingRight()) {
                    this.setText("");
                }
                break;

            default:

                break;
        }

        return result;
    }


    /**
     * 之所以要重写OnFocusChangeListener，是因为本身在效果中也需要监听焦点.<br>
     * 但在setOnFocusChangeListener中，需要CleanableEditText监听，否则本身功能上就没办法实现了。<br>
     * 这里保存外部设置的OnFocusChangeListener，本身仍使用CleanableEditText自己的监听. <br>
     * 最后在回调中转发给外部监听
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        if (l != this)
            focusListener = l;
        else
            super.setOnFocusChangeListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }
}
