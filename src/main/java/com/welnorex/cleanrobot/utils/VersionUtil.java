/*
 * Provides static version helpers: reading the installed app's version name and code, classifying
 * and comparing version strings after stripping every character except digits and dots, toggling a
 * view's visibility against the cached AppCache.version, and trimming a version to three numbers.
 * compareVersion and compare rank versions differently. compareVersion counts extra nonzero parts
 * as larger, while compare looks only at the parts both strings share. getInstance just stores the
 * given Context in a static field and returns one shared instance.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.mivevo.utils.LogUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtil {

  private static final String TAG = "VersionUtil";
  private static Context mContext;
  private static final VersionUtil INSTANCE = new VersionUtil();
  public static VersionUtil getInstance(Context context) {
    mContext = context;
    return INSTANCE;
  }

  public static String getVersion(Context context)//获取版本号
  {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // This fixed value, or 0 in getVersionCode, is returned whenever the package lookup throws.
    return "1.0.0";
  }

  public static int getVersionCode(Context context)//获取版本号(内部识别号)
  {
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pi.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static boolean isMemoryMapVersion(String currentDeviceVersion) {//是不是记忆版版本

    // Null or empty input returns true, and so does any parse failure below, so only a readable
    // second number below 2 gives false.
    if (TextUtils.isEmpty(currentDeviceVersion)) {

      return true;
    }

    Pattern p = Pattern.compile("[^0-9.]");
    Matcher m = p.matcher(currentDeviceVersion);
    String version = m.replaceAll("");
    String str = version.trim();

    String[] split = str.split("\\.");

    try {
      // Examples: "V1.3.0" gives split[1] = 3, so true; "1.1" gives false. "7" has no second part,
      // so the index throws and the catch returns true.
      if (Integer.parseInt(split[1]) >= 2) {
        return true;
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "isMemoryMapVersion Exception", e);
      return true;
    }

    return false;
  }

  /**
   * 比较版本
   *
   * @param currentDeviceVersion 当前设备的版本
   * @param mapRequiredVersion 版本要求的版本
   */
  public static int compareVersion(String currentDeviceVersion, String mapRequiredVersion) {//对比版本号
    Pattern p = Pattern.compile("[^0-9.]");
    Matcher m = p.matcher(currentDeviceVersion);
    String version = m.replaceAll("");
    currentDeviceVersion = version.trim();
    // An input with no digits or dots gives -1. mapRequiredVersion is neither filtered nor guarded
    // here, so a letter in it makes parseInt throw to the caller, and an empty value falls through
    // to 0.
    if (currentDeviceVersion.equals("")) {
      return -1;
    }

    if (!currentDeviceVersion.equals("") && !mapRequiredVersion.equals("")) {
      if (currentDeviceVersion.equals(mapRequiredVersion)) {
        return 0;
      } else {

        String[] s1 = currentDeviceVersion.split("\\.");
        String[] s2 = mapRequiredVersion.split("\\.");
        int i = 0;
        int j = 0;
        int n = Math.min(s1.length, s2.length);
        // i stops at the first differing index or reaches n, and j holds that difference. For
        // example, "2.0" vs "1.9" gives j = 1, so the result is 1.
        for (i = 0, j = 0; i < n; i++) {
          j = Integer.parseInt(s1[i]) - Integer.parseInt(s2[i]);
          if (j != 0) {
            break;
          }
        }
        // With an equal prefix, trailing zeros do not count: "1.2.0" vs "1.2" is 0, while "1.2.1"
        // vs "1.2" is 1.
        if (j == 0) {
          for (; i < s1.length; i++) {
            if (Integer.parseInt(s1[i]) > 0) {
              return 1;
            }
          }
          for (; i < s2.length; i++) {
            if (Integer.parseInt(s2[i]) > 0) {
              return -1;
            }
          }
          return 0;
        } else {
          LogUtils.e(TAG, "compareVersion: " + j);
          return (j > 0) ? 1
              : -1;
        }
      }
    }
    return 0;
  }

  /**
   * Shows the view when AppCache.version is at or above goalVersion. A current version that
   * filters to empty counts as lower, so the view is hidden.
   */
  public static void versionAndFuctionOpen(View view, String goalVersion) {//版本控制功能开
    if (compareVersion(AppCache.version, goalVersion) >= 0) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  public static void versionAndFuctionClose(View view, String goalVersion) {//版本控制功能关
    if (compareVersion(AppCache.version, goalVersion) >= 0) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads digits from index j up to the next dot or the end and returns {number, stop index}. For
   * example, ("10.4", 0) gives {10, 2}. An empty run makes parseInt throw.
   */
  public static int[] getValue(String s, int j) {
    int[] valueAndLocation = new int[2];
    int value;
    StringBuilder st1 = new StringBuilder();

    for (; j < s.length(); j++) {
      char c = s.charAt(j);
      if (c == '.') {
        break;
      }
      st1.append(c);
    }
        /* String 的值处理之后传入尝试转型 */
    value = Integer.parseInt(st1.toString());

    valueAndLocation[0] = value;
    valueAndLocation[1] = j;
    return valueAndLocation;
  }

  /**
   * An empty version1 or identical strings give 0 without parsing. Only the parts both versions
   * share are compared, so "1.2.3" vs "1.2" is 0, while "V1.3" vs "1.10" compares 3 against 10 and
   * gives -1.
   */
  public static int compare(String version1, String version2){
    if(TextUtils.isEmpty(version1)){
      return 0;
    }
    if(TextUtils.equals(version1,version2)){
      return 0;
    }
    String regVersion1 =  getFilterVersion(version1);
    String regVersion2 =  getFilterVersion(version2);
    String[] versionArray1 = regVersion1.split("\\.");
    String[] versionArray2 = regVersion2.split("\\.");
    LogUtils.i(TAG,"version1 : " + Arrays.toString(versionArray1) + ", version2 : " + Arrays.toString(versionArray2));
    int idx = Math.min(versionArray1.length, versionArray2.length);
    for (int i = 0; i < idx; i++) {
      if (Integer.valueOf(versionArray1[i]) > Integer.valueOf(versionArray2[i])) {
        return 1;
      }else if(Integer.valueOf(versionArray1[i]) < Integer.valueOf(versionArray2[i])){
        return -1;
      }
    }
    return 0;
  }

  private static String getFilterVersion(String currentDeviceVersion) {//去掉数字和点以外的字符
    Pattern p = Pattern.compile("[^0-9.]");
    Matcher m = p.matcher(currentDeviceVersion);
    String version = m.replaceAll("");
    return version.trim();
  }

  /**
   * A null or empty input is returned as is.
   */
  public static String getSimpleVersion(String version){
    if(TextUtils.isEmpty(version)){
      return version;
    }
    try {
      String newVersion = "";
      String regVersion = getFilterVersion(version);
      String[] versionArray1 = regVersion.split("\\.");
      newVersion = (Character.isDigit(version.charAt(0)) ? "" : String.valueOf(version.charAt(0))) + versionArray1[0] + "." +versionArray1[1]+ "."+versionArray1[2];
      LogUtils.i(TAG,"simpleVersion : " + newVersion);
      return newVersion;
    }catch (Exception e){
      LogUtils.e(TAG,"getSimpleVersion Exception",e);
    }

    return version;
  }
}
