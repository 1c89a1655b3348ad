package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;

/**
 * Reply of the vehicle rename call, where only code and message are read.
 */
public class SaveMerCarBean extends BaseResponse {
}
