package com.norlera.boboshop.dataCtrl;

import android.content.Context;

import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.logger.BBLogger;
import com.norlera.boboshop.netWork.BBFileDowloadTask;
import com.norlera.boboshop.netWork.BBHttpCtrl;
import com.norlera.boboshop.netWork.BBHttpResponseCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * web离线文件管理,核心为从assets目录下解压web.zip到
 * 代码端本地缓冲路径。之后统一用本地路径服务，一旦发现
 * 工程交付（web.zip）有更新，则通过服务器到外网下面本地文件。
 */

public class BBWebSrcCtrl {

    private static BBWebSrcCtrl INSTANCE = null;
    public String webZipCacheDic = "";
    private Context context;
    private static final String WEB_ZIP_FILE_NAME = "web.zip";
    /**
     * The local version that webZipVersionResponse compares with the server version; it is set
     * just before the request is sent.
     */
    private String cacheVer = null;

    public static BBWebSrcCtrl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BBWebSrcCtrl();
        }
        return INSTANCE;
    }

    public void initLocalWebFileWithZip(Context context) {
        this.context = context;

        // 检测本地是否解压
        webZipCacheDic = context.getFilesDir().getPath() + "/web/";
        // The File is built before the prefix is added, so the existence check uses the plain
        // path.
        File webZipCacheFile = new File(webZipCacheDic);
        webZipCacheDic = "file:///" + webZipCacheDic;

        // A web directory left by any earlier unpack counts as done; its contents are not checked
        // again here.
        if (webZipCacheFile.exists() && webZipCacheFile.isDirectory()) {
            // 已存在且是目录，表示已解压，检查版本是否有更新
            BBLogger.Info("web.zip已经解压并且存在");
            checkWebZipUpdate();
        } else {
            // 解压asset目录下的web.zip
            InputStream is = null;
            try {
                is = context.getAssets().open(WEB_ZIP_FILE_NAME);
            } catch (Exception e) {
                // With no asset, nothing is unpacked and no version is stored, but the server
                // check still runs, so a download can fill the directory.
                BBLogger.Error("在Assets目录下找不到文件:" + WEB_ZIP_FILE_NAME, e);
                checkWebZipUpdate();
                return;
            }

            // Unpacks into the files dir itself rather than into web/, so the directory check
            // above finds the result on a later run only when the archive contains a web/ folder.
            if (unZip(is, context.getFilesDir().getPath())) {
                // 当前默认版本0.0.1
                BBDataStorageUtils.writeString(BBDataStorageUtils.WEB_ZIP_VERSION, BBGlobalVar.WEB_ZIP_VERSION);
            }

            // 检查版本是否有更新
            checkWebZipUpdate();
        }
    }

    private boolean checkWebZipUpdate() {
        // A version never stored falls back to BBGlobalVar.WEB_ZIP_VERSION.
        cacheVer = BBDataStorageUtils.readString(BBDataStorageUtils.WEB_ZIP_VERSION);
        if (cacheVer == null) {
            cacheVer = BBGlobalVar.WEB_ZIP_VERSION;
        }

        BBHttpCtrl.get("http://bo.shop.example/index.php?c=api&a=webver", webZipVersionResponse);
        // The real result comes later through webZipVersionResponse; this method returns false in
        // every case.
        return false;
    }


    private final BBHttpResponseCallBack webZipVersionResponse = new BBHttpResponseCallBack() {
        @Override
        public void onSuccess(String responseInfo) {
            // 请求成功
            if (responseInfo != null) {
                try {
                    JSONObject jsonData = new JSONObject(responseInfo);
                    String serverVer = jsonData.getString("ver");
                    String serverUrl = jsonData.getString("url");

                    // Downloads only when checkVersion(cached, server) returns true; a parse error
                    // or missing key is logged and nothing is downloaded.
                    if (BBGlobalVar.checkVersion(cacheVer, serverVer)) {
                        BBLogger.Info("web.zip需下载更新:[" + cacheVer + "," + serverVer + "]");
                        downLoadServerFile(serverUrl, serverVer);
                    } else {
                        BBLogger.Info("本地已经是最新版本的web.zip,无需下载更新");
                    }
                } catch (Exception ex) {
                    BBLogger.Error("解析web.zip版本json数据失败", ex);
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            BBLogger.Error("获取web.zip服务器版本失败");
        }
    };

    private void downLoadServerFile(String serverUrl, String serverVer) {
        // A final copy so the anonymous callback can read the version after this method returns.
        final String sVer = serverVer;
        BBFileDowloadTask downloadTask = new BBFileDowloadTask(context, WEB_ZIP_FILE_NAME, new BBFileDowloadTask.BBOnDownloadResultCallBack() {
            @Override
            public void downloadSuccess(String uri) {
                BBLogger.Info("更新文件下载完成，准备解压缩");
                InputStream is = null;
                try {
                    is = new FileInputStream(uri);
                } catch (FileNotFoundException e) {
                    BBLogger.Error("加载下载完成的文件失败", e);
                    return;
                }

                // The stored version changes only after unZip reports success, so after a failed
                // unpack the next check still sees the old version.
                if (unZip(is, context.getFilesDir().getPath())) {
                    // 记录当前版本
                    BBDataStorageUtils.writeString(BBDataStorageUtils.WEB_ZIP_VERSION, sVer);
                }
            }

            @Override
            public void downloadFail(String msg) {
            }
        });

        downloadTask.execute(serverUrl);
    }


    protected boolean unZip(InputStream zipInputStream, String mDestPath) {
        // Adds a slash so entry names join as a path; e.g. "/x/files" plus entry "web/a.html"
        // gives "/x/files/web/a.html".
        if (!mDestPath.endsWith("/")) {
            mDestPath += "/";
        }

        byte[] buf = new byte[4096];

        // 关闭zip流的同时关闭传入的asset或文件流
        try (ZipInputStream zipIn = new ZipInputStream(zipInputStream)) {
            // The trailing separator keeps a sibling such as "/x/files2" from passing the prefix
            // test against "/x/files".
            String destCanonical = new File(mDestPath).getCanonicalPath() + File.separator;

            while (true) {
                ZipEntry zipEntry = zipIn.getNextEntry();
                if (zipEntry == null) {
                    break;
                }

                // An entry named "../a" resolves above the destination, fails the prefix test and
                // is passed over.
                File file = new File(mDestPath + zipEntry.getName());
                // 跳过解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(destCanonical)) {
                    zipIn.closeEntry();
                    continue;
                }
                if (!zipEntry.isDirectory()) {

                    // 先创建文件路径
                    File parent = file.getParentFile();
                    // Parent folders are created first, because FileOutputStream does not create
                    // missing directories.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // An existing file with the same name is overwritten; the loop ends when read
                    // reaches the end of the current entry.
                    try (FileOutputStream fileOut = new FileOutputStream(file)) {
                        int readedBytes;
                        while ((readedBytes = zipIn.read(buf)) > 0) {
                            fileOut.write(buf, 0, readedBytes);
                        }
                    }
                } else {
                    file.mkdirs();
                }

                zipIn.closeEntry();

            }
            BBLogger.Info("web_zip解压完成");
            // Returns true only when every entry was processed; any IOException ends the unpack
            // with false and leaves the files written so far in place.
            return true;
        } catch (IOException e) {
            BBLogger.Error("解压web.zip失败", e);
        }

        return false;
    }
}
