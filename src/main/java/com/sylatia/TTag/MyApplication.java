/*
 * Sets up process-wide state when the app starts: it keeps itself for static access, builds the
 * foreground-service notification and hands it to KeepLive, then fills the device-type command
 * table and preloads the alarm sounds.
 */
package com.sylatia.TTag;

import android.app.Application;

import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.util.SoundPoolMgr;

/**
 * 应用入口
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // 前台服务通知，BleService 读取
    public static ForegroundNotification foregroundNotification;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so static helpers that call it must
        // not run before onCreate.
        instance = this;
        foregroundNotification = new ForegroundNotification(getString(R.string.app_name),
                getString(R.string.keep_alive), R.mipmap.ic_launcher);
        KeepLive.foregroundNotification = foregroundNotification;
        // 填充设备类型的指令表
        BleCodeToDataUtil.getInstance();
        // 预加载报警音频
        SoundPoolMgr.getInstance().preLoad();
    }
}
