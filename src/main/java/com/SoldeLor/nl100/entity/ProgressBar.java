/*
 * Holds the prompt text and percent value for a progress display.
 */
package com.SoldeLor.nl100.entity;

public class ProgressBar extends Entity {

    public String prompt;
    public int percent;
}
