/*
 * Holds the picture names and menu texts for one screen; both lists start empty.
 */
package com.SoldeLor.nl100.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityPicture extends Entity {
    public static String STRENTITYPICTURE;

    public List<String> listPictureName = new ArrayList<>();

    public List<String> listMenuContent = new ArrayList<>();

    @Override
    public String toString() {
        String strTemp = new String();

        // Joins the picture names, then the menu texts, then the title, with no separators. For
        // example, names [a, b], menu [c] and title t give abct, and a null title adds the text
        // null.
        for (String str : listPictureName) {
            strTemp += str;
        }
        for (String str : listMenuContent) {
            strTemp += str;
        }
        strTemp += title;
        return strTemp;
    }

}
