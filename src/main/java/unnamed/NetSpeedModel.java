package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Samples the device's traffic totals once a second on the main thread while started, and hands
 * on the bytes per second since the previous sample.
 */
public class NetSpeedModel {
    private static final long SAMPLE_INTERVAL = 1000;

    public interface SpeedListener {
        void onSpeedMeasured(long bytesPerSecond);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeedListener listener;
    private long lastBytes = -1;
    private long lastTime;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            long speed = sample();
            if (speed >= 0 && listener != null) {
                listener.onSpeedMeasured(speed);
            }
            handler.postDelayed(sampler, SAMPLE_INTERVAL);
        }
    };

    public void start(SpeedListener speedListener) {
        listener = speedListener;
        reset();
        handler.removeCallbacks(sampler);
        handler.post(sampler);
    }

    public void stop() {
        handler.removeCallbacks(sampler);
        listener = null;
    }

    /**
     * Forgets the previous sample, so the next one only sets the starting point.
     */
    public void reset() {
        lastBytes = -1;
    }

    /**
     * Takes a sample of the device totals.
     *
     * @return bytes per second since the previous sample, or -1 when there was none
     */
    public long sample() {
        long now = SystemClock.elapsedRealtime();
        long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long speed = -1;
        if (lastBytes >= 0 && now > lastTime) {
            speed = Math.max(0, bytes - lastBytes) * 1000 / (now - lastTime);
        }
        lastBytes = bytes;
        lastTime = now;
        return speed;
    }
}
