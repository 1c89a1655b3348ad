/*
 * Shows a list of text entries taken from a MultiSelect parameter and lets the user tick several
 * of them, or exactly one when its debugFlag is 1. A search box can narrow the list. The choice is
 * kept as a bitmask where the first of each group of eight entries is the most significant bit of
 * its byte, and Next broadcasts that mask to the diagnosis receiver. mDatas holds the rows on
 * screen and ALL_DATA the full list, and positionResp maps a row on screen back to its place in
 * the full list; every selection change updates the adapter, the mask, selectedCount and the
 * "count/total" title together. onCreate loads the list once, onNewIntent parks a new parameter
 * and onResume clears everything before loading it, and checkedHistoryMap restores a title's
 * earlier choice.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.MultiSelectAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.MultiSelect;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.utils.StringUtils;
import com.ble.api.DataUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 多选界面
 */
public class MultiSelectActivity extends BaseActivity implements DiagnoseInter {
    TextView mTitleNameTv;
    ImageView mNextIv;
    ImageView mSelectIv;
    ListView mContentLv;
    HorizontalScrollView mHorizontalScrollView;
    RelativeLayout mContentFaildRl;
    LinearLayout mStoreBottomLl;
    private EditText et_search;
    public ImageButton action_clear;

    /**
     * Rows currently shown; it is handed to the adapter at construction, and every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<String> mDatas = new ArrayList<String>();
    private List<String> ALL_DATA; //加载到listview的数据
    private MultiSelectAdapter multiSelectAdapter;
    private boolean isErrorExit;// 是否是发生错误时，界面自动退出标记
    /**
     * Maps a trimmed title to the row indices ticked when Next was last pressed, as a dash-joined
     * string such as "0-3-".
     */
    private HashMap<String, String> checkedHistoryMap = new HashMap<>();
    /**
     * Ticked count in multi mode, shown as the left half of the title counter.
     */
    private int selectedCount = 0;

    private static final String TAG = "multiSelect";
    /**
     * Size of the full list, set only when the list is non-empty; it is the right half of the
     * title counter.
     */
    private int dataCount;
    /**
     * Bitmask sent as "ITEM"; it has one byte until initData resizes it to items / 8 + 1 bytes, so
     * 16 items give 3 bytes.
     */
    private byte[] selectIteMmu = new byte[1];

    private int debugFlag = 0;// 单选和多选标志位，默认0 多选
    private int singleNum = -1;//单选时选中项的索引
    /**
     * Parameter from onNewIntent, held until onResume has reset the screen.
     */
    private MultiSelect pendingParam;

    /**
     * Last trimmed search text, which lets the watcher skip a rerun of the same filter.
     */
    private String firt = "";
    /**
     * True when the next tap on the select button should select all; false after select all, so
     * the next tap clears.
     */
    private boolean isChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: 进行执行");
        setContentView(R.layout.activity_diagnosis_multiselect);
        mTitleNameTv = findViewById(R.id.tv_multiselect_title_name);
        mNextIv = findViewById(R.id.iv_diagnosis_multi_select_next);
        mSelectIv = findViewById(R.id.iv_diagnosis_multi_select);
        mContentLv = findViewById(R.id.lv_diagnosis_multiselect);
        mHorizontalScrollView = findViewById(R.id.hsv_multiselect_title);
        mContentFaildRl = findViewById(R.id.Rl_dia_multi_menu_faild);
        mStoreBottomLl = findViewById(R.id.ll_store_bottom);
        et_search = findViewById(R.id.et_search2);
        action_clear = findViewById(R.id.action_clear2);

