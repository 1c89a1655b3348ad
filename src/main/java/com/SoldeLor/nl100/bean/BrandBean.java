package com.SoldeLor.nl100.bean;

import java.util.List;

/**
 * The brand list of the asset car.json: {"car":[{"name":"...","cnName":"..."}]}.
 */
public class BrandBean {

    private List<CarBean> car;

    public List<CarBean> getCar() {
        return car;
    }

    public static class CarBean {

        /**
         * English name; it is what the brand picker returns.
         */
        private String name;
        private String cnName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCnName() {
            return cnName;
        }

        public void setCnName(String cnName) {
            this.cnName = cnName;
        }
    }
}
