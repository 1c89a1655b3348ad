/*
 * Pairs a name and a status flag with an Android Button; it is not Serializable.
 */
package com.SoldeLor.nl100.entity;

import android.widget.Button;

public class AddButton {
    public String name;
    public boolean status;
    public Button mButton;
}
