/* Stand-in for the crash-reporting library (not served): nothing is sent anywhere. */
package c.a.a.a;

public class d_2 {
    public d_2() {
        this(4);
    }

    public d_2(int level) {
    }
}
