/*
 * Keeps an ordered list of API hosts and a map from host to IP addresses, both persisted in
 * preferences. The single instance loads saved preferences plus the remote-config "addresses"
 * JSON, then appends the default host if it is missing. getActiveHost returns the first host, and
 * promoteHost rotates it to the back. setHosts merges or replaces the lists and then saves them,
 * except while cached values are being loaded.
 */
package ru.quavinia.android.repository;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.HostAddress;
import ru.quavinia.android.vo.HostsApi;

public class NetworkRepository {

    private static NetworkRepository instance;

    /**
     * Host name to IP addresses, kept in insertion order. A host whose IP failed to parse still
     * gets an entry, which may be empty.
     */
    private Map<String, Set<InetAddress>> resolvedAddresses = new HashMap<>();
    private List<String> hosts = new ArrayList<>();
    private List<HostAddress> hostAddresses = new ArrayList<>();

    private FirebaseRemoteConfig remoteConfig;
    private AppPreferences preferences;
    private boolean loading = false;

    private NetworkRepository(FirebaseRemoteConfig remoteConfig, AppPreferences preferences) {
        this.remoteConfig = remoteConfig;
        this.preferences = preferences;

        loadCachedAddresses();

        if (!hosts.contains("api.chatservice.example")) {
            hosts.add("api.chatservice.example");
        }
    }


    public static NetworkRepository getInstance(FirebaseRemoteConfig remoteConfig, AppPreferences preferences) {
        if (instance == null) {
            instance = new NetworkRepository(remoteConfig, preferences);
        }
        return instance;
    }

    private void resolveHost(String origin, String ipv4) {
        Set<InetAddress> result = resolvedAddresses.get(origin);

        if (result == null) {
            result = new LinkedHashSet<>();
            resolvedAddresses.put(origin, result);
        }

        try {
            // For an IP literal, getByName only checks the format and does no DNS lookup; invalid
            // text is dropped silently.
            result.add(
                    InetAddress.getByName(ipv4)
            );
        } catch (UnknownHostException ignored) {
        }
    }

    private void updateHostAddresses(List<HostAddress> addresses, boolean replace) {
        // replace clears only the resolved map; hostAddresses keeps its earlier entries, and
        // duplicates there are judged by HostAddress.equals. Entries with an empty host or IP are
        // skipped.
        if (replace) {
            resolvedAddresses.clear();
        }

        for (HostAddress address : addresses) {
            if (TextUtils.isEmpty(address.getHost()) || TextUtils.isEmpty(address.getIp())) {
                continue;
            }
            if (!hostAddresses.contains(address)) {
                hostAddresses.add(address);
            }
            resolveHost(address.getHost(), address.getIp());
        }
    }

    private void replaceHosts(List<String> domains, boolean replace) {
        // Appends unseen domains in order. Example: hosts [a, b] with domains [b, c] give [a, b,
        // c], or [b, c] when replace is set.
        if (replace) {
            hosts.clear();
        }
        for (String domain : domains) {
            if (!hosts.contains(domain)) {
                hosts.add(domain);
            }
        }
    }

    public String getActiveHost() {
        if (hosts.isEmpty()) {
            return "api.chatservice.example";
        }
        return hosts.get(0);
    }

    // Moves the current first host to the end of the list
    public void promoteHost(String domain) {
        // Example: [a, b, c] with a gives [b, c, a]; passing b, or any call on a single-host list,
        // leaves the list unchanged.
        synchronized (this) {
            int index = hosts.indexOf(domain);
            if (index == 0 && hosts.size() > 1) {
                hosts.remove(index);
                hosts.add(domain);
            }
        }
    }

    public void setHosts(HostsApi api) {
        // Each list is applied only when present, and the result always goes through saveHosts.
        if (api == null) {
            return;
        }

        if (api.getHosts() != null) {
            replaceHosts(api.getHosts(), api.getResetHosts());
        }

        if (api.getAddresses() != null) {
            updateHostAddresses(api.getAddresses(), api.getResetAddresses());
        }

        saveHosts();
    }

    public Set<InetAddress> getResolvedAddresses(String domain) {
        return resolvedAddresses.get(domain);
    }

    /**
     * The loading flag stops setHosts from saving while cached values are being replayed. Saved
     * preferences are applied before remote config, so remote lists are merged after, or replace,
     * the saved ones.
     */
    public void loadCachedAddresses() {
        loading = true;
        HostsApi preferencesHost = preferences.getHostsApi();
        setHosts(preferencesHost);

        // A missing or empty value skips the remote step, and unparsable JSON is ignored.
        String addresses = remoteConfig.getString("addresses");

        if (!TextUtils.isEmpty(addresses)) {
            try {
                HostsApi remoteHosts = new Gson().fromJson(addresses, HostsApi.class);
                setHosts(remoteHosts);
            } catch (Exception ignored) {
            }
        }
        loading = false;
    }

    /**
     * Replays preferences and the fresh remote config. With reset flags off, the lists merge
     * rather than shrink.
     */
    public void onRemoteConfigFetched() {
        loadCachedAddresses();
    }

    public void saveHosts() {
        // Values applied during loading are not written back to preferences.
        if (loading) {
            return;
        }
        HostsApi hostsApi = new HostsApi(hosts, hostAddresses);
        preferences.setHostsApi(hostsApi);
    }

}
