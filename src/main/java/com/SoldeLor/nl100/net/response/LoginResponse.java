package com.SoldeLor.nl100.net.response;

/**
 * Reply of the account login: data is the token. The error-prompt call uses the same form, with
 * the translated message as data.
 */
public class LoginResponse extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }
}
