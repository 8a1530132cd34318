/*
 * Shows a header with eight coin slots, the user's coin total, a rolling message strip and an ad
 * gift countdown button, all drawn from a private clone of CoinPlanetData. setData clones the
 * model and redraws everything. A tapped coin is removed from that copy, animated toward the coin
 * total by CoinFlyAnimator and claimed with a CoinPickTask. The task's success callback refreshes
 * the total and hands it to GiftCallback once the fly animation has finished. The gift button's
 * state listener and updateGiftButton both read the data field, so setData or
 * setDataOnlyRefreshGift must run before the gift button is shown or changes state.
 */
package com.melmevio.waka.view.coin;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.countdown.CountDownManager;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.coin.CoinPickResp;
import com.melmevio.waka.entities.model.coin.CoinItem;
import com.melmevio.waka.entities.model.coin.CoinPlanetData;
import com.melmevio.waka.netimpl.coin.CoinPickTask;
import com.melmevio.waka.netimpl.common.BaseTask;
import com.melmevio.waka.page.coin.CoinFlyAnimator;
import com.melmevio.waka.view.component.CountDownButton;
import com.melmevio.waka.view.component.VerticalRollAnimTextView;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Random;

public class CoinPlanetHeaderView extends ConstraintLayout {
    /**
     * Parallel slot arrays of length eight: index i in both arrays is the same coin position. That
     * index is also stored under the R.id.view_index tag so a click can find its slot.
     */
    private ImageView[] coinIcons;
    private TextView[] coinCounts;
    private VerticalRollAnimTextView rollingText;
    private CoinFlyAnimator flyAnimator;
    private TextView mineCoinText;
    /**
     * Cached end point for the fly animation, taken from the right and bottom edges of the coin
     * total text on the first collect, after layout; later layout changes do not update it.
     */
    private Point mineCoinEndBottom = null;
    private CountDownButton giftButton;
    private GiftCallback giftCallback;
    private View giftCover;
    /**
     * Clone of the caller's model; coin removal and total updates change only this copy.
     */
    private CoinPlanetData data;
    /**
     * Built on first request and reused by every pick task.
     */
    private BaseTask.Callback<CoinPickResp> pickCallback;
    private ImageView giftBackground;

    private AnalyticsClickListener clickListener;

    public CoinPlanetHeaderView(final Context context, String pageName, String block) {
        super(context);
        // Analytics block name is "CoinPlanetHeaderView" when block is null, otherwise block plus
        // that suffix, e.g. "Top" gives "TopCoinPlanetHeaderView"; the string returned by
        // handleClick is the click's analytics tag.
        clickListener = new AnalyticsClickListener(pageName, block == null ? "CoinPlanetHeaderView" : block + "CoinPlanetHeaderView") {
            @Override
            public Object handleClick(View v, int id) {
                Object tagData = v.getTag();
                String analyticsTag = "AnalyticsIgnore";
                switch (id) {
                    case R.id.header_coin_planet_btn_strategy:
                        WebViewActivity.start(context, HostConfig.COIN_STRATEGY_URL, (String) null);
                        analyticsTag = "CoinStrategy";
                        break;
                    case R.id.header_coin_planet_gift:
                        analyticsTag = "Gift";
                        // Only a logged-in user reaches the gift callback; anyone else is sent to
                        // login and the callback is not called.
                        if (AccountManager.isLogin(getContext())) {
                            if (giftCallback != null) {
                                giftCallback.onGiftClick();
                            }
                        } else {
                            ActUtil.toLogin(getContext());
                        }
                        break;
                    default:
                        // Coin icons and counts have no case of their own and land here; they are
                        // recognised only when they carry both a CoinItem tag and an integer slot
                        // tag, so empty slots and the "growing" placeholder, whose item tags are
                        // null, do nothing.
                        Object indexData = v.getTag(R.id.view_index);
                        if (tagData instanceof CoinItem && indexData instanceof Integer) {
                            analyticsTag = "CoinItem";
                            // The coin is removed locally and animated before the network pick is
                            // sent, so it disappears at once whatever the request's outcome.
                            collectCoin((CoinItem) tagData, (int) indexData);
                            pickCoin((CoinItem) tagData);
                        } else {
                            analyticsTag = "AnalyticsIgnore";
                        }
                        break;
                }
                return analyticsTag;
            }
        };
        initViews(context);
        // Starts with every slot hidden until setData supplies coins.
        resetCoinViews();
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.header_coin_planet, this);

