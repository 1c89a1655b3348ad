/*
 * Shows one store page as a filterable list and downloads the chosen packages. initData reads the
 * "soft", "page" and "classicEn" arguments, and obtainUIData keeps the newest bean per software
 * code. It then sets each bean's download state from Vehicle records and local data files, and
 * orders the list. Batch and single downloads queue FileDownloader tasks whose tags carry the
 * software code, and dlListener unzips each finished file and counts mAppFinishSize toward
 * downloadSize. downloadSingleAppForCitroen streams one archive through HttpClient instead,
 * reporting through handler messages 1001 and 1002.
 */
package com.SoldeLor.nl100.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.adapter.AppDownLoadAdapter;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.dialog.LoadingDialog;
import com.SoldeLor.nl100.listeners.StoreListener;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpDownLoadCallBack;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.NetworkChangeEvent;
import com.SoldeLor.nl100.utils.NetworkConnectChangedReceiverUtils;
import com.SoldeLor.nl100.utils.NetworkUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.TimestampUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.view.DividerItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for the select-all and download buttons. The host must be a StoreActivity that
 * also implements StoreListener, because onAttach and onActivityCreated cast it to both.
 */
public class StoreViewPagerFragment extends Fragment implements View.OnClickListener{
    private static String TAG = "StoreViewPagerFragment";
    /**
     * Count added by one single download when canDownload checks the five-download limit.
     */
    public static final int downLoadNum = 1;
    /**
     * Full processed list from obtainUIData. It is the obtainData list itself, and every search
     * filters from it. It stays null when the "soft" argument is missing.
     */
    private List<SoftResponse.DataBean.SoftwareBean> ALL_Data;
    private EditText et_search;
    private RecyclerView mContentRlv;
    protected LoadingDialog mLoadingDialog;
    /**
     * List passed to the adapter. initData, search_word and clearing the search text rewrite it in
     * place, then call notifyDataSetChanged.
     */
    private List<SoftResponse.DataBean.SoftwareBean> mData;
    private AppDownLoadAdapter mAdapter;
    /**
     * Device serial read from preferences in onActivityCreated. It keys every Vehicle query,
     * delete and insert here.
     */
    private String mSerial;
    /**
     * onDestroy sets this to true so that a running writeFile2Disk loop stops. writeFile2Disk sets
     * it back to false when it starts.
     */
    private boolean stop;

    private RelativeLayout mRlProgress;
    private ProgressBar mPb;
    private TextView mTvProgress;
    /**
     * Main packages finished in the current batch, counting successes through IsCompleted and
     * main-package failures in error(). It is shown as mAppFinishSize/downloadSize.
     */
    private int mAppFinishSize;

    /**
     * Package count of the running batch. Any value above zero blocks select-all, batch download
     * and both single-download methods until it returns to 0.
     */
    private int downloadSize = 0;
    private VehicleService dao = VehicleService.instance();
    /**
     * Select-all toggle: true means the next click selects all rows. A network drop sets it back
     * to true.
     */
    private boolean mFlag = true;
    public ImageButton action_clear;
    /**
     * Page index from the arguments. It is passed to the activity and to the listener so they know
     * which page is busy.
     */
    private int page = 0;
    private StoreActivity activity;
    /**
     * Last trimmed search text. It is compared ignoring case, so an edit that changes only case or
     * outer spaces does not search again.
     */
    private String firt = "";
    private StoreListener mylistener;
    /**
     * Checked codes of every batch that finished, appended when the last package of a batch
     * completes.
     */
    private List<String> allCheckData = new ArrayList<>();
    /**
     * Tasks for the next FileDownloadQueueSet. It is cleared and refilled before each batch or
     * single download.
     */
    private List<BaseDownloadTask> taskList = new ArrayList<>();
    /**
     * Reused by obtainUIData, which clears it instead of allocating a new list. The list returned
     * from there is this same object.
     */
    private List<SoftResponse.DataBean.SoftwareBean> obtainData;
    private List<SoftResponse.DataBean.SoftwareBean> needUpAndDownData;
    /**
     * Queue of the latest batch or single download. onStart and onStop switch its progress
     * callbacks on and off.
     */
    private FileDownloadQueueSet QueueSet;
    /**
     * Category from the "classicEn" argument. The download limit applies only when it equals
     * "Vehicle".
     */
    private String classicEn = "";

    /**
     * Arguments are stored on the fragment so initData can read them again after the fragment is
     * recreated.
     */
    public static StoreViewPagerFragment newInstance(Bundle arguments) {
        StoreViewPagerFragment fragment = new StoreViewPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the activity implements StoreListener. SetMessage tells
        // the listener when this page starts and stops downloading.
        mylistener = (StoreListener) activity;
        super.onAttach(activity);
    }

