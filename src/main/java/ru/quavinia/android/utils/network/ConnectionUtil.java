package ru.quavinia.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil
{
    /**
     * Last connection type seen by updateConnectionState: "WiFi", "Mobile", "Other" or "No".
     */
    private static volatile String connectionState = null;

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * "WiFi", "Mobile" or "Other" for a connected network, "No" without a connection.
     */
    public static String getConnectionType(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);

        if (info == null || !info.isConnected())
        {
            return "No";
        }

        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            default:
                return "Other";
        }
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected or is connecting.
     */
    public static boolean isOnline(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Stores the current connection type; called on connectivity broadcasts.
     */
    public static void updateConnectionState(Context context)
    {
        connectionState = getConnectionType(context);
    }

    /**
     * Stores the current connection type and tells whether the device is connected.
     */
    public static boolean checkConnection(Context context)
    {
        updateConnectionState(context);
        return !"No".equals(connectionState);
    }
}
