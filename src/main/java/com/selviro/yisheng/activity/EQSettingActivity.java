/*
 * Lets the user pick an equalizer curve for the connected headset. The choices are four presets in
 * a horizontal list or three custom slots whose ten band gains are edited on the EqSeekBarView.
 * Every choice reaches the device through setEQ, which sends an EqRequest over the
 * BLEDeviceManager's DeviceCommManager on the listed PID values and hands the EqInfo to
 * RCSPController on other PIDs. Preset curves come from the static gain tables on the first path
 * and from the headset's own preset list, delivered later through the ListenerManager callback, on
 * the second. The chosen mode is saved under "eq_mode" and the custom curves are saved as a list,
 * so reopening the screen restores both.
 */
package com.selviro.yisheng.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.EqRequest;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.adapter.EqModeAdapter;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.bean.CustomModeBean;
import com.selviro.yisheng.bean.PresetModeBean;
import com.selviro.yisheng.databinding.ActivityEqsettingBinding;
import com.selviro.yisheng.util.MyUtil;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.EqSeekBarView;
import com.selviro.yisheng.weight.ListenerManager;
import com.selviro.yisheng.weight.PopSetName;

import java.util.ArrayList;
import java.util.List;

public class EQSettingActivity extends BaseActivity<BasePresenterI, ActivityEqsettingBinding> implements View.OnClickListener {
    /**
     * Mode saved under "eq_mode", read once in initData and used again when the headset's preset
     * list arrives: 0 to 3 for a preset, or 13 plus the slot index for a custom curve.
     */
    private int defultEqMode = 0;
    /**
     * Preset curves the headset reported in eqPresetChange; stays null until that callback runs,
     * and while it is null checkPresetMode does nothing on the RCSP path.
     */
    private List<EqInfo> eqInfos;
    /**
     * Labels for the preset list, paired by index with the drawables in img when
     * presetModeBeanList is built.
     */
    private String[] name;
    private int[] img;
    private EqModeAdapter eqModeAdapter;
    private List<PresetModeBean> presetModeBeanList;

    /**
     * Mode number written into custom and reset curves. It starts at 6 and becomes the index of
     * the headset's last preset once eqPresetChange runs. Because the field is static, its last
     * value carries over to later instances of this screen.
     */
    private static int EQ_MODE = 6;
    /**
     * One saved curve per custom slot, indexed by slot; it may be shorter than three, and
     * checkCustomMode pads it with flat curves.
     */
    private List<CustomModeBean> customModeBeanList;
    /**
     * Slot that slider releases and the reset button overwrite.
     */
    private int currentCustomPosition = 0;
    /**
     * Selection icons for the three custom slots, indexed like customModeBeanList.
     */
    private ImageView[] customEqIcons;

    /**
     * Ten band gains, one byte per band. On the DeviceCommManager path checkPresetMode maps
     * positions 0 to 3 onto the DEFAULT, CLASSIC, JAZZ and COUNTRY tables.
     */
    public static final byte[] DEFAULT_GAIN = new byte[]{-5, 3, 4, 0, 0, 3, -1, 1, -3, 5};
    public static final byte[] POP_MUSIC_GAIN = new byte[]{-5, -3, 4, 2, 1, 3, 0, 1, 2, 5};
    public static final byte[] ROCK_ROLL_GAIN = new byte[]{-5, 0, 3, 2, 2, 1, 0, 0, -2, 5};
    public static final byte[] CLASSIC_MUSIC_GAIN = new byte[]{-5, -2, 3, 1, -1, 3, 2, 2, 1, 5};
    public static final byte[] JAZZ_GAIN = new byte[]{0, 0, 0, 4, 4, 4, 0, 2, 3, 4};
    public static final byte[] COUNTRY_MUSIC_GAIN = new byte[]{-2, 0, 0, 2, 2, 0, 0, 0, 4, 4};

