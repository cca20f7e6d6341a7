/*
 * Checks the server for a newer APK, asks the user, then downloads it and opens it for install.
 * doCheck keeps the context, registers NetworkStateReceiver, records the installed versionName in
 * BBGlobalVar.version and requests the server version. The reply's ver, url and des fields are
 * stored and may lead to the update dialog. That dialog reads currNetworkState, maintained by the
 * receiver, to decide whether to warn about mobile data before goToDownloadApk runs. close
 * unregisters the receiver and clears the context, and is called after a successful download.
 */
package com.norlera.boboshop.dataCtrl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.logger.BBLogger;
import com.norlera.boboshop.netWork.BBFileDowloadTask;
import com.norlera.boboshop.netWork.BBHttpCtrl;
import com.norlera.boboshop.netWork.BBHttpResponseCallBack;
import com.norlera.wenbao.R;

import java.io.File;

import org.json.JSONObject;

public class BBUpdateChecker {

    /**
     * Created on the first getInstance call and then reused, so doCheck and the callbacks share
     * one set of fields.
     */
    private static BBUpdateChecker INSTANCE = null;
    private Context context;
    /**
     * Holds "wifi_network", "gprs_network" or "no_network" after the receiver has run, and stays
     * empty until the first connectivity broadcast arrives.
     */
    private String currNetworkState = "";//default
    private NetworkStateReceiver networkStateReceiver = null;
    private final static String CONNECTIVITY_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

    // 下载链接，需要下载的版本号
    private String currDownlUrl = "";
    /**
     * Both are set from the server reply and read later by goToDownloadApk; a reply that fails
     * parsing before the assignments leaves the earlier values.
     */
    private String currDownVer = "";

