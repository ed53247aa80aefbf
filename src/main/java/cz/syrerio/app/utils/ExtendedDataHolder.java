/*
 * A lazily created singleton map from names to objects, shared across the process; every method is
 * synchronized, so puts on one thread are seen on others.
 */
package cz.syrerio.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for objects too big for an Intent (see AppConst.MAX_APP_DATA_SIZE).
 */
public final class ExtendedDataHolder {

    private static ExtendedDataHolder instance;

    private final Map<String, Object> mExtras = new HashMap<>();

    private ExtendedDataHolder() {
    }

    public static synchronized ExtendedDataHolder getInstance() {
        if (instance == null) {
            instance = new ExtendedDataHolder();
        }
        return instance;
    }

    public synchronized void putExtra(String name, Object object) {
        // A second put under the same name replaces the earlier object; nothing is ever removed.
        mExtras.put(name, object);
    }

    public synchronized boolean hasExtra(String name) {
        return mExtras.containsKey(name);
    }

    public synchronized Object getExtra(String name) {
        // Returns null both for an absent name and for a name stored with null; hasExtra tells
        // them apart.
        return mExtras.get(name);
    }
}
