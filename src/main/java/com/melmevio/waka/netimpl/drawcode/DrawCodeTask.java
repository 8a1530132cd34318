/*
 * Posts an empty request to draw an extra lucky key and parses the reply as DrawCodeResultResp,
 * the same type WaKaDayDrawTask returns.
 */
package com.melmevio.waka.netimpl.drawcode;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.wakaday.DrawCodeResultResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 看完视频后多领一个 WaKa 日幸运秘钥（每天次数有限）
 */
public class DrawCodeTask extends NetTask<DrawCodeResultResp> {
    public DrawCodeTask(NetTaskCallback<DrawCodeResultResp> callback) {
        super(callback, true, AppConfig.wakaDayAdDrawPath, AppRequest.HttpMethod.post);
    }

    @Override
    protected boolean fillParams() {
        // No body fields are set.
        return true;
    }

    @Override
    protected Class<DrawCodeResultResp> getResultClass() {
        return DrawCodeResultResp.class;
    }
}
