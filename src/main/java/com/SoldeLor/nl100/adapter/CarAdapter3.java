/*
 * Shows installed apps with an optional logo and the vehicle name, and keeps a checked flag for
 * each app. A tap on a row flips the flag found through the row's place in mAll, not its list
 * position, then redraws the list. The getters walk all the flags in mAll order and return names,
 * log folders or versions for the checked apps, whether or not those apps are shown right now.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list of installed apps. mList holds one checked flag per row, at the same index as
 * mAll; datas is the part of the rows that the search shows.
 */
public class CarAdapter3 extends CommonAdapter<AppData> {
    private List<Boolean> mList;
    private List<AppData> mAll;
    /**
     * True after a selectAll call that checked every row. It starts false, so the first call
     * checks all.
     */
    private boolean mFlag;
    /**
     * Read once from StringUtils when the adapter is built. When it is false, every row shows the
     * default image.
     */
    private boolean showLogo;

    public CarAdapter3(Context context, List<AppData> datas) {
        super(context, R.layout.item_car3, datas);
        showLogo = StringUtils.useOriginalLogo(context);

        // Flags are created only here, one per initial item; datas may shrink to a part of them.
        mAll = new ArrayList<>(datas);
        mList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            mList.add(false);
        }
    }

    @Override
    public void convert(ViewHolder holder, AppData data, final int position) {
        ImageView iv_car = holder.getView(R.id.iv_car);
        ImageView iv_check = holder.getView(R.id.iv_check);
        TextView tv_car = holder.getView(R.id.tv_car);
        if (showLogo) {
            // decodeFile returns null when the file is missing or cannot be decoded, which leads
            // to the default image.
            Bitmap bitmap = BitmapFactory.decodeFile(data.appImagePath, null);
            if (bitmap != null) {
                iv_car.setImageBitmap(bitmap);
            } else {
                iv_car.setImageResource(R.drawable.default_car);
            }
        } else {
            iv_car.setImageResource(R.drawable.default_car);
        }

        tv_car.setText(data.appVehicleName);
        // Each shown item must be one of the items given to the constructor, because indexOf
        // returning -1 would make mList.get throw. indexOf uses equals, so two equal items share
        // the first one's flag.
        final int index = mAll.indexOf(data);
        iv_check.setSelected(mList.get(index));

        // The whole list is redrawn after the flip, so the check icon is refreshed by convert
        // rather than set here.
        holder.getView(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.set(index, !mList.get(index));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call alternates between checking and clearing every flag, based only on mFlag. If every
     * row was checked by hand, mFlag is still false, so the next call checks them all again and
     * nothing visibly changes.
     */
    public void selectAll() {
        if (mFlag) {
            for (int i = 0; i < mList.size(); i++) {
                mList.set(i, false);
            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                mList.set(i, true);
            }
        }
        mFlag = !mFlag;
        notifyDataSetChanged();
    }

    /**
     * Counts over all of mList, including rows not currently shown.
     */
    public int getSelectNum() {
        if (mList != null && !mList.isEmpty()) {
            int num = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i)) {
                    num++;
                }
            }
            return num;
        } else {
            return 0;
        }
    }

    /**
     * Adds two strings per checked row, the vehicle name and then the app name. For example, 3
     * checked rows give 6 strings.
     */
    public ArrayList<String> getSelectedData() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i)) {
                list.add(mAll.get(i).appVehicleName);
                list.add(mAll.get(i).appName);
            }
        }
        return list;
    }

    /**
     * The log folders of each selected row, getPath(23) + "/" + its vehicle name, then its app
     * name: the two folders AppFileUtil.getAllAppLogFile looks for.
     */
    public ArrayList<String> getSelectedDataPath() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i)) {
                // Uses the vehicleName field, while getSelectedData reports appVehicleName.
                list.add(AppFilePath.getPath(23) + "/" + mAll.get(i).vehicleName);
                list.add(AppFilePath.getPath(23) + "/" + mAll.get(i).appName);
            }
        }
        return list;
    }

    /**
     * Returns one version per checked row, in mAll order. Entry k therefore belongs to the same
     * app as entries 2k and 2k+1 of getSelectedData.
     */
    public ArrayList<String> getSelectedVersion() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i)) {
                LogUtil.dt("dong","get data: " + new Gson().toJson(mAll.get(i)));
                list.add(StringUtils.getVersion(mAll.get(i).appDir));
            }
        }
        return list;
    }

}
