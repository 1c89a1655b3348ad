/*
 * Empty base that only adds Serializable; NewTroubleCode extends it.
 */
package com.SoldeLor.nl100.entity;

import java.io.Serializable;

public class DiagnoseEntity implements Serializable {

}
