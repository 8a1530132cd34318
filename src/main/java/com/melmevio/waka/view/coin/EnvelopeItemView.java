/*
 * Binds one envelope to a card that shows how many were grabbed, the stock left, the top amount,
 * the daily draw time, a draw state and a bar of remaining stock. Tapping the card opens the
 * detail page with the last bound envelope, so bindEnvelope must run before clicks. Tapping the
 * animated draw icon sends a new DrawEnvelopeTask built from the hosting Activity.
 */
package com.melmevio.waka.view.coin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.coin.Envelope;
import com.melmevio.waka.netimpl.coin.DrawEnvelopeTask;
import com.melmevio.waka.page.coin.CoinEnvelopeDetailActivity;

public class EnvelopeItemView extends ConstraintLayout {
    private TextView drawCountText;
    private SeekBar seekBar;
    /**
     * Last bound envelope, passed to the detail page on card click.
     */
    private Envelope envelope;

    private TextView titleText;
    private TextView storeText;
    private TextView startTimeText;

    // 立即领取
    private TextView drawText;
    private ImageView drawIcon;

    //立即领取任务
    private DrawEnvelopeTask drawTask;

    private AnalyticsClickListener clickListener;

    public EnvelopeItemView(final Activity context, String pageName, String block) {
        super(context);
        // Unlike the header and nav views, the block is passed through unchanged with no suffix.
        clickListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public Object handleClick(View v, int id) {
                String analyticsTag = "AnalyticsIgnore";
                switch (id) {
                    case R.id.item_envelope_view_bg:
                        analyticsTag = "EnvelopeItemView";
                        CoinEnvelopeDetailActivity.start(v.getContext(), envelope);
                        break;
                    case R.id.item_envelope_view_draw:
                        analyticsTag = "EnvelopeItemViewDraw";
                        // Each tap creates and sends a fresh task; the field keeps only the most
                        // recent one.
                        drawTask = new DrawEnvelopeTask(context);
                        drawTask.send();
                        break;
                }

                return analyticsTag;
            }
        };
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.item_envelope_view, this);
        findViewById(R.id.item_envelope_view_bg).setOnClickListener(clickListener);
        drawIcon = findViewById(R.id.item_envelope_view_draw);
        drawIcon.setOnClickListener(clickListener);
        drawText = findViewById(R.id.item_envelope_view_draw_text);
        drawCountText = findViewById(R.id.item_envelope_view_draw_count);
        seekBar = findViewById(R.id.item_envelope_view_seek_bar);
        drawCountText = findViewById(R.id.item_envelope_view_draw_count);
        storeText = findViewById(R.id.item_envelope_view_store);
        titleText = findViewById(R.id.item_envelope_view_title);
        startTimeText = findViewById(R.id.item_envelope_view_start_time);
    }

    public void bindEnvelope(Envelope envelope) {
        this.envelope = envelope;
        int totalCount = envelope.getTotalCount();
        int leftCount = envelope.getStore();
        // Grabbed count is total minus remaining: total 100 and store 30 show 70.
        drawCountText.setText("已有" + (totalCount - leftCount) + "位小伙伴抢到福利");
        storeText.setText("剩余：" + leftCount + "份");

        titleText.setText("最高" + envelope.getMaxAmount() + "咖豆");
        startTimeText.setText("每日抢兑时间：" + envelope.getPerDrawDate());

        // States are checked in order: a drawn envelope shows "已抢" even if stock is 0, then zero
        // stock shows "已抢完", and only otherwise is the draw icon shown and animated.
        if (envelope.isDraw()) {
            drawIcon.setVisibility(GONE);

            drawText.setVisibility(VISIBLE);
            drawText.setText("已抢");
        } else {
            if (envelope.getStore() == 0) {
                drawIcon.setVisibility(GONE);

                drawText.setVisibility(VISIBLE);
                drawText.setText("已抢完");
            } else {
                drawIcon.setVisibility(VISIBLE);
                // The icon's drawable is cast to AnimationDrawable and started only if not already
                // running, so rebinding the same view does not restart the animation.
                AnimationDrawable animationDrawable = (AnimationDrawable) drawIcon.getDrawable();
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                drawText.setVisibility(GONE);
            }
        }

        // Max is the total, or 0 when the total is not positive, and progress is the remaining
        // stock clamped to [0, max]: total 100 with 130 left gives 100, total 0 with 5 left gives
        // 0.
        int max = (totalCount > 0) ? totalCount : 0;
        int progress = leftCount;
        if (leftCount < 0) {
            progress = 0;
        } else if (leftCount > max) {
            progress = max;
        }

        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }
}
