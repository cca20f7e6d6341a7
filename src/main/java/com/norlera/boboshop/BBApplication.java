/*
 * Prepares app-wide state at startup: the storage session is opened from the application context
 * before the framework's onCreate, then init prepares local web files from a zip.
 */
package com.norlera.boboshop;

import android.app.Application;

import com.norlera.boboshop.dataCtrl.BBDataStorageUtils;
import com.norlera.boboshop.dataCtrl.BBWebSrcCtrl;

public class BBApplication extends Application {

	@Override
	public void onCreate() {
		BBDataStorageUtils.initSession(getApplicationContext());
		super.onCreate();		
		init();
	}
	
	protected void init(){		
	    //初始化unzip文件目录
		BBWebSrcCtrl.getInstance().initLocalWebFileWithZip(getApplicationContext());		
	}
	
}
