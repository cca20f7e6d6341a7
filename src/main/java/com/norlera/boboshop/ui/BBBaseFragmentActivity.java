package com.norlera.boboshop.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

/**
 * 扩张BASE Activity
 */
public class BBBaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 上标题文本框
     */
    protected TextView titleText = null;

    /**
     * 上标题返回按钮
     */
    protected ImageButton returnButton = null;

    /**
     * 是否第一次显示
     */
    protected Boolean isFirstShow = true;

    /**
     * 根视图
     */
    protected View rootView = null;
    protected View rootTitleView = null;

    /**
     * Volume keys on this screen adjust the media stream. initialize runs before super.onCreate
     * because requestWindowFeature must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置标题
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initialize(
                "",
                false,
                R.layout.activity_main,
                R.layout.base_title);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The activity registers at start and at every resume, so the navigator tracks it whenever
        // it is in front.
        BBActivityNavi.getInstance().setCurrentActivity(this);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        BBActivityNavi.getInstance().setCurrentActivity(this);
        super.onResume();
        // 如果是第一次显示界面
        if (isFirstShow) {
            // onFirstShow fires once, after super.onResume of the first resume.
            isFirstShow = false;
            onFirstShow();
        }
    }

    /**
     * 每个界面基础初始化
     *
     * @param title 标题
     * @param isReturn 返回
     * @param layout 渲染布局
     * @param titleID 标题布局
     */
    protected void initialize(String title, Boolean isReturn, int layout, int titleID) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // 获取布局ID
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(layout, null ,false);

        // 设置主布局
        setContentView(rootView);

        // The custom title layout is set after the content. The title IDs below are looked up in
        // it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleID);

        rootTitleView = findViewById(R.id.id_TitleFrameLayout);

        // 标题
        String seTitle = title;
        // A null or empty title shows the app name.
        if (seTitle == null || seTitle.isEmpty()) {
            seTitle = getString(R.string.app_name);
        }

        // 标题
        titleText = (TextView)findViewById(R.id.id_TitleTextView);
        titleText.setText(seTitle);

        // 返回和更多按钮
        returnButton = (ImageButton)findViewById(R.id.title_return_btn);
        if (isReturn) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(this);
        } else {
            returnButton.setVisibility(View.GONE);
        }

    }

    /**
     * 返回处理
     */
    public void goBack() {
        // Unlike BBBaseActivity, back is delegated to BBActivityNavi instead of calling finish().
        BBActivityNavi.backwardBySystem();
    }

    /**
     * 获取传递参数
     *
     * @return 场景参数
     */
    protected Bundle getScenesVO() {
        Intent tempIntent = getIntent();
        if(tempIntent == null) {
            return null;
        }
        return tempIntent.getBundleExtra("params");
    }

    /**
     * 获取返回数据
     *
     * @param tempIntent 返回的Intent
     * @return 返回数据
     */
    protected Bundle getReturnData(Intent tempIntent) {
        if(tempIntent == null) {
            return null;
        }
        return tempIntent.getBundleExtra("returndata");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so back acts only through goBack.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleText = null;
        returnButton = null;
        isFirstShow = true;
    }

    /**
     * 界面第一次显示处理
     */
    protected void onFirstShow() {

    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_return_btn:
                goBack();
                break;
            default:
                break;
        }
    }

}
