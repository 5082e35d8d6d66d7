/*
 * Gson-mapped update of host names and addresses with two reset flags; a missing flag reads as
 * false.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HostsApi {
    @SerializedName("resetHosts") private Boolean resetHosts;

    @SerializedName("resetAddresses") private Boolean resetAddresses;

    @SerializedName("hosts") private List<String> hosts;

    @SerializedName("addresses") private List<HostAddress> addresses;

    /**
     * Both reset flags are left null here, so they read as false.
     */
    public HostsApi(List<String> hosts, List<HostAddress> addresses) {
        this.hosts = hosts;
        this.addresses = addresses;
    }

    public List<HostAddress> getAddresses() {
        return addresses;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public boolean getResetAddresses() {
        return resetAddresses == null ? false : resetAddresses.booleanValue();
    }

    public boolean getResetHosts() {
        return resetHosts == null ? false : resetHosts.booleanValue();
    }
}
