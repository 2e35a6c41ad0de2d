// Stand-in for the Baidu map SDK (not served): called members only. No map tiles here: a plain
// background with the markers placed around the centre (web-mercator scale of the zoom).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 226));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, whereas the Baidu MapView follows these lifecycle calls for its map rendering;
     * onDestroy below only clears markers.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.center == null) return;
        double metresPerPx = 156543.03 * Math.cos(Math.toRadians(map.center.latitude)) / Math.pow(2, map.zoom);
        for (MarkerOptions m : map.markers) {
            if (m.position == null || m.icon == null) continue;
            float dx = (float) ((m.position.longitude - map.center.longitude) * 111320 * Math.cos(Math.toRadians(map.center.latitude)) / metresPerPx);
            float dy = (float) (-(m.position.latitude - map.center.latitude) * 110540 / metresPerPx);
            canvas.drawBitmap(m.icon.bitmap, getWidth() / 2f + dx - m.icon.bitmap.getWidth() / 2f,
                    getHeight() / 2f + dy - m.icon.bitmap.getHeight(), null);
        }
    }
}
