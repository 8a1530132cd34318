/*
 * Shows the load-failed layout and reports a tap anywhere on it to one optional listener. The
 * layout and the click handler are added in onFinishInflate, so only instances inflated from XML
 * get them.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melmevio.waka.R;

public class LoadingFailedView extends FrameLayout {

    public interface OptionListener {

        void onOptionClick();
    }

    private OptionListener optionListener = null;

    public LoadingFailedView(@NonNull Context context) {
        super(context);
    }

    public LoadingFailedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingFailedView(@NonNull Context context, @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        inflate(getContext(), R.layout.layout_load_failed, this);
        // The whole view is the touch target. The listener is read at tap time, so it may be set
        // before or after inflation, and with none set taps are ignored.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                if (optionListener != null) {
                    optionListener.onOptionClick();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }
}
