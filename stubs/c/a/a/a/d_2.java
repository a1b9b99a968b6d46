/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a;

public class d_2 {
    public d_2() {
        this(4);
    }

    public d_2(int level) {
    }
}
