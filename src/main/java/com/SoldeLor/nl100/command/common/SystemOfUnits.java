package com.SoldeLor.nl100.command.common;

/**
 * A command whose value can also be given in imperial units.
 */
public interface SystemOfUnits {

    /**
     * The last decoded value in imperial units.
     */
    float getImperialUnit();
}