    public static BBUpdateChecker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BBUpdateChecker();
        }

        return INSTANCE;
    }

    /**
     * The context is used for dialogs, receiver registration and the download, and is kept until
     * close clears it.
     */
    public void doCheck(Context context) {
        this.context = context;

        //监听网络变化关联更新提醒
        registerDateTransReceiver();

        // 获得当前APP版本信息
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            BBGlobalVar.version = info.versionName;
        } catch (Exception e) {
            BBLogger.Error("VersionInfo Exception", e);
            // A lookup failure falls back to "1.0", so the version comparison still has a local
            // value.
            BBGlobalVar.version = "1.0";
        }

        // 到后台获取服务器当前最新版本
        BBHttpCtrl.get("http://bo.shop.example/index.php?c=api&a=apkver", apkVersionResponse);
    }

    /**
     * Handles the version reply. Any missing "ver", "url" or "des" key makes getString throw; the
     * exception is logged and no dialog is shown. The dialog appears only when
     * BBGlobalVar.checkVersion(local, server) returns true.
     */
    private final BBHttpResponseCallBack apkVersionResponse = new BBHttpResponseCallBack() {

        @Override
        public void onSuccess(String responseInfo) {
            // 请求成功
            if (responseInfo != null) {
                try {
                    JSONObject jsonData = new JSONObject(responseInfo);
                    String serverVer = jsonData.getString("ver");
                    String serverUrl = jsonData.getString("url");
                    String description = jsonData.getString("des");

                    // Stored before the comparison, so the fields hold the newest server values
                    // even when no update is offered.
                    currDownlUrl = serverUrl;
                    currDownVer = serverVer;

                    if (BBGlobalVar.checkVersion(BBGlobalVar.version, serverVer)) {
                        BBLogger.Info("需下载更新APK:[" + BBGlobalVar.version + "," + serverVer + "]");

                        // 询问是否要更新
                        String messInfo = "当前版本:" + BBGlobalVar.version + ", 发现新版本:" + serverVer;
                        if (description != null && !description.isEmpty()) {
                            // Each "^" in the description becomes a line break; e.g. "fix A^fix B"
                            // is shown as two lines under the update heading.
                            messInfo += "\n更新内容:\n" + description.replaceAll("\\^", "\n");
                        }
                        doUpdateTips(messInfo);
                    } else {
                        BBLogger.Info("本地已经是最新版本的APK,无需下载更新");
                    }
                } catch (Exception ex) {
                    BBLogger.Error("解析APK版本json数据失败", ex);
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            BBLogger.Error("获取APK服务器版本失败");
        }
    };

    /**
     * 选择是否要更新
     *
     * @param mess
     */
    private void doUpdateTips(String mess) {
        // setCancelable(false) means the back key does not close the dialog, so the user must
        // press one of the two buttons.
        Dialog dialog = new AlertDialog.Builder(context).setTitle("软件更新").setCancelable(false)
                .setMessage(mess)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the mobile state leads to the extra data-use prompt;
                        // "wifi_network", "no_network" and the initial empty state all go straight
                        // to the download.
                        if (!currNetworkState.equals("gprs_network")) {
                            goToDownloadApk();
                        } else {
                            usingGPRSTipsDialog();
                        }
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击取消按钮
                    }
                })
                .create();
        // 显示Dialog
        dialog.show();
    }

    /**
     * 使用手机流量的提示
     */
    private void usingGPRSTipsDialog() {
        // Shown only when mobile data is connected: continuing starts the download, declining
        // shows a toast.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.marked_words75)).setCancelable(false)
                .setMessage(context.getString(R.string.marked_words76)).setPositiveButton("继续更新",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToDownloadApk();
                            }
                        })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, context.getString(R.string.marked_words77), Toast.LENGTH_LONG).show();
                    }
                }).create();
        dialog.show();

    }

    private void goToDownloadApk() {
        // Without a url from the server reply, nothing is downloaded.
        if (!TextUtils.isEmpty(currDownlUrl)) {
            // Dots in the version become underscores; e.g. server version "2.1.0" gives
            // "update_2_1_0.apk".
            String fileName = "update_" + currDownVer.replaceAll("\\.", "_") + ".apk";
            BBFileDowloadTask task = new BBFileDowloadTask(context, fileName, new BBFileDowloadTask.BBOnDownloadResultCallBack() {
                @Override
                public void downloadSuccess(String uri) {
                    //点击后自动安装
                    File file = new File(uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    // Runs after the installer is started. Because context is cleared, doCheck
                    // must run again before this instance can show dialogs or download.
                    close();
                }

                @Override
                public void downloadFail(String msg) {
                    // 下载任务在后台线程回调，提示回到主线程显示
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            task.useSdCardDir();
            task.showNotification();
            // The storage and notification options are set first, then execute starts the task
            // with the stored url.
            task.execute(currDownlUrl);
        }
    }


    /**
     * 监听网络变化，方便后期可以省流量更新
     */
    private void registerDateTransReceiver() {
        IntentFilter filter = new IntentFilter();
        // 添加接收网络变化的Action
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);//设置监听优先级
        networkStateReceiver = new NetworkStateReceiver();
        // The receiver updates currNetworkState on each connectivity broadcast until close
        // unregisters it.
        context.registerReceiver(networkStateReceiver, filter);
    }

    /**
     * 在app程序被销毁时卸载相关资源
     */
    public void close() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch prints it and lets close go on, so context is cleared either way.
        try {
            if (context != null) {
                context.unregisterReceiver(networkStateReceiver); // 撤销注册的广播
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        context = null;
    }

    /**
     * 广播接收者，用来监听网络状态变化以及处理相关业务
     */
    class NetworkStateReceiver extends BroadcastReceiver {

        /**
         * Wi-Fi is checked before mobile, so when both report CONNECTED the state ends as
         * "gprs_network"; e.g. Wi-Fi CONNECTED and mobile DISCONNECTED gives "wifi_network", and
         * neither connected gives "no_network".
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // 如果相等的话就说明网络状态发生了变化
            if (TextUtils.equals(intent.getAction(),
                    CONNECTIVITY_CHANGE_ACTION)) {
                boolean netWorkState = false;
                // 获取联网状态的NetworkInfo对象
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State state = null;
                // 没有该类网络的设备（如只有Wi-Fi的平板）得到null
                NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                state = info == null ? null : info.getState();
                // 如果有网络连接的话就说明网络状态是连接上的
                if (NetworkInfo.State.CONNECTED == state) {
                    netWorkState = true;
                    currNetworkState = "wifi_network";
                }

                info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                state = info == null ? null : info.getState();
                // 如果有网络连接的话就说明网络状态是连接上的
                if (NetworkInfo.State.CONNECTED == state) {
                    netWorkState = true;
                    currNetworkState = "gprs_network";
                }

                // 如果以上两个判断只要有其中一个为true的话，原本的netWorkState值就变化了
                // 如果两个都为false的话netWorkState就为false
                if (!netWorkState) {
                    currNetworkState = "no_network";
                }

            }
        }

    }
}
