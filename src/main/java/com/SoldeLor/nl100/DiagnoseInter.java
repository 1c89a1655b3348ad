/*
 * Declares an interface with no methods or constants.
 */
package com.SoldeLor.nl100;

public interface DiagnoseInter {
}
