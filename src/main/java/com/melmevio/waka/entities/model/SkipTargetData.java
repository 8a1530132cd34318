/*
 * Base for objects that carry jump data in an older layout and convert it on demand. Every
 * accessor lazily fills dataParam by calling the subclass's genSkipDataInCompatibleMode the first
 * time it finds dataParam null, then reads from that converted instance. setDataParam can supply
 * the converted data up front and skip the conversion. The helpers give subclasses a cheap JSON
 * shape test, safe string-to-integer parsing and integer lookup inside the converted parameter.
 */
package com.melmevio.waka.entities.model;

import org.json.JSONObject;

public abstract class SkipTargetData extends SkipData {
    /**
     * Converted jump data; once set or generated it is reused and never regenerated.
     */
    private SkipData dataParam = null;

    public void setDataParam(SkipData dataParam) {
        this.dataParam = dataParam;
    }

    public String getISkipWxMiniProgramPath() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpPath();
    }


    public String getISkipApiRequestJson() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpParam();
    }

    public String getISkipH5Url() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpUrl();
    }

    public Integer getISkipShopId() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpShopId();
    }

    public int getISkipTarget() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpTarget();
    }

    public Boolean checkLogin() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpCheckLogin();
    }

    /**
     * Overridden so the jump parameter comes from the converted data, not from this object's own
     * inherited field.
     */
    @Override
    public String getJumpParam() {
        if (dataParam == null) {
            dataParam = genSkipDataInCompatibleMode();
        }
        return dataParam.getJumpParam();
    }

    /**
     * Subclasses build the converted jump data here; it must not return null, or the accessors
     * above fail on the first read.
     */
    public abstract SkipData genSkipDataInCompatibleMode();

    /**
     * Only the first and last characters are checked, so any braced string passes even if its
     * content is not valid JSON.
     */
    public boolean maybeJson(String jsonStr) {
        return jsonStr != null && jsonStr.startsWith("{") && jsonStr.endsWith("}");
    }

    /**
     * Returns null for null or non-numeric input, e.g. "12" gives 12 and "abc" gives null.
     */
    public Integer string2Integer(String value) {
        Integer num = null;
        if (value != null) {
            try {
                num = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Reads dataParam directly without the lazy conversion; if it is still null, or its parameter
     * is not valid JSON, the exception is swallowed and -1 is returned, as it is for a missing or
     * non-integer key.
     */
    public int getIntParam(String key) {
        int num = -1;
        try {
            JSONObject obj = new JSONObject(dataParam.getJumpParam());
            num = obj.optInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }
}
