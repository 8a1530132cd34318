/*
 * Builds a guide view from a UserGuide model. It shows an image at the model's aspect ratio, a
 * title and a button, and hides the image or title when the data for it is missing. The button
 * dismisses the guide and opens the link when there is one, and a tap elsewhere on the container
 * dismisses it. The guide's key comes from the model's id through NewbieUtils.
 */
package com.melmevio.waka.newbie;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.common.UserGuide;
import com.melmevio.waka.webview.WebViewActivity;

public class NewbieApiGuide extends NewbieGuide {

    private UserGuide userGuide;

    public NewbieApiGuide(@NonNull UserGuide userGuide) {

        this.userGuide = userGuide;
    }

    @Override
    protected View createView(@NonNull final Context context, @NonNull final GuideCallback callback) {
        View container = View.inflate(context, R.layout.newbie_api_guide, null);

        SimpleDraweeView icon = (SimpleDraweeView) container.findViewById(R.id.newbie_api_guide_image);
        TextView content = (TextView) container.findViewById(R.id.newbie_api_guide_text);

        TextView button = (TextView) container.findViewById(R.id.newbie_api_guide_btn);

        // Returns false, so the view's own touch handling still runs.
        View.OnTouchListener stub = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        };

        String imgUrl = userGuide.getImageUrl();
        float imgWidth = (float) userGuide.getImageWidth();
        float imgHeight = (float) userGuide.getImageHeight();
        // The image shows only with a URL and two positive sizes; the height check also keeps the
        // division below from dividing by zero. For example, 600 by 300 gives a ratio of 2.0.
        if (!TextUtils.isEmpty(imgUrl) && imgWidth > 0 && imgHeight > 0) {
            icon.setAspectRatio(imgWidth / imgHeight);
            icon.setImageURI(Uri.parse(imgUrl));
        } else {
            icon.setVisibility(View.GONE);
        }

        String title = userGuide.getTitle();
        if (TextUtils.isEmpty(title)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(title);
        }

        String btnText = userGuide.getLinkTitle();
        // A fixed default label is used when the model has no link title.
        button.setText(TextUtils.isEmpty(btnText) ? "我知道了" : btnText);

        final String linkUrl = userGuide.getLinkUrl();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs at click time, on the link captured when the view was built.
                boolean hasLink = !TextUtils.isEmpty(linkUrl);

                // The flag is false when the button is about to open a link and true otherwise.
                // Dismissal runs before the web page starts.
                callback.onGuideDismissed(!hasLink);

                if (hasLink) {
                    WebViewActivity.start(context, linkUrl, "");
                }
            }
        });

        // A tap anywhere else on the container dismisses the guide with true.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onGuideDismissed(true);
            }
        });

        container.findViewById(R.id.newbie_api_guide_icon).setOnTouchListener(stub);
        container.findViewById(R.id.newbie_api_guide_content).setOnTouchListener(stub);
        return container;
    }

    @Override
    protected String getKey() {
        return NewbieUtils.getApiKey(userGuide.getId());
    }
}
