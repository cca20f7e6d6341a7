package com.norlera.boboshop.timer;

import android.os.Handler;

/**
 * 计时回调管理
 */
public class BBTimerCallBackManage {
    
    /*总间隔数*/
    public int appointments = 0;
    /*回调频度*/
    public int frequency = 0;
    
    /*回调句柄*/
    public Handler handler = null;
    
    /*回调当前计数*/
    public int currentNumber = 0;
    /*间隔数*/
    public int  apart = 0;
    
    /*是否开启*/
    public Boolean startstop = true;
    
    /**
     * 销毁对象
     */
    public void dispose() {
        appointments = 0;
        frequency = 0;
        handler = null;
        currentNumber = 0;
        apart = 0;
        // Cleared so that a timer tick still holding this object skips it instead of counting or
        // sending.
        startstop = false;
    }
    
}
