/*
 * Binds vehicle-software entries to grid cells of the item_car layout, choosing between a
 * logo-and-name cell and a text-only cell, then showing the installed diagnosis version and a
 * new-version marker. The constructor caches the language preference, the logo setting and the
 * VehicleService instance, and convert reads them for each row. The version comes from the item's
 * DiagDir, or from the DiagDir in the JSON menu file the item names when that field is empty.
 * hasNewVerison compares that version with the one held in ConnectServer.vehicleVerMap.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class MaintenanceAdapter1 extends CommonAdapter<RootBean.MenuBean.SoftwareBean> {
    /**
     * Language preference read once at construction and passed to the vehicle query in the DiagDir
     * branch of convert.
     */
    private String language = "";
    private VehicleService dao;
    /**
     * The logo cell is used when either showLogo, taken from StringUtils.useOriginalLogo, or
     * useJsonLogo is true.
     */
    private boolean showLogo;
    private boolean useJsonLogo = false;

    public MaintenanceAdapter1(Context context, List<RootBean.MenuBean.SoftwareBean> mDatas, boolean useJsonLogo) {
        super(context, R.layout.item_car, mDatas);
        dao = VehicleService.instance();
        language = PreferencesUtil.getLanguagePreferences(context);
        this.useJsonLogo = useJsonLogo;
        showLogo = StringUtils.useOriginalLogo(context);
    }

    @Override
    public void convert(ViewHolder holder, RootBean.MenuBean.SoftwareBean item, int i) {
        LinearLayout llCarCn = (LinearLayout) holder.getView(R.id.ly_car_cn);
        RelativeLayout rlCarEn = (RelativeLayout) holder.getView(R.id.ly_car_en);
        ImageView ivCarEn = (ImageView) holder.getView(R.id.iv_car_en);
        TextView tvCarEn = (TextView) holder.getView(R.id.tv_car_en);
        ImageView ivCarCn = (ImageView) holder.getView(R.id.iv_car_cn);
        TextView tvCarCn = (TextView) holder.getView(R.id.tv_car_cn);
        TextView tvVersion = (TextView) holder.getView(R.id.tv_version);
        ImageView tvNewVer = (ImageView) holder.getView(R.id.tv_new_ver);
        // Reset first because the holder may carry an earlier item's state; the lookups below only
        // ever set these two views, never clear them.
        tvNewVer.setVisibility(View.GONE);
        tvVersion.setText("");

        if (showLogo || useJsonLogo) {
            rlCarEn.setVisibility(View.GONE);
            llCarCn.setVisibility(View.VISIBLE);
            // The logo is looked up under the AppFilePath.getPath(6) directory, and a missing file
            // falls back to the default_car drawable.
            String filePath = AppFilePath.getPath(6) + File.separator + item.getLogoPath();
            File logoFile = new File(filePath);
            if (logoFile.exists()) {
                Glide.with(ctx).load(logoFile).into(ivCarCn);
            } else {
                ivCarCn.setImageResource(R.drawable.default_car);
            }
            String name = LangUtils.getlangUI(item.getName());
            tvCarCn.setText(name);

        } else {
            rlCarEn.setVisibility(View.VISIBLE);
            llCarCn.setVisibility(View.GONE);
            String fileName = LangUtils.getlangUI(item.getName());
            // Underscores become line breaks, so a name like "AB_CD" shows on two lines.
            tvCarEn.setText(fileName.trim().replace("_", "\n"));
            ivCarEn.setImageResource(R.drawable.icon_item_bg2);

        }

        Gson gson = new Gson();
        LogUtil.dt("dong", "列出车型2：" + gson.toJson(item));
        // Only one DiagDir source is used: the item's own field wins, and the JSON menu file is
        // read only when that field is empty.
        if (!TextUtils.isEmpty(item.getDiagDir())) {
            if (item.getDiagDir().contains("/")) {//有斜杠
                int index = item.getDiagDir().lastIndexOf("/");
                // The query key is the last path segment, upper-cased: "x/y/abc" gives index 3,
                // then "/abc", then "ABC". A DiagDir without a slash shows no version.
                String key = item.getDiagDir().substring(index).replaceAll("/", "").trim();
                List<Vehicle> vehicles = dao.queryVehicleToFileNameAndLanguage(PreferencesUtil.getSerPreferences(ctx), key.toUpperCase(), language);
                // Only the first matching vehicle counts, because the loop breaks after it; the
                // version has two decimals, so 1.5 shows as "V1.50".
                for (Vehicle vehicle : vehicles) {
                    tvVersion.setText("V" + String.format("%.2f", vehicle.getLanguageVersion()));
                    if (hasNewVerison(vehicle)) {
                        tvNewVer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(item.getJsonMenu())) {//读取json里面 Menu[0].Software[0].DiagDir

            String json = AppFilePath.getPath(6) + File.separator + item.getJsonMenu();
            String diagDir = getDiagDir(json);
            if (!TextUtils.isEmpty(diagDir)) {
                if (diagDir.contains("/")) {//有斜杠
                    int index = diagDir.lastIndexOf("/");
                    String key = diagDir.substring(index).replaceAll("/", "").trim();

                    // Unlike the branch above, serial and language are read again from preferences
                    // through the application instance rather than from the cached field.
                    List<Vehicle> vehicles = dao.queryVehicleToFileNameAndLanguage(PreferencesUtil.getSerPreferences(FlApplication.sInstance), key.toUpperCase(), PreferencesUtil.getLanguagePreferences(FlApplication.sInstance));
                    for (Vehicle vehicle : vehicles) {
                        tvVersion.setText("V" + String.format("%.2f", vehicle.getLanguageVersion()));
                        if (hasNewVerison(vehicle)) {
                            tvNewVer.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Returns the DiagDir of the first software entry of the first menu in the JSON file at path,
     * or null when the file reads empty, fails to parse, or has no menu or software entry.
     */
    private String getDiagDir(String path) {
        String jsonStr = AppFileUtil.getJson(path);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        RootBean root = null;
        try {
            root = new Gson().fromJson(jsonStr, RootBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        List<RootBean.MenuBean> menus = root.getMenu();
        if (menus == null || menus.size() <= 0) {
            return null;
        }
        List<RootBean.MenuBean.SoftwareBean> softs = menus.get(0).getSoftware();
        if (softs == null || softs.size() <= 0) {
            return null;
        }
        return softs.get(0).getDiagDir();
    }

    /**
     * True only when vehicleVerMap holds a version for the key "serial#fileName" that beats the
     * local one by more than 0.0001: 1.25 against a local 1.20 gives true, while equal values or a
     * missing key give false.
     */
    private boolean hasNewVerison(Vehicle vehicle) {
        double vehicleVersion = vehicle.getLanguageVersion();
        String key = PreferencesUtil.getSerPreferences(ctx) + "#" + vehicle.getFileName();
        if (ConnectServer.vehicleVerMap.containsKey(key)) {
            if (ConnectServer.vehicleVerMap.get(key) - vehicleVersion > 0.0001) {
                return true;
            }
        }
        return false;
    }

}
