/*
 * Reads the device's current connection state through the system ConnectivityManager, WifiManager
 * and TelephonyManager services. Connection state and network type both come from the active
 * NetworkInfo, which one private helper fetches. isConnected uses the application context, while
 * the other methods use the context passed in. The type is returned as a small integer code, not
 * as the platform constant.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jb.networkelf.TheApplication;

/**
 * Reads the current network state: connected or not, its type, the Wi-Fi name and the carrier.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork(TheApplication.getAppContext());
        return info != null && info.isConnected();
    }

    /**
     * 1 no connection, 2 Wi-Fi, 3 mobile, 4 any other type.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A missing active network and one that exists but is not connected both give code 1.
        if (info == null || !info.isConnected()) {
            return 1;
        }
        // Any platform type other than Wi-Fi or mobile falls to the default branch and gives code
        // 4.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * The connected Wi-Fi's SSID without the surrounding quotes.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Quotes are stripped only when the SSID has at least two characters and both starts and
        // ends with one, so a lone quote character comes back unchanged. For example, "Home" with
        // its quotes becomes Home.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
