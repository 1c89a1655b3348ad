/*
 * Response model whose single data object carries two lists. cartype holds vehicle categories,
 * each with an id, descriptions in two languages and a logo. software reuses the GrouplistBean
 * type from SoftListBean instead of defining its own entry type.
 */
package com.SoldeLor.nl100.net.response;

import com.SoldeLor.nl100.bean.SoftListBean;

import java.util.List;

public class SoftResponse1 extends BaseResponse{


    /**
     * Null until setData runs, and either list inside it may be null as well.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<CartypeBean> cartype;
        private List<SoftListBean.DataBean.GrouplistBean> software;

        public List<CartypeBean> getCartype() {
            return cartype;
        }

        public void setCartype(List<CartypeBean> cartype) {
            this.cartype = cartype;
        }

        public List<SoftListBean.DataBean.GrouplistBean> getSoftware() {
            return software;
        }

        public void setSoftware(List<SoftListBean.DataBean.GrouplistBean> software) {
            this.software = software;
        }

        public static class CartypeBean {

            /**
             * cid is text, not a number, so ids must be compared with equals rather than ==.
             */
            private String cid;
            private String item_desc;
            private String item_desc_en;
            private String logo;

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getItem_desc() {
                return item_desc;
            }

            public void setItem_desc(String item_desc) {
                this.item_desc = item_desc;
            }

            public String getItem_desc_en() {
                return item_desc_en;
            }

            public void setItem_desc_en(String item_desc_en) {
                this.item_desc_en = item_desc_en;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }
        }

    }
}
