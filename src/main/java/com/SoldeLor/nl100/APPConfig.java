/*
 * Holds a single mutable static test-mode flag, initially true.
 */
package com.SoldeLor.nl100;

public class APPConfig {
    public static boolean IS_TEST = true;
}
