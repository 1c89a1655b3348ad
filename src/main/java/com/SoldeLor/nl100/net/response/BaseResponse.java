package com.SoldeLor.nl100.net.response;

import com.google.gson.Gson;

/**
 * Common envelope of the server's JSON replies: {"code":200,"message":"..."}. Subclasses add
 * their own "data" field.
 */
public class BaseResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The JSON form of the whole reply, subclass fields included, so it can be cached and parsed
     * again with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
