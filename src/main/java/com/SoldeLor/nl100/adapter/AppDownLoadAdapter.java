/*
 * Shows downloadable software packages as a RecyclerView list with per-row selection, download
 * state, progress and a version picker. Selection is kept as a list of software codes in
 * mCheckedCode, which callers read and change through the select and state methods. Download
 * callbacks find a row by the code taken from a task tag, update the bean's isDownloadType,
 * progress and speed, and on completion write a Vehicle row to the database. The host fragment
 * decides whether clicks may start downloads, starts single downloads and supplies the history and
 * formal versions shown in the picker. The progress setters do not refresh the list, so the caller
 * must notify the adapter afterwards.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.WifiListDialog;
import com.SoldeLor.nl100.fragment.StoreViewPagerFragment;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.TimestampUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.view.RoundProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row state comes from each bean's isDownloadType (0 to 5) together with whether its software code
 * is in mCheckedCode. Because bindData resets every view first, rows that RecyclerView recycles
 * never keep a previous row's look.
 */
public class AppDownLoadAdapter extends RecyclerView.Adapter<AppDownLoadAdapter.MyViewHolder> {
    private Context mContext;

    /**
     * 数据源列表
     */
    private List<SoftResponse.DataBean.SoftwareBean> mData;

    /**
     * 加载器，用来加载Item的界面
     */
    private LayoutInflater inflater;

    private String mLanguage;

    private boolean showLogo;

    /**
     * Shared database service; instVehicle uses it to replace and insert Vehicle rows.
     */
    private VehicleService dao = VehicleService.instance();

    /**
     * Software codes of the selected rows. The getter returns this same list, not a copy, so a
     * caller's changes alter what bindData shows. Row clicks check before adding, so a code
     * appears at most once; allSelect rebuilds the list from mData.
     */
    private ArrayList<String> mCheckedCode;

    /**
     * The same image is used as placeholder, fallback and error image, so a missing or failed logo
     * always shows the default car icon.
     */
    private RequestOptions options;

    private StoreViewPagerFragment fragment;

    public AppDownLoadAdapter(StoreViewPagerFragment fragment, Context context, List<SoftResponse.DataBean.SoftwareBean> data) {
        this.fragment = fragment;
        mContext = context;
        mData = data;
        inflater = LayoutInflater.from(context);
        mLanguage = AppFilePath.getPath(0);
        showLogo = StringUtils.useOriginalLogo(mContext);
        mCheckedCode = new ArrayList<>();
        options = new RequestOptions()
                .placeholder(R.mipmap.car01)
                .fallback(R.mipmap.car01)
                .error(R.mipmap.car01);
    }

