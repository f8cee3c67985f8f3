/*
 * Stand-in for CustomTabEntity of the third-party FlycoTabLayout library, which the package
 * registries do not serve: one tab of a CommonTabLayout. An icon of 0 means none.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
