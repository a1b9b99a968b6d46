/* Stand-in for the crash-reporting library (not served): nothing is sent anywhere. */
package com.c.a;

import c.a.a.a.m;

public class a_2 extends m {
}