    public void setFragment(StoreViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    public ArrayList<String> getmCheckedCodeData() {
        return mCheckedCode;
    }

    /**
     * Selects only rows in state 0 or 1, so rows that are queued, downloading, installing or
     * installed stay unselected. With states [0, 3, 1, 5], only the first and third codes are
     * added.
     */
    public void allSelect() {
        mCheckedCode.clear();
        for (int i = 0; i < mData.size(); i++) {
            SoftResponse.DataBean.SoftwareBean bean = mData.get(i);
            if (bean.isDownloadType == 0 || bean.isDownloadType == 1)
                mCheckedCode.add(mData.get(i).getSoftwareCode());
        }
        notifyDataSetChanged();
    }

    public void allUnSelect() {
        mCheckedCode.clear();
        notifyDataSetChanged();
    }


    /**
     * Ignores rows that are not selected, so a late callback for a row the user has deselected
     * cannot change its state. The caller must notify the adapter for the change to appear.
     */
    public void setDownloadType(int position, int downloadType) {
        if (position >= mData.size()) return;
        if (!mCheckedCode.contains(mData.get(position).getSoftwareCode())) {
            return;
        }
        mData.get(position).isDownloadType = downloadType;
    }

    /**
     * Speed is stored as display text: a speed of 120 becomes "120KB/s", which bindData shows in
     * state 3. Like setDownloadType, it only applies to selected rows and does not refresh the
     * view.
     */
    public void setDownloadProgress(int position, int downloadType, int progress, int speed) {
        if (position >= mData.size()) return;
        if (!mCheckedCode.contains(mData.get(position).getSoftwareCode())) {
            return;
        }
        mData.get(position).isDownloadType = downloadType;
        mData.get(position).downloadProgress = progress;
        mData.get(position).speed = speed + "KB/s";
    }

    /**
     * Decides whether a failed task may be retried. The first six characters of the tag are
     * dropped to get the software code, and the row with that code is found. If there is no such
     * row, the result is false.
     */
    public boolean setErrorEventReDownload(BaseDownloadTask task) {
        int i;
        try {
            String codeCurrentTask = ((String) task.getTag()).substring(6);
            int position = -1;
            for (i = 0; i < mData.size(); i++) {
                if (codeCurrentTask.equals(mData.get(i).getSoftwareCode())) {
                    position = i;
                    break;
                }
            }
            if (position == -1) return false;
            String packSize = mData.get(position).getSize();
            // Every non-digit character is removed from the size text before parsing. For example,
            // "12.5MB" becomes "125", which is greater than 0, so the result is true. "0KB" gives
            // 0 and false. Text with no digits gives "", which throws NumberFormatException and
            // returns false through the catch below.
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(packSize);
            int size = Integer.parseInt(m.replaceAll("").trim());
            if (size > 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called once for each finished task of a package. It records the task id on the matching bean
     * and returns what AppFileUtil.addEncryptFile gives for that bean. IsCompleted later checks
     * the recorded ids.
     */
    public boolean setCompletedEvent(BaseDownloadTask task) {
        int i;
        String tag = (String) task.getTag();
        // Tags with this prefix return true at once, without looking up a row or recording an id.
        if (tag.startsWith("tag_3_")) {//同一包里的.
            return true;
        }
        // Everything after the six-character prefix is the software code; "tag_1_ABC" would give
        // "ABC".
        String codeCurrentTask = tag.substring(6);
        int position = -1;
        for (i = 0; i < mData.size(); i++) {
            if (codeCurrentTask.equals(mData.get(i).getSoftwareCode())) {
                position = i;
                break;
            }
        }
        if (position == -1) return false;
        if (position < mData.size()) {
            SoftResponse.DataBean.SoftwareBean bean = mData.get(position);
            bean.downloadId.add(task.getId());
            LogUtil.dt("Tag=" + task.getTag() + "  Id =" + task.getId() + " position：" + position);
            //当下载完成的时候,判断是否是所有版本(语言)都下载完成.  此处为某一个版本(语言)下载完成的时候
            return AppFileUtil.addEncryptFile(bean);
        } else {
            return false;
        }
    }

    /**
     * Completion path for callers that have only a software code and no download task. The value 1
     * is recorded in downloadId so that the bean's id list is not empty afterwards.
     */
    public boolean setCompletedEvent(String softwareCode) {
        int i;
        int position = -1;
        for (i = 0; i < mData.size(); i++) {
            if (softwareCode.equals(mData.get(i).getSoftwareCode())) {
                position = i;
                break;
            }
        }
        if (position == -1) return false;
        if (position < mData.size()) {
            SoftResponse.DataBean.SoftwareBean bean = mData.get(position);
            bean.downloadId.add(1);
            return AppFileUtil.addEncryptFile(bean);
        } else {
            return false;
        }
    }

    /**
     * 当下载完成的时候,判断是否是所有版本(语言)都下载完成.  此处为最后一个版本下载完成的时候
     *
     * @param fileName 压缩包名称
     */
    public boolean IsCompleted(BaseDownloadTask task, String fileName) {
        // Finishes a package after its last task: the row moves to state 5 and leaves the
        // selection, so bindData shows it as done with its checkbox hidden, and a Vehicle row is
        // written. It does not call notify itself.
        int i;
        String tag = (String) task.getTag();
        // For this tag prefix the result is always false, so the package is not finished through
        // this path.
        if (tag.startsWith("tag_3_")) {//同一包里的.
            return false;
        }
        String codeCurrentTask = tag.substring(6);
        int position = -1;

        for (i = 0; i < mData.size(); i++) {
            if (codeCurrentTask.equals(mData.get(i).getSoftwareCode())) {
                position = i;
                break;
            }
        }

        if (position == -1) return false;
        if (position < mData.size()) {
            SoftResponse.DataBean.SoftwareBean bean = mData.get(position);
            //判断文件是否tag完成
            if (bean.downloadId.size() >= 1) {
                bean.isDownloadType = 5;
                mCheckedCode.remove(codeCurrentTask);
                //加入数据库车系目录中
                instVehicle(fileName, bean);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 当下载完成的时候,判断是否是所有版本(语言)都下载完成.  此处为最后一个版本下载完成的时候
     *
     * @param fileName 压缩包名称
     */
    public boolean IsCompleted(String softwareCode, String fileName) {
        int position = -1;

        for (int i = 0; i < mData.size(); i++) {
            if (softwareCode.equals(mData.get(i).getSoftwareCode())) {
                position = i;
                break;
            }
        }

        if (position == -1) return false;
        if (position < mData.size()) {
            SoftResponse.DataBean.SoftwareBean bean = mData.get(position);
            bean.isDownloadType = 5;
            if (position != -1) {
                notifyItemChanged(position);
            }
            //加入数据库车系目录中
            instVehicle(fileName, bean);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the installed package to the Vehicle table. Existing rows with the same file name,
     * code and current language are deleted first, so downloading again replaces the entry instead
     * of adding a second one.
     */
    private void instVehicle(String fileName, SoftResponse.DataBean.SoftwareBean bean) {
        List<Vehicle> list = dao.queryVehicleToFileNameAndLanguage(fileName, bean.getSoftwareCode(), AppFilePath.getPath(0));
        for (Vehicle vehicle : list) {
            dao.deleteVehicle(vehicle);
        }
        // Paths are relative and built from the software code: for code "ABC" and language code
        // "EN", the icon is "ABC/ABC.pngl" and the PDF is "ABC/EN/ABC_EN.pdf", with File.separator
        // between the parts.
        String iconPath = bean.getSoftwareCode() + File.separator + bean.getSoftwareCode() + ".pngl";
        String languageCurrent = AppFilePath.getPath(0);
        String pdfName = bean.getSoftwareCode() + File.separator
                + bean.getLanguageCode() + File.separator
                + bean.getSoftwareCode() + "_" + bean.getLanguageCode() + ".pdf";
        String downLoadDate = TimestampUtil.getNowTimestamp();
        Vehicle vehicle = new Vehicle(null, fileName, bean.getSoftwareCode(), bean.getCnname(), bean.getEnname(),
                bean.getTwname(), languageCurrent, bean.getVersion(), bean.getLanguageVersion(), iconPath, pdfName,
                downLoadDate, null, bean.license, bean.getChargeState());
        dao.insertVehicle(vehicle);
        LogUtil.dt("FYFY", "数据库插入成功");
        // The downloaded code is saved to preferences only when the fragment's category is
        // "Vehicle".
        if (fragment != null && fragment.getClassicEn().equals("Vehicle")) {
            //保存下载车系的Code
            String result = PreferencesUtil.getDownloadVehicle(mContext);
            if (!StringUtils.isEmpty(result)) {
                // The preference value is a list of codes joined by '#'. If "A#B" is stored and
                // "C" is added, it becomes "A#B#C". A code already in the list leaves the value
                // unchanged, and an empty value is replaced by the code alone.
                List<String> arr = new ArrayList<>(Arrays.asList(result.split("#")));
                if (!arr.contains(bean.getSoftwareCode())) {
                    result = result + "#" + bean.getSoftwareCode();
                    PreferencesUtil.setDownloadVehicle(mContext, result);
                }
            } else {
                PreferencesUtil.setDownloadVehicle(mContext, bean.getSoftwareCode());
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download_gv, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Rebuilds one row from its bean. position is captured by the click listeners and by the
     * history dialog, so they act on this row's index as it was at bind time.
     */
    private void bindData(MyViewHolder holder, final int position) {
        final SoftResponse.DataBean.SoftwareBean appData = mData.get(position);
        //软件名称
        holder.appNameTv.setText(appData.vehicleName);

        holder.appVersionTv.setText("V" + appData.getVersion());

        // The progress ring and done label start hidden and the checkbox starts visible; the
        // switch below only changes what differs for each state. A value outside 0 to 5 keeps
        // these defaults.
        holder.rpb.setVisibility(View.GONE);

        holder.doneTv.setVisibility(View.GONE);

        holder.ivCheck.setVisibility(View.VISIBLE);

        if (mCheckedCode.contains(appData.getSoftwareCode())) {//选中
            holder.ivCheck.setSelected(true);
        } else {
            holder.ivCheck.setSelected(false);
        }

        switch (appData.isDownloadType) {

            case 0:
                /**
                 * 未开始下载状态下
                 * */
                holder.updateIv.setVisibility(View.VISIBLE);
                holder.updateIv.setImageResource(R.mipmap.oth_sto_ico_dow);
                holder.statusTv.setText("");

                break;

            case 1:
                /**
                 * 被暂停状态下
                 * */
                holder.updateIv.setVisibility(View.VISIBLE);
                holder.updateIv.setImageResource(R.mipmap.oth_sto_ico_dow);
                holder.statusTv.setText("");

                break;

            case 2:
                /**
                 * 排队等候状态下
                 * */
                holder.ivCheck.setVisibility(View.INVISIBLE);
                holder.updateIv.setVisibility(View.GONE);
                holder.statusTv.setText("");

                break;

            case 3:
                /**
                 * 下载中状态下
                 * */
                if (holder.ivCheck.getVisibility() == View.VISIBLE && holder.ivCheck.isSelected()) {
                    holder.rpb.setVisibility(View.VISIBLE);
                    holder.rpb.setProgress(appData.downloadProgress);
                    holder.rpb.setText(appData.downloadProgress + "%");

                    holder.updateIv.setVisibility(View.GONE);
                    holder.statusTv.setText(appData.speed);
                }
                break;

            case 4:
                /**
                 * 下载完成,安装中
                 * */
                holder.ivCheck.setVisibility(View.INVISIBLE);
                holder.updateIv.setVisibility(View.GONE);
                holder.statusTv.setText(mContext.getString(R.string.down_install));
                break;

            case 5:
                /**
                 * 安装完成状态下
                 * */
                holder.ivCheck.setVisibility(View.INVISIBLE);
                holder.updateIv.setVisibility(View.GONE);
                holder.statusTv.setText("");
                holder.doneTv.setVisibility(View.VISIBLE);
                break;
        }
        // Only rows whose checkbox stayed visible (every state except 2, 4 and 5) get a row click
        // handler. Other rows clear it, so a recycled holder cannot keep a handler bound to a
        // different row.
        if (holder.ivCheck.getVisibility() == View.VISIBLE) {
            holder.rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appData.isDownloadType == 3 || appData.isDownloadType == 4)
                        return;
                    // Selection is locked while the fragment reports running downloads. The second
                    // check also shows a toast explaining why.
                    if (fragment != null && fragment.getDownloadingSize() > 0) return;

                    if (fragment != null && fragment.isAnyThingDownloading()) {
                        ToastUtil.showToast(mContext, R.string.download_limited2);
                        return;
                    }
                    if (!holder.ivCheck.isSelected()) {
                        boolean isContain = false;
                        for (String softwareCode : mCheckedCode) {
                            if (softwareCode.equals(appData.getSoftwareCode())) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain)
                            mCheckedCode.add(appData.getSoftwareCode());
                        holder.ivCheck.setSelected(true);
                    } else {
                        mCheckedCode.remove(appData.getSoftwareCode());
                        holder.ivCheck.setSelected(false);
                    }
                    // A full refresh is used because selection changes how state-3 rows are drawn,
                    // not only this row.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.rlLayout.setOnClickListener(null);
        }
        // Starts a download of this row alone. The selection is replaced with just this code and
        // the row is set to state 3 before the fragment begins, so bindData shows progress
        // straight away. If the fragment is null or canDownload is false, nothing happens.
        holder.updateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appData.isDownloadType == 3 || appData.isDownloadType == 4)
                    return;
                if (fragment != null) {
                    if (fragment.getDownloadingSize() > 0) return;
                    if (!fragment.canDownload()) return;
                    mCheckedCode.clear();
                    mCheckedCode.add(appData.getSoftwareCode());
                    appData.isDownloadType = 3;
                    fragment.downloadSingleApp(appData);
                    notifyDataSetChanged();
                }
            }
        });

        // The name, version and dropdown arrow all open the version picker, but only when the row
        // is in state 0 or 1 (or any state outside 2 to 5).
        holder.appNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appData.isDownloadType == 3 || appData.isDownloadType == 4 || appData.isDownloadType == 5 || appData.isDownloadType == 2)
                    return;
                getHistoryVersionBean(appData, position);
            }
        });

        holder.pullDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appData.isDownloadType == 3 || appData.isDownloadType == 4 || appData.isDownloadType == 5 || appData.isDownloadType == 2)
                    return;
                getHistoryVersionBean(appData, position);
            }
        });

