// Stand-in for a helper of the primary analytics SDK (obfuscated com.a.a.a.h), which can't be had
// here. It never asks for an immediate report.
package com.a.a.a;

public class h {
    public static boolean q() {
        return false;
    }
}
