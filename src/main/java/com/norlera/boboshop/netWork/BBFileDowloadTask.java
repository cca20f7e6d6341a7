/*
 * An AsyncTask that downloads the URL in params[0] into a file named saveName. The file goes in a
 * "downloaded" folder under the app files dir, or an external storage folder after useSdCardDir.
 * When showNotification was called, a notification created on the worker thread shows percent
 * progress, which onProgressUpdate refreshes on the UI thread. On completion or exception the
 * optional callback gets the saved path or an error message. Both flag setters must run before
 * execute, because doInBackground reads them when it starts.
 */
package com.norlera.boboshop.netWork;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.norlera.boboshop.logger.BBLogger;
import com.norlera.boboshop.utils.BBExternalStorage;
import com.norlera.wenbao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BBFileDowloadTask extends AsyncTask<String, Integer, Map<String, Object>> {

	public interface BBOnDownloadResultCallBack {
		void downloadSuccess(String filenameString);

		void downloadFail(String msg);
	}

	private Context context = null;
	private String saveName = null;
	private String downloadPath = null;
	private boolean showNotifi = false;
	/**
	 * Fixed id, so that progress updates and the final cancel all target the same notification
	 * entry.
	 */
	private final int NOTIFI_ID = 111111;
	private BBOnDownloadResultCallBack resultCallBack;
	private Notification notifi;
	private NotificationManager manager;
	/**
	 * Starts at -1 so the first progress value, even 0, is drawn.
	 */
	private int lastPercent = -1;
	private boolean isUseSdCardDir = false;

	public BBFileDowloadTask(Context context, String saveName,BBOnDownloadResultCallBack callBack) {
		this.context = context;
		this.saveName = saveName;
		resultCallBack=callBack;
	}

	public void showNotification() {
		this.showNotifi = true;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		InputStream is = null;
		OutputStream os = null;
		String urlStr = params[0];
		String downloadFolder;
		if (!isUseSdCardDir)
			downloadFolder = context.getFilesDir().getPath() + "/downloaded/";
		else
			downloadFolder = BBExternalStorage.getSDCardFilePath("norleraUpdates", null) + "/";

		downloadPath = downloadFolder + saveName;
		// A leftover file from an earlier run is removed first. Errors while preparing the folder
		// or file are swallowed, and the download still goes ahead.
		try {
			File folder = new File(downloadFolder);
			if (!folder.exists())
				folder.mkdir();

			File file = new File(downloadPath);
			if (file.exists())
				file.delete();

		} catch (Exception e) {
		}

		initNotification();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlcon = (HttpURLConnection) url
					.openConnection();
			urlcon.setRequestMethod("GET");
			// Asking for identity encoding keeps Content-Length equal to the bytes actually read,
			// so the percent and completion checks line up.
			urlcon.setRequestProperty("Accept-Encoding", "identity");
			urlcon.setRequestProperty("Referer", urlStr);
			urlcon.setRequestProperty("Charset", "UTF-8");
			urlcon.setRequestProperty("Connection", "Keep-Alive");

			urlcon.connect();

			int responseCode = urlcon.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				// getContentLength returns -1 when the server sends no length; the progress and
				// completion checks below branch on that.
				int fileSize = urlcon.getContentLength();
				is = urlcon.getInputStream();
				os = new FileOutputStream(downloadPath);

				byte buffer[] = new byte[1024];
				int count = 0;

				while (true) {
					int length = is.read(buffer);
					if (length == -1)
						break;
					os.write(buffer, 0, length);

					count += length;
					if (showNotifi && fileSize > 0) {
						// Example: 51200 of 204800 bytes read gives (int)(25.0) = 25.
						int precent = (int) (count * 100.0f / fileSize);
						publishProgress(precent);
					}

					// 服务器未给出长度（-1）时，读完才算下载完成
					if (fileSize >= 0 && count >= fileSize)
						onDownloadSuccess();

					os.flush();
				}
				// When the length was unknown, success is reported only after the stream ends.
				if (fileSize < 0)
					onDownloadSuccess();

			}
		} catch (Exception e) {

			BBLogger.Error("文件下载失败", e);
			onDownloadFaile(e.getMessage());

		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Builds the notification at most once, and only when showNotifi is set; it uses the
	 * update_notifi_bar layout, which has a text view and a progress bar.
	 */
	private void initNotification() {
		if (notifi == null && showNotifi) {
			notifi = new Notification();
			notifi.icon = R.drawable.ic_launcher;
			notifi.tickerText = context.getString(R.string.app_name) + "-开始下载";

			notifi.contentView = new RemoteViews(context.getPackageName(),
					R.layout.update_notifi_bar);
			notifi.contentView.setTextViewText(R.id.content_view_text1,
					context.getString(R.string.app_name) + " - 文件下载中：[0%]");

			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			manager.notify(NOTIFI_ID, notifi);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);

		int percent = values[0];
		// publishProgress fires for every 1 KB chunk, so the notification is only redrawn when the
		// whole percent changes.
		if (this.lastPercent != percent) {
			this.lastPercent = percent;

			notifi.contentView.setTextViewText(R.id.content_view_text1,
					context.getString(R.string.app_name) + " - 文件下载中：["
							+ lastPercent + "%]");
			notifi.contentView.setProgressBar(R.id.content_view_progress, 100,
					lastPercent, false);
			manager.notify(NOTIFI_ID, notifi);
			
		}
	}

	/**
	 * Removes the progress notification before passing the saved file path to the callback.
	 */
	private void onDownloadSuccess() {
		if (showNotifi)
			manager.cancel(NOTIFI_ID);
		if (resultCallBack != null)
			resultCallBack.downloadSuccess(downloadPath);
	}

	private void onDownloadFaile(String msg) {
		if (resultCallBack != null)
			resultCallBack.downloadFail(msg);
	}
	
	public void useSdCardDir(){
		isUseSdCardDir = true;
	}
}
