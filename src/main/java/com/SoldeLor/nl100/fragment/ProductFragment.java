/*
 * Shows a searchable store list: a ListView whose header holds a horizontal strip of vehicle-type
 * entries and a title, both fed by one GET request that returns the type entries and the software
 * list together. Every resume rebuilds the list and adapter and requests with an empty keyword,
 * while the keyboard search action and the search icon request again with the trimmed text. Each
 * request first posts message 0 to show the host's dialog, and the reply or failure posts 1 to
 * dismiss it. The handler casts the host to AppStoreActivity, so the fragment must live in one.
 */
package com.SoldeLor.nl100.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.AppStoreActivity;
import com.SoldeLor.nl100.activity.AppTypeActivity;
import com.SoldeLor.nl100.adapter.APPSoftListAdapter;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.SoftResponse1;
import com.SoldeLor.nl100.utils.BitmapZoom;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductFragment extends Fragment implements View.OnClickListener {
    private LinearLayout mLlType;
    private EditText mEt;
    private TextView mTvListTitle;
    private ListView mLv;
    APPSoftListAdapter appSoftListAdapter;
    /**
     * Backing list shared with appSoftListAdapter; replies clear and refill it in place and then
     * notify the adapter, so it must stay the instance the adapter was built with. initData
     * replaces both on each resume.
     */
    private List<SoftListBean.DataBean.GrouplistBean> mData;
    private ImageView mIv_search;
    /**
     * Set on every request and read only when a type entry is clicked, so a click uses the
     * language of the latest request: "CN" picks getItem_desc, anything else getItem_desc_en.
     */
    private String mLanguage;
    /**
     * Multiplier applied to one fifth of the screen width for the fallback type icon size in
     * setTypeData.
     */
    private static float Scale = 1.109F;

    /**
     * Message 0 shows and message 1 dismisses the host's dialog; any other what value is ignored.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ((AppStoreActivity) getActivity()).showDialog();
                    break;
                case 1:
                    ((AppStoreActivity) getActivity()).dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public static ProductFragment getInstance() {
        return new ProductFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_product, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initView(View inflate) {
        mLv = (ListView) inflate.findViewById(R.id.lv_product);
        mEt = (EditText) inflate.findViewById(R.id.et_store);
        mIv_search = (ImageView) inflate.findViewById(R.id.iv_search);
        mIv_search.setOnClickListener(this);
        // The header is added to the ListView, so the type strip and title scroll with the list,
        // and the ListView counts it as position 0 ahead of the software rows.
        View header = getLayoutInflater().inflate(R.layout.header_store, null);
        mLlType = (LinearLayout) header.findViewById(R.id.ll_app_type);
        mTvListTitle = (TextView) header.findViewById(R.id.tv_list_title);
        mLv.addHeaderView(header);

        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            // Only the title reacts to typing: empty text shows the default title, anything else
            // the search title. No request is sent until the search action or icon is used, so the
            // list keeps its last results meanwhile.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mTvListTitle.setText("热门下载");
                } else {
                    mTvListTitle.setText("车型搜索");
                }
            }
        });
        mEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard's search action and returns true to consume it; other
                // actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    //隐藏键盘
                    ((InputMethodManager) mEt.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getActivity().
                                            getCurrentFocus().
                                            getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard is hidden first, so a blank or whitespace-only entry still
                    // hides it but sends no request.
                    String keyWord = mEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWord)) {
                        getData(keyWord);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the query from the stored serial number, Config.VERSION_TYPE as text, the language
     * code from AppFilePath.getPath(0) and the keyword; initData calls it with an empty keyword,
     * which is sent as is.
     */
    private void getData(String keyWord) {
        mhandler.sendEmptyMessage(0);
        String serialNo = PreferencesUtil.getSerPreferences(getActivity());
        mLanguage = AppFilePath.getPath(0);
        Map<String, String> parms = new HashMap<>();
        parms.put("serialNumber", serialNo);
        parms.put("softState", Config.VERSION_TYPE + "");
        parms.put("languageCode", mLanguage);
        parms.put("keyword", keyWord);
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_GET_SOFTLIST)
                .create();
        httpClient.requestGet(parms);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String string) {
                // The reply can arrive after the fragment has left its activity, when
                // getActivity() can return null, so it returns before touching the handler or
                // views.
                if (!isAdded()) {
                    return;
                }
                SoftResponse1 response = new Gson().fromJson(string, SoftResponse1.class);
                // Every reply and failure dismisses the dialog. Only code 200 touches the views;
                // other codes show the server's prompt.
                mhandler.sendEmptyMessage(1);
                if (response.getCode() == 200) {
                    // The strip and the list both come from the same reply and are replaced, not
                    // appended to.
                    List<SoftResponse1.DataBean.CartypeBean> cartype = response.getData().getCartype();
                    setTypeData(cartype);
                    mData.clear();
                    mData.addAll(response.getData().getSoftware());
                    appSoftListAdapter.notifyDataSetChanged();
                } else {
                    StringUtils.getPromptForMultiLanguage(getActivity(), response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                mhandler.sendEmptyMessage(1);
                ToastUtil.showToast(getActivity(), R.string.network_connection_hint);
            }
        });
    }

    /**
     * Rebuilds the header strip with one entry per type, labelled with getItem_desc_en; an empty
     * list leaves the strip empty.
     */
    private void setTypeData(List<SoftResponse1.DataBean.CartypeBean> data) {
        mLlType.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            SoftResponse1.DataBean.CartypeBean bean = data.get(i);
            View type = getLayoutInflater().inflate(R.layout.item_app_type, null);
            TextView tvName = (TextView) type.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) type.findViewById(R.id.iv_icon);
            tvName.setText(bean.getItem_desc_en());
            // A non-empty logo is loaded by Glide from SdkConstants.ROOT_URL plus the logo path;
            // otherwise the bundled car1 image is scaled to a square of screen width / 5 × Scale,
            // e.g. 1080 px gives 216 × 1.109 ≈ 239.5 px per side.
            if(!TextUtils.isEmpty(bean.getLogo())) {
                Glide.with(getActivity()).load(SdkConstants.ROOT_URL + bean.getLogo()).into(ivIcon);
            }else{
                ivIcon.setImageBitmap(BitmapZoom.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.car1),
                        DensityUtil.getScreenWidth(getContext()) / 5 * Scale, DensityUtil.getScreenWidth(getContext()) / 5 * Scale));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outer entries get 16dp at the strip's edge and 8dp toward their neighbour, inner
            // ones 8dp on each side; with a single entry the i == 0 branch wins, giving 16dp left
            // and 8dp right.
            if (i == 0) {
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.common_measure_16dp), 0, (int) getResources().getDimension(R.dimen.common_measure_8dp), 0);
            } else if (i == data.size() - 1) {
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.common_measure_8dp), 0, (int) getResources().getDimension(R.dimen.common_measure_16dp), 0);
            } else {
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.common_measure_8dp), 0, (int) getResources().getDimension(R.dimen.common_measure_8dp), 0);
            }
            mLlType.addView(type, layoutParams);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is a new local on each pass, so each listener opens AppTypeActivity
                    // with its own entry's description and cid.
                    AppTypeActivity.actStart(getActivity(), mLanguage.equals("CN") ? bean.getItem_desc() : bean.getItem_desc_en(), bean.getCid());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from AppTypeActivity, so earlier search results
        // are replaced by a fresh empty-keyword request.
        initData();
    }

    private void initData(){
        mData = new ArrayList<>();
        appSoftListAdapter = new APPSoftListAdapter(getContext(), mData);
        mLv.setAdapter(appSoftListAdapter);
        getData("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                // Same rule as the keyboard search action, trimmed text with blank ignored, but
                // this path does not hide the keyboard.
                String keyWord = mEt.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord)) {
                    getData(keyWord);
                }
                break;
        }
    }
}
