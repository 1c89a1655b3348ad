/*
 * Shows supported vehicle software as rows of picture and name, chosen by the app language read
 * once from AppFilePath. For CN or TW the picture is a logo file on disk and the name is the
 * matching Chinese name. Every other language gets a bundled picture picked by row position, plus
 * the default vehicle name.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.SupportVehicle;
import com.SoldeLor.nl100.config.AppFilePath;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class CarAdapter2 extends CommonAdapter<SupportVehicle.VehicleBean.SoftwareBean> {
    /**
     * Read once, when the adapter is built, so a later language change reaches only adapters
     * created after it.
     */
    private String mLanguage = AppFilePath.getPath(0);
    /**
     * There are 54 bundled pictures, used in a cycle by row position. For example, position 57
     * gives 57 % 54 = 3, so it shows car03.
     */
    private int[] mImages = {R.mipmap.car0, R.mipmap.car01, R.mipmap.car02, R.mipmap.car03, R.mipmap.car04, R.mipmap.car05, R.mipmap.car06, R.mipmap.car07, R.mipmap.car08, R.mipmap.car09,
            R.mipmap.car10, R.mipmap.car11, R.mipmap.car12, R.mipmap.car13, R.mipmap.car14, R.mipmap.car15, R.mipmap.car17, R.mipmap.car18, R.mipmap.car19, R.mipmap.car20,
            R.mipmap.car21, R.mipmap.car22, R.mipmap.car23, R.mipmap.car24, R.mipmap.car25, R.mipmap.car26, R.mipmap.car27, R.mipmap.car28, R.mipmap.car29, R.mipmap.car30,
            R.mipmap.car31, R.mipmap.car32, R.mipmap.car33, R.mipmap.car34, R.mipmap.car35, R.mipmap.car36, R.mipmap.car37, R.mipmap.car38, R.mipmap.car39, R.mipmap.car40,
            R.mipmap.car41, R.mipmap.car42, R.mipmap.car43, R.mipmap.car44, R.mipmap.car45, R.mipmap.car46, R.mipmap.car47, R.mipmap.car48, R.mipmap.car49, R.mipmap.car50,R.mipmap.car51, R.mipmap.car52, R.mipmap.car53, R.mipmap.car54};

    public CarAdapter2(Context context, List<SupportVehicle.VehicleBean.SoftwareBean> datas) {
        super(context, R.layout.item_car, datas);
    }

    @Override
    public void convert(ViewHolder holder, SupportVehicle.VehicleBean.SoftwareBean data, int position) {
        ImageView imageView = holder.getView(R.id.iv_car);
        TextView textView = holder.getView(R.id.tv_car);
        // Both CN and TW read the CN logo path. A missing file shows the bundled default image.
        if ("CN".equals(mLanguage) || "TW".equals(mLanguage)) {
            File fileBg = new File(AppFilePath.getPath(6) + File.separator + data.getLogoPath_CN());
            if (fileBg.exists()) {
                Glide.with(ctx).load(fileBg).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.default_car);
            }
        } else {
            // The view is resized to fit the bundled picture. Because mLanguage never changes for
            // this adapter, every row takes the same branch, so a recycled view never carries
            // these sizes into a logo row.
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setImageResource(mImages[position % mImages.length]);
        }
        // TW has its own name getter even though it shares the CN logo.
        if ("CN".equals(mLanguage)) {
            textView.setText(data.getVehicleName_CN());
        } else if ("TW".equals(mLanguage)) {
            textView.setText(data.getVehicleName_TW());
        } else {
            textView.setText(data.getVehicleName());
        }
    }
}
