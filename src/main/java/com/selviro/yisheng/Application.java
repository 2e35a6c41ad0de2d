package com.selviro.yisheng;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.FeatureAi;
import com.selviro.yisheng.base.Constant;
import com.selviro.standin.headset.StandInHeadset;
import com.selviro.yisheng.weight.BLEDeviceManager;

/**
 * The host app's process start: keeps the application context and does the set-up the screens
 * expect done before the first one opens (RCSP SDK, key-function tables, log adapter, the BLE
 * manager's context, the AI module and the headset's audio paths that it takes).
 */
public class Application extends android.app.Application {
    /** The screen resumed last (BaseActivity.onResume). */
    public static Context mContext;
    /** Kept for callers of the old name; the HTTP interceptor reads Address.TOKEN. */
    public static String userLoginToken;

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mContext = appContext;
        Utils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        RCSPController.init(this);
        Constant.KeypadView.init(this);
        Constant.KeypadView_S920.init(this);
        Constant.KeypadControl.init(this);
        Constant.KeypadControlFrre6.init(this);
        BLEDeviceManager.getInstance();
        FeatureAi.getInstance().init(this);
        StandInHeadset headset = new StandInHeadset();
        AiOpenInterface.getInstance().setCallTransDeviceImpl(headset);
        AiOpenInterface.getInstance().setRecordingDevice(headset);
    }
}
