/*
 * Stores app-wide key/value data in one private SharedPreferences file named by
 * BBGlobalVar.LOCAL_CACHE_NAME. initSession must run before any read or write, because every
 * static method works on the shared field it sets. Each key is saved with the FIX prefix, so
 * callers pass bare names such as WEB_ZIP_VERSION.
 */
package com.norlera.boboshop.dataCtrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlera.boboshop.datas.BBGlobalVar;

/**
 * 数据持久化
 *
 */
public class BBDataStorageUtils {
    private static SharedPreferences shared = null;
    private static BBDataStorageUtils instance = null;
    private static Context appContext;
    private final static String FIX = "warmcbbs_";

    //存储Key
    public final static String WEB_ZIP_VERSION = "web_zip_version";

    public static void initSession(Context context) {
        appContext = context;
        shared = appContext.getSharedPreferences(BBGlobalVar.LOCAL_CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static BBDataStorageUtils getInstance() {
        if (instance == null)
            instance = new BBDataStorageUtils();
        return instance;
    }

    /**
     * 设置第一次进入应用标识
     */
    public static void setFirstEntryData(Context context) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(FIX + "first_entry_data", true);
        // commit writes synchronously, so a getFirstEntryData call right after already returns
        // true.
        editor.commit();
    }

    /**
     * 获取是否第一次进入应用标识
     */
    public static Boolean getFirstEntryData(Context context) {
        // Returns false until setFirstEntryData has run.
        return shared.getBoolean(FIX + "first_entry_data", false);
    }

    /**
     * 写sharedpreferences字符串类型
     *
     * @param node  键
     * @param value 值
     */
    public static void writeString(String node, String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(FIX + node, value);
        editor.commit();
    }

    /**
     * 读取sharedpreferences字符串类型
     *
     * @param node 键
     */
    public static String readString(String node) {
        // Returns null for a key never written; BBWebSrcCtrl treats that as the bundled web file
        // version.
        return shared.getString(FIX + node, null);
    }
}
