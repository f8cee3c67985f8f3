package com.welnorex.cleanrobot.adapters;

/**
 * Item of the "more" popup's grid. MorePopupWindow only declares a list of them and never fills
 * it, so no member is needed.
 */
public class GridItem {
}
