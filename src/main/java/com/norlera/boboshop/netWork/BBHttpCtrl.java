/*
 * Runs one GET or POST per call on a new thread and delivers the outcome through a Handler. get
 * and post each create a fresh BBHttpCtrl that holds the callback, and send starts an HttpRunnable
 * using Apache HttpClient. The runnable posts IS_SUCCESS with the response body, or IS_FAILE with
 * a BBErrorCode value. myHandler unpacks that message and calls onSuccess or onFailure. The
 * no-argument Handler binds to the Looper of the thread that calls get or post, so that thread
 * must have one.
 */
package com.norlera.boboshop.netWork;

import android.os.Handler;
import android.os.Message;

import com.norlera.boboshop.datas.BBErrorCode;
import com.norlera.boboshop.logger.BBLogger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BBHttpCtrl {
	private BBHttpResponseCallBack callBack;

	/**
	 * Message what codes that tell myHandler which callback method to invoke.
	 */
	public static int IS_SUCCESS = 1;
	public static int IS_FAILE = 2;

	public class HttpRunnable implements Runnable {

		public Handler 	httpHandler;
		private String 	type;
		private String 	url;

		@Override
		public void run() {

			HttpClient httpClient = new DefaultHttpClient();

			// Any type other than "get" becomes a POST, sent without a body.
			HttpUriRequest request = type.equals("get") ? new HttpGet(url)
					: new HttpPost(url);

			try {
				BBLogger.Info("HTTP "+type+":"+url);
				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only status 200 counts as success; other statuses report NET_REQ_FAILE rather
				// than the actual status code.
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils
							.toString(response.getEntity(), "utf-8");
					BBLogger.Info("HTTP Response:"+result);
					sendMsg(IS_SUCCESS, result);
				} else{
					BBLogger.Info("HTTP Response ERROR:"+statusCode);
					sendMsg(IS_FAILE, BBErrorCode.NET_REQ_FAILE);
				}
			} catch (Exception e) {
				
				BBLogger.Error("Http请求失败:"+url, e);
				sendMsg(IS_FAILE, BBErrorCode.NET_ERROR_UNKNOW);
				
			} finally {
				// 每次请求都新建客户端，用完即释放其连接
				httpClient.getConnectionManager().shutdown();
			}

		}

		/**
		 * With no handler set, the result is silently dropped.
		 */
		private void sendMsg(int what, Object value) {
			if (httpHandler != null) {
				Message msg = Message.obtain();
				msg.obj = value;
				msg.what = what;
				httpHandler.sendMessage(msg);
			}
		}
	}

	public static void get(String url, BBHttpResponseCallBack callBack) {
		BBHttpCtrl httpCtrl = new BBHttpCtrl();
		httpCtrl.callBack = callBack;
		httpCtrl.send("get", url);
	}

	public static void post(String url, BBHttpResponseCallBack callBack) {
		BBHttpCtrl httpCtrl = new BBHttpCtrl();
		httpCtrl.callBack = callBack;
		httpCtrl.send("post", url);
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			if(callBack!=null){
				if(msg.what==IS_SUCCESS){
					callBack.onSuccess((String) msg.obj);
				}else if(msg.what==IS_FAILE){
					// The statusCode argument actually carries a BBErrorCode constant, and
					// errorMsg is always empty.
					callBack.onFailure((Integer) msg.obj, "");
				}
			}

		}

	};

	private void send(String type, String url) {

		HttpRunnable runnable = new HttpRunnable();
		runnable.httpHandler = myHandler;
		runnable.type = type;
		runnable.url = url;
		new Thread(runnable).start();

	}
}
