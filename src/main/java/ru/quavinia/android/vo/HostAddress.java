package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a host name with the IP address to use for it.
 */
public class HostAddress {
    @SerializedName("host") private String host;
    @SerializedName("ip") private String ip;

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }
}
