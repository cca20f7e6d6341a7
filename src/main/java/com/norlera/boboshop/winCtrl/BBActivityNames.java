/*
 * Binds each screen constant to its activity class, that class's simple name and a sequential
 * numeric ID. The constructors assign the IDs, and the static block builds two lookup tables so a
 * constant can be found by class simple name or by ID.
 */
package com.norlera.boboshop.winCtrl;

import android.util.SparseArray;

import com.norlera.boboshop.activity.BBGoodDetailActivity;
import com.norlera.boboshop.activity.BBGuideActivity;
import com.norlera.boboshop.activity.BBHomeActivity;
import com.norlera.boboshop.activity.BBTaobaoActivity;

import java.util.EnumSet;
import java.util.HashMap;

public enum BBActivityNames {  //为每一个窗口设置一个
			
	NONE(null), //这是第一个
	HOME_PAGE_ACTIVITY(BBHomeActivity.class),
	GUIDE(BBGuideActivity.class),
	GOOD_DETAIL(BBGoodDetailActivity.class),
	TAO_BAO(BBTaobaoActivity.class),

	;
	
	//一些缓存,用于快速查询	
	private static HashMap<String, BBActivityNames> configClassNameMap;
	/**
	 * Keyed by activityID.
	 */
	private static SparseArray<BBActivityNames> configIDMap;
			
	final String activityName;
	final Class<?> activityClass;	
	public final int activityID;
	
	//初始化HASH数据
	static {
		configClassNameMap = new HashMap<String, BBActivityNames>();
		configIDMap = new SparseArray<BBActivityNames>();
		// Enum constants are constructed before this block runs, so every activityID is already
		// assigned here.
		for (BBActivityNames windowName : EnumSet.allOf(BBActivityNames.class)) {
			configClassNameMap.put(windowName.activityName, windowName);
			// append fits because IDs rise in declaration order.
			configIDMap.append(windowName.activityID, windowName);
		}
	}
	
	BBActivityNames(Class<?> aClass) {
		if (aClass != null) {
			this.activityName = aClass.getSimpleName();
			this.activityClass = aClass;
		}else{
			// NONE gets an empty name, so getEnumWithName("") returns NONE.
			this.activityName = "";
			this.activityClass = null;
		}
			
		// With the counter starting at 0, NONE gets 0, HOME_PAGE_ACTIVITY gets 1 and so on up to
		// TAO_BAO with 4, so reordering or inserting constants shifts later IDs.
		this.activityID = BBActivityEnumID.currEnumID;
		BBActivityEnumID.currEnumID++; //枚举ID叠加
	}
	
	 //必须是Activity类的简单名称, 例如 BBHomeActivity
	public static BBActivityNames getEnumWithName(String windowName){
		// Returns null for any name not declared above.
		return configClassNameMap.get(windowName);
	}
	
	public static BBActivityNames getEnumWithID(int wID){
		// Returns null for an unknown ID.
		return configIDMap.get(wID);
	}
	
	
	

}
