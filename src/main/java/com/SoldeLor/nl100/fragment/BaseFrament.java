/*
 * Abstract fragment whose subclasses must accept a list of any element type through getData.
 */
package com.SoldeLor.nl100.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class BaseFrament extends Fragment {

    public abstract void getData(List<?> lists);

}