        RunEnvironmentSetting.mContext = this;
        // The adapter is attached before initData, which fills mDatas and then notifies it.
        multiSelectAdapter = new MultiSelectAdapter(this, mDatas, debugFlag);
        mContentLv.setAdapter(multiSelectAdapter);
        // initData logs and returns when this parameter is null, so a missing GUIPARAM leaves the
        // list empty.
        MultiSelect param = (MultiSelect) getIntent().getExtras().getSerializable("GUIPARAM");
        initData(param);
        initListener();
        initUI(param);

        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen starts with no selection, an empty search, a zero counter and
        // a zeroed bitmask; a list delivered by a new intent is loaded after that and restores its
        // saved selection.
        multiSelectAdapter.selectUnAllItem();
        et_search.setText("");
        firt = "";
        action_clear.setVisibility(View.GONE);
        selectedCount = 0;
        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
        Arrays.fill(selectIteMmu, (byte) 0);
        isChecked = true;
        RunEnvironmentSetting.mContext = this;
        // Clearing pendingParam makes the next resume skip reloading the same list.
        if (pendingParam != null) {
            initData(pendingParam);
            pendingParam = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDataAvailable(byte[] resp) {
        super.onDataAvailable(resp);
        // Incoming bytes go to the base class as a hex string, with this activity as the
        // DiagnoseInter target.
        super.interrupt(this, DataUtil.byteArrayToHex(resp));
    }

    /**
     * 初始化数据
     */
    private void initData(MultiSelect param) {
        if (null == param) {
            LogUtil.dt("c", "MultiSelectActivity  param == null ");
            return;
        }
        setTitlePath(param.title);
        //单选和多选模式的判断，用dedugFlag==1判断单选
        debugFlag = param.debugFlag;
        if (debugFlag == 1) {
            mNextIv.setEnabled(false);
        }
        final int counts = param.items;
        Log.d(TAG, "initData: counts " + counts);
        // The old rows, checked state and count are dropped before the new contents are copied in.
        mDatas.clear();
        multiSelectAdapter.clearCheckData();
        selectedCount = 0;
        mDatas.addAll(Arrays.asList(param.contents));
        Log.d(TAG, "initData: mDatas " + mDatas);
        // A copy is taken so that filtering, which rewrites mDatas, can always restore the full
        // list.
        ALL_DATA = new ArrayList<>(mDatas);
        // Runs after ALL_DATA is set, because the identity map is sized from it.
        resetPositions();
        Log.d(TAG, "initData: ALL_DATA " + ALL_DATA);
        if (!mDatas.isEmpty()) {
            multiSelectAdapter.setCheckData(mDatas.size());
            dataCount = mDatas.size();
            // Sized from param.items rather than from the number of contents.
            selectIteMmu = new byte[param.items / 8 + 1];
            mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
        }

        multiSelectAdapter.notifyDataSetChanged();
        if (!StringUtils.isEmpty(param.title)) {
            // A saved choice is keyed by the trimmed title, the same key Next stores under.
            String checkStr = checkedHistoryMap.get(param.title.trim());
            if (!StringUtils.isEmpty(checkStr)) {
                // The screen is cleared first so that only the saved positions end up ticked.
                setSelectUnItem();
                // Example: "0-3-" gives positions 0 and 3, which set bits 0x80 and 0x10 of byte 0
                // (0x90), and selectedCount becomes 2.
                String[] checkItmes = checkStr.split("-");
                if (checkItmes.length > 0) {
                    for (String item : checkItmes) {
                        if (!StringUtils.isEmpty(item)) {
                            try {
                                // A part that is not a number throws, is caught below, and only
                                // that part is skipped.
                                int position = Integer.parseInt(item);
                                if (position >= 0) {
                                    if (debugFlag == 1) {
                                        multiSelectAdapter.only_Select(position);
                                    } else
                                        multiSelectAdapter.selectItem(position, false);
                                    // Position p maps to byte p / 8 and bit 1 << (7 - p % 8);
                                    // position 10 gives byte 1 with value 0x20.
                                    int index = position / 8;
                                    int value = 1 << (7 - position % 8);
                                    // For bit 7 the cast makes this -128, but the compound byte
                                    // store keeps only the low eight bits, so 0x80 is set.
                                    value = (byte) (value & 0xFF);
                                    selectIteMmu[index] |= value;
                                    // After the loop this holds the last restored position, which
                                    // is the single choice in single mode.
                                    singleNum = position;
                                    if (debugFlag != 1)
                                        selectedCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Single mode shows debugFlag, which is 1, as the ticked count.
                    if (debugFlag == 1)
                        mTitle.tvTitle.setText(debugFlag + "/" + dataCount);
                    else
                        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                }
                LogUtil.dt("dong", "MultiSelectActivity   checkStr =" + checkStr);
            }
        }
    }

    private void initUI(MultiSelect param) {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged: ");
                String search_content = s.toString();
                // Every edit, even one that leaves the trimmed text unchanged, clears the
                // selection and mask before anything else.
                multiSelectAdapter.selectUnAllItem();
                Arrays.fill(selectIteMmu, (byte) 0);
                isChecked = true;
                if (debugFlag == 1) {
                    singleNum = -1;
                    mNextIv.setEnabled(false);
                }
                multiSelectAdapter.setCheckData(ALL_DATA.size());
                selectedCount = 0;
                mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                // Same text ignoring case and surrounding spaces: the list is left as it is, but
                // the selection is still cleared.
                if (search_content.trim().equalsIgnoreCase(firt)) {
                    return;
                }
                firt = search_content.trim();
                // Cleared box: the map goes back to identity, and the full list is copied back
                // when the adapter shows fewer rows than ALL_DATA.
                if (TextUtils.isEmpty(search_content)) {
                    Log.d(TAG, "afterTextChanged: 输入内容为空");
                    action_clear.setVisibility(View.GONE);
                    mDatas.clear();
                    resetPositions();
                    //如果当前显示小于原始列表就添加
                    if (multiSelectAdapter.getCount() < ALL_DATA.size()) {
                        mDatas.addAll(ALL_DATA);
                        multiSelectAdapter.notifyDataSetChanged();
                    }
                } else {
                    //输入不为空
                    search_content = et_search.getText().toString().trim();
                    if (search_content.contentEquals("") || TextUtils.isEmpty(search_content)) {
                        return;
                    } else {
                        action_clear.setVisibility(View.VISIBLE);
                    }
                    Log.d("search_text", "afterTextChanged: " + search_content);
                    Log.d(TAG, "afterTextChanged: selectItem " + selectIteMmu.length);
                    //区别搜索的原始列表数据，和当前搜索列表数据
                    search_word(search_content.toLowerCase());
                }
            }
        });

        action_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                action_clear.setVisibility(View.GONE);
                selectedCount = 0;
                mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                multiSelectAdapter.selectUnAllItem();
                multiSelectAdapter.setCheckData(ALL_DATA.size());
                firt = "";
            }
        });
    }

    /**
     * Shown row to full-list index map; indexOf(row) gives the full-list index that the bitmask
     * uses.
     */
    public static List<Integer> positionResp;

    /**
     * Example with ALL_DATA [a, b, c] and a keyword matching a and c: the -1 fill gives
     * [-1,-1,-1], add(0,0) gives [0,-1,-1,-1], and add(2,1) gives [0,-1,1,-1,-1]. indexOf(1) is
     * then 2, which is c.
     */
    private void search_word(String keyword) {
        //搜索字段
        positionResp = new ArrayList<>();
        Log.d(TAG, "search_word: size " + ALL_DATA.size());
        for (int i = 0; i < ALL_DATA.size(); i++) {
            positionResp.add(i, -1);
        }
        mDatas.clear();
        int j = 0;
        // Each insert happens at i, above all earlier inserts, so the value j ends up at index i.
        for (int i = 0; i < ALL_DATA.size(); i++) {
            if (ALL_DATA.get(i).toLowerCase().contains(keyword.toLowerCase())) {
                mDatas.add(ALL_DATA.get(i));
                positionResp.add(i, j);
                j++;
            }
        }
        multiSelectAdapter.notifyDataSetChanged();
    }


    /**
     * Identity map with one spare entry, so indexOf(row) returns row when the list is not
     * filtered.
     */
    private void resetPositions() {
        positionResp = new ArrayList<>();
        for (int i = 0; i < ALL_DATA.size() + 1; i++) {
            positionResp.add(i);
        }
    }

    /**
     * Clears all rows, the whole bitmask and the counter, and re-arms the next
     * tap as select all.
     */
    private void setSelectUnItem() {
        multiSelectAdapter.selectUnAllItem();
        Arrays.fill(selectIteMmu, (byte) 0);
        isChecked = true;
        selectedCount = 0;
        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
    }

    private void initListener() {
        //全选和取消全选
        mSelectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single mode this button only clears the choice and disables Next.
                if (debugFlag == 1) {
                    setSelectUnItem();
                    singleNum = -1;
                    mNextIv.setEnabled(false);
                } else {
                    if (isChecked) {
                        multiSelectAdapter.selectAllItem();
                        // Whole bytes are filled, so with 10 entries bytes 0 and 1 both become
                        // 0xFF.
                        for (int i = 0; i < ALL_DATA.size(); i++) {
                            //一次byte 对应8个数据
                            selectIteMmu[i / 8] = (byte) 0xFF;
                        }
                        isChecked = false;
                        // The counter is set to the full list size even while a filter shows fewer
                        // rows.
                        selectedCount = dataCount;
                        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                    } else {//取消全选
                        setSelectUnItem();
                    }
                }
            }


        });

        //下一步
        mNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: multiSelectAdapter " + multiSelectAdapter.getSelectCheckBoxs());
                LogUtil.dt("数据个数验证", "所要传的数据个数--data.size==" + selectIteMmu.length);
                Log.d(TAG, "onClick: selectItemMu " + selectIteMmu.toString() + " " + selectIteMmu.length);
                // The keys are adapter row positions, so under a filter they are positions in the
                // filtered list.
                HashMap<Integer, Boolean> selectCheckBoxs = multiSelectAdapter.getSelectCheckBoxs();
                if (selectCheckBoxs != null) {
                    StringBuilder select_checkbox = new StringBuilder();
                    for (Integer key : selectCheckBoxs.keySet()) {
                        if (selectCheckBoxs.get(key))
                            select_checkbox.append(key + "-");
                    }
                    // Stored under the title shown on screen, so the next initData for that title
                    // restores these rows.
                    checkedHistoryMap.put(mTitleNameTv.getText().toString().trim(), select_checkbox.toString());
                }
                // The same mask goes out in both modes; single mode adds the chosen full-list
                // index as SINGLE_ITEM.
                Bundle diagnose = new Bundle();
                diagnose.putInt("BUTTONID", 1);
                diagnose.putInt("REQUEST", 1002);
                diagnose.putByteArray("ITEM", selectIteMmu);
                if (debugFlag == 1) {
                    Log.d("step", "onClick: 333");
                    diagnose.putBoolean("SINGLE_SELECT", true);
                    diagnose.putInt("SINGLE_ITEM", singleNum);
                } else
                    diagnose.putBoolean("SINGLE_SELECT", false);
                sendDataToDiagnose(diagnose);
            }

        });

        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the tapped row on screen into its full-list index for the bitmask,
                // while the adapter is still addressed by the row on screen.
                int location = positionResp.indexOf(position);
                Log.d("ItemClickTest", "onItemClick: position= " + position + "  location= " + location + " positionResp= " + positionResp.indexOf(position));
                // The checked state from before this tap decides whether the tap clears or sets.
                if (MultiSelectAdapter.selectCheckBoxs.get(position)) {
                    if (debugFlag == 1) {
                        multiSelectAdapter.only_Select(position);
                    } else {
                        multiSelectAdapter.selectItem(position, false);
                    }
                    //操作byte和索引值，前一个表示byte的位置，后一个表示8位byte中那一位的位置
                    int index = location / 8;
                    // ~value & 0xFF clears only this bit; for 0x20 the mask is 0xDF, and for bit 7
                    // (-128) it is 0x7F.
                    int value = 1 << (7 - location % 8);
                    value = (byte) (value & 0xFF);
                    selectIteMmu[index] = (byte) (selectIteMmu[index] & (~value & 0xFF));
                    Log.d("ItemClickTest", "onItemClick: selectIteMmu " + selectIteMmu.length);
                    if (debugFlag == 1) {
                        mTitle.tvTitle.setText("0" + "/" + dataCount);
                        singleNum = -1;
                        mNextIv.setEnabled(false);
                    } else {
                        selectedCount--;
                        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                    }
                } else {
                    if (debugFlag == 1) {
                        multiSelectAdapter.only_Select(position);
                    } else {
                        multiSelectAdapter.selectItem(position, true);
                    }

                    if (debugFlag == 1) {
                        // In single mode the whole mask is zeroed first, so only the new bit
                        // remains.
                        Arrays.fill(selectIteMmu, (byte) 0);
                    }
                    int index = location / 8;
                    int value = 1 << (7 - location % 8);
                    value = (byte) (value & 0xFF);
                    selectIteMmu[index] = (byte) (selectIteMmu[index] | value);
                    // In single mode, Next sends this full-list index as SINGLE_ITEM.
                    singleNum = location;
                    if (debugFlag == 1) {
                        mTitle.tvTitle.setText(debugFlag + "/" + dataCount);
                        mNextIv.setEnabled(true);
                    } else {
                        selectedCount++;
                        mTitle.tvTitle.setText(selectedCount + "/" + dataCount);
                    }

                }
            }
        });

    }


    /**
     * 设置菜单路径
     */
    private void setTitlePath(String title) {
        // The title is registered with the shared menu path before it is shown.
        MenuListPath.getInstance().addMenu(this, title);
        mTitleNameTv.setText(title);
        //滑动到最右边
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after the new title has been laid out, leaving its end
                // visible.
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void sendDataToDiagnose(Bundle bundle) {
        // Every request leaves as a broadcast with this action, with where_are_you_from set to 40.
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        bundle.putInt("where_are_you_from", 40);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }


    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * 物理按键退出
     */
    private void backPressed() {
        // Only after a restore failure does Back close the screen here; otherwise it sends request
        // 1011 and leaves the screen open.
        if (isErrorExit) {
            super.onBackPressed();
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putInt("REQUEST", 1011);
            sendDataToDiagnose(mBundle);
        }
    }

    /**
     * Zeroes each byte of the mask but leaves the adapter state, counter and title as they are.
     */
    public void clearSelectStatus() {
        for (int i = 0; i < selectIteMmu.length; i++) {
            selectIteMmu[i] = (byte) (selectIteMmu[i] & (byte) 0x00);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        // Only delegates; nothing about the list is saved, and a restore is handled as a failure
        // below.
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    /**
     * 多选列表界面
     */
    @Override
    protected void onNewIntent(Intent param) {
        super.onNewIntent(param);
        // A new parameter set reuses this instance and reloads the list on resume, restoring any
        // saved selection for its title.
        MultiSelect multiSelect = (MultiSelect) param.getExtras().getSerializable("GUIPARAM");
        if (null == multiSelect) {
            LogUtil.dt("dong", "MultiSelectActivity  param == null ");
            return;
        }
        LogUtil.dt("dong", "MultiSelectActivity  param ==  " + new Gson().toJson(multiSelect));
        Log.d(TAG, "onNewIntent: 进行执行");
        // Stored instead of loaded here, because onResume's reset would otherwise wipe the
        // selection just restored.
        pendingParam = multiSelect;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation the list, title bar and bottom bar are hidden and the failure view is
        // shown instead.
        mContentLv.setVisibility(View.GONE);
        mHorizontalScrollView.setVisibility(View.GONE);
        mStoreBottomLl.setVisibility(View.GONE);
        mContentFaildRl.setVisibility(View.VISIBLE);
        MenuListPath.getInstance().removeMenuPathData();
        // Set before backPressed so that the call below closes the screen instead of sending
        // request 1011.
        isErrorExit = true;
        Bundle diagnose = new Bundle();
        diagnose.putInt("REQUEST", 1003);
        sendDataToDiagnose(diagnose);
        LogUtil.d("GUI_REQ", "MultiSelectActivityMultiSelectActivity");
        backPressed();
    }


}
