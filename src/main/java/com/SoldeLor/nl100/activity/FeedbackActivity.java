/*
 * Collects a problem report and uploads it as a multipart request, together with picked images and
 * the files inside the chosen log folders. The image picker (request 1) and the car chooser
 * (request 2) fill mImgPaths, mCars, mLogPath, appName and logVersion through onActivityResult.
 * feedback() later reads all of these to build the form fields and file parts. On a 200 reply the
 * uploaded files and log folders are deleted and the screen closes. At creation a background
 * thread trims each log subfolder to its two newest entries.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PictureUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvName;
    private EditText mEtContent;
    private LinearLayout mLlImage;
    /**
     * Paths of the images to attach. The thumbnail row is rebuilt from this list, so a thumbnail's
     * index always matches its position here.
     */
    private List<String> mImgPaths;
    private Handler mHandler;
    private ImageView idIvFeeIco;

    /**
     * Flat list returned by the chooser, read in pairs: even indexes hold the name shown on
     * screen, and odd indexes hold the value sent as brand.
     */
    private List<String> mCars;
    /**
     * Log directories returned with the cars. Every direct entry of each one is attached, and the
     * folders are removed after a successful upload.
     */
    private List<String> mLogPath;
    /**
     * Values from the odd indexes of mCars, joined with " / ". It stays empty until a choice is
     * made.
     */
    private String appName = "";
    /**
     * Versions from the chooser, joined with ", ".
     */
    private String logVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_feedback);
        mHandler = new Handler();
        initView();
        // Runs after initView and only starts the cleanup thread, so onCreate does not wait on
        // disk work.
        deleteLogoFile();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.feedback);
        mTvName = (TextView) findViewById(R.id.tv_name_feedback);
        mEtContent = (EditText) findViewById(R.id.et_content_feedback);
        mLlImage = (LinearLayout) findViewById(R.id.ll_add_image_feedback);
        idIvFeeIco = (ImageView) findViewById(R.id.id_iv_fee_ico);
        idIvFeeIco.setOnClickListener(this);
        idIvFeeIco.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        findViewById(R.id.iv_commit_feedback).setOnClickListener(this);
        findViewById(R.id.ll_name_feedback).setOnClickListener(this);
        mImgPaths = new ArrayList<>();
        mCars = new ArrayList<>();
        mLogPath = new ArrayList<>();
        // Draws the thumbnail row once. It is empty at this point because no images have been
        // picked yet.
        showImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_commit_feedback:
                feedback();
                break;
            case R.id.id_iv_fee_ico:
                // The picker opens only when storage permission is present. Otherwise nothing
                // happens beyond a log line.
                if (PermissionUtils.checkStoragePermission(FeedbackActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 1 is matched in onActivityResult to handle the picked image.
                    startActivityForResult(intent, 1);
                } else {
                    LogUtil.dt("dong", "没有读取相册权限");
                }
                break;
            case R.id.ll_name_feedback:
                Intent intent = new Intent(this, ChooseCarActivity1.class);
                // Request code 2 brings back the car list, log paths and versions.
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * Checks that a car was chosen, then builds the text fields and file parts and starts the
     * upload. The dialog opened here is closed in both callbacks.
     */
    private void feedback() {
        String content = mEtContent.getText().toString();
        // The name label is set only by a chooser result, so an empty label means no car was
        // picked and nothing is sent.
        if (TextUtils.isEmpty(mTvName.getText().toString())) {
            ToastUtil.showToast(this, getString(R.string.brand_cannot_be_empty));
            return;
        }
        showDialog();
        Map<String, RequestBody> map = new HashMap<>();
        map.put("problemDescription", RequestBody.create(MediaType.parse("text/plain"), content));
        // When appName is empty, a fixed placeholder is sent as brand instead.
        if (appName.isEmpty()) {
            map.put("brand", RequestBody.create(MediaType.parse("text/plain"), "未选择"));
        } else
            map.put("brand", RequestBody.create(MediaType.parse("text/plain"), appName));
        map.put("feedbacktype", RequestBody.create(MediaType.parse("text/plain"), appName));
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getAccountPreferences(this)));
        map.put("clientVersion", RequestBody.create(MediaType.parse("text/plain"), CommUtils.getVersionName(this)));
        map.put("serialNumber", RequestBody.create(MediaType.parse("text/plain"), PreferencesUtil.getSerPreferences(this)));
        map.put("softwareLanguage", RequestBody.create(MediaType.parse("text/plain"), AppFilePath.getPath(0)));
        map.put("operatingSystem", RequestBody.create(MediaType.parse("text/plain"), "Android"));
        map.put("feedbackWay", RequestBody.create(MediaType.parse("text/plain"), "1"));
        map.put("softwareVersion", RequestBody.create(MediaType.parse("text/plain"), logVersion));
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_FEEDBACK)
                .create();
        List<File> files = new ArrayList<>();
        // Images whose file no longer exists are skipped instead of being sent.
        for (String imgPath : mImgPaths) {
            File file = new File(imgPath);
            if (file.exists()) {
                files.add(file);
            }
        }
        // 日志文件list去重
        for (int i = 0; i < mLogPath.size() - 1; i++) {
            for (int j = mLogPath.size() - 1; j > i; j--) {
                if (mLogPath.get(j).equals(mLogPath.get(i))) {
                    mLogPath.remove(j);
                }
            }
        }
        for (String path : mLogPath) {
            File file = new File(path);
            if (file.exists()) {
                // Only the direct entries of each log directory are attached; the directory itself
                // is not.
                File[] files1 = file.listFiles();
                files.addAll(Arrays.asList(files1));
                LogUtil.dt("FFLL4", "log file:" + path);
            }
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                RequestBody rbFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // Every file goes in the same fileArray[] field. Commas in its name become dashes,
                // so log1,2.txt is sent as log1-2.txt.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("fileArray[]", file.getName().replaceAll(",", "-"), rbFile);
                parts.add(filePart);
                // 添加图片和文件到form
                LogUtil.dt("Feedback1 日志文件path：", file.getAbsolutePath());
            }
        }

        client.requestUpload(map, parts);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                BaseResponse response = (new Gson()).fromJson(json, BaseResponse.class);
                // Only code 200 counts as success. Any other code is shown as a localized prompt,
                // and the files are kept.
                if (response.getCode() == 200) {
                    // The attached images and log files are deleted once the server has accepted
                    // them.
                    for (File file : files) {
                        file.delete();
                    }
                    // 删除日志文件夹
                    for (String path : mLogPath) {
                        File file = new File(path);
                        if (file.isDirectory()) {
                            try {
                                FileUtils.DeleteFile(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ToastUtil.showToast(FeedbackActivity.this, getString(R.string.feedback_success));
                    finish();
                } else {
                    StringUtils.getPromptForMultiLanguage(FeedbackActivity.this, response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(FeedbackActivity.this, R.string.network_connection_hint);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000 && grantResults.length > 0) {
            int permission = grantResults[0];
        }
    }

    /**
     * 4.4及以上系统使用这个方法处理图片
     */
    private String handleImageOnKitKat(Uri uri) {
        // Turns the picked Uri into a file path. It returns null when the authority or scheme is
        // not one of the cases below.
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, so image:42 yields 42 and the
                // query selects the row where _ID=42.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For the downloads provider, the whole document id is parsed as the numeric row
                // id and appended to the public downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                        , Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    // 通过Uri和selection来获取真实的图片路径
    private String getImagePath(Uri uri, String selection) {
        // Reads the DATA column of the first matching row. It returns null when the query gives no
        // cursor or no rows, and the cursor is closed in either case.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String imagePath = handleImageOnKitKat(data.getData());
            // A null or empty path from an unhandled Uri ends here without adding anything.
            if (StringUtils.isEmpty(imagePath)) {
                return;
            }
            // The path that is kept is the one returned by PictureUtil.compressBitmapToFile for
            // the folder from AppFilePath.getPath(9), not the picked original.
            imagePath = PictureUtil.compressBitmapToFile(imagePath, AppFilePath.getPath(9));
            mImgPaths.add(imagePath);
            // The row is rebuilt 200 ms later on the main thread through mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showImage();
                }
            }, 200);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            List all = data.getStringArrayListExtra("car");
            ArrayList<String> logPath = data.getStringArrayListExtra("path");
            ArrayList vers = data.getStringArrayListExtra("version");
            // name, appName and logVersion are reset so that a new choice fully replaces the
            // previous one.
            String name = "";
            appName = "";
            logVersion = "";
            mCars.clear();
            mCars.addAll(all);
            mLogPath.clear();
            mLogPath.addAll(logPath);
            LogUtil.dt("FFLL4", "mLogPath:" + mLogPath);
            // Walks mCars in pairs and prefixes each entry with " / ". For [A, a, B, b], name
            // becomes " / A / B" and appName becomes " / a / b".
            for (int i = 0; i < mCars.size(); i = i + 2) {
                name = name + " / " + mCars.get(i);
                appName = appName + " / " + mCars.get(i + 1);
            }
            // Joins the versions with ", ", so [1.0, 2.0] gives "1.0, 2.0".
            for (int i = 0; i < vers.size(); i++) {
                if (i == 0) {
                    logVersion = logVersion + vers.get(i);
                } else {
                    logVersion = logVersion + ", " + vers.get(i);
                }
            }
            LogUtil.dt("dong", "logVersion: " + logVersion);
            // Strips the leading " / " (three characters) from both strings, giving "A / B" and "a
            // / b". An empty list leaves both strings empty.
            if (name.length() > 0) {
                name = name.substring(3);
                appName = appName.substring(3);
            }
            mTvName.setText(name);
        }
    }

    private void showImage() {
        // Clears the row and re-adds a thumbnail for every path, so the indexes in mImgPaths and
        // in the row stay aligned.
        mLlImage.removeAllViews();
        for (int i = 0; i < mImgPaths.size(); i++) {
            ImageView imageView = new ImageView(this);
            // Each thumbnail has a fixed size of 200x140 pixels, with a 20 pixel end margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 140);
            params.setMarginEnd(20);
            imageView.setLayoutParams(params);
            mLlImage.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(new File(mImgPaths.get(i))).into(imageView);
            // The index is captured for each view. It stays valid because a removal rebuilds the
            // whole row with fresh indexes.
            final int position = i;
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CustomDialog dialog = new CustomDialog(FeedbackActivity.this);
                    dialog.show();
                    dialog.setHintText(getString(R.string.whether_delete));
                    dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the image by its captured index, then redraws the row so the
                            // remaining thumbnails get new indexes.
                            mImgPaths.remove(position);
                            showImage();
                            dialog.dismiss();
                        }
                    });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * 每个日志文件夹只保留最新的两个文件，其余删除
     */
    private void deleteLogoFile() {
        // Without storage permission the cleanup is skipped entirely.
        if (!PermissionUtils.hasPermission(this, PermissionUtils.STORAGE)) {
            return;
        }
        // File listing and deletion run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String serPreferences = PreferencesUtil.getSerPreferences(FeedbackActivity.this);
                // 未获取到序列号时，直接返回
                if (TextUtils.isEmpty(serPreferences)) {
                    return;
                }
                File logoSdcardFile = new File(AppFilePath.getPath(23));
                if (logoSdcardFile.exists() && logoSdcardFile.isDirectory()) {
                    File[] files = logoSdcardFile.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        if (file.isDirectory()) {
                            File[] tempFiles = file.listFiles();
                            // Folders with two or fewer entries are left untouched.
                            if (tempFiles != null && tempFiles.length > 2) {
                                // 按照文件的最后修改时间进行排序
                                Arrays.sort(tempFiles, new Comparator<File>() {
                                    public int compare(File file1, File file2) {
                                        // Compares file2 before file1, so the newest entry comes
                                        // first.
                                        return Long.compare(file2.lastModified(), file1.lastModified());
                                    }
                                });
                                // 获取要删除的剩余文件
                                List<File> fileList = new ArrayList<>(Arrays.asList(tempFiles).subList(2, tempFiles.length));
                                // With 5 entries, indexes 2 to 4 (the three oldest) are deleted.
                                for (File fileItem : fileList) {
                                    LogUtil.dt("dong", "成功删除日志文件：" + fileItem.getName());
                                    fileItem.delete();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
