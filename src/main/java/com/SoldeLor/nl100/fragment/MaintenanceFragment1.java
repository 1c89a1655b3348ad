package com.SoldeLor.nl100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;

/**
 * One page of MaintenanceFragment: a vehicle bound to this serial number, with the installed
 * service functions of that vehicle in a MaintenanceFragments child, so a tap starts the diagnosis
 * the same way as on the brand pages.
 */
public class MaintenanceFragment1 extends Fragment {

    /**
     * The type of the root_AllService menu on the brand pages (BrandFragment).
     */
    private static final int TYPE_ALL_SERVICE = 12;

    /**
     * name is the vehicle's name in the current language (cname for CN, ename otherwise), which
     * names its group in root_AllService_&lt;lang&gt;.json. index is the page's position in
     * MaintenanceFragment; the page itself needs only the name.
     */
    public static MaintenanceFragment1 getInstance(String name, int index) {
        MaintenanceFragment1 fragment = new MaintenanceFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MaintenanceFragments reads the group named carType from root_AllService itself, and
        // again on each resume, so a vehicle installed meanwhile shows.
        if (getChildFragmentManager().findFragmentById(R.id.fl_car_fragment) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_car_fragment, MaintenanceFragments.getInstance(getArguments().getString("name"), TYPE_ALL_SERVICE))
                    .commit();
        }
    }
}
