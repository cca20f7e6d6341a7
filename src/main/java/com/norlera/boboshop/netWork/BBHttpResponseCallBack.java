/*
 * Receives BBHttpCtrl request results on the thread that issued them.
 */
package com.norlera.boboshop.netWork;

public abstract class BBHttpResponseCallBack {
	public abstract void onSuccess(String result);

	public abstract void onFailure(int statusCode, String errorMsg);
}
