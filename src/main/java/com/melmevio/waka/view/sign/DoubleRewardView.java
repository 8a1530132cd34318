/*
 * Shows an overlay that offers to double a reward, using an animated GIF button and a close
 * button, and reports the user's choice through DoubleRewardListener. Calling setListener makes
 * the overlay visible. Either button reports its choice and then hides the overlay. The root view
 * shares the same analytics listener, so a tap outside the buttons is logged under the ignore name
 * and changes nothing.
 */
package com.melmevio.waka.view.sign;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DoubleRewardView extends ConstraintLayout {

    private GifImageView gifButton;

    /**
     * May be null. In that case the buttons still hide the overlay but report nothing.
     */
    private DoubleRewardListener listener;

    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View v, int contentId) {
            String event = "AnalyticsIgnore";
            // The GIF button reports true and the close button reports false. Both then hide the
            // overlay after the callback has run.
            if (contentId == R.id.view_double_reward_gif_btn) {
                event = "DoubleBtn";
                if (listener != null) {
                    listener.onChoice(true);
                }
                hide();
            } else if (contentId == R.id.view_double_reward_close) {
                event = "CloseBtn";
                if (listener != null) {
                    listener.onChoice(false);
                }
                hide();
            }
            return event;
        }
    };

    public DoubleRewardView(Context context) {
        super(context);
        initViews(context);
    }

    public DoubleRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DoubleRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this. It inflates the layout and attaches the one analytics listener
     * to the GIF button, the close button and the root.
     */
    public void initViews(Context context) {
        View.inflate(context, R.layout.view_double_reward, this);

        gifButton = (GifImageView) findViewById(R.id.view_double_reward_gif_btn);
        gifButton.setOnClickListener(analytics);
        // If the GIF asset cannot be read, the exception is only printed, and the button keeps
        // whatever background the layout gives it.
        try {
            GifDrawable gifFromAssets = new GifDrawable(getContext().getAssets(), "view_double_reward_gif_btn.gif");
            gifButton.setBackgroundDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.view_double_reward_close).setOnClickListener(analytics);

        setOnClickListener(analytics);
    }

    public DoubleRewardView setAnalyticsPage(String analyticsPage, String analyticsBlock) {
        if (analyticsBlock == null) {
            // The class's simple name is used, so a block of "Sign" becomes
            // "SignDoubleRewardView", and a subclass would append its own name.
            analyticsBlock = getClass().getSimpleName();
        } else {
            analyticsBlock += getClass().getSimpleName();
        }
        analytics.setPageInfo(analyticsPage, analyticsBlock);

        return this;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Setting a listener also shows the overlay, so this is the call that opens it.
     */
    public void setListener(DoubleRewardListener listener) {
        this.listener = listener;
        setVisibility(VISIBLE);
    }

    public interface DoubleRewardListener {
        void onChoice(boolean pass);
    }
}
