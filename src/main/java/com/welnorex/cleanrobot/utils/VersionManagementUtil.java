/*
 * Provides static helpers that read the installed app's version and compare version strings that
 * may contain letters. Before working on the dot-separated numbers, each comparison strips every
 * character other than digits and dots from the device version. versionAndFuctionOpen and
 * versionAndFuctionClose feed the cached AppCache.version into compareVersion and show or hide a
 * view based on the result. getInstance only records the given Context in a static field.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionManagementUtil {

  private static final String TAG = "Robot/VersionManageUtil";
  private static Context mContext;
  private static final VersionManagementUtil INSTANCE = new VersionManagementUtil();

  /**
   * Each call overwrites the static context with the one passed in, and the same instance is
   * always returned.
   */
  public static VersionManagementUtil getInstance(Context context) {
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
    // Any exception from the package lookup ends here with this fixed fallback; getVersionCode
    // falls back to 0 the same way.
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

  public static boolean isVersionStartWith(String currentDeviceVersion,
      String targetVersion) {//判断当前版本是不是以版本开头的

    // This is a plain string prefix test after filtering, so "V1.2.5" against "1.2" is true, and
    // so is "1.20", because no dot boundary is checked.
    Pattern p = Pattern.compile("[^0-9.]");
    Matcher m = p.matcher(currentDeviceVersion);
    String version = m.replaceAll("");
    String str = version.trim();

    if (str.startsWith(targetVersion)) {
      return true;
    } else {
      return false;
    }
  }


  public static boolean isMemoryMapVersion(String currentDeviceVersion) {//是不是记忆版版本

    Log.e(TAG, "isMemoryMapVersion: " + TextUtils.isEmpty(currentDeviceVersion) + "  , "
        + "".equals(currentDeviceVersion));

    if (TextUtils.isEmpty(currentDeviceVersion) || currentDeviceVersion.equals("")) {

      return false;
    }

    Pattern p = Pattern.compile("[^0-9.]");
    Matcher m = p.matcher(currentDeviceVersion);
    String version = m.replaceAll("");
    String str = version.trim();

    String[] split = str.split("\\.");

    if (split.length < 2) {

      return false;
    }

    // Only the second number decides the result. "V1.2.0" gives split[1] = 2, so true. "2.1" gives
    // false because the first number is ignored. A single number such as "5" already returned
    // false above.
    if (Integer.parseInt(split[1]) >= 2) {

      return true;
    }

    return false;
  }


  public static int compareVersion(String currentDeviceVersion, String mapRequiredVersion) {//对比版本号
    try {
      Pattern p = Pattern.compile("[^0-9.]");
      Matcher m = p.matcher(currentDeviceVersion);
      String version = m.replaceAll("");
      currentDeviceVersion = version.trim();
      if (currentDeviceVersion.equals("")) {
        return -1;
      }

      // Only the current version is filtered; mapRequiredVersion is split as given, so it must
      // already be digits and dots.
      if (!currentDeviceVersion.equals("") && !mapRequiredVersion.equals("")) {
        if (currentDeviceVersion.equals(mapRequiredVersion)) {
          return 0;
        } else {

          String[] s1 = currentDeviceVersion.split("\\.");
          String[] s2 = mapRequiredVersion.split("\\.");
          int i = 0;
          int j = 0;
          int n = Math.min(s1.length, s2.length);
          // The loop walks the shared prefix. On the first differing number it breaks with i still
          // at that index; otherwise i ends at n. Example: "1.10" vs "1.9" gives j = 1, so the
          // result is 1.
          for (i = 0, j = 0; i < n; i++) {
            j = Integer.parseInt(s1[i]) - Integer.parseInt(s2[i]);
            if (j != 0) {
              break;
            }
          }
          // With an equal prefix, the longer side wins only if a remaining number is nonzero:
          // "1.2.0" equals "1.2", but "1.2.3" is greater.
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
            Log.e(TAG, "compareVersion: " + j);
            return (j > 0) ? 1
                : -1;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "compareVersion: Exception :" + e.toString());
    }
    // Reached for an empty mapRequiredVersion or after any caught exception, such as a non-numeric
    // part, so those cases read as equal.
    return 0;
  }

  public static void versionAndFuctionOpen(View view, String goalVersion) {//版本控制功能开
    // A version that filters to empty gives -1 and hides the view. An exception inside
    // compareVersion gives 0 and shows it. The Close variant below applies the opposite
    // visibility.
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
   * Parses the number from index j up to the next dot or the end, and returns it together with the
   * index where reading stopped. For example, ("1.23.4", 2) gives {23, 4}, so a caller resumes at
   * index 5. An empty run makes parseInt throw.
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
        /*
         * String 的值处理之后传入尝试转型
         */
    value = Integer.parseInt(st1.toString());

    valueAndLocation[0] = value;
    valueAndLocation[1] = j;
    return valueAndLocation;
  }


}
