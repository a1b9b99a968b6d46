/* Stand-in for the crash-reporting library (not served): nothing is sent anywhere. */
package c.a.a.a;

public abstract class m {
}
