// Stand-in for the inuker BluetoothKit library (not served): called members only. The radio here
// hears no adverts; a test or run puts stand-in headsets in range with addNearby(), and a scan
// then reports their adverts on the main thread. BLE connects succeed only to devices in range.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothClient {
    public static final int STATUS_DEVICE_CONNECTED = 16;
    public static final int STATUS_DEVICE_DISCONNECTED = 32;

    private static final List<SearchResult> NEARBY = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> connected = new HashSet<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private SearchResponse searching;

    /**
     * The context is ignored in this stub, while the library's client is built on it to reach the
     * system Bluetooth service.
     */
    public BluetoothClient(Context context) {
    }

    /** Puts a device's advert in range of the radio. */
    public static synchronized void addNearby(SearchResult advert) {
        NEARBY.add(advert);
    }

    public static synchronized void clearNearby() {
        NEARBY.clear();
    }

    private static synchronized List<SearchResult> nearby() {
        return new ArrayList<>(NEARBY);
    }

    private static boolean inRange(String mac) {
        for (SearchResult r : nearby()) {
            if (r.getAddress() != null && r.getAddress().equalsIgnoreCase(mac)) return true;
        }
        return false;
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        searching = response;
        response.onSearchStarted();
        for (SearchResult r : nearby()) {
            handler.post(() -> {
                if (searching == response) response.onDeviceFounded(r);
            });
        }
        handler.postDelayed(() -> {
            if (searching == response) {
                searching = null;
                response.onSearchStopped();
            }
        }, request.getTotalDuration());
    }

    public void stopSearch() {
        SearchResponse r = searching;
        searching = null;
        if (r != null) r.onSearchCanceled();
    }

    /** 2 connected, 0 disconnected. */
    public int getConnectStatus(String mac) {
        return connected.contains(mac) ? 2 : 0;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        if (inRange(mac)) {
            handler.post(() -> {
                connected.add(mac);
                notifyStatus(mac, STATUS_DEVICE_CONNECTED);
                // The profile passed here always lists no services. The library runs service
                // discovery on the device and fills the profile from it.
                response.onResponse(0, new BleGattProfile());
            });
        } else {
            // A device out of range fails only after connectTimeout × (connectRetry + 1). For
            // example, the builder's 30000 ms with no retries gives a 30 s wait. The
            // service-discovery options have no effect here.
            handler.postDelayed(() -> response.onResponse(-1, null),
                    (long) options.getConnectTimeout() * (options.getConnectRetry() + 1));
        }
    }

    public void disconnect(String mac) {
        if (connected.remove(mac)) notifyStatus(mac, STATUS_DEVICE_DISCONNECTED);
    }

    private void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) return;
        for (BleConnectStatusListener l : new ArrayList<>(list)) l.onConnectStatusChanged(mac, status);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) list.remove(listener);
    }
}
