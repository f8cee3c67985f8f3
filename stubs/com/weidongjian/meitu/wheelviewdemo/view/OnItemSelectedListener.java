/*
 * Stand-in for OnItemSelectedListener of a third-party wheel view (LoopView), which the package
 * registries do not serve: told the index of the item that stops in the middle of the wheel.
 */
package com.weidongjian.meitu.wheelviewdemo.view;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
