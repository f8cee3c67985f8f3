/*
 * Stand-in for AutoLayoutActivity of the third-party AutoLayout library, which the package
 * registries do not serve. Only what the app uses: the base class of its screens, a support-v4
 * FragmentActivity (getSupportFragmentManager). The library's scaling of layouts to a design
 * size is not reproduced; layouts keep their own sizes.
 */
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
