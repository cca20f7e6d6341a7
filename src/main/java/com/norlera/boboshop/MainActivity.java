package com.norlera.boboshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;

import com.norlera.boboshop.dataCtrl.BBDataStorageUtils;
import com.norlera.boboshop.timer.BBTimerCallBackManage;
import com.norlera.boboshop.timer.BBTimerUtils;
import com.norlera.boboshop.ui.BBBaseActivity;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

/**
 * Start page: it waits on a shared timer, then forwards to the home page or the guide and closes
 * itself.
 */
public class MainActivity extends BBBaseActivity {
	private MainActivityHandler handler = null;
	private BBTimerCallBackManage timerCallBackManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize(String title, Boolean isReturn, int layoutResID,
			int titleID) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.rootView = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_main, null, false);
		setContentView(rootView);

	}

	@Override
	protected void onFirstShow() {
		super.onFirstShow();
		// The handler and timer callback are created on first show, not in onCreate, so timer
		// messages only start once the page is visible.
		this.handler = new MainActivityHandler(this);
		// The returned token is kept so the callback can be paused while the page is away, and
		// unregistered when the count ends or the page is destroyed.
		timerCallBackManage = BBTimerUtils.getInstance().addTimerCallBack(
				handler, 15, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到启动页时继续计时
		BBTimerUtils.start(timerCallBackManage);
	}

	@Override
	protected void onPause() {
		// 离开启动页时暂停计时，离开后不再打开首页
		BBTimerUtils.stop(timerCallBackManage);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 释放计时回调，计时器不再持有本页面
		BBTimerUtils.getInstance().removeTimerCallBack(timerCallBackManage);
		timerCallBackManage = null;
		super.onDestroy();
	}

	class MainActivityHandler extends Handler {
		private BBBaseActivity activity = null;

		public MainActivityHandler(BBBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// 计时结束
			if (msg.what == BBTimerUtils.TIMECOMPLETE) {
				// TIMECOMPLETE ends the count. The callback is unregistered and the field cleared
				// before navigating, so a second end message finds nothing to remove.
				if (timerCallBackManage != null) {
					BBTimerUtils.getInstance().removeTimerCallBack(
							timerCallBackManage);
				}
				timerCallBackManage = null;
				//判断是否显示过欢迎页
				//显示过欢迎页，就跳转home页，没有显示过，跳转欢迎页面
				boolean hasShowGUI = BBDataStorageUtils.getFirstEntryData(
						activity).booleanValue();
				hasShowGUI = true;
				if (hasShowGUI) {
					// 直接进入home页面
					BBActivityNavi
							.forward(BBActivityNames.HOME_PAGE_ACTIVITY);
				} else {
					BBDataStorageUtils.setFirstEntryData(activity);
					BBActivityNavi
							.forward(BBActivityNames.GUIDE);//跳转到欢迎页面
				}
				// 销毁当前页面
				BBActivityNavi.finishSingleActivity(activity);
			}
		}
	}

}
