/*
 * Drives an ADPromptView through one lucky-code request: a waiting prompt on start, then the code
 * or a hidden prompt on success, and a retry message when the request fails without a body or
 * errors. Only the success path calls notifyPointUpdate.
 */
package com.melmevio.waka.view.ad;

import com.melmevio.waka.entities.json.wakaday.DrawCodeResultResp;
import com.melmevio.waka.entities.model.wakaday.DrawCodeResult;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 领取 WaKa 日幸运秘钥：领取时提示框等待，领到后显示秘钥，并告诉提示框的 PointUpdateListener（页面据此刷新）
 */
public class DrawCodeCallback implements NetTask.NetTaskCallback<DrawCodeResultResp> {

    private ADPromptView promptView;

    public DrawCodeCallback(ADPromptView promptView) {
        this.promptView = promptView;
    }

    @Override
    public void onStart(NetTask task) {
        promptView.show("正在获取幸运秘钥，请稍候...", null, false);
    }

    @Override
    public void onSuccess(NetTask task, DrawCodeResultResp resp) {
        DrawCodeResult result = resp.getDrawCodeResult();
        // A success without a result closes the prompt instead of showing an empty code, and the
        // point update with 0 still fires in both cases.
        if (result != null) {
            promptView.show("恭喜获得幸运秘钥：" + result.getLotteryCode(), "好的");
        } else {
            promptView.hide();
        }
        promptView.notifyPointUpdate(0, true);
    }

    /**
     * A refusal with a body has its message shown by the request layer.
     */
    @Override
    public void onFailure(NetTask task, DrawCodeResultResp resp) {
        if (resp == null) {
            promptView.show("获取幸运秘钥失败，请稍后重试~", "好的");
        } else {
            promptView.hide();
        }
    }

    @Override
    public void onError(NetTask task) {
        promptView.show("获取幸运秘钥失败，请稍后重试~", "好的");
    }
}
