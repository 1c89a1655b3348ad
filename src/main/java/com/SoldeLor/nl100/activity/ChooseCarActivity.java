/*
 * Brand picker that returns a result to its caller. initView reads car.json from the app assets,
 * parses it as a BrandBean, puts a fixed "Other Brand" entry in front of its cars and shows them
 * in a grid. Tapping a cell returns that car's English name under "car" with RESULT_OK. The title
 * back arrow and the system back button both finish with RESULT_CANCELED through cancel.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.CustomCarAdapter;
import com.SoldeLor.nl100.bean.BrandBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChooseCarActivity extends BaseActivity {


    private GridView mGv;
    private List<BrandBean.CarBean> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_custom_car);
        initView();
    }

    private void initView() {
        mGv = findViewById(R.id.gv_choose_car);
        mData = new ArrayList<>();
        mTitle.tvTitle.setText(R.string.vehicle);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        String json = getJson();
        BrandBean brandBean = new Gson().fromJson(json, BrandBean.class);
        // The added entry sits at position 0, so grid position n maps to the (n-1)-th car of the
        // JSON.
        BrandBean.CarBean carBean = new BrandBean.CarBean();
        carBean.setCnName("其他车型");
        carBean.setName("Other Brand");
        mData.add(carBean);
        mData.addAll(brandBean.getCar());
        CustomCarAdapter adapter = new CustomCarAdapter(this, mData);
        mGv.setAdapter(adapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, which is the same list the adapter was given.
                BrandBean.CarBean carBean = mData.get(position);
                Intent intent = new Intent();
                intent.putExtra("car", carBean.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Lines are joined without separators, which suits JSON since line breaks between tokens carry
     * no meaning. On an IOException, the text read so far is returned and passed to Gson as it is.
     */
    private String getJson() {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = getResources().getAssets().open("car.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel(){
        setResult(RESULT_CANCELED);
        finish();
    }
}
