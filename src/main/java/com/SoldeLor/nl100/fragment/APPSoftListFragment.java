/*
 * Shows a list of software items that is passed in through the fragment's arguments. newInstance
 * stores the bundle as the arguments. Once the view is inflated, onViewCreated finds the ListView,
 * and initData reads the "soft" parcelable list from those arguments and hands it to an
 * APPSoftListAdapter. The arguments must be in place before the view is created.
 */
package com.SoldeLor.nl100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.APPSoftListAdapter;

import java.util.ArrayList;

public class APPSoftListFragment extends Fragment{
    private ListView lvProduct;

    public static APPSoftListFragment newInstance(Bundle bundle) {
        APPSoftListFragment softFragment = new APPSoftListFragment();
        softFragment.setArguments(bundle);
        return softFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_softlist, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvProduct = (ListView) view.findViewById(R.id.lv_product);
        initData();
    }

    private void initData() {
        // getArguments returns null when no bundle was set, so this relies on the fragment having
        // been built through newInstance.
        Bundle bundle = getArguments();
        // The "soft" list is read untyped and passed to the adapter as it is.
        ArrayList soft = bundle.getParcelableArrayList("soft");
        APPSoftListAdapter adapter = new APPSoftListAdapter(getContext(), soft);
        lvProduct.setAdapter(adapter);
    }

}
