/*
 * Stand-in for AutoLayoutConifg of the third-party AutoLayout library, which the package
 * registries do not serve. The library reads a design size from the manifest and the screen size
 * here, only for its scaling of layouts. This stand-in scales no layout (see AutoLayoutActivity),
 * so it has nothing to set up: the calls the app makes are accepted and change nothing.
 */
package com.zhy.autolayout.config;

import android.content.Context;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    public AutoLayoutConifg useDeviceSize() {
        return this;
    }

    public void init(Context context) {
    }
}