        giftButton = findViewById(R.id.header_coin_planet_gift);
        giftButton.setOnClickListener(clickListener);
        giftButton.setText("", "%1$d秒", "");
        giftCover = findViewById(R.id.header_coin_planet_gift_cover);
        giftBackground = findViewById(R.id.header_coin_planet_gift_bg);

        flyAnimator = new CoinFlyAnimator(context,
                (ConstraintLayout) findViewById(R.id.header_coin_planet_header)
        );

        coinIcons = new ImageView[8];
        coinCounts = new TextView[8];
        for (int i = 0; i < 8; ++i) {
            // Slot views are looked up by name, so i = 0 maps to header_coin_planet_coin_1 and i =
            // 7 to _8; the layout must define all eight icon and count ids.
            coinIcons[i] = findViewById(ResourceUtil.getResIdByName(context, "header_coin_planet_coin_" + (i + 1)));
            coinCounts[i] = findViewById(ResourceUtil.getResIdByName(context, "header_coin_planet_coin_num_" + (i + 1)));

            // The slot index tag is permanent, while the plain tag holds the current CoinItem and
            // is cleared or replaced as coins come and go.
            coinIcons[i].setTag(R.id.view_index, i);
            coinCounts[i].setTag(R.id.view_index, i);
            coinIcons[i].setOnClickListener(clickListener);
            coinCounts[i].setOnClickListener(clickListener);
        }

        mineCoinText = findViewById(R.id.header_coin_planet_mine_coin_count);

        rollingText = findViewById(R.id.header_coin_planet_anim_view);

        findViewById(R.id.header_coin_planet_btn_strategy).setOnClickListener(clickListener);

