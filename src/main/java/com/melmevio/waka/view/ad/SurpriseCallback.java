/*
 * Drives an ADPromptView through one video-reward request, showing the server's toast on success
 * and a retry message when the request fails without a body or errors. Every outcome except
 * onStart ends in notifyPointUpdate: true with the point change on success, false with 0
 * otherwise.
 */
package com.melmevio.waka.view.ad;

import com.melmevio.waka.entities.json.coin.SurpriseResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 看完视频领奖励：领取时提示框等待，领到后提示奖励，并把咖豆变化告诉提示框的 PointUpdateListener
 */
public class SurpriseCallback implements NetTask.NetTaskCallback<SurpriseResp> {

    private ADPromptView promptView;

    public SurpriseCallback(ADPromptView promptView) {
        this.promptView = promptView;
    }

    @Override
    public void onStart(NetTask task) {
        promptView.show("奖励领取中，请稍候...", null, false);
    }

    @Override
    public void onSuccess(NetTask task, SurpriseResp resp) {
        promptView.show(resp.getToast(), "好的");
        // A missing pointChange is reported as a change of 0.
        promptView.notifyPointUpdate(resp.getPointChange() == null ? 0 : resp.getPointChange().getUpdatePointNum(), true);
    }

    /**
     * A refusal with a body has its message shown by the request layer.
     */
    @Override
    public void onFailure(NetTask task, SurpriseResp resp) {
        if (resp == null) {
            promptView.show("奖励领取失败，请稍后重试~", "好的");
        } else {
            promptView.hide();
        }
        promptView.notifyPointUpdate(0, false);
    }

    @Override
    public void onError(NetTask task) {
        promptView.show("奖励领取失败，请稍后重试~", "好的");
        promptView.notifyPointUpdate(0, false);
    }
}
