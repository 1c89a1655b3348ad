package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.MenuGvAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.MenuWare;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu of the diagnosis session (engine function 111): the entries of a MenuWare as a grid, with a
 * search box. A tap (MenuGvAdapter) sends REQUEST 1002 with the entry's index in the whole menu,
 * back sends REQUEST 1011; both go to the session with where_are_you_from 111. Back on the first
 * menu also leaves the screen. A new menu arrives through onNewIntent or the RECEIVER broadcast.
 */
public class MenuActivity extends BaseActivity implements DiagnoseInter {
    public static final String RECEIVER = "com.SoldeLor.nl100.MenuActivity.RECEIVER";
    private static final int FROM_MENU = 111;

    HorizontalScrollView mHorizontalScrollView;
    TextView mTitleNameTv;
    EditText mSearchEt;
    ImageButton mClearIb;
    GridView mMenuGv;

    private MenuGvAdapter mAdapter;
    /**
     * Every entry of the current menu, in the engine's order.
     */
    private final List<MenuWare> mAllMenus = new ArrayList<>();
    /**
     * The entries shown; the search narrows them.
     */
    private final List<MenuWare> mDatas = new ArrayList<>();

    private final BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RECEIVER.equals(intent.getAction())) {
                initData((MenuWare) intent.getSerializableExtra("GUIPARAM"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        mHorizontalScrollView = findViewById(R.id.hsv_menu_title);
        mTitleNameTv = findViewById(R.id.tv_menu_title_name);
        mSearchEt = findViewById(R.id.et_menu_search);
        mClearIb = findViewById(R.id.ib_menu_search_clear);
        mMenuGv = findViewById(R.id.gv_menu);

        RunEnvironmentSetting.mContext = this;
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        mAdapter = new MenuGvAdapter(this, mDatas);
        mMenuGv.setAdapter(mAdapter);
        initListener();

        IntentFilter filter = new IntentFilter(RECEIVER);
        ContextCompat.registerReceiver(this, menuReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        initData((MenuWare) getIntent().getSerializableExtra("GUIPARAM"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData((MenuWare) intent.getSerializableExtra("GUIPARAM"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        RunEnvironmentSetting.mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(menuReceiver);
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        super.interrupt(this, DataUtil.byteArrayToHex(data));
    }

    private void initListener() {
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                mClearIb.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                filter(keyword);
            }
        });
        mClearIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
            }
        });
    }

    /**
     * Shows a menu: one MenuWare per entry, titled with the menu's title.
     */
    private void initData(MenuWare menu) {
        if (menu == null) {
            return;
        }
        setTitlePath(menu.title, menu.contents);
        mAllMenus.clear();
        if (menu.contents != null) {
            for (String content : menu.contents) {
                MenuWare item = new MenuWare();
                item.title = menu.title;
                item.menuUIName = content;
                item.contents = menu.contents;
                item.menuNumbers = menu.menuNumbers;
                mAllMenus.add(item);
            }
        }
        if (TextUtils.isEmpty(mSearchEt.getText())) {
            filter("");
        } else {
            // Clearing the search shows the whole new menu.
            mSearchEt.setText("");
        }
    }

    /**
     * Keeps the entries whose label contains the keyword, ignoring case.
     */
    private void filter(String keyword) {
        mDatas.clear();
        String lower = keyword.toLowerCase();
        for (MenuWare item : mAllMenus) {
            if (lower.isEmpty() || label(item).toLowerCase().contains(lower)) {
                mDatas.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The label part of "label@@pictureId".
     */
    private static String label(MenuWare item) {
        if (item.menuUIName == null) {
            return "";
        }
        int index = item.menuUIName.indexOf("@@");
        return index < 0 ? item.menuUIName : item.menuUIName.substring(0, index);
    }

    /**
     * Puts the menu on the menu path: a menu already on it (back to a parent menu) cuts the path
     * there, a new one is added. The path is shown above the grid.
     */
    private void setTitlePath(String title, String[] contents) {
        MenuListPath path = MenuListPath.getInstance();
        int found = -1;
        for (int i = path.menuPath.size() - 1; i >= 0; i--) {
            MenuWare menu = path.menuPath.get(i);
            if (TextUtils.equals(menu.title, title) && Arrays.equals(menu.contents, contents)) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            while (path.menuPath.size() > found + 1) {
                path.menuPath.remove(path.menuPath.size() - 1);
            }
        } else {
            path.addMenu(this, title, contents);
        }
        mTitleNameTv.setText(path.getMenuPath());
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Index of a shown entry in the whole menu (the engine's numbering), -1 if it is not in it.
     */
    public int positionToPosition(MenuWare item) {
        return mAllMenus.indexOf(item);
    }

    /**
     * Hands the answer to the session, tagged as coming from the menu.
     */
    public void sendDataToDiagnose(Bundle bundle) {
        sendDataToDiagnose(FROM_MENU, bundle);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQUEST", 1011);
        sendDataToDiagnose(bundle);
        // Back on the first menu ends the session's menus.
        if (MenuWare.isFirstMenu) {
            MenuListPath.getInstance().removeMenuPathData();
            finish();
        }
    }
}