        // Swaps the gift background between the enable and disable images whenever the button's
        // enabled state changes; this reads data, so it depends on data having been set.
        giftButton.setCallback(new CountDownButton.CountDownCallback() {
            @Override
            public void onStateChanged(boolean stopped, boolean enabled) {
                if (enabled) {
                    ImageLoader.load(giftBackground, data.getGiftEnableImgUrl(), R.mipmap.header_coin_planet_gift_enable);
                } else {
                    ImageLoader.load(giftBackground, data.getGiftDisableImgUrl(), R.mipmap.header_coin_planet_gift_disable);
                }
            }
        });
    }

    public void setData(CoinPlanetData data) {
        // Cloned so that removeCoinItem and setMyCoin never change the caller's object.
        this.data = data.clone();
        refreshView(false);
    }

    /**
     * Replaces the model but redraws only the gift button; the slots, total and messages keep
     * their old content until a refill or total update reads the new data.
     */
    public void setDataOnlyRefreshGift(CoinPlanetData data) {
        this.data = data.clone();
        updateGiftButton();
    }

    public CoinPlanetHeaderView setGiftCallback(GiftCallback giftCallback) {
        this.giftCallback = giftCallback;
        return this;
    }

    /**
     * The animator is reset first, then every slot is hidden and its item tag cleared so no stale
     * CoinItem stays clickable.
     */
    public void resetCoinViews() {
        flyAnimator.reset(coinIcons);
        for (ImageView tv : coinIcons) {
            tv.setVisibility(GONE);
            tv.setTag(null);
        }
        for (TextView tv : coinCounts) {
            tv.setVisibility(GONE);
            tv.setTag(null);
        }
    }

    private void collectCoin(CoinItem coinItem, int viewIndex) {
        data.removeCoinItem(coinItem);
        flyAnimator.flyToMine(viewIndex, coinIcons[viewIndex], getMineCoinEndBottom());
        // Hiding the count here is what the emptiness check below relies on.
        coinCounts[viewIndex].setVisibility(GONE);
        coinCounts[viewIndex].setTag(null);
        coinIcons[viewIndex].setTag(null);

        // Emptiness is judged from count visibility rather than from the data list.
        boolean isEmpty = true;
        for (TextView tv : coinCounts) {
            if (tv.getVisibility() == VISIBLE) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            // The refill waits for the fly duration so new coins appear after the last one lands;
            // it reads the already-reduced data list, and an empty list shows the "growing"
            // placeholder.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCoinItems(data.getCoins());
                }
            }, flyAnimator.getFlyDuration());
        }
    }

    private Point getMineCoinEndBottom() {
        if (mineCoinEndBottom == null) {
            mineCoinEndBottom = new Point(mineCoinText.getRight(), mineCoinText.getBottom());
        }
        return mineCoinEndBottom;
    }

    private void pickCoin(CoinItem coinItem) {
        // Runs on the thread-pool executor, so several picks from quick taps can run in parallel
        // instead of queuing on AsyncTask's serial executor.
        new CoinPickTask(getPickCallback(), coinItem.getCoinId())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public BaseTask.Callback<CoinPickResp> getPickCallback() {
        if (pickCallback == null) {
            pickCallback = new BaseTask.Callback<CoinPickResp>() {
                @Override
                public void onStart(BaseTask task) {

                }

                @Override
                public void onSuccess(BaseTask task, CoinPickResp result) {
                    onMineCoinUpdated(result.getCoin());
                }

                @Override
                public void onFailure(BaseTask task, CoinPickResp result) {
                    // A failure that carries a response shows no toast here; only a null result or
                    // an error does.
                    if (result == null) {
                        ToastUtils.show(getContext(), "领取失败", 0);
                    }
                }

                @Override
                public void onError(BaseTask task) {
                    ToastUtils.show(getContext(), "领取失败", 0);
                }
            };
        }

        return pickCallback;
    }

    /**
     * With onlyUpdateMyCoin true only the gift button and the total are redrawn; false also
     * reshuffles the coin slots and restarts or hides the message strip.
     */
    private void refreshView(boolean onlyUpdateMyCoin) {
        if (data == null) {
            return;
        }

        updateGiftButton();

        mineCoinText.setText(String.valueOf(data.getMyCoin()));

        if (!onlyUpdateMyCoin) {
            showCoinItems(data.getCoins());

            ArrayList<String> loop = data.getMsgLoop();
            // A null or empty message list hides the strip and stops its rolling.
            if (loop != null && loop.size() != 0) {
                rollingText.setTexts(data.getMsgLoop());
                rollingText.setVisibility(VISIBLE);
                rollingText.rollUp();
            } else {
                rollingText.setVisibility(GONE);
                rollingText.stopRolling();
            }
        }
    }

    /**
     * Three states: no ad task hides background, button and cover; gift enabled hides the cover
     * and either counts down the seconds left from CountDownManager or enables the button at once;
     * otherwise the button is reset, disabled and covered.
     */
    public void updateGiftButton() {
        // ad领取按钮
        if (data.hasADTask()) {
            giftBackground.setVisibility(VISIBLE);
            giftButton.setVisibility(VISIBLE);
            // The cover is shown by default here and hidden below only when the gift is enabled.
            giftCover.setVisibility(VISIBLE);

            if (data.isGiftEnable()) {
                giftCover.setVisibility(GONE);
                long timeLeft = CountDownManager.getRemainSeconds(data.getMaxCountDownLimit());
                if (timeLeft > 0) {
                    // Remaining seconds are narrowed to int for the button's countdown.
                    giftButton.setCountingSeconds((int) timeLeft);
                    giftButton.startCounting();
                } else {
                    giftButton.setEnabled(true);
                }

            } else {
                giftButton.reset();
                giftButton.setEnabled(false);
                giftCover.setVisibility(VISIBLE);
            }
        } else {
            giftBackground.setVisibility(GONE);
            giftButton.setVisibility(GONE);
            giftCover.setVisibility(GONE);
        }
    }

    private void onMineCoinUpdated(String myCoin) {
        if (data == null) {
            return;
        }

        // The model's total is updated before the refresh so the text shows the picked result.
        data.setMyCoin(myCoin);

        refreshView(true);

        deliverCoin(myCoin);
    }

    private void deliverCoin(final String myCoin) {
        if (giftCallback != null) {
            // Delivery waits for the fly animation: with 300 ms remaining, the method reschedules
            // itself after 300 ms and checks again, calling onCoinGained only once no time remains
            // or no Handler is available.
            long deliverDelayMills = flyAnimator.getRemainTime();
            if (deliverDelayMills > 0) {
                Handler handler = getHandler();
                if (handler != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deliverCoin(myCoin);
                        }
                    }, deliverDelayMills);
                    return;
                }
            }
            giftCallback.onCoinGained(myCoin);
        }
    }

    private void showCoinItems(ArrayList<CoinItem> items) {
        resetCoinViews();

        Random random = new Random();
        // With no coins, slot index 2 shows the normal animation with the "生长中..." text and null
        // tags, so tapping it starts no collect.
        if (items == null || items.size() == 0) {
            // 没有货币
            ImageView coinView = coinIcons[2];
            coinView.setImageResource(R.drawable.coin_planet_normal_anim);
            coinView.setTag(null);
            TextView countTv = coinCounts[2];
            countTv.setText("生长中...");
            countTv.setTag(null);
            flyAnimator.showCoin(2);
        } else {
            // At most eight coins are shown; items past the eighth appear only after a refill once
            // the shown ones are collected.
            int itemCount = items.size();
            if (itemCount > 8) {
                itemCount = 8;
            }
            // Each item draws a random free slot without replacement, so the layout changes on
            // every refresh and no two items share a slot.
            ArrayList<Integer> freeIndex = new ArrayList<>();
            for (int i = 0; i < 8; ++i) {
                freeIndex.add(i);
            }
            for (int i = 0; i < itemCount; ++i) {
                CoinItem item = items.get(i);
                Integer viewIndex = pickViewIndex(freeIndex, random);
                ImageView coinView = coinIcons[viewIndex];
                double coinNum = item.getCoinNum();
                // Icon size by amount: 8 gives small, 8.5 and 88 give normal, 100 gives big.
                if (coinNum <= 8) {
                    coinView.setImageResource(R.drawable.coin_planet_small_anim);
                } else if (coinNum <= 88) {
                    coinView.setImageResource(R.drawable.coin_planet_normal_anim);
                } else {
                    coinView.setImageResource(R.drawable.coin_planet_big_anim);
                }
                coinView.setTag(item);
                TextView countTv = coinCounts[viewIndex];
                countTv.setText(item.getShowText());
                countTv.setTag(item);
                flyAnimator.showCoin(viewIndex);
            }
        }
    }

    private Integer pickViewIndex(ArrayList<Integer> freeIndex, Random rand) {
        Integer result = null;
        if (freeIndex != null && freeIndex.size() > 0) {
            // Removal uses the Integer object, so List.remove(Object) takes out the chosen slot
            // value rather than the element at that position; an empty or null pool yields null,
            // which callers never reach since they ask for at most eight slots.
            int freeIndexPos = rand.nextInt(freeIndex.size());
            result = freeIndex.get(freeIndexPos);
            freeIndex.remove(result);
        }

        return result;
    }

    public interface GiftCallback {
        void onGiftClick();
        void onCoinGained(String myCoin);
    }
}
