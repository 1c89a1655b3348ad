/*
 * Shows the locally stored images as a grid and lets the user select several of them and delete
 * them after a confirmation. initData reloads the paths from FileUtils, builds a new
 * ImageManageAdapter and switches between the grid and an empty image. It runs in both onStart and
 * onResume, so it runs twice when the fragment becomes visible. Selection mode is kept in the
 * static isLongPressed flag and the selection itself in the adapter's static map. That flag
 * controls select-all and the selection bar, and it is cleared in onBackPressed and onDestroyView.
 */
package com.SoldeLor.nl100.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.ImageManageAdapter;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageFragment extends Fragment implements View.OnClickListener {
    private GridView mGv;
    private RelativeLayout mRlSelect;
    private ImageView mIvEmpty;
    private TextView mTvSelect;
    private ImageManageAdapter mAdapter;
    private List<String> mData;

    /**
     * 是否全选
     */
    private boolean mFlag = true;

    /**
     * 是否长按
     */
    public static boolean isLongPressed = false;
    private CustomDialog mDialog;
    private ImageView ivSharce;

    public ImageFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    private void initData() {
        // The label is reset to the plain text with no count; the adapter's callback adds the
        // number once the count changes.
        mTvSelect.setText(getString(R.string.selected));
        ApplyPermissionsUtil.checkRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 102);
        mData = FileUtils.getNativeImagePath();
        mAdapter = new ImageManageAdapter(getActivity(), R.layout.item_datamanage_image, mData, mRlSelect);
        mAdapter.setOnCheckedNumChangeListener(new ImageManageAdapter.OnCheckedNumChangeListener() {
            @Override
            public void onCheckedNumChange(int num) {
                mTvSelect.setText(getString(R.string.selected) + " " + num);
            }
        });
        mGv.setAdapter(mAdapter);
        // With no images, both the grid and the selection bar are hidden. Otherwise the bar shows
        // only while selection mode is on.
        if (mData.isEmpty()) {
            mGv.setVisibility(View.GONE);
            mIvEmpty.setVisibility(View.VISIBLE);
            mRlSelect.setVisibility(View.GONE);
        } else {
            mGv.setVisibility(View.VISIBLE);
            mIvEmpty.setVisibility(View.GONE);
            if (isLongPressed) {    //判定是否长按,
                mRlSelect.setVisibility(View.VISIBLE);
            } else {
                mRlSelect.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View rootView) {
        mGv = rootView.findViewById(R.id.gv_image_fragment);
        mRlSelect = rootView.findViewById(R.id.rl_select);
        mIvEmpty = rootView.findViewById(R.id.iv_empty);
        mTvSelect = rootView.findViewById(R.id.tv_num);
        ivSharce = rootView.findViewById(R.id.iv_sharce);
        ivSharce.setVisibility(View.GONE);

        rootView.findViewById(R.id.iv_all_select).setOnClickListener(this);
        rootView.findViewById(R.id.iv_delete).setOnClickListener(this);
        ivSharce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:
                // Select-all works only in selection mode. mFlag alternates: when true, every item
                // is selected and it becomes false; the next tap clears the selection and sets it
                // back to true.
                if (isLongPressed) {
                    if (mFlag) {
                        mAdapter.allSelectCheckItem();
                        mFlag = false;
                    } else {
                        mAdapter.allUnSelectCheckItem();
                        mFlag = true;
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.dataManagementShowAllView();
                }
                break;
            case R.id.iv_delete:
                // Counts the true entries for keys 0 to size minus 1 of the adapter's selection
                // map. A count of zero means the delete tap does nothing.
                int sum = 0;
                final HashMap<Integer, Boolean> hashMap = ImageManageAdapter.getIsSelected();
                for (int i = 0; i < hashMap.size(); i++) {
                    if (hashMap.get(i)) {
                        sum++;
                    }
                }

                if (sum != 0) {
                    // The dialog is created once and reused. Buttons are attached only when it is
                    // not already showing, and it cannot be cancelled, so the user must pick yes
                    // or no.
                    if (mDialog == null) {
                        mDialog = new CustomDialog(getActivity());
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.setCancelable(false);
                        mDialog.show();
                        mDialog.setHintText(R.string.del_file_per);
                        mDialog.setLeftButton(R.string.dialog_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Selected paths are collected by index before anything is removed
                                // from mData, so each map index still points at the right path.
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < mData.size(); i++) {
                                    if (hashMap.get(i)) {
                                        list.add(mData.get(i));
                                    }
                                }
                                // Paths leave the list first, then each file is deleted from
                                // storage. After that, initData reloads from disk and mFlag is
                                // reset so the next select-all selects.
                                mData.removeAll(list);
                                Iterator<String> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    FileUtils.deleteFile(iterator.next());
                                    iterator.remove();
                                }
                                initData();
                                mFlag = true;
                                mDialog.cancel();
                            }
                        });
                        mDialog.setRightButton(R.string.dialog_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.cancel();
                            }
                        });
                    }
                }
                break;
            case R.id.iv_sharce:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is static, so it is cleared here so that the next instance does not start in
        // selection mode.
        if (isLongPressed) {
            isLongPressed = false;
        }
    }

    /**
     * Returns false after leaving selection mode, which hides the bar and clears every selection.
     * Returns true when selection mode was not on.
     */
    public boolean onBackPressed() {
        if (isLongPressed) {
            isLongPressed = false;
            mRlSelect.setVisibility(View.GONE);
            mAdapter.allUnSelectCheckItem();
            mFlag = true;
            mAdapter.dataManagementGONEAllView();
            return false;
        }
        return true;
    }
}
