package com.lanverix.commonlib.http;

/**
 * Common part of every server answer: a code (0 is success) and a message.
 */
public class EvBaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
