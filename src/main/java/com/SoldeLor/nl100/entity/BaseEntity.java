/*
 * Generic holder of a state code and description, plus two lists of T.
 */
package com.SoldeLor.nl100.entity;

import java.util.List;

public class BaseEntity<T extends Entity> extends Entity {

    public String stateCode;
    public String stateDesc;
    public List<T> datas;
    public List<T> Menus;
}
