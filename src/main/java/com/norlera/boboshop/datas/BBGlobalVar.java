/*
 * Holds app-wide constants: server endpoints built on WEB_ROOT, page file names, query keys,
 * action names and a cache name. It also has a helper that compares dotted version strings. The
 * version field is a mutable static, unlike the final constants.
 */
package com.norlera.boboshop.datas;

public class BBGlobalVar {
	public static String version = "1.0";

	public final static String WEB_ROOT = "http://shop.example";

	public static final String REQ_APK_VERSION = WEB_ROOT
			+ "/index.php?c=api&a=apkver";

	public static final String REQ_WEB_ZIP_VERSION = WEB_ROOT
			+ "/index.php?c=api&a=webver";

	public static final String GOOD_THING_URL = "goods.html";
	public static final String NEWS_URL = "new.html";
	public static final String ALBUMS_URL = "topic.html";
	public static final String GOODS_DETAIL_URL = "goodsDetail.html";
	public static final String TOPIC_DETAIL_URL = "topicDetail.html";
	
	public static final String GOODS_BUY_URL = "https://detail.m.tmall.com/item.htm";
	
	

	public static final String TITLE_QUERY_KEY = "title";
	
	public static final String PATH_QUERY_ID_KEY = "id";

	public static final String DEFAULT_SCHEME = "OPENNEWWIN";
	
	public static final String PATH_ACTION_GOODS_DETAIL = "GOODSDETAIL";
	
	public static final String PATH_ACTION_TOPIC_DETAIL = "TOPICDETAIL";
	
	public static final String PATH_ACTION_GOODS_BUY = "GOODSBUY";
	

	public final static String WEB_ZIP_VERSION = "0.0.1";
	
	public final static String LOCAL_CACHE_NAME = "WENBAO_CACHE";
	
	/**
	 * Returns true if verA is older than verB, comparing dot-separated parts
	 * up to the length of verB. A part that verA lacks counts as 0.
	 */
	public static boolean checkVersion(String verA, String verB) {
		boolean result = false;
		String[] verAS = verA.split("\\.");
		String[] verBS = verB.split("\\.");

		// Only verB's parts are walked, so extra parts in verA are ignored: "1.0.5" against "1.0"
		// returns false. Parts are parsed as integers, so checkVersion("1.9", "1.10") compares 9
		// with 10 and returns true. A non-numeric part throws NumberFormatException.
		for (int i = 0; i < verBS.length; i++) {
			int aNum = i < verAS.length ? Integer.parseInt(verAS[i]) : 0;
			int bNum = Integer.parseInt(verBS[i]);

			if (aNum < bNum) {
				result = true;
				break;
			} else if (aNum > bNum)
				break;
		}
		return result;
	}

}
