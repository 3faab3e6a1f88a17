package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sets app icons on image views. Icons are cached while at least one owner is registered; the
 * cache is dropped when the last owner unregisters.
 */
public final class AppIconLoader {
    private static AppIconLoader instance;
    private Context context;
    private final Set<Object> owners = new HashSet<>();
    private final Map<String, Drawable> cache = new HashMap<>();

    private AppIconLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppIconLoader(context);
        }
    }

    /**
     * Needs init to have run.
     */
    public static AppIconLoader getInstance() {
        return instance;
    }

    public void register(Object owner) {
        owners.add(owner);
    }

    public void unregister(Object owner) {
        owners.remove(owner);
        if (owners.isEmpty()) {
            cache.clear();
        }
    }

    /**
     * Sets the icon of the given package; an unknown package leaves the view as it is.
     */
    public void loadIcon(String packageName, ImageView view) {
        Drawable icon = cache.get(packageName);
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            if (!owners.isEmpty()) {
                cache.put(packageName, icon);
            }
        }
        view.setImageDrawable(icon);
    }
}
