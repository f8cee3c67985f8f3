package com.welnorex.cleanrobot.utils;

/**
 * Runtime permission checker. ActifityConfigWifi only declares a field of this type and checks
 * its permissions itself, so no member is needed.
 */
public class PermissionsChecker {
}
