/*
 * Shows the rules of one coin envelope, which arrives as a serializable extra, and lets the user
 * try to draw it. initData reads the envelope from the intent and closes the screen with a toast
 * when it is missing or of another type. refreshView turns the envelope's draw flag and remaining
 * store into the draw button's text and enabled state. A local broadcast receiver is registered in
 * initData and removed in onDestroy; it merges pushed count, store and draw values into the same
 * envelope object and redraws.
 */
package com.melmevio.waka.page.coin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.coin.Envelope;
import com.melmevio.waka.netimpl.coin.DrawEnvelopeTask;

import java.io.Serializable;
import java.util.HashMap;

public class CoinEnvelopeDetailActivity extends BasicActivity {

    /**
     * Key shared by start, which writes the envelope, and initData, which reads it back.
     */
    private final static String DATA_EXTRA_KEY = "data";
    private DrawEnvelopeTask drawRequest;
    private TextView drawButton;
    private Envelope envelope;

    @Override
    public String getPageName() {
        return "CoinEnvelopeDetailAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("咖豆_抢咖豆详情", (HashMap) null);
    }

    @Override
    protected void initData() {
        // Registered before the envelope check, so a screen that finishes at once still has a
        // receiver for onDestroy to remove.
        registerUpdateReceiver();
        Serializable serializableData = getIntent().getSerializableExtra(DATA_EXTRA_KEY);
        // The instanceof test also rejects null, so an intent started without data leaves envelope
        // null and takes the branch below.
        if (serializableData instanceof Envelope) {
            envelope = (Envelope) serializableData;
        }
        if (envelope == null) {
            ToastUtils.show(this, "数据异常，请重试~", Toast.LENGTH_SHORT);
            // finish only schedules the close, which is why refreshView and the receiver still
            // check envelope for null themselves.
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_envelope_detail;
    }

    @Override
    protected void initViews() {
        drawButton = (TextView) findViewById(R.id.activity_coin_envelope_detail_draw);
    }

    @Override
    protected void initListeners() {
        AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
            @Override
            public String handleClick(View v, int id) {
                String action;
                if (id == R.id.activity_coin_envelope_detail_draw) {
                    // Each tap builds and sends a new task, and drawRequest keeps only the latest
                    // one; the button's text and enabled state change only through refreshView.
                    drawRequest = new DrawEnvelopeTask(CoinEnvelopeDetailActivity.this);
                    drawRequest.send();
                    action = "Draw";
                } else if (id == R.id.activity_coin_envelope_detail_back) {
                    finish();
                    action = "Back";
                } else {
                    action = "AnalyticsIgnore";
                }
                return action;
            }
        };
        drawButton.setOnClickListener(clickListener);
        findViewById(R.id.activity_coin_envelope_detail_back).setOnClickListener(clickListener);
    }

    @Override
    protected void refreshView() {
        if (envelope != null) {
            TextView textView = (TextView) findViewById(R.id.activity_coin_envelope_detail_rule);
            textView.setText(envelope.getRule());
            // The branches are checked in order, so an envelope already drawn wins over stock:
            // isDraw true with store 5 still gives the disabled already-drawn text, and isDraw
            // false with store 0 gives the disabled sold-out text.
            if (envelope.isDraw()) {
                drawButton.setText("今日已领，明日再来！");
                drawButton.setEnabled(false);
            } else if (envelope.getStore() > 0) {
                drawButton.setText("立即抢兑");
                drawButton.setEnabled(true);
            } else {
                drawButton.setText("抢完了，明日再来！");
                drawButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("ACTION_ENVELOPE_UPDATE".equals(intent.getAction())) {
                    if (envelope != null) {
                        // Each extra falls back to the envelope's current value, so a broadcast
                        // carrying only STORE=0 keeps the count and draw flag and changes just the
                        // stock, which refreshView then shows as sold out.
                        envelope.update(
                                intent.getIntExtra("COUNT",envelope.getTotalCount()),
                                intent.getIntExtra("STORE",envelope.getStore()),
                                intent.getBooleanExtra("DRAW", envelope.isDraw())
                        );
                        refreshView();
                    }
                }
            } catch (ClassCastException e) {
                // All three arguments are read before update runs, so a cast failure while reading
                // them leaves the envelope unchanged.
                e.printStackTrace();
            }
        }
    };

    public void registerUpdateReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_ENVELOPE_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, mFilter);
    }

    protected void unregisterUpdateReceiver() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    public static void start(Context context, Envelope data) {
        Intent intent = new Intent(context, CoinEnvelopeDetailActivity.class);
        // With null data the extra is left out, and the new screen then closes itself in initData.
        if (data != null) {
            intent.putExtra(DATA_EXTRA_KEY, data);
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
