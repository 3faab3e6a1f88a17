package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identifiers.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The telephony device id, or "" when there is none or reading it is refused.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }
}
