/*
 * Trouble-code message mapped by Gson. Each @SerializedName binds a Key_ JSON name to a shorter
 * field, and item_List reads the Key_Trouble_Code array.
 */
package com.SoldeLor.nl100.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 故障码对象
 **/
public class NewTroubleCode extends DiagnoseEntity {
    @SerializedName(value = "Key_function")
    public int function;
    @SerializedName(value = "Key_dtcmenunumbers")
    public int dtcmenunumbers;
    @SerializedName(value = "Key_flag_Freeze")
    public int flag_Freeze;
    @SerializedName(value = "Key_debugFlag")
    public int debugFlag;
    @SerializedName(value = "Key_strtitle")
    public String strtitle;
    @SerializedName(value = "Key_Trouble_Code")
    public List<Item> item_List;


    /**
     * Item fields carry no annotation, so Gson matches JSON keys to their exact names. Here
     * Key_dtcstatus and Key_flag_Freeze are ints, whereas DtcCode holds them as strings.
     */
    public class Item implements Serializable {
        public String Key_dtcid;
        public String Key_dtcdesc;
        public int Key_dtcstatus;
        public int Key_flag_Freeze;
        public String Key_helpMsg;
        public boolean Key_help;
        public boolean Key_net;
        public String Key_str_status;
    }
}
