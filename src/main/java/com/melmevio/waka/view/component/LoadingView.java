/*
 * Inline loading indicator with an animated image and an optional message, shown and hidden by
 * toggling its own visibility. init inflates the content layout, and it is called either from
 * onFinishInflate or from the one-argument constructor. show and hide start or stop the image
 * animation on Lollipop and later.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;

public class LoadingView extends FrameLayout {

    private ImageView icon;
    private TextView messageView;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // No init here, because the content comes from onFinishInflate once the XML inflater
        // finishes.
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from onFinishInflate when the view comes from XML, and from the single-argument
     * constructor when the view is built in code.
     */
    private void init() {
        View.inflate(getContext(), R.layout.layout_loading_view, this);
        icon = (ImageView) findViewById(R.id.loading_view_img);
        messageView = (TextView) findViewById(R.id.loading_view_text);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {

        // Only a change into VISIBLE starts the animation, so calling show repeatedly does not
        // restart it. A view that is already visible when show is first called is left as it is.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AnimationDrawable) icon.getDrawable()).start();
            }
        }
    }

    public void hide() {

        // The same guard for GONE, so the animation is stopped once per actual hide.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AnimationDrawable) icon.getDrawable()).stop();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void setMessage(int stringResId) {
        // Unlike the loading dialog, a non-positive resource id here hides the message line.
        if (stringResId <= 0) {
            setMessage(null);
        } else {
            setMessage(getContext().getString(stringResId));
        }
    }

    public void setMessage(CharSequence message) {
        // Null or empty text hides the message line.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        }
    }
}
