package com.SoldeLor.nl100.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CarActivity1;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.VehicleManagementActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.host.NewProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * The rules the vehicle lists rest on: a vehicle shows when its data file of the language is
 * installed and it matches the search; the product code narrows the lists; an empty list of the
 * server shows no vehicle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class VehicleRulesTest {

    @Rule
    public final NewProcess process = new NewProcess(true);
    private final VehicleHost v = new VehicleHost();

    @Test
    public void installedVehiclesMatchingTheSearchShow() throws Exception {
        VehicleHost.install("DEMO", "SAMPLE", "OILRESET", "TPMS");
        // Removing only TPMS's English data file leaves it installed without the language's file,
        // which is why TPMS Reset must stay hidden while Oil Reset shows.
        new File(AppFilePath.getPath(5), "TPMS/Data_EN.bin").delete();
        v.launch();
        v.waitFor(MainActivity.class, "Asia");
        v.type(R.id.et_search_main, "demo");
        v.waitFor("the search", () -> !v.shows("Asia"));
        assertTrue(v.shows("Demo Motors"));
        // A search that matches nothing leaves the list unchanged and raises the no_car_type_found
        // toast instead.
        v.type(R.id.et_search_main, "truck");
        assertEquals(v.app.getString(R.string.no_car_type_found), ShadowToast.getTextOfLatestToast());
        // Clearing the search must restore the full list, so Asia shows again.
        v.type(R.id.et_search_main, "");
        v.waitFor(MainActivity.class, "Asia");

        v.tap("Service");
        v.waitFor(MainActivity.class, "Oil Reset");
        assertFalse(v.shows("TPMS Reset"));
    }

    @Test
    public void productCodeNarrowsTheLists() throws Exception {
        VehicleHost.install("DEMO", "SAMPLE", "OILRESET");
        // ND201 products other than ND201ALL: the special functions of the server's list only.
        CommCache.saveProduct(v.app, "ND201B");
        // The cached server list names only SAMPLE, so under product ND201B the Oil Reset page
        // shows SAMPLE and no region such as Europe.
        CommCache.saveVehicleInfo(v.app,
                "{\"code\":200,\"data\":[{\"software\":[{\"softwareCode\":\"SAMPLE\"}]}]}");
        v.launch();
        v.tap("Service");
        v.tap("Oil Reset");
        v.waitFor(CarActivity1.class, "SAMPLE");
        assertFalse(v.shows("Europe"));
        v.back();

        // ND501CV: the heavy-duty page keeps the models bound to the serial.
        Files.copy(new File(AppFilePath.getPath(6), "root_EN.json").toPath(),
                new File(AppFilePath.getPath(6), "root_HD_EN.json").toPath());
        // The heavy-duty root is a copy of the English root, so any difference on that page comes
        // from ND501CV and the bound member list.
        CommCache.saveProduct(v.app, "ND501CV");
        // The spaces and trailing comma around DEMO must still match Demo Motors.
        CommCache.savePublicBindMember(v.app, "", " DEMO, ");
        v.tap(v.app.getString(R.string.home_group_hd));
        v.waitFor(MainActivity.class, "Demo Motors");
        assertFalse(v.shows("Asia"));
    }

    @Test
    public void emptyServerListsShowNoVehicle() throws Exception {
        v.logIn("nc10000031", "sn000031");
        VehicleHost.install("DEMO");
        v.launch();
        v.tap("My vehicles");
        v.waitFor(MainActivity.class, v.app.getString(R.string.to_select_mode));
        // With an empty server list, the rename edit icon stays hidden.
        assertEquals(View.GONE, v.top().findViewById(R.id.iv_name_revise_edit).getVisibility());

        v.tap(v.app.getString(R.string.vehicle_management));
        // Waiting for the logged bindList response makes sure the count below reflects the
        // server's answer, not a list still loading.
        v.waitFor("the bound brands", () -> v.top() instanceof VehicleManagementActivity
                && StandInServer.requests().toString().contains("api/product/bindList -> 200"));
        assertEquals(0, ((ListView) v.top().findViewById(R.id.lv_vehicle_management)).getCount());
    }
}
