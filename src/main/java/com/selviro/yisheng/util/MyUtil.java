/*
 * Static helpers that share no state: they convert EQ band values between float lists and ten-byte
 * arrays, check whether a location provider is on, format a distance with localized units, render
 * a View into a Bitmap, and ask whether music is playing or a call is active. Several of them read
 * the context from Application.getAppContext, so that context must exist before they are called.
 */
package com.selviro.yisheng.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.selviro.yisheng.Application;
import com.selviro.yisheng.R;

import java.util.ArrayList;
import java.util.List;

public class MyUtil {

    /**
     * Each value is cut toward zero by intValue and then narrowed to a byte, so values outside
     * -128..127 wrap around (200.7 becomes 200, then -56). Only the first 10 entries are used, and
     * the array is always 10 long: missing entries stay 0, and null is treated as an empty list,
     * which gives ten zero bytes.
     */
    public static byte[] float2ByteArray(List<Float> eq) {
        if (eq == null) {
            eq = new ArrayList<>();
        }
        byte[] bBands = new byte[10];
        for (int i = 0; i < eq.size(); i++) {
            if (i < 10) {
                bBands[i] = (byte) eq.get(i).intValue();
            }
        }
        return bBands;
    }

    /**
     * Keeps at most the first 10 bytes and does not pad a shorter array to 10. A null array throws
     * on eq.length.
     */
    public static List<Float> byte2FloatList(byte[] eq) {
        List<Float> floats = new ArrayList<>(eq.length);
        for (int i = 0; i < eq.length; i++) {
            if (i < 10) {
                floats.add((float) eq[i]);
            }
        }
        return floats;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; location permission is
     * not checked here.
     */
    public static boolean isOpenLocationInfo() {
        // 取得 Location Manager
        LocationManager myLM = (LocationManager) Application.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);

        //判斷 gps 是否開啟;
        boolean GPSEnabled = myLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //判斷網絡定位是否開啟;
        boolean NETWORKEnabled = myLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        //只要其中有一種開啟 那就是開啟了定位信息
        if (GPSEnabled || NETWORKEnabled) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDistance(double s) {
        // Rounds to whole meters first. Negative results give an empty string, 0..999 are shown in
        // meters, and larger values use integer division, so kilometers are truncated: 1499.6
        // rounds to 1500 and shows 1 km, and 2999 shows 2 km.
        long distance = Math.round(s);
        String distanceStr = "";
        if (distance < 0) return "";
        if (distance < 1) {
            distanceStr = 0 + Application.getAppContext().getString(R.string.unit_meter);
        } else if (distance < 1000) {
            distanceStr = distance + Application.getAppContext().getString(R.string.unit_meter);
        } else {
            distanceStr = (distance / 1000) + Application.getAppContext().getString(R.string.unit_kilometer);
        }
        return distanceStr;
    }

    public static Bitmap view2Bitmap(View view) {
        if (null == view) {
            return null;
        }

        // 判断View的draw cache是否可用。
        // 先保存View原来的draw cache是否可用的状态，以便后面复原
        boolean enabled = view.isDrawingCacheEnabled();
        boolean willNotCacheDrawing = view.willNotCacheDrawing();
        // 必须设置drawing cache，否则得到的cache会为null
        view.setDrawingCacheEnabled(true);
        view.setWillNotCacheDrawing(false);
        final Bitmap oldCache = view.getDrawingCache();
        Bitmap bitmap;
        // An existing cache is copied if there is one. Otherwise the view is measured with
        // UNSPECIFIED specs (its wanted size, not bounded by a parent), laid out at the origin,
        // and its cache is built.
        if (null == oldCache || oldCache.isRecycled()) {
            // 取得View的大小
            final int mw = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int mh = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // 然后要通知子View根据padding, margin等计算它们的大小
            view.measure(mw, mh);
            // 通知子View安排它们各自在Parent View中的具体位置。
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.buildDrawingCache();
            final Bitmap cache = view.getDrawingCache();
            // If the cache still can't be built, the view draws straight onto a new bitmap of the
            // measured size. RGB_565 has no alpha channel, so transparent areas come out opaque.
            if (null == cache || cache.isRecycled()) {
                // 创建Bitmap的大小需要和前面measure/layout后的一致
                bitmap = Bitmap.createBitmap(
                        view.getMeasuredWidth(),
                        view.getMeasuredHeight(),
                        Bitmap.Config.RGB_565);
                // 将bitmap用canvas封装起来，View就是通过Canvas来绘制自己的内容的。
                // 通过Canvas来绘制的内容最终都是保存在bitmap中的。
                final Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            } else {
                bitmap = Bitmap.createBitmap(cache);
            }
        } else {
            bitmap = Bitmap.createBitmap(oldCache);
        }

        // 恢复View的drawing cache
        view.setWillNotCacheDrawing(willNotCacheDrawing);
        view.setDrawingCacheEnabled(enabled);
        return bitmap;
    }


    /**
     * 检测当前是否正在播放音乐
     *
     * @param context 上下文
     * @return boolean 是否正在播放
     */
    public static boolean checkMusicPlay(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // isMusicActive reports music from any app on the device, not only this one.
        return am.isMusicActive();
    }

    /**
     * 判斷是否正在通話
     *
     * @param context 上下文
     * @return boolean 是否正在通話
     */
    public static boolean checkIsCall(Context context) {
        // TelephonyManager is asked first, and any state other than idle (ringing or off-hook)
        // counts as a call. Exceptions are printed and swallowed, so a failure leaves the result
        // false.
        boolean inCall = false;
        try {
            // 获取电话管理器
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // 判断电话状态
            //  CALL_STATE_RINGING 来电
            //  CALL_STATE_OFFHOOK 通话
            //  CALL_STATE_IDLE 挂断
            int state = tm.getCallState();
            inCall = state != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only when the telephony check said no, or threw, is TelecomManager.isInCall tried.
        // Without READ_PHONE_STATE this step is skipped and false is returned.
        if (!inCall) {
            try {
                // 获取Telecom管理器
                TelecomManager tcm =
                        (TelecomManager) context
                                .getSystemService(Context.TELECOM_SERVICE);
                if (tcm != null) {
                    // 权限检查  需要READ_PHONE_STATE权限
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return inCall;
                    }
                    // 判断电话状态
                    inCall = tcm.isInCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inCall;
    }
}
