/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a.a.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class q {
    public static ExecutorService a() {
        return Executors.newCachedThreadPool();
    }
}
