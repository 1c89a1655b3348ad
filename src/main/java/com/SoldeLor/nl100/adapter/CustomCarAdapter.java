/*
 * Shows custom car brands as rows of a bundled picture and a name. The picture is chosen by row
 * position and the name by the app language read once from AppFilePath.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.BrandBean;
import com.SoldeLor.nl100.config.AppFilePath;

import java.util.List;

public class CustomCarAdapter extends CommonAdapter<BrandBean.CarBean> {
    private String mLanguage = AppFilePath.getPath(0);
    /**
     * There are 30 bundled pictures, cycled by position. For example, position 31 gives 31 % 30 =
     * 1, so it shows car01.
     */
    private int[] mImages = {R.mipmap.car0, R.mipmap.car01, R.mipmap.car02, R.mipmap.car03, R.mipmap.car04, R.mipmap.car05, R.mipmap.car06, R.mipmap.car07, R.mipmap.car08, R.mipmap.car09,
            R.mipmap.car10, R.mipmap.car11, R.mipmap.car12, R.mipmap.car13, R.mipmap.car14, R.mipmap.car15, R.mipmap.car17, R.mipmap.car18, R.mipmap.car19, R.mipmap.car20,
            R.mipmap.car21, R.mipmap.car22, R.mipmap.car23, R.mipmap.car24, R.mipmap.car25, R.mipmap.car26, R.mipmap.car27, R.mipmap.car28, R.mipmap.car29, R.mipmap.car30};

    public CustomCarAdapter(Context context, List<BrandBean.CarBean> datas) {
        super(context, R.layout.item_car2, datas);
    }

    @Override
    public void convert(ViewHolder holder, BrandBean.CarBean data, int position) {
        ImageView imageView = holder.getView(R.id.iv_car);
        TextView textView = holder.getView(R.id.tv_car);
        imageView.setImageResource(mImages[position % mImages.length]);
        // Only an exact "CN" shows the Chinese name. TW and every other language get the default
        // name, unlike CarAdapter2, which has its own TW branch.
        if (mLanguage.equals("CN")) {
            textView.setText(data.getCnName());
        } else {
            textView.setText(data.getName());
        }
    }
}
