/*
 * Posts an empty daily draw request for a lucky key and parses the reply as DrawCodeResultResp,
 * the same type DrawCodeTask uses for the extra draw.
 */
package com.melmevio.waka.netimpl.wakaday;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.wakaday.DrawCodeResultResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 每日领取一个 WaKa 日幸运秘钥
 */
public class WaKaDayDrawTask extends NetTask<DrawCodeResultResp> {
    public WaKaDayDrawTask(NetTaskCallback<DrawCodeResultResp> callback) {
        super(callback, true, AppConfig.wakaDayDrawPath, AppRequest.HttpMethod.post);
    }

    @Override
    protected boolean fillParams() {
        // No body fields are sent.
        return true;
    }

    @Override
    protected Class<DrawCodeResultResp> getResultClass() {
        return DrawCodeResultResp.class;
    }
}
