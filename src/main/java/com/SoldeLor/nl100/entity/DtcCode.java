/*
 * Holds one trouble code as public Key_ fields: the id, the description, the status as hexadecimal
 * text, the freeze flag, the help text, two click flags and a status description. It extends
 * BaseDiagEntity and overrides only toString.
 */
package com.SoldeLor.nl100.entity;

import com.SoldeLor.nl100.entity.base.BaseDiagEntity;

/**
 * @description: 故障码key对象
 **/
public class DtcCode extends BaseDiagEntity {
    /**
     * 故障码代码
     */
    public String Key_dtcid;

    /**
     * 故障码内容
     */
    public String Key_dtcdesc;

    /**
     * 故障码状态，此乃十六进制数值
     */
    public String Key_dtcstatus;

    /**
     * 是否为冻结故障码，冻结故障码F，常码C
     */
    public String Key_flag_Freeze;

    /**
     * 帮助信息文本，null=无帮助
     */
    public String Key_helpMsg;

    /**
     * 点击帮助事件
     */
    public boolean Key_help;

    /**
     * 点击网络事件
     */
    public boolean Key_net;

    /**
     * 诊断故障码状态描述
     */
    public String Key_str_status;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and booleans are not. A null id prints as
        // Key_dtcid='null', and a true Key_help prints as Key_help=true.
        return "DtcCode{" +
                "Key_dtcid='" + Key_dtcid + '\'' +
                ", Key_dtcdesc='" + Key_dtcdesc + '\'' +
                ", Key_dtcstatus='" + Key_dtcstatus + '\'' +
                ", Key_flag_Freeze='" + Key_flag_Freeze + '\'' +
                ", Key_helpMsg='" + Key_helpMsg + '\'' +
                ", Key_help=" + Key_help +
                ", Key_net=" + Key_net +
                ", Key_str_status='" + Key_str_status + '\'' +
                '}';
    }
}
