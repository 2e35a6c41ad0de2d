/*
 * Base for the app's screens that binds each one to a ViewBinding and an optional presenter and
 * routes Bluetooth device events into shared state. onCreate registers the instance with
 * AppManager, fixes portrait orientation and the status bar before super.onCreate, and sets the
 * binding root as content. It then adds this instance's BTRcspEventCallback to RCSPController and
 * calls initView and initData. Callback events update static fields on Address and Constant and
 * are forwarded to ListenerManager, so other screens react through listeners. Because every live
 * instance registers its own callback, each one sees every event, and checks against
 * AppManager.currentActivity() keep navigation to the instance on top.
 */
package com.selviro.yisheng.base;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.google.gson.Gson;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.selviro.yisheng.Application;
import com.selviro.yisheng.activity.DeviceListActivity;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.util.LocationUtils;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.AppManager;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.ListenerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity<T extends BasePresenterI, E extends ViewBinding> extends AppCompatActivity
        implements BaseViewI {
    /**
     * Set to this in onCreate before initView runs; the connection handlers pass it to
     * SharePreferencesUtil and isAppForeground.
     */
    public Context context;
    /**
     * Null unless a subclass's getPresenter returns one; onDestroy calls unsubcrible only when it
     * is set.
     */
    public T mPresenter;
    /**
     * Built by getViewBinding in onCreate; its root becomes the content view, so subclasses reach
     * their views through it.
     */
    public E mViewBinding;

    public int localUserId;
    protected ProgressDialog mDialog;
    private View normalView;

    /**
     * Reassigned on every checkNetworkState call.
     */
    private ConnectivityManager manager;

    private ArrayList<DeviceInfoBean> deviceListBeanArrayList;

    private static final int MAX_RECONNECT = 1;
    private static final int RECONNECT_DELAY_MS = 2000;
    private static final long RECONNECT_DEBOUNCE_MS = 1000;
    /**
     * Both counters belong to this instance; lastReconnectTime starts at 0, so the first reconnect
     * event is always past the 1000 ms debounce.
     */
    private int reconnectCount = 0;
    private long lastReconnectTime = 0;

    /**
     * Order matters: window and AppManager setup run before super.onCreate, the binding must exist
     * before setContentView, and context and the callback are in place before the initView and
     * initData hooks run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFullTransparent();// 透明状态栏
        doBeforeSetcontentView();

        super.onCreate(savedInstanceState);

        // getViewBinding must return a non-null binding here, since getRoot is called on it at
        // once.
        mViewBinding = getViewBinding();
        setContentView(mViewBinding.getRoot());

        // The base getPresenter returns mPresenter, which is still null at this point, so a
        // presenter is stored only when a subclass overrides getPresenter.
        if (getPresenter() != null) {
            mPresenter = getPresenter();
        }

        context = this;

        // Removed again in onDestroy; until then this instance receives every device event, even
        // while another screen is on top.
        RCSPController.getInstance().addBTRcspEventCallback(btRcspEventCallback);

        // The returned instance is discarded; the call only obtains the singleton before the hooks
        // run.
        BLEDeviceManager.getInstance();

        // Both hooks are empty here and run in this order, after the binding, presenter and
        // context are set.
        initView();
        initData();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    /**
     * 重启整个APP
     *
     */
    public void clearAndRestartApp() {
        // Uses the package's launch intent; CLEAR_TASK together with NEW_TASK removes the current
        // task's activities, this one included, and starts the launch activity in a fresh task.
        final Intent intent =
                getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Log.d("---当前 ", "重新启动app，打印包名=" + getApplication().getPackageName());
    }


    /**
     * One callback per activity instance, so each live BaseActivity handles every event on its
     * own.
     */
    BTRcspEventCallback btRcspEventCallback = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Statuses 1 and 4 both count as connected; 0 and 2 are ignored when Address.PID is
            // 11, and that early return also skips the status log below. Any other status is only
            // logged.
            switch (status) {
                case 1:
                case 4:
                    onConnected(device);
                    break;
                case 0:
                    if (Address.PID == 11) {
                        return;
                    }
                    onDisConnected(device);
                    break;
                case 2://重连中
                    if (Address.PID == 11) {
                        return;
                    }
                    onReconnectDevice(device, status);
                    break;
            }
            Log.e("---连接状态 ", status + " ");
        }

        // Forwards the full settings response to listeners and caches the work mode and key
        // settings in Constant, replacing the default WORK_MODE of 1 and the null key list.
        @Override
        public void onDeviceSettingsInfo(BluetoothDevice device, int isBleConnected, ADVInfoResponse dataInfo) {
            super.onDeviceSettingsInfo(device, isBleConnected, dataInfo);
            Log.e("---设备信息 ", dataInfo.toString());

            ListenerManager.getInstance().setSeviceInfoChange(dataInfo);

            // 记录当前模式
            Constant.WORK_MODE = dataInfo.getWorkModel();
            Constant.keySettingsList = dataInfo.getKeySettingsList();
        }

        // Only command id 194 is handled: it is cast to NotifyAdvInfoCmd and its battery and
        // charging fields are copied into a new ADVInfoResponse, so listeners get the same type as
        // from onDeviceSettingsInfo but with only those fields filled.
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
            super.onDeviceCommand(device, cmd);
            if (cmd.getId() == 194) {
                NotifyAdvInfoCmd NotifyAdvInfoCmd = (NotifyAdvInfoCmd) cmd;
                NotifyAdvInfoParam param = NotifyAdvInfoCmd.getParam();

                ADVInfoResponse dataInfo = new ADVInfoResponse();
                dataInfo.setLeftDeviceQuantity(param.getLeftDeviceQuantity());// 左耳电量
                dataInfo.setRightDeviceQuantity(param.getRightDeviceQuantity()); //右耳电量
                dataInfo.setChargingBinQuantity(param.getChargingBinQuantity()); //充电仓电量
                dataInfo.setLeftCharging(param.isLeftCharging());
                dataInfo.setRightCharging(param.isRightCharging());

                ListenerManager.getInstance().setSeviceInfoChange(dataInfo);
                // Battery levels are also kept on the selected device when there is one;
                // onDisConnected sets it to null.
                if (Address.currentSelectDevice != null) {
                    Address.currentSelectDevice.setLeftBattery(param.getLeftDeviceQuantity());
                    Address.currentSelectDevice.setRightBattery(param.getRightDeviceQuantity());
                }
            }
        }

        @Override
        public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModeList) {
            super.onVoiceModeList(device, voiceModeList);
            Log.e("---设备所有声音模式 ", voiceModeList.toString());

            ListenerManager.getInstance().setAllVoiceMode(voiceModeList);
        }

        // Only the mode value is forwarded, not the VoiceMode object.
        @Override
        public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
            super.onCurrentVoiceMode(device, voiceMode);
            Log.e("---设备声音模式 ", voiceMode.toString());
            ListenerManager.getInstance().setVoiceMode(voiceMode.getMode());

        }

        @Override
        public void onVolumeChange(BluetoothDevice device, VolumeInfo volume) {
            super.onVolumeChange(device, volume);
            Log.e("---设备音量 ", volume.toString());
            ListenerManager.getInstance().setVolumeChange(volume);
        }

        // Logs the preset as JSON through Gson, then forwards it unchanged.
        @Override
        public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
            super.onEqPresetChange(device, eqPresetInfo);
            Log.e("---均衡器预设值 ", new Gson().toJson(eqPresetInfo));

            ListenerManager.getInstance().setEqPresetChange(eqPresetInfo);

        }

        @Override
        public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
            super.onEqChange(device, eqInfo);
            Log.e("---均衡器效果信息 ", eqInfo.toString());
            ListenerManager.getInstance().setEqInfoChange(eqInfo);

        }
    };

    /**
     * Marks the link as up, takes the saved DeviceInfoBean for this MAC or builds one from
     * address, name and Address.PID, and passes it to addDevice in both cases, so a new device
     * gets stored and a known one is saved again.
     */
    private void onConnected(BluetoothDevice device) {
        Log.e("---连接成功 ", device.getAddress() + " " + device.getName());
        Address.BLE_CONNECT = true;
        Address.CLASSICAL_MAC = device.getAddress();

        DeviceInfoBean deviceListBean = new SharePreferencesUtil().getDevice(Application.getAppContext(), device.getAddress());
        if (deviceListBean != null) {//记录切换上一次的设备
            Address.currentSelectDevice = deviceListBean;
        } else {
            Address.currentSelectDevice = new DeviceInfoBean(device.getAddress(), device.getName(), Address.PID);
        }
        new SharePreferencesUtil().addDevice(context, Address.currentSelectDevice);
        LocationUtils.getInstance().startLocation(device.getAddress()); //校准位置
        // After this, the next reconnect event counts as 1 again and schedules a retry.
        reconnectCount = 0;
        // Every successful connect opens DeviceListActivity from the instance that is the current
        // activity.
        if (AppManager.getAppManager().currentActivity() == this) {
            startActivity(DeviceListActivity.class);
        }

        // Listeners are notified last, after Address has been updated, so they read the new state.
        ListenerManager.getInstance().setStateChange();

    }

    /**
     * Clears the connected flag and the selected device, then moves the top screen to
     * DeviceListActivity when this instance is the one on top.
     */
    private void onDisConnected(BluetoothDevice device) {
        Log.e("---连接断开 ", device.getAddress() + " " + device.getName());
        Address.BLE_CONNECT = false;
        Address.currentSelectDevice = null;

        LocationUtils.getInstance().startLocation(device.getAddress()); //校准位置

        // Read once, before finishActivity runs, and used by both checks below.
        boolean isCurrent = AppManager.getAppManager().currentActivity() == this;
        if (isCurrent) {
            // Matches on a substring of the local class name, so the device list screen itself is
            // not finished.
            if (!AppManager.getAppManager().currentActivity().getLocalClassName().contains("DeviceListActivity")) {
                AppManager.getAppManager().finishActivity(AppManager.getAppManager().currentActivity());
            }
        }
        // Launching also requires the app's process to be in the foreground; otherwise only state
        // and listeners are updated.
        if (isCurrent && isAppForeground(context)) {
            startActivity(DeviceListActivity.class);
        }

        ListenerManager.getInstance().setStateChange();
    }

    private void onReconnectDevice(BluetoothDevice device, int status) {
        // The count goes up before the debounce check, so events less than 1000 ms apart still
        // count but schedule nothing. With MAX_RECONNECT = 1, the first event schedules one
        // connectDevice after 2000 ms. The next event that passes the debounce has a count of 2,
        // so it logs the failure and resets the count to 0. The event after that retries again.
        // That give-up branch and a successful connect reset the count, and it is kept per
        // activity instance.
        reconnectCount++;
        long now = System.currentTimeMillis();
        if (now - lastReconnectTime < RECONNECT_DEBOUNCE_MS) {
            return;
        }
        lastReconnectTime = now;
        if (reconnectCount <= MAX_RECONNECT) {
            Log.e("---失败重连", "连接失败，" + RECONNECT_DELAY_MS + "ms 后进行第 " + reconnectCount + " 次重连");
            // The retry is posted to the main looper and passes the same BluetoothDevice to
            // connectDevice 2000 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> RCSPController.getInstance().connectDevice(device), RECONNECT_DELAY_MS);
        } else {
            Log.e("---连接失败 ", status + " ");
            reconnectCount = 0;
        }
    }

    /**
     * True only if a running process named after this package has IMPORTANCE_FOREGROUND; a null
     * process list gives false.
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = ams.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d("---BaseActivity ", "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (runningAppProcessInfo.processName.equals(context.getPackageName()) &&
                    runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检验数据
     *
     * @return true检验正确
     */
    public boolean checkEdit(String phoneNumber, String rgex) {
        // Null or empty input gives false. Otherwise the whole string must match: with the pattern
        // \d{5}, "12345" passes and "12345x" fails. The pattern is compiled on every call.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(rgex);
            Matcher matcher = pattern.matcher(phoneNumber);
            return matcher.matches();
        }
    }

    /**
     * 切换所需要的语言
     *
     * @param language
     */
    private void checkLocale(String language) {

        // Sets the JVM default locale and updates the base context's resources with a fresh
        // Configuration, whose other fields stay at their defaults, and an empty DisplayMetrics.
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, new DisplayMetrics());
    }

    /**
     * 设置状态栏全透明
     */
    public void setStatusBarFullTransparent() {
        // Gives an opaque white status bar with dark icons; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for setStatusBarColor to apply.
        Window window = getWindow();
        View decorView = window.getDecorView();
        //浅色状态栏，状态栏图标显示为深色
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        //给状态栏设置颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * 设置状态栏半透明
     */
    public void setHalfTransparent() {
        // Lets the layout extend under a translucent status bar; the stable flag keeps insets the
        // same when system bars change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 将屏幕字体变大
     */
    private void initFontScale() {
        // Edits the resources' Configuration in place and sets scaledDensity to 1.3 times density:
        // at density 2.0, scaledDensity is 2.6, so 10sp text is drawn at 26 px.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = 1.3f;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Runs before super.onCreate, so the activity is in AppManager's list before its own setup;
     * every subclass is fixed to portrait.
     */
    private void doBeforeSetcontentView() {
        AppManager.getAppManager().addActivity(this);
        //设置竖屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置状态栏正常模式
     */
    public void setStatusBarNormal() {
    }

    /**
     * 获取数据错误
     *
     * @param msg
     */
    @Override
    public abstract void showDataError(String msg);

    /**
     * 找到布局
     *
     * @return
     */
    public abstract E getViewBinding();

    /**
     * 无参启动Activity
     *
     * @param clazz 类型
     */
    public void startActivity(Class<?> clazz) {
        // Delegates with a null bundle, which adds no extras.
        startActivity(clazz, null);
    }

    public void startActivityForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(clazz, null, requestCode);
    }

    /**
     * Builds the intent as startActivity(Class, Bundle) does, but starts it for a result with
     * requestCode.
     */
    public void startActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 携带参数,无参数传null
     *
     * @param clazz 类型
     * @param bundle 数据
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

    }

    /**
     * short类型的吐司提醒
     *
     * @param strMsg 提示语
     */
    public void showShortToast(String strMsg) {
        // The four toast helpers only delegate to ToastUtil, by text or by string resource id.
        ToastUtil.showShort(strMsg);
    }

    /**
     * short类型的吐司提醒
     *
     * @param strResId 提示语id
     */
    public void showShortToast(int strResId) {
        ToastUtil.showShort(strResId);
    }

    /**
     * Long类型的吐司提醒
     *
     * @param strResId 提示语id
     */
    public void showLongToast(int strResId) {
        ToastUtil.showLong(strResId);
    }

    /**
     * Long类型的吐司提醒
     *
     * @param strMsg 提示语
     */
    public void showLongToast(String strMsg) {
        ToastUtil.showLong(strMsg);
    }


    /**
     * 检测网络
     */
    public boolean checkNetworkState() {
        // Returns false when there is no active network; otherwise returns that network's
        // isAvailable.
        boolean flag = false;
        //得到网络连接信息
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    /**
     * 判断是否开启自动旋转
     */
    public boolean checkRotation() {
        // ACCELEROMETER_ROTATION defaults to 0 when unset, and only 1 counts as enabled.
        int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (rotation == 1) {
            return true;//打开
        } else {
            return false;//关闭
        }
    }

    /**
     * childOnResume runs after the framework's onResume, and Application.mContext is then pointed
     * at this activity, so it tracks the most recently resumed screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        childOnResume();

        Application.mContext = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The presenter is unsubscribed, subclass cleanup runs through unRegisterSomething, the device
     * callback is removed so no more events reach this instance, and last the instance is handed
     * to AppManager.finishActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unsubcrible();
        }
        unRegisterSomething();
        RCSPController.getInstance().removeBTRcspEventCallback(btRcspEventCallback);

        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 其他需要unregister的操作
     */
    public void unRegisterSomething() {

    }


    /**
     * 返回键事件
     */
    public void onBackPressedEvent() {

    }

    /**
     * The back key runs the onBackPressedEvent hook and then finish before the default handling;
     * other keys go straight to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedEvent();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses override this to supply the presenter that onCreate stores; the base returns the
     * field.
     */
    public T getPresenter() {
        return mPresenter;
    }

    /**
     * 子类继续继承处理唯一事件
     */
    public void childOnResume() {

    }


}
