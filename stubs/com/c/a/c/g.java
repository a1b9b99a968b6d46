/* Stand-in for the crash-reporting library; nothing is sent. */
package com.c.a.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class g {
    private static final g INSTANCE = new g();
    public final Map<String, String> keys = new ConcurrentHashMap<String, String>();

    public static g f() {
        return INSTANCE;
    }

    public void a(String key, String value) {
        keys.put(key, value);
    }
}
