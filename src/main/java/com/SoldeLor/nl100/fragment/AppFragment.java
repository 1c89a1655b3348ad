/*
 * Shows the vehicle software files in a grid, and lets the user filter them by name and delete a
 * selection. initData builds mData from the app files plus a special-function list read from a
 * language-specific JSON file, copies it into ALL_Data, and binds a new AppManageAdapter. It runs
 * when the activity is created and again on every resume. The search watcher refills mData from
 * ALL_Data in place, so the adapter keeps reading the same list. Deleting removes the selected
 * items from both lists on the UI thread, then DeleteTask deletes their files, database rows and
 * saved download entries in the background and reloads the grid.
 */
package com.SoldeLor.nl100.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.AppManageAdapter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AppFragment extends Fragment implements View.OnClickListener {

    public static boolean isLongPressed;
    private GridView  mGv;
    private ImageView mIvEmpty;
    /**
     * The list the adapter shows. Search and delete clear and refill this same object rather than
     * replacing it, so the adapter's reference stays current.
     */
    private List<AppData> mData = new ArrayList<>();
    /**
     * Unfiltered copy of mData, taken at the end of initData. Search results are always drawn from
     * it, and deletions remove items from it too.
     */
    private List<AppData> ALL_Data;
    private CustomDialog mDialog;
    private AppManageAdapter mAdapter;
    /**
     * True when the next tap on select-all should select every item. It flips on each tap and goes
     * back to true after a delete.
     */
    private boolean mFlag = true;
    private TextView       mTvSelect;
    private RelativeLayout mRlSelect;
    private EditText et_search;
    public ImageButton action_clear;
    /**
     * Device serial read in onActivityCreated. It is used only by DeleteTask's database lookups.
     */
    private String mSerial;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View     view     = inflater.inflate(R.layout.fragment_app, container, false);
        initView(view);
        initUI();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSerial = PreferencesUtil.getSerPreferences(getActivity());
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initData() {
        // Cleared first because initData runs more than once on the same list.
        mData.clear();
        mTvSelect.setText(getString(R.string.selected));
        // 动态申请读取存储权限
        ApplyPermissionsUtil.checkRequestPermissions(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, 102);
        List<AppData> data = AppFileUtil.getAllAppFile(true);
        List<AppData> dataSP;
        // Prefers the special-function file named after the language code from getPath(0). For
        // code FR that is getPath(6)/root_Serveice_FR.json; when that file does not exist,
        // root_Serveice_EN.json is read instead.
        String spPath = AppFilePath.getPath(6) + File.separator + "root_Serveice_" + AppFilePath.getPath(0) + ".json";
        if(new File(spPath).exists()){
            dataSP = AppFileUtil.getSpacialFile2(spPath);
        }else{
            dataSP = AppFileUtil.getSpacialFile2(AppFilePath.getPath(6) + File.separator + "root_Serveice_EN.json");
        }
        // For ND501CV products, only app files bound to the device's serial are kept. The
        // special-function entries are added in both branches.
        if (CommCache.getProduct(FlApplication.sInstance).startsWith("ND501CV")) {
            List<String> cvList = new ArrayList<>();
            String bindMember = CommCache.getPublicBindMember(FlApplication.sInstance, PreferencesUtil.getSerPreferences(FlApplication.sInstance));
            // Example: " A, B ," gives " A", " B " and ""; trimming and dropping blanks leaves [A,
            // B]. A blank binding string yields [""], so cvList stays empty.
            String[] split = bindMember.split(",");
            if (split.length > 0) {
                for (String bind : split) {
                    if (!TextUtils.isEmpty(bind.trim())) {
                        cvList.add(bind.trim());
                    }
                }
            }
            // No bindings means no filtering: every app file is shown rather than none.
            if(cvList.isEmpty()){
                mData.addAll(data);
            }else{
                // Kept items follow the order of data, not of cvList. The break stops a file from
                // being added twice when cvList repeats a name.
                for (AppData mWork_cv : data) {
                    for (String cvname : cvList) {
                        if (mWork_cv.appName.equals(cvname)) {
                            mData.add(mWork_cv);
                            break;
                        }
                    }
                }
            }
            mData.addAll(dataSP);
        } else {
            mData.addAll(data);
            mData.addAll(dataSP);
        }

        ALL_Data = new ArrayList<>(mData);
        // A new adapter is built on every call, bound to mData and given the selection bar so it
        // can update it.
        mAdapter = new AppManageAdapter(getActivity(), R.layout.item_datamanage_app, mData, mRlSelect);
        mAdapter.setOnCheckedNumChangeListener(new AppManageAdapter.OnCheckedNumChangeListener() {
            @Override
            public void onCheckedNumChange(int number) {
                mTvSelect.setText(getString(R.string.selected) + " " + number);
            }
        });
        mGv.setAdapter(mAdapter);
        // With no items, the grid and selection bar are hidden and the empty image is shown
        // instead.
        if (mData.isEmpty()) {
            mGv.setVisibility(View.GONE);
            mIvEmpty.setVisibility(View.VISIBLE);
            mRlSelect.setVisibility(View.GONE);
        } else {
            mGv.setVisibility(View.VISIBLE);
            mIvEmpty.setVisibility(View.GONE);
            mRlSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds mData in place with the items whose vehicle name contains word, ignoring case. For
     * example "bm" keeps "BMW" and "X5 Bmw". The caller already lowercases word, and both sides
     * are lowercased again here.
     */
    private void search_word(String word) {
        mData.clear();
        for (int i = 0; i < ALL_Data.size(); i++) {
            if (ALL_Data.get(i).getAppVehicleName().toLowerCase().contains(word.toLowerCase())) {
                mData.add(ALL_Data.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * True as soon as an entry's appVehicleName equals fileName2 exactly, case included. It is
     * false for an empty list.
     */
    private boolean repeat(List<AppData> work, String fileName2) {
        for (int i = 0; i < work.size(); i++) {
            if (fileName2.contentEquals(work.get(i).appVehicleName)) {
                return true;
            }
        }
        return false;
    }

    private void initView(View view) {
        mGv = view.findViewById(R.id.gv_app_fragment);
        mRlSelect = view.findViewById(R.id.rl_select);
        mIvEmpty = view.findViewById(R.id.iv_empty);
        mTvSelect = view.findViewById(R.id.tv_num);
        et_search = view.findViewById(R.id.et_search);
        action_clear = view.findViewById(R.id.action_clear);
        view.findViewById(R.id.iv_all_select).setOnClickListener(this);
        view.findViewById(R.id.iv_delete).setOnClickListener(this);
    }

    /**
     * Last trimmed search text. A change that only adds spaces or changes letter case does not
     * refilter; empty text always restores the full list.
     */
    private String firt = "";

    private void initUI() {

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mW = s.toString();
                if (!TextUtils.isEmpty(mW) && mW.trim().equalsIgnoreCase(firt)) {
                    return;
                }
                // firt is updated before the empty check, so clearing the box stores "" and the
                // next non-blank text is always searched.
                firt = mW.trim();
                if (TextUtils.isEmpty(mW)) {
                    action_clear.setVisibility(View.GONE);
                    mData.clear();
                    if (mAdapter.getCount() < ALL_Data.size()) {
                        mData.addAll(ALL_Data);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Text made only of spaces trims to empty and returns here, leaving the list
                    // and the clear button as they were.
                    String word = et_search.getText().toString().trim();
                    if ("".contentEquals(word) || TextUtils.isEmpty(word)) {
                        return;
                    }
                    action_clear.setVisibility(View.VISIBLE);
                    Log.d("search_test", "afterTextChanged1: " + word);
                    search_word(word.toLowerCase());
                }
            }
        });

        action_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // setText runs the watcher with empty text, which also restores the full list.
                et_search.setText("");
                action_clear.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first tap selects every item, the next unselects them all, and so on in turn.
        if (id == R.id.iv_all_select) {
            if (mFlag) {
                mAdapter.allSelectCheckItem();
                mFlag = false;
            } else {
                mAdapter.allUnSelectCheckItem();
                mFlag = true;
            }
            mAdapter.notifyDataSetChanged();
            mAdapter.dataManagementShowAllView();
        } else if (id == R.id.iv_delete) {
            // Selection state is read from the adapter class as a map keyed by grid position.
            final Map<Integer, Boolean> hashMap = AppManageAdapter.getIsSelected();
            boolean flag = false;
            // Keys 0 to size-1 must all be present, since each value is unboxed. Any true value
            // opens the dialog; with nothing selected, the tap does nothing.
            for (int i = 0; i < hashMap.size(); i++) {
                if (hashMap.get(i)) {
                    flag = true;
                }
            }
            if (flag) {
                // One dialog is created and reused. The isShowing check keeps a second tap from
                // resetting its buttons while it is open.
                if (null == mDialog) {
                    mDialog = new CustomDialog(getActivity());
                }
                if (!mDialog.isShowing()) {
                    mDialog.setCancelable(false);
                    mDialog.show();
                    mDialog.setHintText(R.string.del_file_per);
                    mDialog.setLeftButton(R.string.dialog_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The task gets the same mData list and selection map the adapter
                            // uses, and edits them before it deletes the files in the background;
                            // the list is rebuilt after.
                            new DeleteTask(mData, hashMap, mAdapter, VehicleService.instance())
                                    .execute();
                            mDialog.cancel();
                            BrandFragment.sAppChange = true;
                            ECUFragment.sAppChange = true;
                            SpecialFragment.sAppChange = true;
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
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated on the first showing too, so the list loads twice then, and
        // it is rebuilt whenever the user returns from another screen.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Inner task that reads and changes the fragment's fields. onPreExecute picks out the selected
     * items and drops them, doInBackground deletes each one's files, database rows and download
     * entry, and onPostExecute clears the selection and reloads.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        List<AppData>            appsList;
        AppManageAdapter         adapter;
        VehicleService       dao;
        Map<Integer, Boolean> hashMap;

        DeleteTask(List<AppData> appsList, Map<Integer, Boolean> hashMap, AppManageAdapter adapter, VehicleService dao) {
            this.appsList = appsList;
            this.hashMap = hashMap;
            this.adapter = adapter;
            this.dao = dao;
        }

        /**
         * Filled in onPreExecute. doInBackground empties it as it works through each item.
         */
        List<AppData> deleteCars = new ArrayList<>();

        /**
         * Selected items are collected by position first and removed afterwards, so the indices
         * stay valid while the loop scans. The lists the grid reads are changed here, on the UI
         * thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (int i = 0; i < appsList.size(); i++) {
                if (hashMap.get(i)) {
                    deleteCars.add(appsList.get(i));
                    // Removing the items from ALL_Data too keeps a later search from bringing them
                    // back.
                    ALL_Data.remove(appsList.get(i));
                }
            }
            appsList.removeAll(deleteCars);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Iterator<AppData> iterator = deleteCars.iterator();
            while (iterator.hasNext()) {//删除车型
                AppData app = iterator.next();
                // Each app's files sit under getPath(5) in a folder or file named by appName.
                FileUtils.DeleteFile(new File(AppFilePath.getPath(5) + File.separator + app.appName));
                delDbData(app.appName);
                // Removing through the iterator empties deleteCars as the loop goes, with no
                // ConcurrentModificationException.
                iterator.remove();
                try {
                    // A failure while editing the saved list is printed, and the loop goes on with
                    // the next item.
                    String originalVehicle = PreferencesUtil.getDownloadVehicle(FlApplication.sInstance);
                    // "#name" is stripped first so its separator goes too: "#A#B" minus B gives
                    // "#A". An occurrence at the start, with no leading '#', is stripped next.
                    // Only a whole entry matches, and appName is taken literally.
                    if(originalVehicle.contains("#"+app.appName)){
                        originalVehicle = originalVehicle.replaceAll("#"+Pattern.quote(app.appName)+"(?=#|$)","");
                    }
                    if(originalVehicle.contains(app.appName)){
                        originalVehicle = originalVehicle.replaceAll("^"+Pattern.quote(app.appName)+"(?=#|$)","");
                    }
                    // Written back even when no entry matched, in which case the value is
                    // unchanged.
                    PreferencesUtil.setDownloadVehicle(FlApplication.sInstance,originalVehicle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Log.d("search_test", "删除结束: ");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once the screen has closed, there is nothing left to show.
            if (getActivity() == null) {
                return;
            }
            // Selection is cleared and mFlag reset, so the next select-all tap selects everything.
            adapter.allUnSelectCheckItem();
            mFlag = true;
            adapter.setNotifyDataSetChanged();
            if (mData.isEmpty()) {
                mGv.setVisibility(View.GONE);
                mIvEmpty.setVisibility(View.VISIBLE);
                mRlSelect.setVisibility(View.GONE);
            } else {
                mGv.setVisibility(View.VISIBLE);
                mIvEmpty.setVisibility(View.GONE);
                mRlSelect.setVisibility(View.VISIBLE);
            }
            // The list is read again once the task is done with it.
            initData();
            // Runs the watcher's empty-text branch, which hides the clear button and sets mData
            // back to the rebuilt ALL_Data.
            et_search.setText("");
        }

        /**
         * Deletes every Vehicle row that matches the serial, this file name and the current
         * language code. An empty result deletes nothing.
         */
        private void delDbData(String fileName) {
            String language = AppFilePath.getPath(0);
            List<Vehicle> list = dao.queryVehicleToFileNameAndLanguage(mSerial, fileName, language);
            for (Vehicle v :
                    list) {
                LogUtil.i("删除的车辆：" + v.toString());
                dao.deleteVehicle(v);
            }

        }
    }
}
