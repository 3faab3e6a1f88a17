package unnamed;

import android.net.NetworkInfo;

/**
 * What the speed-protection service asks of its presenter.
 */
public interface NetProtectContract {

    interface Presenter {
        void start();

        void stop();

        /**
         * @param networkInfo the active network, or null when there is none
         */
        void onNetworkChanged(NetworkInfo networkInfo);
    }
}
