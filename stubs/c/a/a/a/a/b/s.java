/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a.a.b;

import android.content.Context;

import java.util.Collection;

public class s {
    public s(Context context, String appIdentifier, String version, Collection<?> kits) {
    }
}