    /**
     * onResume sets this when the config contains the entry "50". No shown code sets it back to
     * false, so once on it stays on for this instance.
     */
    private boolean limitDownload;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_download, container, false);
        // initView must run before initUI, which uses the views it looks up.
        initView(rootView);
        initUI();
        return rootView;
    }

    private void initView(View rootView) {
        mContentRlv = rootView.findViewById(R.id.lv_store_content);
        rootView.findViewById(R.id.iv_all_select).setOnClickListener(this);
        rootView.findViewById(R.id.iv_download).setOnClickListener(this);
        mRlProgress = rootView.findViewById(R.id.rl_progress_store);
        mPb = rootView.findViewById(R.id.pb_store);
        et_search = rootView.findViewById(R.id.et_search);
        action_clear = rootView.findViewById(R.id.action_clear);
        mTvProgress = rootView.findViewById(R.id.tv_progress_store);
    }

    private void initUI() {
        // mData is created before the adapter and handed to it. initData and search_word later
        // fill this same reference.
        mData = new ArrayList<>();
        mAdapter = new AppDownLoadAdapter(this, this.getActivity(), mData);
        mAdapter.setFragment(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        mContentRlv.setLayoutManager(layoutManager);
        mContentRlv.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // No item animator, so the frequent notifyItemChanged calls during progress do not animate
        // every update.
        mContentRlv.setItemAnimator(null);
        mContentRlv.setAdapter(mAdapter);
        // The clear button shows only while the search field holds non-empty text.
        action_clear.setVisibility(View.GONE);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Example: previous text "Audi", new text "audi " trims to "audi", which matches
                // ignoring case, so no new search runs.
                if (text.trim().equalsIgnoreCase(firt)) {
                    return;
                }
                firt = text.trim();
                // Only a truly empty field restores the full list. Text of spaces only gets past
                // the check above when firt was not empty, then returns at the keyword check
                // below, leaving the previous results shown.
                if (TextUtils.isEmpty(text)){
                    action_clear.setVisibility(View.GONE);
                    mData.clear();
                    // The list is refilled from ALL_Data only when the adapter reports fewer items
                    // than ALL_Data holds.
                    if ( mAdapter.getItemCount() < ALL_Data.size()){
                        mData.addAll(ALL_Data);
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    String keyword = et_search.getText().toString().trim();
                    if (keyword.contentEquals("")||TextUtils.isEmpty(keyword)){
                        return;
                    }
                    action_clear.setVisibility(View.VISIBLE);
                    search_word(keyword.toLowerCase());
                }
            }
        });
        action_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides this button and restores
                // the full list.
                et_search.setText("");
            }
        });

    }

    public String getClassicEn() {
        return classicEn;
    }

    /**
     * Returns null when the "soft" list is missing or empty, otherwise that list.
     */
    private List<SoftResponse.DataBean.SoftwareBean> getAllData(){
        List<SoftResponse.DataBean.SoftwareBean> dataBeans=getArguments().getParcelableArrayList("soft");
        if (dataBeans == null || dataBeans.isEmpty()) {
            return null;
        }

        return dataBeans;
    }

    /**
     * Asks the activity for this page's history list. Returns null while detached, or when the
     * activity gives null or an empty list.
     */
    public List<SoftResponse.DataBean.SoftwareBean> getHistoryData(){
        StoreActivity activity= (StoreActivity) getActivity();
        if (activity == null) {
            return null;
        }
        List<SoftResponse.DataBean.SoftwareBean> softList = activity.getHistoryData(page);
        if (softList == null || softList.isEmpty()) {
            return null;
        }

        return softList;
    }

    /**
     * Looks up one software code on this page through the activity, or returns null while
     * detached.
     */
    public SoftResponse.DataBean.SoftwareBean getmFormalData(String softwareCode) {
        StoreActivity activity = (StoreActivity) getActivity();
        if (activity == null) {
            return null;
        }
        SoftResponse.DataBean.SoftwareBean software = activity.getmFormalData(page, softwareCode);
        return software;
    }

    /**
     * Sets one row's state. When a serial is known, it also replaces this serial's Vehicle records
     * for the code and the AppFilePath.getPath(0) value with one built from the row's bean. The
     * single HttpClient download calls it with state 5.
     */
    private void changeOneItemStatus(String softwareCode, int isDownloadType){
        List<SoftResponse.DataBean.SoftwareBean> softwareCodeListD = mAdapter.getData();
        if (softwareCodeListD.isEmpty()) {
            return;
        }

        // The first row with a matching code wins. An unknown code leaves both the adapter and the
        // database untouched.
        int p = -1;
        for (int i = 0; i < softwareCodeListD.size(); i++) {
            if (softwareCode.equals(softwareCodeListD.get(i).getSoftwareCode())) {
                p = i;
                break;
            }
        }

        if (p == -1) {
            return;
        }

        mAdapter.setDownloadType(p, isDownloadType);
        mAdapter.notifyItemChanged(p);
        // Without a serial, only the row state changes and nothing is written.
        if (TextUtils.isEmpty(mSerial)) {
            return;
        }
        try {

            SoftResponse.DataBean.SoftwareBean beans = softwareCodeListD.get(p);

            // Matching records are deleted first, so the insert below replaces them instead of
            // adding a second record.
            List<Vehicle> queryVehicle = dao.queryVehicleToFileNameAndLanguage(mSerial, softwareCode, AppFilePath.getPath(0));

            for (Vehicle q : queryVehicle) {


                dao.deleteVehicle(q);
            }


            // Relative paths. With code "X1" and language "EN" they are "X1/X1.pngl" and
            // "X1/EN/X1_EN.pdf" on Android's "/" separator.
            String pngPath = beans.getSoftwareCode() + File.separator + beans.getSoftwareCode() + ".pngl";
            String filePath = beans.getSoftwareCode() + File.separator + beans.getLanguageCode() + File.separator + beans.getSoftwareCode() + "_" + beans.getLanguageCode() + ".pdf";

            Vehicle vehicle = new Vehicle(null, mSerial, beans.getSoftwareCode(), beans.getCnname(), beans.getEnname(), beans.getTwname(), AppFilePath.getPath(0)
                    , beans.getVersion(), beans.getLanguageVersion(), pngPath, filePath, TimestampUtil.getNowTimestamp(), null,
                    beans.license, beans.getChargeState());

            // Exceptions are printed and dropped. A failure after the deletes leaves the row state
            // changed with no new record.
            dao.insertVehicle(vehicle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mData from ALL_Data, keeping beans whose cnname, enname, twname or software code
     * contains the keyword ignoring case. Example: "a4" keeps a bean whose enname is "Audi A4".
     */
    private void search_word(String keyword){
        mData.clear();
        for (int i = 0;i < ALL_Data.size();i++){
            if (ALL_Data.get(i).getCnname().toLowerCase().contains(keyword.toLowerCase())||
                    ALL_Data.get(i).getEnname().toLowerCase().contains(keyword.toLowerCase())||
                    ALL_Data.get(i).getTwname().toLowerCase().contains(keyword.toLowerCase())||
                    ALL_Data.get(i).getSoftwareCode().toLowerCase().contains(keyword.toLowerCase())){
                mData.add(ALL_Data.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The serial must be read before initData, because obtainUIData queries Vehicle records by
        // it.
        mSerial = PreferencesUtil.getSerPreferences(getActivity());
        activity = (StoreActivity) getActivity();
        initData();
        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The receiver is registered on the activity for connectivity broadcasts, and onDestroy
        // unregisters it.
        mNetWorkChangReceiver = new NetworkConnectChangedReceiverUtils();
        this.getActivity().registerReceiver(mNetWorkChangReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs on the main thread and acts only on disconnects. It hides the counter, clears the
     * selection, resets the toggle and shows the settings prompt. Queued downloads are not
     * cancelled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        if (!event.isConnected()) {
            mRlProgress.setVisibility(View.GONE);
            mAdapter.allUnSelect();
            mFlag = true;
            NotConnectivity();
        }
    }

    public int getPageNumber() {
        return page;
    }

    /**
     * Reads the arguments and fills the list. A missing "soft" list leaves ALL_Data null and the
     * list empty.
     */
    private void initData() {
        List<SoftResponse.DataBean.SoftwareBean> dataBeans = getArguments().getParcelableArrayList("soft");
        page = getArguments().getInt("page");
        classicEn = getArguments().getString("classicEn");
        if (dataBeans != null) {
            ALL_Data = obtainUIData(dataBeans);
            mData.addAll(ALL_Data);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first bean with this code, or -1. obtainUIData uses it to merge
     * duplicates.
     */
    private int repeat(List<SoftResponse.DataBean.SoftwareBean> softData, String softwareCode) {
        for (int i = 0; i < softData.size(); i++) {
            if (softwareCode.contentEquals(softData.get(i).getSoftwareCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the display list in four passes. It merges duplicate codes, deletes leftover
     * archives, and sets each bean's name and download state. It then puts beans needing download
     * first, with forced beans at the very top.
     */
    private List<SoftResponse.DataBean.SoftwareBean> obtainUIData(List<SoftResponse.DataBean.SoftwareBean> softData) {
        // Empty input returns a fresh empty list and leaves obtainData and needUpAndDownData as
        // they were.
        if (softData.isEmpty()) {
            return new ArrayList<>();
        }
        if (obtainData == null) {
            obtainData = new ArrayList<>();
        } else {
            obtainData.clear();
        }

        if (needUpAndDownData == null) {
            needUpAndDownData = new ArrayList<>();
        } else {
            needUpAndDownData.clear();
        }

        // Keeps one bean per code at the code's first position, replaced by any later bean with a
        // higher version. Example: A 1.0, B 2.0, A 1.2 gives A 1.2, B 2.0. An equal version keeps
        // the earlier bean.
        List<SoftResponse.DataBean.SoftwareBean> softList = new ArrayList<>();
        for (SoftResponse.DataBean.SoftwareBean software : softData) {
            int pos = repeat(softList, software.getSoftwareCode());
            if (pos >= 0) {
                float ver = softList.get(pos).getVersion();

                if (ver < software.getVersion()) {
                    softList.set(pos, software);
                }
            } else {
                softList.add(software);
            }
        }

        for (int i = 0; i < softList.size(); i++) {
            SoftResponse.DataBean.SoftwareBean bean = softList.get(i);
            String languagePath = bean.getLanguagePath();

            // These names follow the same patterns the download tasks write to: "<code>_<lang>.7z"
            // and "<code>_Language_<lang>.7z" under getPath(24). Archives left from an earlier run
            // are removed before the state is worked out.
            String filePath = AppFilePath.getPath(24) + "/" + bean.getSoftwareCode() + "_" + bean.getLanguageCode() + ".7z";
            File f = new File(filePath);
            if (f.exists()) {
                LogUtil.d("删除了本地未解压的安装包！");
                f.delete();
            }

            String languagePath1 = AppFilePath.getPath(24) + "/" + bean.getSoftwareCode() +
                    "_Language_" + bean.getLanguageCode() + ".7z";
            File f1 = new File(languagePath1);
            if (f1.exists()) {
                LogUtil.d("删除了本地未解压的安装包！");
                f1.delete();
            }



            // The display name follows the AppFilePath.getPath(0) value: "CN" takes cnname, "TW"
            // takes twname, and anything else takes enname.
            switch (AppFilePath.getPath(0)) {
                case "CN":
                    bean.vehicleName = bean.getCnname();
                    break;
                case "TW":
                    bean.vehicleName = bean.getTwname();
                    break;
                default:
                    bean.vehicleName = bean.getEnname();
                    break;
            }

            float version = bean.getVersion();
            double languageVersion = bean.getLanguageVersion();

            // Stays 0.0 when no record exists. With several records, the last one's language
            // version is kept.
            double q_lan_version = 0.0;

            List<Vehicle> queryVehicle = dao.queryVehicleToFileNameAndLanguage(mSerial, bean.getSoftwareCode(), AppFilePath.getPath(0));
            for (Vehicle q : queryVehicle) {
                LogUtil.i("查询到的车辆：" + q.toString());
                q_lan_version = q.getLanguageVersion();
                q.getVersion();
            }

            // No record gives state 0. A remote language version more than 0.0001 above the stored
            // one gives 1, otherwise 2. Example: stored 1.20 and remote 1.21 gives 1, while remote
            // 1.20 gives 2. The margin keeps tiny rounding differences from counting as updates.
            if (q_lan_version != 0) {
                if (languageVersion - q_lan_version > 0.0001) {
                    bean.isDownloadType = 1;
                    bean.needLanguage = true;
                    LogUtil.d("ralf 需要更新: " + bean.isDownloadType);
                } else {
                    bean.isDownloadType = 2;
                }
            } else {
                bean.isDownloadType = 0;
                bean.needLanguage = true;
            }
            //提升把当前的都设为未更新
            bean.need = false;

            // A missing data directory, or a missing Data_<lang>.bin inside it, overrides any
            // earlier state with 0. So a record without files still offers a download.
            String commonPath = AppFilePath.getPath(5);
            String dataDir = commonPath + File.separator + bean.getSoftwareCode();
            File f2 = new File(dataDir);
            if (!f2.exists()) {
                bean.isDownloadType = 0;
                bean.needLanguage = true;
            } else {
                File dataF = new File(dataDir + "/Data_" + AppFilePath.getPath(0) + ".bin");
                if (!dataF.exists()) {
                    bean.isDownloadType = 0;
                    bean.needLanguage = true;
                }
            }

            // States 0 and 1 go to needUpAndDownData and every other state to obtainData, each
            // keeping input order.
            if (bean.isDownloadType == 1 || bean.isDownloadType == 0) {
                needUpAndDownData.add(bean);
            } else {
                obtainData.add(bean);
            }
        }

        // Beans that need a download or an update are placed ahead of the up-to-date ones.
        obtainData.addAll(0, needUpAndDownData);

        // Each forced bean moves to index 0. The bean shifted into index i is one already checked,
        // so each bean is checked once. Example: [A, B, C] with B and C forced becomes [B, A, C],
        // then [C, B, A].
        for (int i = 0; i < obtainData.size(); i++) {
            SoftResponse.DataBean.SoftwareBean bean = obtainData.get(i);
            boolean needForce = AppFileUtil.isNeedForce(bean.getSoftwareCode());
            if (needForce) {
                obtainData.remove(i);
                obtainData.add(0, bean);
            }
        }


        return obtainData;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns back on the progress callbacks that onStop disabled.
        if (QueueSet != null) {
            QueueSet.setCallbackProgressMinInterval(200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // limitDownload turns on when the cached config list contains "50".
        List<String> configData = StringUtils.configStringToList(CommCache.getConfig(FlApplication.sInstance));
        if (configData.contains("50")) {
            limitDownload = true;
        }
        if (mAdapter != null) {
            // While a batch runs, the counter is redrawn, since completions may have arrived while
            // the fragment was stopped.
            if (mRlProgress.getVisibility() == View.VISIBLE) {
                if (mAppFinishSize < downloadSize) {
                    mTvProgress.setText(mAppFinishSize + "/" + downloadSize);
                    mPb.setProgress(mAppFinishSize);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index in mData of the first bean with data's code, or -1 when none matches.
     */
    private int getShowPosition(SoftResponse.DataBean.SoftwareBean data, int s) {
        int pos = s;
        boolean needNotify = false;
        for (int i = 0; i < mData.size(); i++) {
            SoftResponse.DataBean.SoftwareBean soft = mData.get(i);
            if (soft.getSoftwareCode().equals(data.getSoftwareCode())) {
                needNotify = true;
                pos = i;
                break;
            }
        }
        if (!needNotify) {
            return -1;
        }
        return pos;
    }

    /**
     * The loading dialog is created on first use and reused after that.
     */
    protected void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this.getActivity());
        }
        mLoadingDialog.show();
    }

    protected void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private NetworkConnectChangedReceiverUtils mNetWorkChangReceiver;

    /**
     * Sets stop first so that a running writeFile2Disk loop exits, then clears FileDownloader's
     * task data. Unregistering happens after super.onDestroy, and any exception from it is
     * ignored.
     */
    @Override
    public void onDestroy() {
        stop = true;
        if (this.isAdded()) {
            dismissDialog();
        }

        FileDownloader.getImpl().clearAllTaskData();
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (mNetWorkChangReceiver != null) {
                getActivity().unregisterReceiver(mNetWorkChangReceiver);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Allows one more single download unless the limit applies and recorded vehicles plus one
     * exceed five. Example: five recorded gives 6 > 5, so a toast is shown and false returned.
     */
    public boolean canDownload() {
        if (limitDownload && getClassicEn().equals("Vehicle")) {
            if (getDownLoadNum() + downLoadNum > 5) {
                ToastUtil.showToast(activity, R.string.download_number_exceed);
                return false;
            }
        }
        return true;
    }

    /**
     * Counts '#'-separated entries longer than one character after trimming. Example: "A1#B2# #C"
     * gives 2, because " " and "C" are too short.
     */
    private int getDownLoadNum() {
        String downloadVehicle = PreferencesUtil.getDownloadVehicle(FlApplication.sInstance);
        LogUtil.dt("tobin", "getDownloadVehicle: " + downloadVehicle);
        int size = 0;
        if (!StringUtils.isEmpty(downloadVehicle)) {
            String[] split = downloadVehicle.split("#");
            for (String s : split) {
                if (s.trim().length() > 1) {
                    size += 1;
                }
            }
        }
        return size;
    }

    /**
     * Uses the activity stored in onActivityCreated, so it must not be called before that.
     */
    public boolean isAnyThingDownloading() {
        return activity.isAnyThingDownloading(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:
                // The selection cannot change while a batch is running.
                if(downloadSize > 0){
                    return;
                }
                if (mFlag) {
                    mAdapter.allSelect();
                    mFlag = false;
                } else {
                    mAdapter.allUnSelect();
                    mFlag = true;
                }
                break;
            case R.id.iv_download:
                if(downloadSize > 0){
                    return;
                }


                // Same limit as canDownload, but counting the checked codes. Example: 3 recorded
                // and 3 checked gives 6 > 5, so nothing starts.
                if (limitDownload && getClassicEn().equals("Vehicle")) {
                    int selectedSize = mAdapter.getmCheckedCodeData().size();
                    if (getDownLoadNum() + selectedSize > 5) {
                        ToastUtil.showToast(activity, R.string.download_number_exceed);
                        return;
                    }
                }

                // The activity checks this page index and reports whether a download is already
                // running.
                if (activity != null && activity.isAnyThingDownloading(page)) {
                    ToastUtil.showToast(activity, R.string.download_limited2);
                } else {
                    if (!NetworkUtils.isNetWorkAvailable(getContext())) {
                        NotConnectivity();
                        return;
                    }
                    // The activity's dialog stays up until message 1 arrives below.
                    activity.showDialog();

                    // Task building reads JSON from disk on this worker thread. The counter views
                    // are updated only through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> mCheckData = mAdapter.getmCheckedCodeData();
                            if (mCheckData.size() > 0) {
                                mylistener.SetMessage(page, true);
                                // downloadSize counts checked codes only. tag_3_ companion tasks
                                // added below are not part of it.
                                downloadSize = mCheckData.size();
                                mAppFinishSize = 0;
                                taskList.clear();
                                for (int i = 0; i < mCheckData.size(); i++) {
                                    String softwareCode = mCheckData.get(i);
                                    // Each checked code is matched against the adapter's rows, and
                                    // a code with no matching row is skipped.
                                    List<SoftResponse.DataBean.SoftwareBean> softwareCodeListD = mAdapter.getData();
                                    if (softwareCodeListD.isEmpty()) {
                                        continue;
                                    }
                                    SoftResponse.DataBean.SoftwareBean formalSoft = null;
                                    for (SoftResponse.DataBean.SoftwareBean soft : softwareCodeListD) {
                                        if (softwareCode.equals(soft.getSoftwareCode())) {
                                            formalSoft = soft;
                                            break;
                                        }
                                    }

                                    if (formalSoft == null) {
                                        continue;
                                    }

                                    // Reads root_HD_<lang>.json from the getPath(6) directory,
                                    // falling back to root_HD_EN.json when the language file is
                                    // absent.
                                    String path = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
                                    File f = new File(path);
                                    if (!f.exists()) {
                                        path = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
                                    }
                                    String subDiagDir = null;

                                    // subDiagDir comes from the first entry whose diagDir is
                                    // "SCAN/<code>". It stays null when no entry matches.
                                    List<RootBean.MenuBean.SoftwareBean> softwareBeans = AppFileUtil.getSofts(path);

                                    for (RootBean.MenuBean.SoftwareBean bean : softwareBeans) {

                                        String softCode = formalSoft.getSoftwareCode();
                                        if (bean.getDiagDir().equals("SCAN/" + softCode)) {
                                            subDiagDir = bean.getSubDiagDir();
                                            break;
                                        }

                                    }

                                    List<SoftResponse.DataBean> nc501ModeAllData = activity.getNC501ModeAllData();

                                    // Companion tasks are added only when the activity holds NC501
                                    // mode data and a subDiagDir was found.
                                    if (nc501ModeAllData != null && !nc501ModeAllData.isEmpty()) {
                                        if (!TextUtils.isEmpty(subDiagDir)) {
                                            //todo 这里面要刷新数据
                                            LogUtil.dt("tobin", "获取subDiag路径： " + subDiagDir);
                                            // Each comma-separated entry loses its first five
                                            // characters, the length of "SCAN/". Example:
                                            // "SCAN/AB,SCAN/CD" gives AB and CD. Each code is
                                            // searched across every data group, and the first
                                            // match is used. Unmatched codes are skipped.
                                            String[] split = subDiagDir.split(",");
                                            for (String sub : split) {
                                                String softwareCode1 = sub.substring(5);
                                                SoftResponse.DataBean.SoftwareBean needCheckUpSoft = null;

                                                for (SoftResponse.DataBean data : nc501ModeAllData) {
                                                    List<SoftResponse.DataBean.SoftwareBean> software = data.getSoftware();

                                                    for (SoftResponse.DataBean.SoftwareBean software1 : software) {
                                                        if (softwareCode1.equals(software1.getSoftwareCode())) {
                                                            needCheckUpSoft = software1;
                                                            break;
                                                        }
                                                    }

                                                    if (needCheckUpSoft != null) {
                                                        break;
                                                    }
                                                }

                                                if (needCheckUpSoft != null) {
                                                    LogUtil.dt("tobin", "找到附加车型需要下载 ： " + needCheckUpSoft.getLanguagePath() + "  softwareCode: " + needCheckUpSoft.getSoftwareCode());
                                                    // The tag_3_ prefix marks a companion task, and
                                                    // error() does not count its failures toward
                                                    // mAppFinishSize.
                                                    taskList.add(FileDownloader.getImpl()
                                                            .create(SdkConstants.ROOT_URL_FILE + needCheckUpSoft.getLanguagePath())
                                                            .setPath(AppFilePath.getPath(24) + "/" + needCheckUpSoft.getSoftwareCode() + "_" + needCheckUpSoft.getLanguageCode() + ".7z")
                                                            .setTag("tag_3_"+ needCheckUpSoft.getSoftwareCode()));
                                                }
                                            }
                                        }
                                    }

                                    // The main language package is tagged tag_0_<code>, and the
                                    // dlListener callbacks recover the code with substring(6).
                                    LogUtil.dt("tobin", "车型语言包下载 ： " + formalSoft.getLanguagePath() + "  softwareCode: " + formalSoft.getSoftwareCode());
                                    //车型语言包下载
                                    taskList.add(FileDownloader.getImpl()
                                            .create(SdkConstants.ROOT_URL_FILE + formalSoft.getLanguagePath())
                                            .setPath(AppFilePath.getPath(24) + "/" + formalSoft.getSoftwareCode() + "_Language_" + formalSoft.getLanguageCode() + ".7z")
                                            .setTag("tag_0_" + softwareCode));

                                }

                                // The tasks download one after another, each retried up to two
                                // times, with progress callbacks at most every 200 ms.
                                QueueSet = new FileDownloadQueueSet(dlListener)
                                        .downloadSequentially(taskList);

                                QueueSet.setCallbackProgressMinInterval(200);
                                QueueSet.setAutoRetryTimes(2);
                                QueueSet.start();
                            }
                            // Message 1 is sent 500 ms later whether or not anything was checked.
                            // It calls changeState, dismisses the activity's dialog and shows the
                            // counter at 0/downloadSize.
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }).start();

                }
                break;
        }
    }

    public int getDownloadingSize() {
        return downloadSize;
    }

    /**
     * Downloads one language archive with HttpClient instead of FileDownloader. It returns at once
     * while a batch runs or when soft is null. It shows a not-supported toast when the software
     * has a companion package in the NC501 data.
     */
    public void downloadSingleAppForCitroen(SoftResponse.DataBean.SoftwareBean soft, int position) {
        if (downloadSize > 0) {
            return;
        }
        if (soft == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
                File f = new File(path);
                if (!f.exists()) {
                    path = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
                }
                String subDiagDir = null;
                // Same root_HD lookup as the batch path: the first entry with diagDir
                // "SCAN/<code>" gives subDiagDir.
                List<RootBean.MenuBean.SoftwareBean> softwareBeans = AppFileUtil.getSofts(path);
                for (RootBean.MenuBean.SoftwareBean bean : softwareBeans) {
                    String softCode = soft.getSoftwareCode();
                    if (bean.getDiagDir().equals("SCAN/" + softCode)) {
                        subDiagDir = bean.getSubDiagDir();
                        break;
                    }
                }


                List<SoftResponse.DataBean> nc501ModeAllData = activity.getNC501ModeAllData();

                if (nc501ModeAllData != null && !nc501ModeAllData.isEmpty()) { //表示则需要判断是否确认更新数据包
                    if (!TextUtils.isEmpty(subDiagDir)) {
                        //todo 这里面要刷新数据
                        LogUtil.dt("tobin", "获取subDiag路径： " + subDiagDir);
                        String[] split = subDiagDir.split(",");
                        for (String sub : split) {
                            // Strips the five-character "SCAN/" prefix, as in the batch path. The
                            // first companion found anywhere stops the whole download.
                            String softwareCode = sub.substring(5);
                            SoftResponse.DataBean.SoftwareBean needCheckUpSoft = null;

                            for (SoftResponse.DataBean data : nc501ModeAllData) {
                                List<SoftResponse.DataBean.SoftwareBean> software = data.getSoftware();

                                for (SoftResponse.DataBean.SoftwareBean software1 : software) {
                                    if (softwareCode.equals(software1.getSoftwareCode())) {
                                        needCheckUpSoft = software1;
                                        break;
                                    }
                                }

                                if (needCheckUpSoft != null) {
                                    break;
                                }
                            }


                            if (needCheckUpSoft != null) {
                                // Toasts and dialogs are posted to handler because this code runs
                                // on a worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(FlApplication.sInstance, R.string.not_support_single_download);
                                    }
                                });
                                return;
                            }
                        }

                    }
                }


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
                mylistener.SetMessage(page, true);
                // The payload {position, 3, 0} resets the row's progress to 0 through message
                // 1001.
                int[] ints = {position, 3, 0};

                handler.obtainMessage(1001, ints).sendToTarget();
                final String languagePath = soft.getLanguagePath();
                // A new client is built per call, and its callback receives either the response
                // body or a failure message.
                final HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.ROOT_URL_FILE).create();
                client.requestDownLoad(languagePath);
                client.setHttpDownLoadListener(new HttpDownLoadCallBack() {
                    @Override
                    public void onReturnData(final ResponseBody body) {
                        // The body is written on a separate thread, started from inside the
                        // callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {


                                // The millisecond suffix gives each attempt its own file.
                                // obtainUIData's cleanup uses names without a suffix, so it does
                                // not remove these files.
                                String filePath = AppFilePath.getPath(24) + "/" + soft.getSoftwareCode() + "_Language_" + soft.getLanguageCode() + System.currentTimeMillis()
                                        + ".7z";
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    try {
                                        // A failing createNewFile is only printed.
                                        // FileOutputStream then opens or fails on its own.
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                writeFile2Disk(body, file, position, soft.getSoftwareCode());
                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(String failesg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtil.showToast(FlApplication.sInstance, R.string.download_failed);
                            }
                        });
                        // Tells the listener the page is idle again after a request failure.
                        mylistener.SetMessage(page, false);
                    }
                });
            }
        }).start();


    }

    /**
     * Copies the body to file in 1 KB reads, sending message 1001 each time the whole-number
     * percent rises. When done it sends message 1002 with the code and path, or posts the failure
     * toast.
     */
    private void writeFile2Disk(ResponseBody response, File file, int position, String softwareCode) {
        stop = false;
        long currentLength = 0;
        int percent = 0;
        boolean reachedEnd = false;
        OutputStream os = null;

        InputStream is = response.byteStream();
        // contentLength is -1 when the response gives no length, which the percent and completion
        // checks below handle.
        long totalLength = response.contentLength();
        LogUtil.dt("tobin", "文件总大小: " + totalLength / 1024 + "KB");
        try {
            os = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int len = 0;

            while ((!stop) && (len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                // Example: totalLength 4096 and 2048 bytes written gives (2048 * 100) / 4096 = 50.
                // An unknown length keeps percent at 0, so no progress messages are sent.
                int tempPer = totalLength > 0 ? (int) ((currentLength * 100) / totalLength) : 0;
                if (tempPer > percent) {
                    percent = tempPer;
                    int[] ints = {position, 3, percent};
                    handler.obtainMessage(1001, ints).sendToTarget();
                }
            }
            // After a stop the last len is not -1, so reachedEnd is false. After an exception this
            // line is skipped and reachedEnd stays false.
            reachedEnd = len == -1;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened, each in its own try so one close failure
            // does not skip the other.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.dt("tobin", "下载完成: " + file.getAbsolutePath());
        // The download counts as done only when every announced byte was written, or, with no
        // announced length, when the stream reached its end. A stopped or short stream shows the
        // failure toast instead of unzipping.
        if (totalLength > 0 ? (int) ((currentLength * 100) / totalLength) == 100 : reachedEnd) {
            // Message 1002 carries {softwareCode, absolutePath}. handleMessage rejects any other
            // shape.
            String[] objs = {softwareCode, file.getAbsolutePath()};
            handler.obtainMessage(1002, objs).sendToTarget();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    mylistener.SetMessage(page, false);
                    ToastUtil.showToast(FlApplication.sInstance, R.string.download_failed);
                }
            });
        }
    }

    /**
     * Single download through FileDownloader. It builds companion and main tasks as the batch path
     * does, but counts as one package and starts the tasks together.
     */
    public void downloadSingleApp(SoftResponse.DataBean.SoftwareBean soft) {
        if (downloadSize > 0) {
            return;
        }
        if (soft == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mylistener.SetMessage(page, true);
                taskList.clear();

                String path = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
                File f = new File(path);
                if (!f.exists()) {
                    path = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
                }
                String subDiagDir = null;

                // The same root_HD lookup and subDiagDir parsing as the batch path, here for one
                // software code.
                List<RootBean.MenuBean.SoftwareBean> softwareBeans = AppFileUtil.getSofts(path);

                for (RootBean.MenuBean.SoftwareBean bean : softwareBeans) {

                    String softwareCode = soft.getSoftwareCode();
                    if (bean.getDiagDir().equals("SCAN/" + softwareCode)) {
                        subDiagDir = bean.getSubDiagDir();
                        break;
                    }
                }

                List<SoftResponse.DataBean> nc501ModeAllData = activity.getNC501ModeAllData();

                if (nc501ModeAllData != null && !nc501ModeAllData.isEmpty()) { //表示则需要判断是否确认更新数据包
                    if (!TextUtils.isEmpty(subDiagDir)) {
                        //todo 这里面要刷新数据
                        LogUtil.dt("tobin", "获取subDiag路径： " + subDiagDir);
                        String[] split = subDiagDir.split(",");
                        for (String sub : split) {
                            String softwareCode = sub.substring(5);
                            SoftResponse.DataBean.SoftwareBean needCheckUpSoft = null;

                            for (SoftResponse.DataBean data : nc501ModeAllData) {
                                List<SoftResponse.DataBean.SoftwareBean> software = data.getSoftware();

                                for ( SoftResponse.DataBean.SoftwareBean software1: software) {
                                    if (softwareCode.equals(software1.getSoftwareCode())) {
                                        needCheckUpSoft = software1;
                                        break;
                                    }
                                }

                                if (needCheckUpSoft != null) {
                                    break;
                                }
                            }

                            if (needCheckUpSoft != null) {
                                LogUtil.dt("tobin", "找到附加车型需要下载 ： " + needCheckUpSoft.getLanguagePath() +"  softwareCode: "+ needCheckUpSoft.getSoftwareCode());
                                taskList.add(FileDownloader.getImpl()
                                        .create(SdkConstants.ROOT_URL_FILE + needCheckUpSoft.getLanguagePath())
                                        .setPath(AppFilePath.getPath(24) + "/" + needCheckUpSoft.getSoftwareCode() + "_" + needCheckUpSoft.getLanguageCode() + ".7z")
                                        .setTag("tag_3_"+needCheckUpSoft.getSoftwareCode()));
                            }
                        }

                    }
                }

                String softwareCode = soft.getSoftwareCode();
                LogUtil.dt("tobin", "车型语言包下载 ： " + soft.getLanguagePath() +"  softwareCode: "+ soft.getSoftwareCode());
                taskList.add(FileDownloader.getImpl()
                        .create(SdkConstants.ROOT_URL_FILE + soft.getLanguagePath())
                        .setPath(AppFilePath.getPath(24) + "/" + soft.getSoftwareCode() + "_Language_" + soft.getLanguageCode() + ".7z")
                        .setTag("tag_0_"+softwareCode));

                // downloadSize becomes 1, so one counted completion ends this download and the
                // other entry points stay blocked until then.
                downloadSize = 1;
                // The tasks run in parallel, unlike the sequential batch queue.
                QueueSet = new FileDownloadQueueSet(dlListener)
                        .downloadTogether(taskList);

                QueueSet.setCallbackProgressMinInterval(200);
                QueueSet.setAutoRetryTimes(2);
                QueueSet.start();

            }
        }).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(QueueSet != null){
            // Stops progress callbacks while the fragment is not visible, and onStart turns them
            // back on.
            QueueSet.disableCallbackProgressTimes();
        }
    }

    /**
     * Handles three messages from the worker threads. Message 1 starts the batch counter, 1001
     * updates one row's progress, and 1002 unzips a finished HttpClient download.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter.changeState();
                    if (activity != null) {
                        activity.dismissDialog();
                    }
                    // The counter starts at 0/downloadSize, and the bar maximum equals the package
                    // count.
                    mRlProgress.setVisibility(View.VISIBLE);
                    mTvProgress.setText("0/" + downloadSize);
                    mPb.setMax(downloadSize);
                    mPb.setProgress(0);
                    break;
                case 1001:
                    int[] objs = (int[]) msg.obj;
                    // Message 1001 carries {position, state, percent}. Any other payload is
                    // ignored.
                    if (objs == null || objs.length != 3) {
                        break;
                    }
                    int posi = objs[0];
                    int per = objs[2];
                    // The last argument is 100 here, where dlListener passes the task speed.
                    mAdapter.setDownloadProgress(posi, objs[1], per, 100);
                    mAdapter.notifyItemChanged(posi);
                    break;
                case 1002:
                    String[] strs = (String[]) msg.obj;
                    // A malformed 1002 payload fails the download at once, releasing the page and
                    // the dialog.
                    if (strs == null || strs.length != 2) {
                        ToastUtil.showToast(FlApplication.sInstance, R.string.download_failed);
                        mylistener.SetMessage(page, false);
                        dismissDialog();
                        return false;
                    }
                    // The archive is unzipped on a worker thread here, as in completed(). The
                    // result is posted back through handler.
                    new Thread(() -> {
                        // The archive is unzipped into the getPath(2) directory on a new thread,
                        // and the result is posted back.
                        boolean isSuc = AppFileUtil.unZipAppFile(strs[1], AppFilePath.getPath(2));
                        handler.post(() -> {
                            // If the fragment was removed while unzipping, the result is dropped,
                            // because the steps below use the adapter and getString.
                            if (!isAdded()) {
                                return;
                            }
                            if(isSuc){
                                LogUtil.dt("tobin", "解压成功");

                                // A false setCompletedEvent is handled like an unzip failure:
                                // toast, page released and row reset to state 0.
                                if(!mAdapter.setCompletedEvent(strs[0])){
                                    LogUtil.d("Rx加密失败");
                                    DownloadError(strs[0]);
                                } else {
                                    dismissDialog();
                                    // On success the row is set to state 5 and its Vehicle record
                                    // is rewritten.
                                    changeOneItemStatus(strs[0], 5);
                                    mylistener.SetMessage(page, false);
                                }
                            } else {
                                DownloadError(strs[0]);
                            }
                        });
                    }).start();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * FileDownloader callbacks for every queued task. Each recovers the software code from the
     * task tag and finds its row by code.
     */
    private FileDownloadLargeFileListener dlListener = new FileDownloadLargeFileListener() {

        // Looks up the task's row but changes nothing.
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            List<SoftResponse.DataBean.SoftwareBean> softwareCodeList = mAdapter.getData();
            if (softwareCodeList.isEmpty()) {
                return;
            }

            String tag = (String) task.getTag();
            // substring(6) drops "tag_0_" or "tag_3_". Example: "tag_0_ABC" gives "ABC". Every
            // queued tag needs such a six-character prefix, or substring throws.
            String code = tag.substring(6);
            int position = -1;
            for (int i = 0; i < softwareCodeList.size(); i++) {
                if(code.equals(softwareCodeList.get(i).getSoftwareCode())){
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                return;
            }

        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            List<SoftResponse.DataBean.SoftwareBean> softwareCodeList = mAdapter.getData();
            if (softwareCodeList.isEmpty()) {
                return;
            }
            String tag = (String) task.getTag();
            String code = tag.substring(6);
            int position = -1;
            for (int i = 0; i < softwareCodeList.size(); i++) {
                if(code.equals(softwareCodeList.get(i).getSoftwareCode())){
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                return;
            }

            int speed = task.getSpeed();
            // Example: 512 of 2048 bytes gives 25.0, which becomes 25, with the task speed passed
            // as the last argument.
            double progress = (double) soFarBytes / totalBytes * 100;
            mAdapter.setDownloadProgress(position, 3, (int) progress, speed);
            mAdapter.notifyItemChanged(position);
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            new Thread(() -> {
                // The unzip runs on a new thread. Adapter and view updates are posted to handler
                // in both outcomes.
                boolean successedBoolean = AppFileUtil.unZipAppFile(task.getTargetFilePath(), AppFilePath.getPath(2));
                if (successedBoolean) {
                    LogUtil.dt("tobin", "completed: "+ task.getTag());
                    handler.post(() -> {

                        if(!mAdapter.setCompletedEvent(task)){
                            LogUtil.d("Rx加密失败");
                            DownloadError(task);
                        } else {
                            LogUtil.i("Rx加密成功，保存文件流程结束");
                            // Only tasks that IsCompleted accepts for this serial advance the
                            // counter. Companion tasks can reach this line without counting.
                            if (mAdapter.IsCompleted(task,mSerial)) {
                                mAppFinishSize++;
                                // 判断是否全部完成
                                mTvProgress.setText(mAppFinishSize + "/" + downloadSize);
                                mPb.setProgress(mAppFinishSize);
                                LogUtil.dt("tobin", "mAppFinishSize: "+ mAppFinishSize + "   downloadSize: "+ downloadSize);
                                // Example: with 3 checked codes, the third counted completion
                                // gives 3 == 3 and ends the batch.
                                if (mAppFinishSize == downloadSize) {
                                    // 下载完成
                                    LogUtil.dt("tobin", "Rx全部下载完毕！");
                                    downloadSize = 0;
                                    mAppFinishSize = 0;
                                    mRlProgress.setVisibility(View.GONE);
                                    ArrayList<String> mCheckData = mAdapter.getmCheckedCodeData();
                                    // Checked codes are saved before allUnSelect clears the
                                    // selection.
                                    allCheckData.addAll(mCheckData);
                                    LogUtil.dt("FIOF","allCheckData:"+allCheckData);
                                    mAdapter.allUnSelect();
                                    ToastUtil.showToast(getActivity(), getString(R.string.all_download_completed));
                                    mylistener.SetMessage(page, false);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    handler.post(() -> {
                        DownloadError(task);
                    });
                }
            }).start();

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // A failed main package counts as finished, so the batch still ends once every
            // checked code has succeeded or failed.
            if (!((String) task.getTag()).startsWith("tag_3_")) {
                mAppFinishSize++;
            }
            // Example: downloadSize 2, one completed and one main package failed gives 2. The
            // counter is hidden and the listener is told the page is idle.
            if (mAppFinishSize >= downloadSize) {
                downloadSize = 0;
                mAppFinishSize = 0;
                mRlProgress.setVisibility(View.GONE);
                mylistener.SetMessage(page, false);
            }
            List<SoftResponse.DataBean.SoftwareBean> softwareCodeList = mAdapter.getData();
            if (softwareCodeList.isEmpty()) {
                return;
            }
            String tag = (String) task.getTag();
            String code = tag.substring(6);
            int position = -1;
            for (int i = 0; i < softwareCodeList.size(); i++) {
                if(code.equals(softwareCodeList.get(i).getSoftwareCode())){
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                return;
            }

            // Uses getContext, which is null once the fragment is detached.
            boolean connected = NetworkUtils.isNetWorkAvailable(getContext());

            LogUtil.dt(TAG, " position=" + position + "    error ");
            // With a network, the adapter decides whether to retry. A true result forces a
            // re-download of the task. A false result, or no network, drops the row to state 0.
            if (connected) {
                boolean isErrorDownload = mAdapter.setErrorEventReDownload(task);
                if (isErrorDownload) {
                    task.setForceReDownload(true);
                } else {
                    mAdapter.setDownloadType(position, 0);
                    mAdapter.notifyItemChanged(position);
                }
            } else {
                mAdapter.setDownloadType(position, 0);
                mAdapter.notifyItemChanged(position);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Error path for the HttpClient download, keyed by the plain software code. It closes the
     * dialog, releases the page, shows the toast and resets the row to state 0.
     */
    private void DownloadError(String tag) {

        dismissDialog();
        mylistener.SetMessage(page, false);
        ToastUtil.showToast(FlApplication.sInstance, getString(R.string.download_failed));
        List<SoftResponse.DataBean.SoftwareBean> data = mAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if(tag.equals(data.get(i).getSoftwareCode())){
                position = i;
                break;
            }
        }

        if (position == -1) {
            return;
        }

        mAdapter.setDownloadType(position, 0);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Error path for FileDownloader tasks, keyed by tag. It shows the toast and resets the row,
     * leaving the dialog and the listener as they are.
     */
    private void DownloadError(BaseDownloadTask task){
        ToastUtil.showToast(FlApplication.sInstance, getString(R.string.download_failed));
        List<SoftResponse.DataBean.SoftwareBean> data = mAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        String tag = (String) task.getTag();
        String code = tag.substring(6);
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if(code.equals(data.get(i).getSoftwareCode())){
                position = i;
                break;
            }
        }

        if (position == -1) {
            return;
        }

        mAdapter.setDownloadType(position, 0);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Static, so every instance of this fragment shares it and only one prompt shows at a time.
     * Either button sets it back to true.
     */
    private static boolean isNewt = true;
    /**
     * 网络断开时弹出dialog
     */
    private void NotConnectivity() {
        if (isNewt) {
            isNewt = false;
            final CustomDialog dialog = new CustomDialog(getContext());
            dialog.show();
            dialog.setHintText(getString(R.string.network_connection_hint));
            // The OK button opens network settings through NetworkUtils.GoSetting before closing
            // the prompt.
            dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.GoSetting(getActivity());
                    dialog.dismiss();
                    isNewt = true;
                }
            });
            dialog.setLeftButton(R.string.dialog_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isNewt = true;
                }
            });
        }
    }
}