        holder.appVersionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appData.isDownloadType == 3 || appData.isDownloadType == 4 || appData.isDownloadType == 5 || appData.isDownloadType == 2)
                    return;
                getHistoryVersionBean(appData, position);
            }
        });

        // useOriginalLogo chooses the Cn logo path, otherwise the En one. The path is appended to
        // SdkConstants.ROOT_URL_FILE. An empty path sets the default icon directly and does not
        // call Glide.
        String imgPath;
        if (showLogo) {
            imgPath = appData.getLogoCn();
        } else {
            imgPath = appData.getLogoEn();
        }
        if (!TextUtils.isEmpty(imgPath)) {
            Glide.with(mContext).load(SdkConstants.ROOT_URL_FILE + imgPath).apply(options).into(holder.appIconIv);
        } else {
            holder.appIconIv.setImageResource(R.mipmap.car01);
        }
    }

    /**
     * 显示所有历史版本
     */
    private void getHistoryVersionBean(SoftResponse.DataBean.SoftwareBean appData, int position) {
        // Lists up to five history entries with the same software code, then adds the fragment's
        // formal version if it has one. Nothing is shown when the history list is null or empty.
        List<SoftResponse.DataBean.SoftwareBean> historyData = fragment.getHistoryData();
        if (historyData == null || historyData.isEmpty()) {
            return;
        }
        WifiListDialog wifiListDialog = new WifiListDialog(mContext);
        List<WifiAdapter.WifiBean> wifiBeans = new ArrayList<>();
        int num = 0;
        for (SoftResponse.DataBean.SoftwareBean bean : historyData) {
            if (appData.getSoftwareCode().equals(bean.getSoftwareCode())) {
                if (num >= 5) {//限制最多显示5个
                    break;
                }
                LogUtil.dt("dong", "历史版本：" + new Gson().toJson(bean));
                wifiBeans.add(new WifiAdapter.WifiBean(bean.getId() + "", mContext.getString(R.string.version2) + "  V" + bean.getVersion() + "          "
                        + bean.getSize(), bean.getSoftwareCode()));
                num++;
            }
        }
        SoftResponse.DataBean.SoftwareBean formalData = fragment.getmFormalData(appData.getSoftwareCode());
        if (formalData != null) {
            wifiBeans.add(new WifiAdapter.WifiBean(formalData.getId() + "", mContext.getString(R.string.version2) + "  V" + formalData.getVersion() + "          "
                    + formalData.getSize(), formalData.getSoftwareCode()));
        }
        // After reversing, the formal version comes first and the history entries follow in the
        // opposite of their list order. With history [h1, h2] and formal f, the dialog shows f,
        // h2, h1.
        Collections.reverse(wifiBeans);

        wifiListDialog.setData(wifiBeans);
        wifiListDialog.show();
        wifiListDialog.setTitle(appData.vehicleName);
        wifiListDialog.setSelectListener(new WifiListDialog.SelectListener() {

            @Override
            public void onSelect(WifiAdapter.WifiBean bean) {
                // Each dialog entry stores the bean id as its id and the software code as
                // describe. That code is used to fetch the formal version again, so a match on the
                // formal id means the formal version was picked.
                SoftResponse.DataBean.SoftwareBean formalData = fragment.getmFormalData(bean.describe);
                String formalId = formalData == null ? null : formalData.getId() + "";
                if (bean.id.equals(formalId)) {//正式版本
                    // The selected version's id, download and language paths, versions, language
                    // code and size are copied onto the row's bean. Later downloads and the
                    // Vehicle record then use the chosen version.
                    mData.get(position).setId(formalData.getId());
                    mData.get(position).setDownloadPath(formalData.getDownloadPath());
                    mData.get(position).setLanguagePath(formalData.getLanguagePath());
                    mData.get(position).setVersion(formalData.getVersion());
                    mData.get(position).setLanguageVersion(formalData.getLanguageVersion());
                    mData.get(position).setLanguageCode(formalData.getLanguageCode());
                    mData.get(position).setSize(formalData.getSize());
                    notifyDataSetChanged();
                } else {//历史版本
                    List<SoftResponse.DataBean.SoftwareBean> list = fragment.getHistoryData();
                    if (list == null) return;
                    for (SoftResponse.DataBean.SoftwareBean data : list) {
                        // Ids are compared as strings, matching how the dialog entries were built.
                        // If no entry matches, the row is left unchanged but the list is still
                        // refreshed.
                        if (bean.id.equals(data.getId() + "")) {
                            mData.get(position).setId(data.getId());
                            mData.get(position).setDownloadPath(data.getDownloadPath());
                            mData.get(position).setLanguagePath(data.getLanguagePath());
                            mData.get(position).setVersion(data.getVersion());
                            mData.get(position).setLanguageVersion(data.getLanguageVersion());
                            mData.get(position).setLanguageCode(data.getLanguageCode());
                            mData.get(position).setSize(data.getSize());
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    private String getSize(SoftResponse.DataBean.SoftwareBean bean) {
        if (TextUtils.isEmpty(bean.getSize())) {
            return "";
        }
        return bean.getSize();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Marks every selected code's first matching row as downloading (state 3), typically just
     * before a batch download begins. With an empty selection it returns without refreshing.
     */
    public void changeState() {
        if (mCheckedCode == null || mCheckedCode.isEmpty()) return;
        for (String code : mCheckedCode) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getSoftwareCode().equals(code)) {
                    mData.get(i).isDownloadType = 3;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list becomes an empty one, so getItemCount and the lookups never have to handle a
     * null mData.
     */
    public void setData(List<SoftResponse.DataBean.SoftwareBean> datalist) {
        mData = datalist == null ? new ArrayList<>() : datalist;
        notifyDataSetChanged();
    }

    public List<SoftResponse.DataBean.SoftwareBean> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * Holds the views of one item_download_gv row, looked up once here so that each bind only sets
     * their content.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlLayout;
        public ImageView ivCheck;
        public ImageView appIconIv;
        public TextView appNameTv;
        public TextView appVersionTv;
        public RoundProgressBar rpb;
        public ImageView updateIv;
        public TextView statusTv;
        public TextView doneTv;
        public ImageView pullDownIv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rlLayout = itemView.findViewById(R.id.rl_download_item_root);
            ivCheck = itemView.findViewById(R.id.iv_check);
            appIconIv = itemView.findViewById(R.id.iv_icon);
            appNameTv = itemView.findViewById(R.id.tv_name);
            appVersionTv = itemView.findViewById(R.id.tv_version);
            rpb = itemView.findViewById(R.id.rpb);
            updateIv = itemView.findViewById(R.id.iv_update);
            statusTv = itemView.findViewById(R.id.tv_status);
            doneTv = itemView.findViewById(R.id.tv_done);
            pullDownIv = itemView.findViewById(R.id.iv_xiala);
        }
    }
}
