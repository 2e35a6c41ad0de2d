/*
 * Fills one headset row from a DeviceInfoBean: the name, a picture that imageOf picks from the
 * product id, and, where the row layout has an iv_select view, a selected state that marks the
 * connected headset. The state is read from the shared Address fields each time a row is bound.
 */
package com.selviro.yisheng.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.bean.DeviceInfoBean;

/**
 * Headset rows: picture by product id, name, and (in the home list) whether it is the connected one.
 * Used with item_device_list (home) and item_search_device_list (scan results).
 */
public class DeviceListAdapter extends BaseQuickAdapter<DeviceInfoBean, BaseViewHolder> {
    public DeviceListAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Maps a product id to a picture resource. Ids 5 and 10 share one picture, and any id not
     * listed, such as 0 or 3, falls back to the default case.
     */
    public static int imageOf(int pid) {
        switch (pid) {
            case 1: return R.mipmap.home_device;
            case 2: return R.mipmap.home_device900;
            case 4: return R.mipmap.img_deivce_920;
            case 5:
            case 10: return R.mipmap.add_device_clip;
            case 6: return R.mipmap.ic_device_s200;
            case 7: return R.mipmap.device_s200pro;
            case 8: return R.mipmap.ic_device;
            case 9: return R.mipmap.ic_device_free6;
            case 11: return R.mipmap.add_device_s80ultra;
            case 12: return R.mipmap.ic_device_free7;
            default: return R.mipmap.home_devices100;
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DeviceInfoBean item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setImageResource(R.id.iv_device, imageOf(item.getPid()));
        // This is null when the row layout has no iv_select, and such a row shows no connection
        // state.
        ImageView state = holder.getViewOrNull(R.id.iv_select);
        if (state != null) {
            // The row is selected only when a BLE link is up, a current device is set and both
            // MACs are equal; with BLE_CONNECT false, every row is drawn unselected.
            state.setSelected(Address.BLE_CONNECT && Address.currentSelectDevice != null
                    && item.getMac().equals(Address.currentSelectDevice.getMac()));
        }
    }
}
