/*
 * Stand-in for the obfuscated class com.umeng.message.b.ab of the Umeng push SDK 2.x (not served
 * by any registry). Only its nested checked exception b_2 is used: the SDK's alias and tag calls
 * declare it, and IvpMainActivity catches it.
 */
package com.umeng.message.b;

public class ab {

    public static class b_2 extends Exception {
    }
}
