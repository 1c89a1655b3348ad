/*
 * Wraps the account profile reply: the shared envelope plus one data object with company, country
 * and email. When the JSON has no "data" key, getData returns null.
 */
package com.SoldeLor.nl100.net.response;

/**
 * The account's profile; its data goes into the report heading.
 */
public class UserInfoResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String company;
        private String country;
        private String email;

        public String getCompany() {
            return company;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }
    }
}
