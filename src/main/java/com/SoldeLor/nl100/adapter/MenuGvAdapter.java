/*
 * Renders diagnosis menu entries as grid cells and handles two kinds of click. A click on a cell
 * asks MenuActivity for the entry's index, records the entry in MenuListPath and sends a request
 * bundle to the diagnosis side. When the entry's name carries a second "@@"-separated part, a
 * second button appears. Its click resolves that part through a picture JSON file to an image name
 * and shows a local copy in JieXianTuDialog. Failing that, it downloads the image with
 * downloadFile and writeFile2Disk, which report back on the activity's main looper.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.JieXianTuDialog;
import com.SoldeLor.nl100.entity.MenuWare;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.HttpDownLoadCallBack;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class MenuGvAdapter extends CommonAdapter<MenuWare> {
    /**
     * The constructor casts the context, so this adapter must be built with a MenuActivity; the
     * activity supplies the progress dialog, the main looper and the index lookup.
     */
    private MenuActivity activity;

    public MenuGvAdapter(Context context, List<MenuWare> datas) {
        super(context, R.layout.item_diagnosis_menu, datas);
        activity = (MenuActivity) context;
    }

    @Override
    public void convert(ViewHolder holder, final MenuWare item, int i) {
        TextView tvName = (TextView) holder.getView(R.id.tv_dia_item_menu_name);
        LinearLayout llContent = (LinearLayout) holder.getView(R.id.ll_dia_item_content);
        TextView tvJxt = (TextView) holder.getView(R.id.iv_jxt);
        // Hidden by default and shown below only for names with more than one part, since the
        // holder may come from an earlier row.
        tvJxt.setVisibility(View.INVISIBLE);
        LogUtil.dt("dong", "MenuWare: " + new Gson().toJson(item));
        if (!TextUtils.isEmpty(item.menuUIName)) {
            // Names are split on "@@" and empty parts are dropped: "Brakes@@12" gives a label and
            // a second part, while "Brakes@@" gives only "Brakes". The first part is always the
            // label.
            String[] tmp = item.menuUIName.split("@@");
            List<String> tmpList = new ArrayList<>();
            for (String s : tmp) {
                if (!StringUtils.isEmpty(s)) {
                    tmpList.add(s);
                }
            }
            if (tmpList.size() > 1) {
                tvName.setText(tmpList.get(0));
                tvJxt.setVisibility(View.VISIBLE);
            } else {
                tvName.setText(tmpList.get(0));
                tvJxt.setVisibility(View.INVISIBLE);
            }
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 means the activity found no position for this entry, and the click then
                    // does nothing.
                    int index = activity.positionToPosition(item);
                    if (index != -1) {
                        // The click is recorded in MenuListPath before the bundle is sent with
                        // REQUEST 1002 and the entry's index as ITEM.
                        MenuListPath.getInstance().setMenuClcikName(item.menuUIName);
                        MenuListPath.getInstance().addClickMenu(item);

                        Bundle bundle = new Bundle();
                        bundle.putInt("REQUEST", 1002);
                        bundle.putInt("ITEM",index);
                        ((MenuActivity) getContext()).sendDataToDiagnose(bundle);
                    }
                }
            });
            tvJxt.setOnClickListener(v -> {
                String[] tmp1 = item.menuUIName.split("@@");
                List<String> tmpList1 = new ArrayList<>();
                for (String s : tmp1) {
                    if (!StringUtils.isEmpty(s)) {
                        tmpList1.add(s);
                        LogUtil.dt("dong", "tmpList: " + s);
                    }
                }

                // The index file is chosen by prefix and language. The prefix changes only when
                // RunEnvironmentSetting.vehicleName equals "YASUOJIEV", and the name uses
                // AppFilePath.getPath(0) with a fallback to the EN file. If neither file exists,
                // nothing happens.
                String picPrex = "root_Picture_";
                if (RunEnvironmentSetting.vehicleName != null) {
                    if ("YASUOJIEV".equals(RunEnvironmentSetting.vehicleName)) {
                        picPrex = "root_YSJPicture_";
                    }
                }
                String filePath = AppFilePath.getPath(6) + File.separator + picPrex + AppFilePath.getPath(0) + ".json";
                if (!new File(filePath).exists()) {
                    filePath = AppFilePath.getPath(6) + File.separator + picPrex + "EN.json";
                }

                if (!new File(filePath).exists()) {
                    LogUtil.dt("dong", "没有发现root_Picture_CN.json文件");
                    return;
                }

                String brandID = null;
                // The second name part is compared as an integer with each software entry's brand
                // ID; the first match's LogoPath, not its ID, is kept in brandID.
                if (tmpList1.size() > 1) {
                    List<RootBean.MenuBean.SoftwareBean> softs = AppFileUtil.getSofts(filePath);
                    if (!softs.isEmpty()) {
                        for (RootBean.MenuBean.SoftwareBean soft : softs) {
                            if (soft.getBrandID() == Integer.parseInt(tmpList1.get(1))) {
                                brandID = soft.getLogoPath();
                                break;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(brandID)) {
                    // Only the text after the last slash is used as the file name: "a/b/c.png"
                    // gives index 3 and "c.png". A path ending in a slash gives an empty name and
                    // stops here.
                    int index = brandID.lastIndexOf("/");
                    String file = brandID.substring(index + 1);

                    if (TextUtils.isEmpty(file)) {
                        return;
                    }

                    // files of 10 KB or less are treated as incomplete
                    File file2 = new File(AppFilePath.getPath(2) + "/Diagnosis/Menu/PIC/" + file);
                    // The getPath(2) tree is tried first, and getPath(31) only when that copy is
                    // missing or at most 10240 bytes; the fallback file is then held to the same
                    // limit.
                    if (!file2.exists() || file2.length() <= 10 * 1024) {
                        file2 = new File(AppFilePath.getPath(31) + "/Diagnosis/Menu/PIC/" + file);
                    }

                    if (file2.exists() && file2.length() > 10 * 1024) {
                        LogUtil.dt("dong", "公共库找到图片：" + file2.getAbsolutePath());
                        JieXianTuDialog dialog = new JieXianTuDialog(ctx);
                        dialog.show();
                        dialog.setOkButton(file2.getAbsolutePath(), v1 -> dialog.dismiss());

                    } else {
                        // A download is made only when LogoPath had a slash after its first
                        // character; with no slash, index is -1 and no download starts. The target
                        // is always the getPath(31) tree, whose PIC folder is created first.
                        if (index > 0) {
                            String url = "http://files.example:8989/down/mPgYfGXUujsa?fname=" + file;
                            LogUtil.dt("dong", "获取到图片link：" + url);
                            String picPath = AppFilePath.getPath(31) + "/Diagnosis/Menu/PIC/" + file;
                            File dirPath = new File(AppFilePath.getPath(31) + "/Diagnosis/Menu/PIC");
                            if (!dirPath.exists()) {
                                dirPath.mkdirs();
                            }
                            // The progress dialog is shown before the worker thread starts; both
                            // the failure callback and writeFile2Disk dismiss it on the main
                            // looper.
                            activity.showDialog();
                            new Thread(() -> {
                                downloadFile(url, picPath);
                            }).start();
                        }

                    }
                } else {
                    LogUtil.dt("dong", "在root_Picture_CN.json文件里面没有找到接线图的ID");
                }
            });

        }
    }

    /**
     * Requests url and handles the reply through the callback. A body is written to savePath on a
     * further thread because the copy does blocking I/O, and a failure is reported through the
     * main looper because it touches views.
     */
    public void downloadFile(String url, String savePath) {
        HttpClient httpClient = new HttpClient.Builder().setUrl("http://files.example:8989/").create();
        httpClient.requestDownLoad(url);
        httpClient.setHttpDownLoadListener(new HttpDownLoadCallBack() {
            @Override
            public void onReturnData(ResponseBody body) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file =  new File(savePath);
                        if (!file.exists()) {
                            file.delete();
                        }

                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        writeFile2Disk(body, file);
                    }
                }).start();
            }

            @Override
            public void onFailure(String error) {

                new Handler(activity.getMainLooper()).post(()->{
                    activity.dismissDialog();
                    ToastUtil.showToast(ctx, R.string.get_jpg_failed);
                });

            }
        });
    }

    /**
     * Copies the response stream to file in 1024-byte chunks and closes both streams in the
     * finally block; flag is true only when the loop reached end of stream without an IOException.
     */
    private void writeFile2Disk(ResponseBody response, File file) {
        boolean flag = false;
        InputStream is = response.byteStream();
        int len = 0;
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.dt("dong","下载完成: " + file.getAbsolutePath());
        // Success needs flag and a file over 10 KB, the same limit convert applies, so a short
        // download is deleted and reported as failed. Either outcome is handled on the main
        // looper.
        if (flag && file.exists() && file.length() > 10 * 1024) {
            new Handler(activity.getMainLooper()).post(()->{
                activity.dismissDialog();

                JieXianTuDialog dialog = new JieXianTuDialog(ctx);
                dialog.show();
                dialog.setOkButton(file.getAbsolutePath(), v1 -> dialog.dismiss());
            });
        } else {
            if (file.exists()) {
                file.delete();
            }
            new Handler(activity.getMainLooper()).post(()->{
                activity.dismissDialog();
                ToastUtil.showToast(ctx, R.string.get_jpg_failed);
            });
        }
    }

    /**
     * Second download route through FileDownloader, saving to the same getPath(31) PIC folder
     * under the tag "jxt"; results arrive in downloadListener.
     */
    public void downloadPicture(String url, String name) {

        activity.showDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = AppFilePath.getPath(31) + "/Diagnosis/Menu/PIC/" + name;
                FileDownloader.getImpl().create(url).setListener(downloadListener).setPath(path).setTag("jxt").start();
            }
        }).start();
    }

    /**
     * Only completed and error act: completed dismisses the progress dialog and opens the
     * downloaded file in JieXianTuDialog, while error dismisses it and shows the failure toast.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        // Returning true once the activity is finishing makes FileDownloader stop delivering
        // callbacks to this listener, so no dialog opens for a closing activity.
        protected boolean isInvalid() {
            return activity.isFinishing();
        }


        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }


        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        protected void blockComplete(BaseDownloadTask task) {

        }


        protected void completed(BaseDownloadTask task) {
            activity.dismissDialog();
            LogUtil.dt("dong","图片下载完成： " + task.getTargetFilePath());
            JieXianTuDialog dialog = new JieXianTuDialog(ctx);
            dialog.show();
            dialog.setOkButton(task.getTargetFilePath(), v1 -> dialog.dismiss());
        }


        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }


        protected void error(BaseDownloadTask task, Throwable e) {
            activity.dismissDialog();
            ToastUtil.showToast(ctx, R.string.get_jpg_failed);
        }


        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
        }
    };
}
