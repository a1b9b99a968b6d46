/* Stand-in for the crash-reporting library; nothing is sent. */
package c.a.a.a;

public abstract class m {
}
