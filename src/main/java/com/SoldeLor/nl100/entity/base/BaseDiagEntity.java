/*
 * Carries the debug-flag and function strings shared by diagnostic message entities.
 */
package com.SoldeLor.nl100.entity.base;

public class BaseDiagEntity extends BasicEntity{
    /**
     * 功能调试标志  msg_debugFlag
     */
    public String Key_debugFlag;
    /**
     * 功能操作 msg_function
     */
    public String Key_function;

}
