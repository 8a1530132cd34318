/*
 * Operation result holding a status code and a message. isSuccess treats only status 1 as success,
 * so the default 0 means failure.
 */
package com.melmevio.waka.entities.model.pk;

/**
 * 操作结果实体类
 */
public class OperatorResutVo {

    private int status;
    private String message;

    public boolean isSuccess() {
        return status == 1;
    }

    public String getMessage() {
        return message;
    }
}
