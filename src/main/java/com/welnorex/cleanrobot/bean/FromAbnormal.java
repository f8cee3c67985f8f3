package com.welnorex.cleanrobot.bean;

/**
 * Abnormal-status report of a device, sibling of FromLogin. DeviceStore only passes it on, and
 * nothing reads a field of it, so it has none.
 */
public class FromAbnormal {
}
