/*
 * Response model for an update list; SortByBig reorders its entries in place by version, highest
 * first.
 */
package com.SoldeLor.nl100.net.response;

import java.io.Serializable;
import java.util.List;

public class UpdateListResponse extends BaseResponse {

    private List<UpdateData> data;


    public List<UpdateData> getData() {
        return data;
    }

    /*排序*/
    public void SortByBig() {
        // Bubble sort: each pass carries larger versions toward the front, and the sort stops
        // early after a pass with no swap. Versions are parsed as Double, so "1.10" ranks below
        // "1.9", and a null list, a null version or a non-numeric version throws. Example: 1.2,
        // 3.0, 2.5 becomes 3.0, 1.2, 2.5 after the first pass and 3.0, 2.5, 1.2 after the second.
        boolean flag;
        for (int i = 0; i < data.size(); i++) {
            flag = false;
            for (int j = data.size() - 1; j > i; j--) {
                if (Double.valueOf(data.get(j).getVersions().toString()) > Double.valueOf((data.get(j - 1)).getVersions().toString())) {
                    UpdateData tem = data.get(j);
                    data.set(j, data.get(j - 1));
                    data.set(j - 1, tem);
                    flag = true;
                }

            }
            if (!flag) {
                break;
            }

        }
    }



    public static class UpdateData implements Serializable {

        private int type;
        private String upgradeDescEn;
        private String upgradeDesc;
        private String path;
        private String size;
        private String versions;
        private String appName;
        private String appId;

        public String getPath() {
            return path;
        }

        public String getSize() {
            return size;
        }

        public String getVersions() {
            return versions;
        }

        public String getUpgradeDesc() {
            return upgradeDesc;
        }

        public String getUpgradeDescEn() {
            return upgradeDescEn;
        }


    }
}
