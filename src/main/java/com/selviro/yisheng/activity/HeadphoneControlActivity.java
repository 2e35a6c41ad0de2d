/*
 * Shows and edits which function each earbud touch gesture performs (single, double and triple
 * click, long press) for the side picked with the left and right tabs. The labels come from one of
 * two sources chosen by PID. Some devices use a key-index map read through DeviceCommManager. The
 * rest use the KeySettings list that RCSPController sends. Tapping a row stores its gesture code
 * in action and its TextView in selectView, then opens PopHeadphontControl. The choice returns
 * through onPopClick, which writes the label, sends it to the device and then rewrites the
 * KeySettings list.
 */
package com.selviro.yisheng.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.cmd.request.KeyRequest;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.databinding.ActivityHeadphoneControlBinding;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.PopHeadphontControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadphoneControlActivity extends BaseActivity<BasePresenterI, ActivityHeadphoneControlBinding> implements View.OnClickListener {
    /**
     * Entries in RCSP form (keyNum is the side, then the action code and the function value). It
     * is assigned from Constant.keySettingsList, so edits in onPopClick change that same list
     * object.
     */
    private List<ADVInfoResponse.KeySettings> keySettingsList = new ArrayList<>();
    /**
     * Maps device key index 1 to 8 (odd is left, even is right) to a function value, and each
     * update replaces it whole. It is empty until the first reply, so lookups before then give
     * null and the rows show no text.
     */
    private Map<Integer, Integer> keySettings = new HashMap<>();
    /**
     * Maps function value to label for the RCSP path. It is built from Constant.KeypadView and
     * read only by setAction.
     */
    private Map<Integer, String> mapList;
    /**
     * Maps function value to label for the key-index path. It is built from
     * Constant.KeypadView_S920.
     */
    private Map<Integer, String> mapList_s920 = new HashMap<>();
    /**
     * Gesture code of the row opened last: 1 single, 2 double, 4 triple, 3 long press. setAction
     * and KeySettings.getAction use the same codes.
     */
    private int action;
    /**
     * Holds Constant.EAR.LEFT or RIGHT and is set only by checkHeadPhone. It picks odd or even key
     * indices and the keyNum of new entries.
     */
    private int ear; //点击1为左耳机
    private int[] keyValues;
    private String[] keyLabels;
    private int[] keyValuesS920;
    private String[] keyLabelsS920;
    /**
     * The row label that the open popup will overwrite.
     */
    private TextView selectView;
    private PopHeadphontControl popHeadphontControl;
    /**
     * Bound to the main looper, so the delayed work in initKeySettings runs on the UI thread and
     * may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public ActivityHeadphoneControlBinding getViewBinding() {
        return ActivityHeadphoneControlBinding.inflate(getLayoutInflater());
    }

    @Override
    public void showContentView() {
    }

    @Override
    public void showDataError(String message) {

    }


    @Override
    protected void initData() {
        keyLabels = Constant.KeypadView.getKeys();
        keyValues = Constant.KeypadView.VALUES;

        keyLabelsS920 = Constant.KeypadView_S920.getKeys();
        keyValuesS920 = Constant.KeypadView_S920.VALUES;
        // For PIDs 5, 7, 8 and 10 the last S920 entry is left out, so a key set to that value
        // shows no label. Both loops index keyValuesS920 by the string count, so VALUES must be at
        // least as long as getKeys().
        if (Address.currentSelectDevice.getPid() == 5 || Address.currentSelectDevice.getPid() == 7 || Address.currentSelectDevice.getPid() == 8 || Address.currentSelectDevice.getPid() == 10) {
            for (int i = 0; i < keyLabelsS920.length - 1; i++) {
                mapList_s920.put(keyValuesS920[i], keyLabelsS920[i]);
            }
        } else {
            for (int i = 0; i < keyLabelsS920.length; i++) {
                mapList_s920.put(keyValuesS920[i], keyLabelsS920[i]);
            }
        }

        keySettingsList = Constant.keySettingsList;
        mapList = new HashMap<>();
        // Entries are paired by index, so VALUES needs at least as many elements as getKeys(). If
        // two entries share a value, the later label wins.
        for (int i = 0; i < keyLabels.length; i++) {
            mapList.put(keyValues[i], keyLabels[i]);
        }
        // Runs before any reply arrives, so the left tab starts selected with whatever the shared
        // list or the empty map holds.
        checkHeadPhone(Constant.EAR.LEFT);

        ///不同产品显示不同图片
        mViewBinding.rlDevice.setBackgroundResource(Address.currentSelectDevice.getPid() == 1 ? R.mipmap.home_device : Address.currentSelectDevice.getPid() == 2 ? R.mipmap.control_device900 : Address.currentSelectDevice.getPid() == 4 ? R.mipmap.control_device920 : Address.currentSelectDevice.getPid() == 5 || Address.currentSelectDevice.getPid() == 10 ? R.mipmap.icon_keysetting_clip : Address.currentSelectDevice.getPid() == 7 ? R.mipmap.icon_keysetting_s200pro : Address.currentSelectDevice.getPid() == 8 ? R.mipmap.ic_device : Address.currentSelectDevice.getPid() == 9 ? R.mipmap.ic_keysetting_frre6 : Address.currentSelectDevice.getPid() == 6 ? R.mipmap.ic_s200 : Address.currentSelectDevice.getPid() == 11 ? R.mipmap.icon_keysetting_s80ultra : Address.currentSelectDevice.getPid() == 12 ? R.mipmap.ic_keysetting_frre7 : R.mipmap.control_devices100);
        mViewBinding.ivTouch.setVisibility(Address.currentSelectDevice.getPid() == 1 ? View.VISIBLE : View.INVISIBLE);
        mViewBinding.ivTouch2.setVisibility(Address.currentSelectDevice.getPid() == 1 ? View.VISIBLE : View.INVISIBLE);

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.tvLeft.setOnClickListener(this);
        mViewBinding.tvRight.setOnClickListener(this);
        mViewBinding.llClick.setOnClickListener(this);
        mViewBinding.llDoubleClick.setOnClickListener(this);
        mViewBinding.llThreeClick.setOnClickListener(this);
        mViewBinding.llLongPress.setOnClickListener(this);
        initKeySettings();
    }

    /**
     * Waits 100 ms, asks the device for its key settings and observes the result with this
     * activity as owner. It returns at once when there is no DeviceCommManager. Each successful
     * KeyRequest calls it again, so earlier observers are removed first. Without that, every call
     * would add one more observer and each update would be applied several times.
     */
    private void initKeySettings() {
        DefaultDeviceCommManager manager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
        if (manager == null) return;
        handler.postDelayed(() -> {
            manager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireKeySettings());
            manager.getDeviceKeySettings().removeObservers(this);
            manager.getDeviceKeySettings().observe(this, settings -> {
                if (settings == null) return;
                keySettings = settings;
                // Only the half that matches ear is applied. For example, with the right tab
                // shown, index 6 fills the triple click row.
                for (int i = 1; i < 9; i++) { //只需要判断左右耳的单击、双击、三击、长按
                    //i:1、2、3、4..
                    Integer intValue = keySettings.get(i);
                    if (ear == Constant.EAR.LEFT) {
                        if (i % 2 == 1) {
                            switch (i) {
                                case 1: //左单击
                                    mViewBinding.tvClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 3: //左双击
                                    mViewBinding.tvDoubleClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 5: //左三击
                                    mViewBinding.tvThreeClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 7: //左长按
                                    mViewBinding.tvLongPress.setText(mapList_s920.get(intValue));
                                    break;
                            }
                        }
                    } else { //右耳机
                        if (i % 2 == 0) {
                            switch (i) {
                                case 2: //右单击
                                    mViewBinding.tvClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 4: //右双击
                                    mViewBinding.tvDoubleClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 6: //右三击
                                    mViewBinding.tvThreeClick.setText(mapList_s920.get(intValue));
                                    break;
                                case 8: //右长按
                                    mViewBinding.tvLongPress.setText(mapList_s920.get(intValue));
                                    break;
                            }
                        }
                    }
                }
            });
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // These codes must match setAction and the keyIndex table in onPopClick: triple click is 4
        // and long press is 3, which is not the order of the rows.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_left:
                checkHeadPhone(Constant.EAR.LEFT);
                break;
            case R.id.tv_right:
                checkHeadPhone(Constant.EAR.RIGHT);
                break;
            case R.id.ll_click://单击
                action = 1;
                showSelectPop(mViewBinding.tvClick);
                break;
            case R.id.ll_double_click://双击
                action = 2;
                showSelectPop(mViewBinding.tvDoubleClick);
                break;
            case R.id.ll_three_click://三击
                action = 4;
                showSelectPop(mViewBinding.tvThreeClick);
                break;
            case R.id.ll_long_press://长按
                action = 3;
                showSelectPop(mViewBinding.tvLongPress);
                break;
        }
    }

    /**
     * Stores the side in ear, restyles the tabs, shows that side's touch area and refills the four
     * rows. PIDs 4, 5, 7, 8, 10 and 11 read the key-index map; for example, the right long press
     * row uses index 8. Other PIDs scan the KeySettings list. The PID comes from Address.PID here,
     * but initData reads it from Address.currentSelectDevice.
     */
    private void checkHeadPhone(int type) {
        ear = type;
        // The selected tab is drawn in white.
        mViewBinding.tvLeft.setTextColor(type == Constant.EAR.LEFT ? Color.WHITE : getColor(R.color.color_333333));
        mViewBinding.tvRight.setTextColor(type == Constant.EAR.RIGHT ? Color.WHITE : getColor(R.color.color_333333));
        mViewBinding.tvLeft.setSelected(type == Constant.EAR.LEFT);
        mViewBinding.tvRight.setSelected(type == Constant.EAR.RIGHT);
        mViewBinding.rlLeftTouch.setVisibility(type == Constant.EAR.LEFT ? View.VISIBLE : View.GONE);
        mViewBinding.rlRightTouch.setVisibility(type == Constant.EAR.RIGHT ? View.VISIBLE : View.GONE);
        if (Address.PID == 5 || Address.PID == 4 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
            mViewBinding.tvClick.setText(mapList_s920.get(Constant.EAR.LEFT == type ? keySettings.get(1) : keySettings.get(2)));
            mViewBinding.tvDoubleClick.setText(mapList_s920.get(Constant.EAR.LEFT == type ? keySettings.get(3) : keySettings.get(4)));
            mViewBinding.tvThreeClick.setText(mapList_s920.get(Constant.EAR.LEFT == type ? keySettings.get(5) : keySettings.get(6)));
            mViewBinding.tvLongPress.setText(mapList_s920.get(Constant.EAR.LEFT == type ? keySettings.get(7) : keySettings.get(8)));
            return;
        }


        // Only entries whose keyNum equals the chosen side are applied, and a row with no match
        // keeps its old text. The loop local keySettings hides the map field of the same name.
        for (int i = 0; i < keySettingsList.size(); i++) {
            ADVInfoResponse.KeySettings keySettings = keySettingsList.get(i);
            int action = keySettings.getAction();
            if (keySettings.getKeyNum() == Constant.EAR.LEFT && type == Constant.EAR.LEFT) {
                setAction(action, keySettings);
            } else if (keySettings.getKeyNum() == Constant.EAR.RIGHT && type == Constant.EAR.RIGHT) {
                setAction(action, keySettings);
            }
        }
    }

    /**
     * Sends one entry to its row by action code and shows the label mapped from its function
     * value. Any other code changes nothing.
     */
    private void setAction(int action, ADVInfoResponse.KeySettings keySettings) {
        if (action == 1) {
            mViewBinding.tvClick.setText(mapList.get(keySettings.getFunction()));
        } else if (action == 2) {
            mViewBinding.tvDoubleClick.setText(mapList.get(keySettings.getFunction()));
        } else if (action == 4) {
            mViewBinding.tvThreeClick.setText(mapList.get(keySettings.getFunction()));
        } else if (action == 3) {
            mViewBinding.tvLongPress.setText(mapList.get(keySettings.getFunction()));
        }
    }

    /**
     * Keeping the row in selectView lets onPopClick write the chosen label back to it.
     */
    private void showSelectPop(TextView view) {
        selectView = view;
        // The popup is built for each row opened, so it starts at that row's current label.
        popHeadphontControl = new PopHeadphontControl(context, selectView.getText().toString());
        popHeadphontControl.setOnPopClick(onPopClick);
        popHeadphontControl.showPopupWindow();
    }

    /**
     * Reads the chosen function value from the static PopHeadphontControl.function, not from s, so
     * that field must hold the selection when this runs.
     */
    PopHeadphontControl.OnPopClick onPopClick = new PopHeadphontControl.OnPopClick() {
        @Override
        public void onClick(String s) {
            selectView.setText(s);
            popHeadphontControl.dismiss();
            // For these PIDs the choice is also sent as a KeyRequest, and then the list update
            // below still runs.
            if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
                DefaultDeviceCommManager deviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
                // Without a manager the whole handler stops here, so the KeySettings list below is
                // not updated either.
                if (deviceCommManager == null) {
                    return;
                }
                // This holds the device key index for either side. Left gets 1,
                // 3, 5, 7 for single, double, triple and long; right gets 2, 4, 6, 8. For example,
                // a right triple click (action 4) sends 6. Any other action leaves 0.
                byte keyIndex = 0;
                if (ear == Constant.EAR.LEFT) {
                    if (action == 1) {
                        keyIndex = 1;
                    } else if (action == 2) {
                        keyIndex = 3;
                    } else if (action == 3) {
                        //长按
                        keyIndex = 7;
                    } else if (action == 4) {
                        keyIndex = 5;
                    }
                } else {
                    if (action == 1) {
                        keyIndex = 2;
                    } else if (action == 2) {
                        keyIndex = 4;
                    } else if (action == 3) {
                        //长按
                        keyIndex = 8;
                    } else if (action == 4) {
                        keyIndex = 6;
                    }

                }
                // The function value is narrowed to a byte, so only its low 8 bits are sent. On
                // completion the settings are read again and the labels refresh from the device. A
                // timeout does nothing.
                deviceCommManager.sendRequest(new KeyRequest(keyIndex, (byte) PopHeadphontControl.function), new DeviceCommManager.RequestCallback() {
                    @Override
                    public void onComplete(Request request, Object result) {
                        initKeySettings();
                    }

                    @Override
                    public void onTimeout(Request request) {

                    }
                });
            }


            // Covers a null Constant.keySettingsList; the new list is not shared.
            if (keySettingsList == null) {
                keySettingsList = new ArrayList<>();
            }
            // Matches are collected first and removed in a second loop, because removing inside a
            // for-each over the same list throws ConcurrentModificationException. After the add
            // below, exactly one entry remains for this side and action.
            List<ADVInfoResponse.KeySettings> removeKeySettingsList = new ArrayList<>();
            for (ADVInfoResponse.KeySettings keySettings : keySettingsList) {
                if (keySettings.getAction() == action && keySettings.getKeyNum() == ear) {
                    removeKeySettingsList.add(keySettings);
                }
            }

            for (ADVInfoResponse.KeySettings keySettings : removeKeySettingsList) {
                keySettingsList.remove(keySettings);
            }

            Log.e("---当前修改 ", "点击 " + action + " 耳朵 " + ear + " 功能 " + PopHeadphontControl.function);
            ADVInfoResponse.KeySettings keySettings = new ADVInfoResponse.KeySettings();
            keySettings.setAction(action);
            keySettings.setKeyNum(ear);
            keySettings.setFunction(PopHeadphontControl.function);
            keySettingsList.add(keySettings);
            // Passes the whole list, not only the changed entry, for the device RCSPController is
            // using, with no callback.
            RCSPController.getInstance().configKeySettings(RCSPController.getInstance().getUsingDevice(), keySettingsList, null);

        }
    };

}
