/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a;

import android.content.Context;
import android.os.Handler;

import c.a.a.a.a.b.s;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class e_2 {
    static e_2 instance;
    public e_2(Context context, Map<Class<? extends m>, m> kits, ExecutorService executor, Handler handler, d_2 logger,
               boolean debuggable, i callback, s identifiers) {
    }

    public static Map<Class<? extends m>, m> a(Collection<? extends m> kits) {
        Map<Class<? extends m>, m> map = new HashMap<Class<? extends m>, m>();
        for (m kit : kits) {
            map.put(kit.getClass(), kit);
        }
        return map;
    }

    public static synchronized void a(e_2 e) {
        if (instance == null) {
            instance = e;
        }
    }

    public static synchronized boolean c() {
        return instance != null;
    }
}
