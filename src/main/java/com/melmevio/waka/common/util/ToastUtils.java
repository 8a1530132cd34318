/*
 * Shows short messages through one shared Toast that is reused while the kind of toast stays the
 * same. currentType records whether that Toast is plain text or inflated from the icon layout.
 * Switching kind cancels and drops the old Toast so the next call builds the right one. Calls are
 * expected on the main thread; in dev mode, a call from another thread only prints a stack trace.
 */
package com.melmevio.waka.common.util;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;

@SuppressWarnings("deprecation")
public class ToastUtils
{
    private static final int TYPE_TEXT = 0;

    private static final int TYPE_ICON = 1;

    /**
     * Shared by all methods; it is null until the first show and again after each kind switch.
     */
    private static Toast toast = null;

    private static int currentType = TYPE_TEXT;

    public static void cancelToast()
    {
        if (toast != null)
        {
            toast.cancel();
        }
    }

    public static void showToastRes(Context context, int resId, int duration)
    {
        if (context != null)
        {
            String msg = context.getString(resId);
            showToast(context, msg, duration);
        }
    }

    public static void showIconToastRes(Context context, int resId, int icon_rid,
                                        int duration)
    {
        if (context != null)
        {
            String msg = context.getString(resId);
            ToastUtils.showIconToast(context, msg, icon_rid, duration);
        }
    }

    public static void showToast(Context context, String msg, int duration)
    {
        if (AppConfig.devMode
                && Looper.myLooper() != Looper.getMainLooper())
        {
            new Exception("Toast called in wrong thread!!!").printStackTrace();
        }
        if (currentType != TYPE_TEXT)
        {
            if (toast != null)
            {
                toast.cancel();
                toast = null;
            }
            currentType = TYPE_TEXT;
        }
        // Reusing an existing toast only updates its text, so duration takes effect only when a
        // new toast is made.
        if (toast == null)
        {
            toast = Toast.makeText(context, msg, duration);
        } else
        {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void show(Context context, String msg, int duration)
    {
        showToast(context, msg, duration);
    }

    public static void showIconToast(Context context, String msg, int drawableId,
                                     int duration)
    {
        if (currentType != TYPE_ICON)
        {
            if (toast != null)
            {
                toast.cancel();
                toast = null;
            }
            currentType = TYPE_ICON;
        }
        // Duration, gravity and view are set only when the icon toast is built, so later calls
        // keep the first duration. The inflated layout must contain toast_icon and toast_text,
        // which the lines below look up.
        if (toast == null)
        {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.layout_icon_toast, null);
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(v);
        }

        View view = toast.getView();
        ImageView icon = (ImageView) view.findViewById(R.id.toast_icon);
        icon.setImageResource(drawableId);
        TextView content = (TextView) view.findViewById(R.id.toast_text);
        content.setText(msg);
        toast.show();
    }

    public static void showNetworkError(Context context, boolean withIcon)
    {
        if (withIcon)
        {
            showIconToast(context, "网络不给力", R.mipmap.ic_launcher_round, Toast.LENGTH_SHORT);
        } else
        {
            showToast(context, "网络不给力", Toast.LENGTH_SHORT);
        }
    }
}
