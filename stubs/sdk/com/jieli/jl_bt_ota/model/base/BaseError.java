// Stand-in for the Jieli OTA SDK's error type (com.jieli.jl_bt_ota.model.base.BaseError), which no
// package registry serves. Written from the app's callers: they read getCode(), getMessage() and toString().
package com.jieli.jl_bt_ota.model.base;

public class BaseError {
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", message='" + message + "'}";
    }
}
