package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;

/**
 * Reply of the calls that add (savemercar) and rename a user's vehicle; only code and message
 * are read.
 */
public class SaveMerCarBean extends BaseResponse {
}
