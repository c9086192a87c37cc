// Stand-in for the primary analytics SDK's config object (obfuscated com.a.a.c_2), which can't be
// had here. It only holds the values it is given.
package com.a.a;

public class c_2 {
    public int appId;
    public String appKey;

    public c_2() {
    }

    public void a(int appId) {
        this.appId = appId;
    }

    public void a(String appKey) {
        this.appKey = appKey;
    }
}
