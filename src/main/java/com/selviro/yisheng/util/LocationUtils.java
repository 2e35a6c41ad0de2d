/*
 * Gets one location fix and stores it in the saved record of the device named by an address.
 * startLocation records the address, builds and configures the shared location client on first
 * use, registers the listener and starts the client if it is not running. On a GPS, network or
 * offline fix, the listener loads the device saved under that address and writes the address text,
 * coordinates and current time into it. It then saves the device back, stops the client and clears
 * the address. The singleton's client and classicsAddress are the state shared between the two
 * paths.
 */
package com.selviro.yisheng.util;

import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selviro.yisheng.Application;
import com.selviro.yisheng.bean.DeviceInfoBean;

public class LocationUtils {
    private static LocationUtils locationUtils;
    private LocationClient mLocationClient = null;
    private MyLocationListener myListener = new MyLocationListener();

    /**
     * Lazily created singleton, so the client, its options and the listener outlive each call and
     * are reused.
     */
    public static LocationUtils getInstance() {
        if (locationUtils == null) {
            locationUtils = new LocationUtils();
        }
        return locationUtils;
    }
    /**
     * Address of the device whose record the next accepted fix updates; each startLocation call
     * overwrites it, and stopLocation resets it.
     */
    String classicsAddress;
    //开始定位
    public void startLocation(String classicsAddress){
        this.classicsAddress=classicsAddress;
        // The client is configured only once; later calls keep the first options and listener. If
        // setup throws, the error is logged and start is tried only if the field was assigned.
        if (null == mLocationClient) {
            try {
                //声明LocationClient类 注意这个是百度的
                mLocationClient = new LocationClient(Application.getAppContext());
// 声明定位参数
                LocationClientOption option = new LocationClientOption();
                option.setIsNeedAddress(true);
                //可选，是否需要地址信息
//如果开发者需要获得当前点的地址信息，此处必须为true
                option.setNeedNewVersionRgc(true);
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//可选，设置定位模式
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
                option.setOpenGps(true);
//可选，设置是否使用gps
                option.setCoorType("bd09ll");
//可选，设置返回经纬度坐标类型
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
                option.setScanSpan(2000);
//可选，设置发起定位请求的间隔，int类型，单位ms
                option.setNeedDeviceDirect(true);
//可选，设置返回结果是否包含设备方向
                mLocationClient.setLocOption(option);
//需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
                //注册监听函数
                mLocationClient.registerLocationListener(myListener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("定位 初始化失败！","");
            }
        }
        // Skipping start on a running client means a repeat call while locating only switches the
        // target address.
        if (null != mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }
    private class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
//定位诊断信息，该方法可以获取定位错误或异常的原因
            Log.e("定位结果 Message", "locType=" + locType + " code=" + diagnosticType + " " + diagnosticMessage);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                return;
            }
            Log.e("定位结果",location.toString());
            // Any other location type is ignored without stopping, so the client keeps requesting
            // every 2000 ms until an accepted fix arrives.
            if (location.getLocType() == 61 || location.getLocType() == 161 || location.getLocType() == 66) {
//location.getLocType()获取定位类型，定位类型有如下几种：
//61：表示GPS定位结果
//161：表示网络定位结果
//66：离线定位结果
                DeviceInfoBean device=new SharePreferencesUtil().getDevice(Application.getAppContext(),classicsAddress);
                // If no device is saved under the address, the fix is discarded but the client is
                // still stopped below.
                if (device!=null){
                    device.setLocation(location.getAddrStr());
                    device.setLongitude(String.valueOf(location.getLongitude()));
                    device.setLatitude(String.valueOf(location.getLatitude()));
                    device.setLastConnectTime(System.currentTimeMillis());
                    new SharePreferencesUtil().addDevice(Application.getAppContext(),device);
                }
                stopLocation();
            }
        }
    }
    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        classicsAddress="";
    }

}
