/*
 * Shows vehicle entries in a grid with the item_car layout. The showLogo flag decides between an
 * image-and-name layout and a text-only layout. For each entry, the last segment of appDir is used
 * to query VehicleService with the serial from preferences and the saved language. The first match
 * supplies the version label.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.LangUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CarAdapter extends CommonAdapter<AppData> {
    /**
     * Read once in the constructor, so a later language change is not picked up by this adapter.
     */
    private String language = "";
    private VehicleService dao = VehicleService.instance();
    private boolean showLogo;

    public CarAdapter(Context context, List<AppData> datas) {
        super(context, R.layout.item_car, datas);
        language = PreferencesUtil.getLanguagePreferences(context);
        showLogo = StringUtils.useOriginalLogo(context);
    }

    @Override
    public void convert(final ViewHolder holder, final AppData appData, int position) {
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ly_car_cn);
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.ly_car_en);
        ImageView en_image = (ImageView) holder.getView(R.id.iv_car_en);
        TextView en_text = (TextView) holder.getView(R.id.tv_car_en);
        ImageView image = (ImageView) holder.getView(R.id.iv_car_cn);
        TextView textView = (TextView) holder.getView(R.id.tv_car_cn);
        TextView tv_version = (TextView) holder.getView(R.id.tv_version);
        // With showLogo set, the image layout is used and falls back to icon_item_bg2 when the
        // file is missing. Otherwise the text layout is used.
        if (showLogo) {
            relativeLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            File file = new File(appData.appImagePath);
            LogUtil.dt("CarAdapter", "appImagePath: " + appData.appImagePath);
            if (file.exists()) {
                Glide.with(ctx).load(file).into(image);
            } else {
                image.setImageResource(R.drawable.icon_item_bg2);
            }
            textView.setText(LangUtils.getlangUI(appData.appVehicleName));
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            // Trims the localized name and turns each underscore into a line break, so "A_B"
            // becomes "A" over "B".
            en_text.setText(LangUtils.getlangUI(appData.appVehicleName).trim().replace("_", "\n"));
            en_image.setImageResource(R.drawable.icon_item_bg2);
        }

        LogUtil.dt("dong", "列出车型：" + new Gson().toJson(appData));
        // The version is cleared first, because recycled views could otherwise show an earlier
        // row's version.
        tv_version.setText("");
        if (!TextUtils.isEmpty(appData.appDir) && appData.appDir.contains("/")) {
            // Takes the last path segment, so "x/y/abc " becomes "/abc ", then "abc " and finally
            // "abc". The query then uses "ABC". A trailing slash produces an empty name.
            String fileName = appData.appDir.substring(appData.appDir.lastIndexOf("/")).replaceAll("/", "").trim();
            Iterator iterator = dao.queryVehicleToFileNameAndLanguage(PreferencesUtil.getSerPreferences(ctx), fileName.toUpperCase(), language).iterator();
            // only the first matching vehicle's version is shown
            if (iterator.hasNext()) {
                Vehicle item = (Vehicle) iterator.next();
                // getLanguageVersion must parse as a number, because Double.valueOf throws
                // otherwise. "1.5" becomes "V1.50", and String.format uses the default locale's
                // decimal separator.
                tv_version.setText("V" + String.format("%.2f", Double.valueOf(item.getLanguageVersion())));
            }
        }
    }
}
