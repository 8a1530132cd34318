/*
 * Callback interface for a rewarded video ad, covering loading, closing and the reward result.
 */
package com.melmevio.waka.common.ad.video.callback;

/**
 * 激励视频的回调：开始加载，加载失败，视频关闭，以及是否看完（看完才发奖励）
 */
public interface VideoAdCallback {
    void onLoadStart();

    void onLoadFail();

    void onFinish();

    void onRewardStatus(String codeId, boolean success);
}
