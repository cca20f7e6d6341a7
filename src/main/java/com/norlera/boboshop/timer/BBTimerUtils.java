package com.norlera.boboshop.timer;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 计时器
 */
public class BBTimerUtils extends Timer {
    
    /*计时完成回调*/
    public final static int TIMECOMPLETE  = 10000;
    
    /*计时间隔回调*/
    public final static int COUNTDOWN  = 10001;

    
    /*管理计数对象*/
    private static Map<String, BBTimerCallBackManage> manages = null;
    
    /*管理总数*/
    private int size = 0;
    
    /*是否开始计时器*/
    private Boolean isStart = false;

    /**
     * Set only by getInstance. The static start method calls it, so getInstance must have run
     * before start is used.
     */
    private static BBTimerUtils instance = null;

    /**
     * 成构函数
     */
    public BBTimerUtils() {
        // Uses a daemon timer thread, so the timer does not keep the process alive. Each
        // construction replaces the shared static map.
        super(true);
        manages = new ConcurrentHashMap<String, BBTimerCallBackManage>();
    }
    
    /**
     * 获取单例对象
     * 
     * @return 返回对象
     */
    public static BBTimerUtils getInstance() {
        if (instance == null) {
            instance = new BBTimerUtils();
        }
        return instance;
    }
    
    /**
     * 开始计时
     * 
     * @param managerout 管理对象
     */
    public static void start(BBTimerCallBackManage managerout) {
        // Only registered objects are resumed. The count in apart is kept, so a paused interval
        // continues where it stopped.
        if (managerout != null && manages.get(managerout.toString()) != null) {
            instance.startTimer();
            managerout.startstop = true;
        }
    }
    
    /**
     * 停止计时
     * 
     * @param managerout 管理对象
     */
    public static void stop(BBTimerCallBackManage managerout) {
        if (managerout != null && manages.get(managerout.toString()) != null) {
            managerout.startstop = false;
        }
    }
    
    /**
     * 添加定时器回调对象
     * 
     * @param handler 注册回调
     * @param appointments 间隔时间
     * @param frequency 回调频度
     * @return 管理对象，已注册时返回null
     */
    public BBTimerCallBackManage addTimerCallBack(
            Handler handler,
            int appointments,
            int frequency) {
        
        // Only one registration is allowed per Handler, compared by identity. A second add with
        // the same Handler returns null.
        if (isRegisterTimer(handler)) {
            return null;
        } 
            
        // Entries are keyed by the object's toString. Every lookup and removal in this class uses
        // that same key.
        BBTimerCallBackManage manage = new BBTimerCallBackManage();
        manage.appointments = appointments;
        manage.handler = handler;
        manage.frequency = frequency;
        manage.startstop = true;
        
        // 注册到队列
        manages.put(manage.toString(), manage);
        
        // 计算总量
        size = manages.size();
        
        // 开启计时器
        startTimer();
        
        return manage;
    }

    /**
     * 移除计数器队列
     * 
     * @param managerout 管理对象
     */
    public void removeTimerCallBack(BBTimerCallBackManage managerout) {
        if (managerout == null) {
            return;
        }
              
        if (manages.get(managerout.toString()) == null) {
            return;
        }
  
        manages.remove(managerout.toString());
        
        // 计算总量
        size = manages.size();
        
        managerout.dispose();
    }
    
    /**
     * 开始计时处理
     */
    public void startTimer() {
        if (!isStart) {
            isStart = true;
            // A TimerTask can be scheduled only once, so the isStart guard keeps a second call
            // from throwing. The task ticks every 100 ms, so appointments=10 sends COUNTDOWN about
            // once a second.
            schedule(timerTask, 0, 100);
        }
    }
    
    /**
     * 停止计时器操作
     */
    public void closeTimer() {
        // Timer.cancel discards the task, and the timer cannot schedule again. isStart stays true,
        // so startTimer does nothing afterwards.
        cancel();
    }
    
    /**
     * 判断是否注册指定管理
     * 
     * @param hander 执行句柄
     * @return 是否是指定句柄
     */
    public Boolean isRegisterTimer(Handler hander) {
        Boolean isFlag = false;
        Set<String> keys = manages.keySet();
        for (String key : keys) {
            BBTimerCallBackManage manage = manages.get(key);
            // 计时线程可能在遍历期间移除该对象
            if (manage != null && manage.handler == hander) {
                isFlag = true; 
            }
        }
        return isFlag;
    }
    
    /**
     * 计时器操作
     */
    public TimerTask timerTask = new TimerTask() {
        
        @Override
        public void run() {
            // Runs on the timer thread. Handler.sendMessage passes each message to that Handler's
            // own thread.
            if (size > 0) {
                try {
                    Set<String> keys = manages.keySet();
                    if (keys == null) {
                        return;
                    }
                
                    // The concurrent map allows removal during this loop, including
                    // removeTimerCallBack below, without ConcurrentModificationException.
                    for (String key : keys) {
                        // 获取管理对象
                        BBTimerCallBackManage manage = manages.get(key);
                        if (manage == null) {
                            continue;
                        }
                    
                        // 如果已经结束
                        if (!manage.startstop) {
                            continue;
                        }
                    
                        // 间隔时间叠加
                        manage.apart++;
                        // For example, appointments=5 fires on every fifth tick, or every 500 ms.
                        // A value of 0 or 1 fires on every tick.
                        if (manage.apart < manage.appointments) {
                            continue;
                        }
                    
                        // 回调频度叠加
                        manage.currentNumber++;
                        manage.apart = 0;
                        if (manage.handler != null) {
                            Message message = new Message();
                            message.what = COUNTDOWN;
                            manage.handler.sendMessage(message);
                        }
                    
                        // 完成
                        if (manage.frequency != 0) {
                            // Completion comes one firing after frequency. With frequency=3,
                            // COUNTDOWN is sent four times, and TIMECOMPLETE follows the fourth.
                            // frequency=0 never completes.
                            if (manage.currentNumber > manage.frequency) {
                                if (manage.handler != null) {
                                    Message message = new Message();
                                    message.what = TIMECOMPLETE;
                                    manage.handler.sendMessage(message);
                                }
                            
                                // 移除队列
                                removeTimerCallBack(manage); 
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching here keeps an exception from ending the Timer thread, which would
                    // stop every registration.
                    e.printStackTrace();
                }
                
            }   
        }
        
    };
    
}
