/*
 * OkHttp DNS resolver that merges system lookups with addresses NetworkRepository has stored for
 * the host. With no stored set (null), it performs a plain system lookup.
 */
package ru.quavinia.android.api;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Dns;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.NetworkRepository;

public class AppDns implements Dns {
    private NetworkRepository repository = Injection.getNetworkRepository();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Set<InetAddress> lastKnownAddresses = repository.getResolvedAddresses(hostname);
        // System results come first and stored ones are appended, so a host can appear twice. A
        // system failure propagates only when the stored set is empty, which makes a non-empty
        // stored set the fallback.
        if (lastKnownAddresses != null) {
            List<InetAddress> result = new ArrayList<>();
            try {
                List<InetAddress> addressList = Dns.SYSTEM.lookup(hostname);
                result.addAll(addressList);
            } catch (UnknownHostException ex) {
                if (lastKnownAddresses.isEmpty()) {
                    throw ex;
                }
            }
            result.addAll(lastKnownAddresses);
            return result;
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
