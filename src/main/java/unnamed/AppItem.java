package unnamed;

/**
 * An app found by a scan: its package, its cache size and when it was last cleared.
 */
public class AppItem {
    public String packageName;
    public long timestamp;
    public long cacheSize;

    public AppItem(String packageName, long cacheSize) {
        this.packageName = packageName;
        this.cacheSize = cacheSize;
    }

    public AppItem(ProcessItem process) {
        this.packageName = process.packageName;
    }
}
