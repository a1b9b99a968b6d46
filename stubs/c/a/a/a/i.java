/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a;

public class i {
    public static final i d = new i();
}
