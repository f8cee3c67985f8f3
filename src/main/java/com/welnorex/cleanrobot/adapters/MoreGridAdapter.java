package com.welnorex.cleanrobot.adapters;

/**
 * Adapter of the "more" popup's grid. MorePopupWindow only declares a field of this type and
 * never binds the grid, so no member is needed.
 */
public class MoreGridAdapter {
}
