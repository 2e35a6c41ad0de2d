// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectRetry;
    private final int connectTimeout;
    private final int serviceDiscoverRetry;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public int getConnectRetry() { return connectRetry; }
    public int getConnectTimeout() { return connectTimeout; }
    public int getServiceDiscoverRetry() { return serviceDiscoverRetry; }
    public int getServiceDiscoverTimeout() { return serviceDiscoverTimeout; }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout = 30000;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int v) { connectRetry = v; return this; }
        public Builder setConnectTimeout(int v) { connectTimeout = v; return this; }
        public Builder setServiceDiscoverRetry(int v) { serviceDiscoverRetry = v; return this; }
        public Builder setServiceDiscoverTimeout(int v) { serviceDiscoverTimeout = v; return this; }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
