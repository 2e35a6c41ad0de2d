/*
 * Loads the headset's saved record by MAC address and fills in the name, the location text and the
 * last connect time. When the record holds coordinates, it also places a map marker and shows the
 * distance from the phone's last known location. The clicks toggle a sound through MediaPlayUtils
 * and open a popup whose rows each build a map-app route URI from the same coordinates. The
 * MapView's lifecycle is forwarded from onResume, onPause and unRegisterSomething.
 */
package com.selviro.yisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.databinding.ActivityFindHeadsetBinding;
import com.selviro.yisheng.databinding.ViewMapMarkerBinding;
import com.selviro.yisheng.util.MyUtil;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.MediaPlayUtils;
import com.selviro.yisheng.weight.PopBottom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Find my headset: the place where the headset was last seen (saved by LocationUtils on connect
 * and disconnect) on the map, its distance from the phone, navigation there in a map app, and a
 * sound played on the headset.
 */
public class FindHeadsetActivity extends BaseActivity<BasePresenterI, ActivityFindHeadsetBinding> implements View.OnClickListener {
    /**
     * Stays null when there is neither a saved record nor a selected device. The screen then shows
     * only its default texts.
     */
    private DeviceInfoBean device;
    private PopBottom popBottom;
    /**
     * Local toggle state only. It is not read back from the player.
     */
    private boolean playing;

    @Override
    public ActivityFindHeadsetBinding getViewBinding() {
        return ActivityFindHeadsetBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        // With no selected device, the record is looked up under Address.CLASSICAL_MAC.
        String mac = Address.currentSelectDevice != null ? Address.currentSelectDevice.getMac() : Address.CLASSICAL_MAC;
        // The saved record holds the last location; the selected device object may be older.
        device = new SharePreferencesUtil().getDevice(context, mac);
        if (device == null) device = Address.currentSelectDevice;

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.ivPlay.setOnClickListener(this);
        mViewBinding.llDeviceLocation.setOnClickListener(this);
        // The listeners are set before this return, so back still works without a device.
        if (device == null) return;

        mViewBinding.tvName.setText(device.getName());
        mViewBinding.tvLocation.setText(device.getLocation());
        // A time of 0 or less is taken as unknown, and the layout's default text stays.
        if (device.getLastConnectTime() > 0) {
            mViewBinding.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(device.getLastConnectTime())));
        }
        LatLng place = devicePlace();
        // Without parsable coordinates, no marker is placed and no distance is shown.
        if (place == null) return;

        ViewMapMarkerBinding marker = ViewMapMarkerBinding.inflate(getLayoutInflater());
        marker.tvName.setText(device.getName());
        mViewBinding.mapView.getMap().addOverlay(new MarkerOptions().position(place)
                .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.view2Bitmap(marker.getRoot()))));
        mViewBinding.mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(place, 17));

        LatLng phone = phonePlace();
        if (phone != null) {
            // Left empty when phonePlace finds no location.
            mViewBinding.tvDistance.setText(MyUtil.formatDistance(DistanceUtil.getDistance(phone, place)));
        }
    }

    private LatLng devicePlace() {
        // Empty or non-numeric coordinates both yield null, and callers treat that as "no place".
        if (TextUtils.isEmpty(device.getLatitude()) || TextUtils.isEmpty(device.getLongitude())) return null;
        try {
            return new LatLng(Double.parseDouble(device.getLatitude()), Double.parseDouble(device.getLongitude()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private LatLng phonePlace() {
        // GPS is tried first, then network. Missing location permission throws SecurityException,
        // which here means no location.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return l == null ? null : new LatLng(l.getLatitude(), l.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                // Each tap flips the state first, so taps alternate between play and stop.
                playing = !playing;
                if (playing) {
                    MediaPlayUtils.getInstance().play();
                } else {
                    MediaPlayUtils.getInstance().stop();
                }
                mViewBinding.ivPlay.setSelected(playing);
                break;
            case R.id.ll_device_location:
                // Without coordinates there is nothing to route to, so the popup is not opened.
                if (device == null || devicePlace() == null) {
                    ToastUtil.showShort(getString(R.string.device_not_connected));
                    return;
                }
                // Created once and reused on later taps.
                if (popBottom == null) {
                    popBottom = new PopBottom(this);
                    popBottom.setOnPopClick(onPopClick);
                }
                popBottom.showInfo();
                popBottom.showPopupWindow();
                break;
        }
    }

    /** The three rows read Amap, Baidu Maps and Tencent Maps (PopBottom.showInfo). */
    private final PopBottom.OnPopClick onPopClick = new PopBottom.OnPopClick() {
        @Override
        public void clickPhotograph() {
            navigate("androidamap://route?sourceApplication=yisheng&dlat=%s&dlon=%s&dev=0&t=0");
        }

        @Override
        public void clickAlbum() {
            navigate("baidumap://map/direction?destination=%s,%s&coord_type=bd09ll&mode=walking");
        }

        @Override
        public void clickCancel() {
            navigate("qqmap://map/routeplan?type=walk&tocoord=%s,%s");
        }
    };

    private void navigate(String uriPattern) {
        popBottom.dismiss();
        // Not null here, because the popup opens only after the same check in onClick.
        LatLng place = devicePlace();
        // %s prints each double through its toString. For example, 22.54 and 113.95 fill
        // dlat=22.54&dlon=113.95.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, uriPattern, place.latitude, place.longitude)));
        // No installed app handles the URI's scheme, so a toast is shown instead of calling
        // startActivity.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showShort(getString(R.string.app_market_not_installed));
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewBinding.mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mViewBinding.mapView.onPause();
    }

    @Override
    public void unRegisterSomething() {
        super.unRegisterSomething();
        // Stops the sound when the screen goes away, so it does not keep playing.
        MediaPlayUtils.getInstance().stop();
        mViewBinding.mapView.onDestroy();
    }

    @Override
    public void showDataError(String msg) {
    }

    @Override
    public void showContentView() {
    }
}
