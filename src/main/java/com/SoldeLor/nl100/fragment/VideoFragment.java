/*
 * Lists local video files from FileUtils.getNativeVideoPath in a grid backed by
 * VideoManageAdapter, with a selection bar for select-all and delete. initData rereads the list
 * and rebuilds the adapter on every onStart and onResume, and again after a delete. The static
 * isLongPressed flag decides whether the selection bar shows and whether select-all acts;
 * onBackPressed and onDestroyView clear it.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VideoManageAdapter;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 视频
 */
public class VideoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance; nothing in this class sets it to true.
	 */
	public static boolean isLongPressed;
	private GridView mGv;
	/**
	 * True means the next select-all tap selects every item; each tap flips it.
	 */
	private boolean mFlag = true;

	private VideoManageAdapter mAdapter;
	private RelativeLayout mRlSelect;
	private TextView mTvSelect;
	private CustomDialog mDialog;
	private List<String> mData;
	private ImageView mIvEmpty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both onStart and onResume call initData, so a return to this screen reads the directory
		// and rebuilds the adapter twice.
		initData();
	}

	private void initData() {
		mTvSelect.setText(getString(R.string.selected));

		ApplyPermissionsUtil.checkRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,102);
		mData = FileUtils.getNativeVideoPath();
		// The adapter gets the selection bar as well, so it can change the bar itself.
		mAdapter = new VideoManageAdapter(getActivity(), R.layout.item_datamanage_video, mData, mRlSelect);
		mAdapter.setOnCheckedNumChangeListener(new VideoManageAdapter.OnCheckedNumChangeListener() {
			@Override
			public void onCheckedNumChange(int num) {
				mTvSelect.setText(getString(R.string.selected) +" "+ num);
			}
		});
		mGv.setAdapter(mAdapter);
		// An empty list hides the grid and the selection bar and shows the empty image instead;
		// otherwise the bar follows isLongPressed.
		if (mData.isEmpty()){
			mGv.setVisibility(View.GONE);
			mIvEmpty.setVisibility(View.VISIBLE);
			mRlSelect.setVisibility(View.GONE);
		}else {
			mGv.setVisibility(View.VISIBLE);
			mIvEmpty.setVisibility(View.GONE);
			if (isLongPressed) {
				mRlSelect.setVisibility(View.VISIBLE);
			} else {
				mRlSelect.setVisibility(View.GONE);
			}
		}
	}

	private void initView(View view) {
		mGv = (GridView) view.findViewById(R.id.gv_image_fragment);
		mRlSelect = (RelativeLayout) view.findViewById(R.id.rl_select);
		mIvEmpty = (ImageView) view.findViewById(R.id.iv_empty);
		mTvSelect = (TextView) view.findViewById(R.id.tv_num);
		view.findViewById(R.id.iv_all_select).setOnClickListener(this);
		view.findViewById(R.id.iv_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				// Select-all only acts in selection mode; it alternates between selecting and
				// clearing all items, then refreshes the grid and the item views.
				case R.id.iv_all_select:
					if (isLongPressed) {
						if (mFlag) {
							mAdapter.allSelectCheckItem();
							mFlag = false;
						} else {
							mAdapter.allUnSelectCheckItem();
							mFlag = true;
						}
						mAdapter.notifyDataSetChanged(); // 重新刷新界面
						mAdapter.dataManagementShowAllView();
					}
					break;
				case R.id.iv_delete:
					// The loop treats the keys as positions 0 to size-1, and any true entry
					// enables the delete prompt.
					final HashMap<Integer, Boolean> map = VideoManageAdapter.getIsSelected();
					boolean flag = false;
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i)) {
							flag = true;
						}
					}
					if (flag) {     // 是否有选中项
						// The dialog is created once and reused, and the isShowing check stops it
						// being set up again while open.
						if (mDialog == null) {
							mDialog = new CustomDialog(getActivity());
						}
						if (!mDialog.isShowing()) {
							mDialog.setCancelable(false);
							mDialog.show();
							mDialog.setHintText(R.string.del_file_per);
							mDialog.setLeftButton(R.string.dialog_yes, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Deletes the file at each selected position of mData, then
									// initData rereads the directory so the grid and the selection
									// map match what remains.
									for (int i = 0; i < map.size(); i++) {
										if (map.get(i)) {
											if (mData != null) {
												FileUtils.DeleteFile(new File(mData.get(i)));
											}
										}
									}
									initData();
									mDialog.cancel();
								}
							});
							mDialog.setRightButton(R.string.dialog_no, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									mDialog.cancel();
								}
							});
						}
					}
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
		// Clearing the flag means the next view starts outside selection mode.
		if (isLongPressed) {
			isLongPressed = false;
		}
	}
	/**
	 * Returns false after leaving selection mode, which hides the bar, clears all checks and
	 * resets mFlag; returns true when not in selection mode.
	 */
	public boolean onBackPressed() {
		if (isLongPressed) {
			isLongPressed = false;
			mRlSelect.setVisibility(View.GONE);
			mAdapter.allUnSelectCheckItem();
			mFlag = true;
			mAdapter.dataManagementGONEAllView();
			return false;
		}else {
			return true;
		}
	}
}
