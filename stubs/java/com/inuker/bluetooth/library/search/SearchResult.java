// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.search;

/** One advert seen during a scan. */
public class SearchResult {
    private final String name;
    private final String address;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /** The advertised name, or "NULL" when the advert has none (as the library reports it). */
    public String getName() {
        return name == null || name.isEmpty() ? "NULL" : name;
    }

    public String getAddress() {
        return address;
    }
}
