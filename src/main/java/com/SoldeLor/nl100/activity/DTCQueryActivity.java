/*
 * Looks up diagnostic trouble codes in a bundled SQLite database and lists the matches. initData
 * has ImportDBResource import the database, opens the file at ImportDBResource.dbPath, chooses the
 * Chinese or the English table from AppFilePath.getPath(0), and fills the list with a query on a
 * default index. The text watcher then runs the same table query on every edit, using the typed
 * text, or the default index when the box is cleared. One database handle serves all these queries
 * and is closed in onDestroy.
 */
package com.SoldeLor.nl100.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DTCQueryAdapter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.db.DBOpera;
import com.SoldeLor.nl100.db.ImportDBResource;
import com.SoldeLor.nl100.entity.DTCQuery;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

//故障码查询
public class DTCQueryActivity extends BaseActivity {
    private List<DTCQuery> mDatas = new ArrayList<>();
    DTCQueryAdapter dtcQueryAdapter;
    ClearEditText mInputCedt;
    ListView mContentLv;
    ImageView mInputIv;
    private SQLiteDatabase database;
    private static final String BDName = "DTC_Query.db";//数据库名字
    /**
     * Set once in initData, and from then on it picks the table for every query the text watcher
     * runs.
     */
    private boolean isCN = false;
    private static final String strCNTableName = "DTC";//中文数据名字
    private static final String strENTableName = "DTC_EN";//英文数据名字
    private static final String strLange = "CN";
    private static final String strCNDefaultIndex = "B";
    private static final String strENDefaultIndex = "P";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_dtc_query);
        initUI();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.onDestroy();
    }

    private void initUI() {
        mInputCedt = findViewById(R.id.cedt_dtcquery_input_faultcode);
        mContentLv = findViewById(R.id.lv_dtcquery_content);
        mInputIv = findViewById(R.id.iv_dtcquery_input_image);
        mTitle.tvTitle.setText(R.string.dtc_query);
    }

    private void initData() {
        ImportDBResource idb = new ImportDBResource(this, BDName);
        boolean isValue = idb.importDatabase();
        // The database is opened even when importDatabase returns false, but in that case no
        // adapter is attached to the list.
        database = SQLiteDatabase.openDatabase(ImportDBResource.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (isValue) {
            //判断当前语言
            String language = AppFilePath.getPath(0);
            // Only the exact value "CN" selects the Chinese table; any other language value
            // selects the English one.
            if (language.equals(strLange)) {//中文
                isCN = true;
                //1.获取资源的数据库
                List<DTCQuery> list = DBOpera.queryDB(database, strCNTableName, strCNDefaultIndex);// Default query
                // A null result is skipped, so the list starts empty rather than failing.
                if (list != null) {
                    mDatas.addAll(list);
                }
            } else {//其他
                isCN = false;
                //1.获取资源的数据库
                List<DTCQuery> list = DBOpera.queryDB(database, strENTableName, strENDefaultIndex);// Default query

                if (list != null) {
                    mDatas.addAll(list);
                }
            }

            dtcQueryAdapter = new DTCQueryAdapter(this, mDatas);
            mContentLv.setAdapter(dtcQueryAdapter);
        }
    }

    private void initListener() {
        mInputCedt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box falls back to the default index, so clearing the input brings back
                // the opening list.
                if (TextUtils.isEmpty(s)) {
                    if (isCN) {
                        mDatas = DBOpera.queryDB(database, strCNTableName, strCNDefaultIndex);
                    } else {
                        mDatas = DBOpera.queryDB(database, strENTableName, strENDefaultIndex);
                    }
                } else {
                    if (isCN) {
                        mDatas = DBOpera.queryDB(database, strCNTableName, s.toString());
                    } else {
                        mDatas = DBOpera.queryDB(database, strENTableName, s.toString());
                    }
                }
                // When a query finds nothing, the previous list stays on screen and only a toast
                // is shown.
                if (!mDatas.isEmpty()) {
                    // A new adapter is needed because mDatas now points to a new list, while the
                    // old adapter still holds the previous one.
                    dtcQueryAdapter = new DTCQueryAdapter(DTCQueryActivity.this, mDatas);
                    mContentLv.setAdapter(dtcQueryAdapter);
                } else {
                    ToastUtil.showToast(DTCQueryActivity.this, getString(R.string.input_eeror));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
