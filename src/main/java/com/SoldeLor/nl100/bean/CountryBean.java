package com.SoldeLor.nl100.bean;

import java.util.List;

/**
 * The country list of the asset country.json. Each entry is "EnglishName-ChineseName".
 */
public class CountryBean {

    private List<String> country;

    public List<String> getCountry() {
        return country;
    }
}
