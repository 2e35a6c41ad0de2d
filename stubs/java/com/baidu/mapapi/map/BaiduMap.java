// Stand-in for the Baidu map SDK (not served): called members only. Holds the markers and the
// centre/zoom that MapView draws.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    final List<MarkerOptions> markers = new ArrayList<>();
    LatLng center;
    float zoom = 16;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public LatLng getCenter() {
        return center;
    }
}
