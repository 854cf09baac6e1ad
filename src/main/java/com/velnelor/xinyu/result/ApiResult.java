/*
 * Event payload carrying a numeric code that subscribers switch on, plus optional data, message or
 * list set by the matching constructor; only code and data are readable.
 */
package com.velnelor.xinyu.result;

import java.util.List;

public class ApiResult<T> {
    private int code = 0;
    private String message;
    private T data;
    private List<T> list;

    public ApiResult(int code) {
        this.code = code;
    }

    public ApiResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public ApiResult(int code, T data, String message) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiResult(int code, List<T> list) {
        this.code = code;
        this.list = list;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unchecked: subscribers cast it according to the code, for example to String or
     * AudioListBean.
     */
    public T getData() {
        return data;
    }
}
