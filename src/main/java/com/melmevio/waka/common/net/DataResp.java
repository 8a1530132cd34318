/*
 * Response wrapper that adds one typed payload object to the fields inherited from BaseResp.
 */
package com.melmevio.waka.common.net;

public class DataResp<T> extends BaseResp {
    private T obj;// 返回对象

    public T getObj() {
        return obj;
    }
}
