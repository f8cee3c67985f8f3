/*
 * Stand-in for OnTabSelectListener of the third-party FlycoTabLayout library, which the package
 * registries do not serve: told when the user taps a tab of a CommonTabLayout.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped and is now current. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
