package unnamed;

import android.net.NetworkInfo;

/**
 * Runs the speed model for the speed-protection service and logs network changes and speeds.
 */
public class NetProtectPresenter implements NetProtectContract.Presenter, NetSpeedModel.SpeedListener {
    private static final String TAG = "NetProtectPresenter";
    private final NetSpeedModel model;

    public NetProtectPresenter(NetSpeedModel model) {
        this.model = model;
    }

    @Override
    public void start() {
        model.start(this);
    }

    @Override
    public void stop() {
        model.stop();
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // Traffic before the change belongs to the old network, so measuring starts over.
        model.reset();
        LogUtils.log(TAG, "network: " + (networkInfo == null ? "none" : networkInfo.getTypeName()));
    }

    @Override
    public void onSpeedMeasured(long bytesPerSecond) {
        LogUtils.log(TAG, "speed: " + bytesPerSecond + " B/s");
    }
}
