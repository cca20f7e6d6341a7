/*
 * Integer failure codes that BBHttpCtrl passes to BBHttpResponseCallBack.onFailure.
 */
package com.norlera.boboshop.datas;

public class BBErrorCode {

	/**
	 * 错误代码--未知
	 */
	public static final int NET_ERROR_UNKNOW = 1;
	/**
	 * 错误代码--网络请求错误
	 */
	public static final int NET_REQ_FAILE = 2;

}
