/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public class f_2 {
    public final Context a;
    public m[] b;
    public ExecutorService c;
    public Handler d;
    public d_2 e;
    public boolean f;
    public String g;
    public String h;
    public i i;

    public f_2(Context context) {
        a = context.getApplicationContext();
    }
}
