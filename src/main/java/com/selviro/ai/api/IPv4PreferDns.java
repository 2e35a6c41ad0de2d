package com.selviro.ai.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * System DNS with the IPv4 addresses first, so a host with a broken IPv6 route still connects.
 */
public class IPv4PreferDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> all = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> sorted = new ArrayList<>(all.size());
        for (InetAddress a : all) {
            if (a instanceof Inet4Address) sorted.add(a);
        }
        for (InetAddress a : all) {
            if (!(a instanceof Inet4Address)) sorted.add(a);
        }
        return sorted;
    }
}
