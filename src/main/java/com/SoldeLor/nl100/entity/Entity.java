/*
 * Serializable base for most entities: a title, a column count that defaults to 1, and contents.
 */
package com.SoldeLor.nl100.entity;

import java.io.Serializable;

public class Entity implements Serializable {

    public String title;
    public int col = 1;
    public String[] contents;
}
