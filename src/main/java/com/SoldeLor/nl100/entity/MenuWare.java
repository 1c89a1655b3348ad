/*
 * A menu with its item count, UI name and items. isFirstMenu and menuFlag are static, so every
 * MenuWare instance shares them.
 */
package com.SoldeLor.nl100.entity;

public class MenuWare extends Entity {
    public int menuNumbers;
    public String menuUIName;
    public static boolean isFirstMenu = false;
    public String[] menuContents;
    public static String menuFlag = "";


    @Override
    public String toString() {
        // Joins the title, menuNumbers and the inherited contents array, not menuContents, with no
        // separators.
        String strTemp = new String();
        strTemp += title;
        strTemp += menuNumbers;
        for (String str : contents) {
            strTemp += str;
        }
        return strTemp;
    }
}
