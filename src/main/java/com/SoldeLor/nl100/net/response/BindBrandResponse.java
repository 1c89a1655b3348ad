package com.SoldeLor.nl100.net.response;

import java.util.List;

/**
 * The vehicle brands bound to a serial number: {"code":200,"data":{"data":["BMW",...]}}.
 */
public class BindBrandResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<String> data;

        public List<String> getData() {
            return data;
        }
    }
}