    @Override
    public ActivityEqsettingBinding getViewBinding() {
        return ActivityEqsettingBinding.inflate(getLayoutInflater());
    }

    private PopSetName popSetName;

    @Override
    protected void initData() {
        name = new String[]{getString(R.string.eq_default), getString(R.string.eq_classic), getString(R.string.eq_jazz), getString(R.string.eq_blues)};
        img = new int[]{
                R.drawable.select_eq_preset1,
                R.drawable.select_eq_preset2,
                R.drawable.select_eq_preset3,
                R.drawable.select_eq_preset4};
        customEqIcons = new ImageView[]{
                findViewById(R.id.iv_custom_eq1),
                findViewById(R.id.iv_custom_eq2),
                findViewById(R.id.iv_custom_eq3)};
        // eqChangeListener receives the headset's preset list in eqPresetChange; onDestroy clears
        // this registration.
        ListenerManager.getInstance().setEqChangeListener(eqChangeListener);
        RCSPController.getInstance().getEqInfo(RCSPController.getInstance().getUsingDevice(), null);
        defultEqMode = new SharePreferencesUtil().getInt(context, "eq_mode", 0);
        // The slider starts locked and only checkCustomMode unlocks it, so preset curves can't be
        // edited.
        mViewBinding.sbEq.setEnabled(false);
        // With no saved custom curves an empty list is used, and it is filled the first time a
        // slot is chosen.
        customModeBeanList = new SharePreferencesUtil().getCustomEq(this);
        if (customModeBeanList == null) {
            customModeBeanList = new ArrayList<>();
        }
        presetModeBeanList = new ArrayList<>();
        // name and img both hold four entries, so i stays in range for both.
        for (int i = 0; i < name.length; i++) {
            presetModeBeanList.add(new PresetModeBean(name[i], img[i]));
        }
        eqModeAdapter = new EqModeAdapter(R.layout.item_eq_preset);
        eqModeAdapter.setList(presetModeBeanList);
        mViewBinding.rvEqPreset.setAdapter(eqModeAdapter);
        mViewBinding.rvEqPreset.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.sbEq.setOnListener(onListener);
        mViewBinding.llCustomEq1.setOnClickListener(this);
        mViewBinding.llCustomEq2.setOnClickListener(this);
        mViewBinding.llCustomEq3.setOnClickListener(this);
        eqModeAdapter.setOnItemClickListener(onItemClickListener);
        mViewBinding.tvReset.setOnClickListener(this);
        // On these PIDs the saved mode is restored at once from the static tables; on other PIDs
        // it waits for eqPresetChange.
        if (Address.PID == 4 || Address.PID == 5
                || Address.PID == 7 || Address.PID == 8
                || Address.PID == 10 || Address.PID == 11) {
            // Values below 4 are indices into the four built-in gain tables. 13 to 15 are the
            // custom slots, so 14 gives slot 1. Any other value (a mode the headset reported)
            // selects nothing.
            if (defultEqMode < 4) {
                checkPresetMode(defultEqMode);
            } else if (defultEqMode > 12 && defultEqMode - 13 < customEqIcons.length) {
                checkCustomMode(defultEqMode - 13);
            }
        }
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String msg) {

    }

    @Override
    protected void onDestroy() {
        ListenerManager.getInstance().setEqChangeListener(null);
        super.onDestroy();
    }

    /**
     * Reacts to the slider, which is only enabled while a custom slot is selected.
     */
    EqSeekBarView.OnListener onListener = new EqSeekBarView.OnListener() {
        @Override
        public void onStop(List<Float> list) {
            // The released slider values become the current slot's curve. The whole list is saved
            // before sending, so the edit is kept even when setEQ finds no connection.
            EqInfo eqInfo = new EqInfo(EQ_MODE, MyUtil.float2ByteArray(list));
            CustomModeBean customModeBean = customModeBeanList.get(currentCustomPosition);
            customModeBean.setEqInfoList(eqInfo);
            customModeBeanList.set(currentCustomPosition, customModeBean);
            new SharePreferencesUtil().setCustomEq(context, customModeBeanList);
            setEQ(eqInfo);
        }

        // Intermediate drag values are ignored; only a release stores and sends.
        @Override
        public void onChange(List<Float> list) {

        }
    };

