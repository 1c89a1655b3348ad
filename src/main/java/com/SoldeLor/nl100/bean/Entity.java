/*
 * Empty Serializable base type whose fixed serialVersionUID keeps this class's stream identity
 * stable.
 */
package com.SoldeLor.nl100.bean;

import java.io.Serializable;

public class Entity implements Serializable {
    private static final long serialVersionUID = 1L;
}
