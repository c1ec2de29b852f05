package com.jd.yocial.baselib.net.response;

/**
 * The backend's answer: a code ("0" on success), a message and the data.
 */
public class BaseResponse<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
