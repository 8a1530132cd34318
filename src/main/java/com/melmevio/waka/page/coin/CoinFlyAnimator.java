package com.melmevio.waka.page.coin;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.melmevio.waka.common.util.ResourceUtil;

/**
 * 咖豆星球上咖豆的显示和收取动画：收取的咖豆飞到“我的咖豆”处后消失
 */
public class CoinFlyAnimator {
    private static final long FLY_DURATION = 600;

    private Context context;
    private ConstraintLayout header;
    private ImageView[] coinViews;
    /**
     * uptime at which the last fly ends
     */
    private long flyEndTime = 0;

    public CoinFlyAnimator(Context context, ConstraintLayout header) {
        this.context = context;
        this.header = header;
    }

    /**
     * Stops every fly and puts the coin views back in their slots.
     */
    public void reset(ImageView[] coinViews) {
        this.coinViews = coinViews;
        for (ImageView view : coinViews) {
            view.animate().cancel();
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAlpha(1f);
        }
        flyEndTime = 0;
    }

    /**
     * Shows the slot's coin and its count, the coin's frames running.
     */
    public void showCoin(int index) {
        ImageView coinView = coinViews[index];
        coinView.setVisibility(View.VISIBLE);
        Drawable drawable = coinView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        View countView = header.findViewById(ResourceUtil.getResIdByName(context, "header_coin_planet_coin_num_" + (index + 1)));
        if (countView != null) {
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flies the coin to end (the bottom right of the coin total, in the header's coordinates) and
     * hides it there.
     */
    public void flyToMine(int index, final ImageView coinView, Point end) {
        float dx = end.x - (coinView.getLeft() + coinView.getWidth() / 2f);
        float dy = end.y - (coinView.getTop() + coinView.getHeight() / 2f);
        flyEndTime = SystemClock.uptimeMillis() + FLY_DURATION;
        coinView.animate().translationX(dx).translationY(dy).alpha(0f).setDuration(FLY_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        coinView.setVisibility(View.GONE);
                        coinView.setTranslationX(0);
                        coinView.setTranslationY(0);
                        coinView.setAlpha(1f);
                    }
                });
    }

    public long getFlyDuration() {
        return FLY_DURATION;
    }

    /**
     * Time until the last fly ends, 0 when none is flying.
     */
    public long getRemainTime() {
        return Math.max(0, flyEndTime - SystemClock.uptimeMillis());
    }
}
