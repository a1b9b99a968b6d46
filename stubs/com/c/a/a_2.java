/* Stand-in for the crash-reporting library; nothing is sent. */
package com.c.a;

import c.a.a.a.m;

public class a_2 extends m {
}
