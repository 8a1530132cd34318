/*
 * Shows a modal loading indicator made of an animated image with an optional message, using the
 * loading layout and dialog style. The image animation is started in show and stopped in dismiss
 * on Lollipop and later, so the image's drawable has to be an AnimationDrawable.
 */
package com.melmevio.waka.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;

public class LoadingDialog extends Dialog {

    private ImageView iconView;
    private TextView messageView;


    public LoadingDialog(Activity activity) {
        super(activity, R.style.loading_dialog);
        init(activity);
    }

    private void init(Context context) {
        // The layout is inflated without a parent, and only the inner loading container becomes
        // the dialog content, stretched to fill it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_view, null);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.loading_view);
        iconView = (ImageView) view.findViewById(R.id.loading_view_img);
        messageView = (TextView) view.findViewById(R.id.loading_view_text);
        setContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMessage(int stringResId) {
        // A non-positive resource id falls back to a built-in default message rather than hiding
        // the message.
        if (stringResId <= 0) {
            setMessage("玩命加载中...");
        } else {
            setMessage(getContext().getString(stringResId));
        }
    }

    public void setMessage(CharSequence message) {
        // Null or empty text hides the message line rather than showing a blank one.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, and the animation is left alone.
        if (isShowing()) {
            super.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AnimationDrawable) iconView.getDrawable()).stop();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AnimationDrawable) iconView.getDrawable()).start();
        }
    }
}
