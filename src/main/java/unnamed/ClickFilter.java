package unnamed;

/**
 * Tells a repeated click on the same view apart from a fresh one.
 */
public class ClickFilter {
    private static final long INTERVAL = 500;

    private int lastId;
    private long lastTime;

    /**
     * True when the same id was clicked again within 500 ms. Every call becomes the last click.
     */
    public boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        boolean fast = id == lastId && now - lastTime < INTERVAL;
        lastId = id;
        lastTime = now;
        return fast;
    }
}
