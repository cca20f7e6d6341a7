/*
 * Tracks the current activity, its screen constant, and a map of opened activities keyed by
 * screen, all held in one lazily created singleton. Activities report themselves through
 * setCurrentActivity, and forward then starts the requested screen from that recorded activity.
 * backwardBySystem finishes the current activity, finishSingleActivity finishes a given one, and
 * finishAllActivity finishes every recorded one and ends the process. forward needs an activity
 * recorded first, because the Intent is built and started from it.
 */
package com.norlera.boboshop.winCtrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlera.boboshop.logger.BBLogger;

import java.util.HashMap;

/**
 * @Description: 窗口管理类
 */
public class BBActivityNavi {

	/**
	 * Created on the first getInstance call, with no locking.
	 */
	private static BBActivityNavi instance;

	private HashMap<BBActivityNames, Activity> histroyList; // 记录所有打开界面的类名,从而实现所有窗口的关闭
	private BBActivityNames currentActivityName; // 当前窗口的名称
	private Activity currentActivity; // 记录当前的
	
	public BBActivityNavi() {
		currentActivityName = BBActivityNames.NONE;
		currentActivity = null;
		histroyList = new HashMap<BBActivityNames, Activity>();
	}

	/**
	 * 单例
	 */
	public static BBActivityNavi getInstance() {
		if (instance == null) {
			instance = new BBActivityNavi(); //第一次才会进行初始化
		}
		return instance;
	}
	
	public static Context getCurrentContext(){
		BBActivityNavi navi = BBActivityNavi.getInstance();
		// Null until an activity has been recorded.
		return navi.currentActivity;
	}
	
	public static BBActivityNames getCurrentActivityName(){
		BBActivityNavi navi = BBActivityNavi.getInstance();
		return navi.currentActivityName;
	}
	
	

	/**
	 * 记录当前的Activity
	 * @param activity
	 */
	public void setCurrentActivity(Activity activity) {
		BBActivityNavi navi = BBActivityNavi.getInstance();
		// Repeated calls with the already recorded activity change nothing.
		if (navi.currentActivity != activity) {
			navi.currentActivity = activity; // 这是新显示的时候
			
			String activityName = activity.getClass().getSimpleName();
			// An activity class with no matching constant yields a null screen name.
			this.currentActivityName = BBActivityNames.getEnumWithName(activityName);
			
			// Only the first instance per screen is stored; later instances of the same screen are
			// not recorded.
			if (histroyList.get(this.currentActivityName) == null) {
				histroyList.put(this.currentActivityName, activity); //这里是记录的Activity, 同一个Activity只能记录一次
			}
		}
	}
	
	/**
	 * 前进到某个界面
	 * @param windowName
	 * @param bundle 参数
	 */
	public static void forward(BBActivityNames windowName, Bundle bundle) {
		BBActivityNavi navi = BBActivityNavi.getInstance();
		navi.showWindows(windowName, bundle);
	}
	
	/**
	 * 前进到某个界面
	 * @param windowName
	 */
	public static void forward(BBActivityNames windowName) {
		BBActivityNavi navi = BBActivityNavi.getInstance();
		navi.showWindows(windowName, null);
	}

	private void showWindows(BBActivityNames windowName, Bundle bundle) {
		// Asking for the screen already current only logs an error and starts nothing.
		if (this.currentActivityName == windowName) {
			BBLogger.Error("当前的Acitivity就是" + this.currentActivityName);
		} else {
			// The name is updated before the class check, so a request for NONE still becomes the
			// current name.
			this.currentActivityName = windowName;
			if (windowName == BBActivityNames.NONE || windowName.activityClass == null) {
				BBLogger.Error("该名称还没有和Acitvity关联?");			
			} else {

				Intent intent = new Intent(currentActivity, windowName.activityClass);
				if (bundle != null) {
					// The caller's bundle is nested under the key "params" rather than merged.
					intent.putExtra("params", bundle);
				}
				currentActivity.startActivity(intent);
			}
		}
	}
	
	/**
	 * 系统回退
	 */
	public static void backwardBySystem(){
		BBActivityNavi navi = BBActivityNavi.getInstance();
		navi.exitCurrentActivity();
	}
	
	
	/**
	 * 退出当前界面
	 */
	private void exitCurrentActivity() {
		if (this.currentActivity != null) {
			// The entry is removed by current name, and currentActivity itself is left unchanged.
			histroyList.remove(this.currentActivityName);
			currentActivity.finish();
		}
	}

	
	/**
	 *  退出所有历史
	 */
	public static void finishAllActivity() {
		BBActivityNavi navi = BBActivityNavi.getInstance();
		navi.emptyHistroyList();
	}
	
	/**
	 * 将保存的Activity全部移除 , 结束进程
	 */
	public void emptyHistroyList() {		
		// Activities already finishing are skipped; afterwards the app's own process is killed.
		for (BBActivityNames wName : histroyList.keySet()) {
			Activity window = histroyList.get(wName);
			if (window != null && !window.isFinishing()) {
				window.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	/**
	 *  退出单个 Activity
	 */
	public static void finishSingleActivity(Activity activity) {
		BBActivityNavi navi = BBActivityNavi.getInstance();
		navi.emptySingleHistroyActivity(activity);
	}
	

	
	/**
	 *  将保存的单个Activity移除 
	 */
	public void emptySingleHistroyActivity(Activity currActivity) {
		if (currActivity != null) {
			String activityName = currActivity.getClass().getSimpleName();
			BBActivityNames configName = BBActivityNames.getEnumWithName(activityName);
			// Finishes only screens that have a recorded entry, and finishes the passed instance,
			// not necessarily the stored one.
			if(histroyList.get(configName) != null){ //已记录过这个界面
				histroyList.remove(configName);
				currActivity.finish(); //结束这个Activity
			}
		}
	}

}
