package unnamed;

/**
 * A running app, by package name.
 */
public class ProcessItem {
    public String packageName;

    public ProcessItem() {
    }
}
