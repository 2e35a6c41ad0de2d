// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

/** A scan plan: a sequence of BLE scan windows in milliseconds. */
public class SearchRequest {
    private final List<Integer> windows;

    private SearchRequest(List<Integer> windows) {
        this.windows = windows;
    }

    public int getTotalDuration() {
        int t = 0;
        for (int w : windows) t += w;
        return t;
    }

    public static class Builder {
        private final List<Integer> windows = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) windows.add(duration);
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(windows));
        }
    }
}
