/*
 * Serializable base type with no fields, extended by BaseDiagEntity.
 */
package com.SoldeLor.nl100.entity.base;

import java.io.Serializable;

public class BasicEntity implements Serializable {

    public BasicEntity(){

    }
}
