/*
 * Self-update flow. checkForUpdate reads a version document and, when the server version is above
 * the installed versionCode, posts a notice dialog. Accepting it starts a download on a pool
 * thread that sends progress and done messages to the handler, and installApk opens the saved
 * file. serverUrl and apkName are filled by the check and downloadDir by the download, and later
 * steps read them, so the calls must run in that order on one instance.
 */
package com.calvovio.client.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.calvovio.client.base.DebugLog;
import com.calvovio.client.base.ThreadPools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a version JSON and compares it with the installed versionCode. It downloads the APK to
 * external storage and installs it only if the signatures match. checkForUpdate does network I/O
 * on the calling thread, and shows its dialog on the looper of the thread that created the manager;
 * the download runs on a pool thread.
 */
public class UpdateManager {
    private final static String tag = UpdateManager.class.getSimpleName();

    /* 保存解析的版本信息 */
    private String serviceVersion = "";
    /**
     * Filled from the version JSON by isUpdateAvailable and read by downloadApk; it stays empty if
     * the check fails or the key is absent.
     */
    private String serverUrl = "";
    /**
     * Only the last path segment of this name is used as the saved file name.
     */
    private String apkName = "";
    /**
     * Tested after each written chunk; once true the loop ends and both streams are closed.
     */
    private boolean cancelled = false;
    /**
     * Message codes sent to the handler: progressMessage after every read, and doneMessage once,
     * when a read returns nothing.
     */
    private static final int progressMessage = 1;
    private static final int doneMessage = 2;
    /**
     * Percent of the content length read so far, set on the pool thread just before each
     * progressMessage.
     */
    private int progress;
    private Context context;
    private Dialog dialog;
    /**
     * Set only when downloadApk finds external storage mounted; installApk builds the file path
     * from it.
     */
    private String downloadDir;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 if the package is not found, so then any positive server version counts as newer.
     */
    private int getVersionCode(Context context) {
        DebugLog.verbose(tag, "getVersionCode");
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.calvovio.client", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads the whole stream line by line through a 16 KB buffer, adding a newline after each
     * line. The stream is closed in finally, and on an IOException the text read so far is
     * returned.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                inputStream), 16 * 1024);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The content variable first holds the raw response and is then replaced by the version
     * string. If the request fails, content stays "" and the result is false. If the JSON has no
     * version key, content keeps the raw text, parseDouble fails, and the result is false.
     * Example: {"version":{"serviceversion":"12",...}} with versionCode 11 gives true.
     */
    private boolean isUpdateAvailable() {
        int versionCode = getVersionCode(context);
        InputStream inStream;
        String content = "";
        try {
            URL url = new URL("http://www.updates.example/version/version.json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            inStream = conn.getInputStream();
            if (inStream != null)
                DebugLog.verbose(tag, "inStream is not null");
            else
                DebugLog.verbose(tag, "inStream is null");
            content = readStream(inStream);
        } catch (Exception e) {
            DebugLog.verbose(tag, "Exception");
            DebugLog.verbose(tag, "Exception" + e.toString());
        }
        DebugLog.verbose(tag, "serviceversion" + content);
        // 手动解析json，或用GSON、FastJson、Jackson等工具
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("version")) {
                JSONObject version = obj.getJSONObject("version");
                if (version.has("serviceversion"))
                    content = version.getString("serviceversion");
                if (version.has("url"))
                    serverUrl = version.getString("url");
                if (version.has("name"))
                    apkName = version.getString("name");
            }
        } catch (JSONException e) {
        }

        DebugLog.verbose(tag, "serviceversion" + content);
        DebugLog.verbose(tag, "server_url" + serverUrl);
        DebugLog.verbose(tag, "server_name" + apkName);
        if (!TextUtils.isEmpty(content)) {
            double serverVersion;
            try {
                serverVersion = Double.parseDouble(content);
            } catch (NumberFormatException e) {
                return false;
            }
            DebugLog.verbose(tag, "versioncode" + versionCode);
            // A double is compared with the int versionCode, so "12.5" against 12 counts as newer.
            if (serverVersion > versionCode)
                return true;
        }
        return false;
    }

    /**
     * Needs a thread with a looper and a context that can show a window, which is why
     * checkForUpdate posts it to the handler.
     */
    private void showNoticeDialog() {
        DebugLog.verbose(tag, "showNoticeDialog");
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage("示例商城已推出了新版本，便于您的使用体验请升级！");
        // 更新
        builder.setPositiveButton("更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton("稍后更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Returns at once; the download runs on ThreadPools.executor.
     */
    final void showDownloadDialog() {
        DebugLog.verbose(tag, "showDownloadDialog");

        // 下载文件：网络读写不在主线程
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        });
    }

    /**
     * Does nothing when external storage is not mounted. The file goes into the download directory
     * under the storage root.
     */
    private void downloadApk() {
        DebugLog.verbose(tag, "downloadApk");
        try {
            // 判断SD卡是否存在，并且是否具有读写权限
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                DebugLog.verbose(tag, "sdpath");
                // 获得存储卡的路径
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                downloadDir = sdpath + "download";
                URL url = new URL(serverUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                DebugLog.verbose(tag, "length" + length);
                // 创建输入流
                InputStream is = conn.getInputStream();
                File file = new File(downloadDir);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    // mkdir creates only the last directory, so the storage root must already
                    // exist.
                    file.mkdir();
                }
                // new File(apkName).getName() keeps only the last segment, so "a/b/app.apk" is
                // saved as "app.apk" inside downloadDir.
                File apkFile = new File(downloadDir, new File(apkName).getName());
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                DebugLog.verbose(tag, "count" + count);
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    DebugLog.verbose(tag, "progress");
                    // 更新进度
                    DebugLog.verbose(tag, "sendEmptyMessage");
                    handler.sendEmptyMessage(progressMessage);
                    // A read of -1 marks the end of the stream: doneMessage is sent and nothing is
                    // written for that read.
                    if (numread <= 0) {
                        // 下载完成
                        DebugLog.verbose(tag, "sendEmptyMessage");
                        handler.sendEmptyMessage(doneMessage);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!cancelled);// 点击取消就停止下载.
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            DebugLog.verbose(tag, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Created along with the manager; both checkForUpdate and downloadApk send to it.
     */
    private Handler handler = new DownloadHandler(this);

    /**
     * 安装APK文件
     */
    final void installApk() {
        DebugLog.verbose(tag, "installAPK");
        File apkfile = new File(downloadDir, new File(apkName).getName());
        if (!apkfile.exists()) {
            return;
        }
        if (!hasInstalledSignature(apkfile)) {
            DebugLog.verbose(tag, "signature mismatch");
            return;
        }
        DebugLog.verbose(tag, "Intent");
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Reads the archive's package name and signatures without installing it. It needs the package
     * name com.calvovio.client and an installed signature array equal to the archive's, element by
     * element and in the same order. Any lookup failure gives false.
     */
    private boolean hasInstalledSignature(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(
                apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !"com.calvovio.client".equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo("com.calvovio.client",
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Call it off the main thread, as MainActivity does: the notice goes back to the creating
     * thread's looper.
     */
    public void checkForUpdate() {
        // isUpdateAvailable blocks the caller on the network request; only the dialog is posted to
        // the handler.
        if (isUpdateAvailable())// 检测是否启动通知
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNoticeDialog();
                }
            });
    }

}
