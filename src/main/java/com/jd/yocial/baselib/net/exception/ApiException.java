package com.jd.yocial.baselib.net.exception;

/**
 * A backend answer with a code other than success.
 */
public class ApiException extends RuntimeException {
    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
