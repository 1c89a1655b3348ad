package com.SoldeLor.nl100.net.response;

/**
 * Reply of the cart and language calls, where only code and message are read.
 */
public class DataResponse extends BaseResponse {
}
