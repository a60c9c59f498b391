// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served by any registry) under its obfuscated
// name com.gyf.barlibrary.e: some callers reach ImmersionBar as e.h(activity) / e.a(fragment); the
// static members are inherited from ImmersionBar.
package com.gyf.barlibrary;

public class e extends ImmersionBar {

    private e() {
        super(null);
    }
}