    /**
     * Pushes one curve to the connected device. Both branches discard the outcome, because the
     * callbacks are empty or null.
     */
    private void setEQ(EqInfo eqInfo) {
        Log.e("---设置EQ ", "" + eqInfo.getMode());
        // Only these PIDs send over DeviceCommManager.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8
                || Address.PID == 10 || Address.PID == 11) {
            DeviceCommManager defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
            // With no DeviceCommManager the curve is dropped silently; callers have already
            // updated the screen and storage.
            if (defaultDeviceCommManager == null) return;
            byte[] eqValues = eqInfo.getValue();
            byte[] eqByteValues = new byte[eqValues.length];
            for (int i = 0; i < eqByteValues.length; i++) {
                eqByteValues[i] = (byte) Math.round(eqValues[i]);
            }
            // The mode byte is the preset index 0 to 3, or EQ_MODE for custom curves.
            defaultDeviceCommManager.sendRequest(new EqRequest((byte) eqInfo.getMode(), eqByteValues), new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object o) {

                }

                @Override
                public void onTimeout(Request request) {

                }
            });
        } else {
            // Other devices get the EqInfo over RCSP, on the device RCSPController currently uses.
            RCSPController.getInstance().configEqInfo(RCSPController.getInstance().getUsingDevice(), eqInfo, null);
        }
    }

    ListenerManager.EqChangeListener eqChangeListener = new ListenerManager.EqChangeListener() {
        @Override
        public void eqPresetChange(EqPresetInfo eqPresetInfo) {
            eqInfos = eqPresetInfo.getEqInfos();
            // Custom curves take the last preset index as their mode; for example, 10 reported
            // presets give 9.
            EQ_MODE = eqInfos.size() - 1;
            // Restores the saved mode now that presets exist. An index inside the list selects
            // that preset, and a value above 12 selects custom slot value minus 13, so 15 gives
            // slot 2.
            if (defultEqMode < eqInfos.size()) {
                checkPresetMode(defultEqMode);
            } else if (defultEqMode > 12) {
                currentCustomPosition = defultEqMode - 13;
                checkCustomMode(currentCustomPosition);
            }

        }

        @Override
        public void eqInfoChange(EqInfo eqInfo) {
        }
    };
    /**
     * A tap in the preset list passes the adapter position straight to checkPresetMode.
     */
    OnItemClickListener onItemClickListener = (adapter, view, position) -> {
        checkPresetMode(position);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_custom_eq1:
                checkCustomMode(0);
                break;
            case R.id.ll_custom_eq2:
                checkCustomMode(1);
                break;
            case R.id.ll_custom_eq3:
                checkCustomMode(2);
                break;
            case R.id.tv_reset:
                // Reset flattens the current custom slot to ten zero gains, then saves it, sends
                // it and redraws the slider.
                byte[] value = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                EqInfo eqInfo = new EqInfo(EQ_MODE, value);
                CustomModeBean customModeBean = customModeBeanList.get(currentCustomPosition);
                customModeBean.setEqInfoList(eqInfo);
                customModeBeanList.set(currentCustomPosition, customModeBean);
                new SharePreferencesUtil().setCustomEq(context, customModeBeanList);
                setEQ(eqInfo);
                mViewBinding.sbEq.showData(MyUtil.byte2FloatList(value));
                break;
        }
    }

    /**
     * Selects custom slot 0 to 2. It clears the preset highlight, marks the slot's icon and
     * unlocks the slider, creates any missing slots, then sends and shows the slot's curve.
     */
    private void checkCustomMode(int position) {
        // Passes -1, an index no preset item has, to the adapter.
        eqModeAdapter.setCurrentPosition(-1);
        for (int i = 0; i < customEqIcons.length; i++) {
            customEqIcons[i].setSelected(false);
        }
        customEqIcons[position].setSelected(true);
        mViewBinding.sbEq.setEnabled(true);
        currentCustomPosition = position;
        // Pads the list with flat curves up to position. Choosing slot 2 with one saved slot adds
        // two, numbered 2 and 3 in R.string.eq_custom.
        if (customModeBeanList.size() <= position) {
            int size = customModeBeanList.size();
            for (int i = 0; i < (position + 1) - size; i++) {
                CustomModeBean customModeBean = new CustomModeBean(getString(R.string.eq_custom, (size + i + 1)));
                customModeBean.setEqInfoList(new EqInfo(EQ_MODE, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
                customModeBeanList.add(customModeBean);
            }
            new SharePreferencesUtil().setCustomEq(context, customModeBeanList);
        }
        setEQ(customModeBeanList.get(position).getEqInfoList());
        mViewBinding.sbEq.showData(MyUtil.byte2FloatList(customModeBeanList.get(position).getEqInfoList().getValue()));
        // custom modes are stored with an offset of 13
        new SharePreferencesUtil().putInt(context, "eq_mode", position + 13);
        mViewBinding.tvReset.setVisibility(View.VISIBLE);
    }

    /**
     * Selects a preset: it sends the curve, shows it on the locked slider, clears the custom
     * icons, saves the index and hides reset.
     */
    private void checkPresetMode(int position) {
        if (Address.PID == 4 || Address.PID == 5
                || Address.PID == 7 || Address.PID == 8
                || Address.PID == 10 || Address.PID == 11) {
            // A position outside 0 to 3 matches no case, so nothing is sent, but the selection and
            // the saved mode still change.
            switch (position) {
                case 0:
                    setEQ(new EqInfo(position, DEFAULT_GAIN));
                    mViewBinding.sbEq.showData(MyUtil.byte2FloatList(DEFAULT_GAIN));
                    break;
                case 1:
                    setEQ(new EqInfo(position, CLASSIC_MUSIC_GAIN));
                    mViewBinding.sbEq.showData(MyUtil.byte2FloatList(CLASSIC_MUSIC_GAIN));
                    break;
                case 2:
                    setEQ(new EqInfo(position, JAZZ_GAIN));
                    mViewBinding.sbEq.showData(MyUtil.byte2FloatList(JAZZ_GAIN));
                    break;
                case 3:
                    setEQ(new EqInfo(position, COUNTRY_MUSIC_GAIN));
                    mViewBinding.sbEq.showData(MyUtil.byte2FloatList(COUNTRY_MUSIC_GAIN));
                    break;
            }
            for (int i = 0; i < customEqIcons.length; i++) {
                customEqIcons[i].setSelected(false);
            }
            eqModeAdapter.setCurrentPosition(position);
            mViewBinding.sbEq.setEnabled(false);
            new SharePreferencesUtil().putInt(context, "eq_mode", position);
            mViewBinding.tvReset.setVisibility(View.GONE);
        } else {
            // Until the headset has reported its presets there is no curve to send, so the tap is
            // ignored.
            if (eqInfos == null) return;
            for (int i = 0; i < customEqIcons.length; i++) {
                customEqIcons[i].setSelected(false);
            }
            eqModeAdapter.setCurrentPosition(position);
            // Sends the headset's own curve for that index, which carries its own mode number.
            setEQ(eqInfos.get(position));
            mViewBinding.sbEq.setEnabled(false);
            mViewBinding.sbEq.showData(MyUtil.byte2FloatList(eqInfos.get(position).getValue()));
            new SharePreferencesUtil().putInt(context, "eq_mode", position);
            mViewBinding.tvReset.setVisibility(View.GONE);
        }
    }
}
