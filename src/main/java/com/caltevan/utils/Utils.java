/*
 * Static helpers for request time-outs, media duration, URL coding, file suffixes, network state,
 * reading a text file, regex matching, app version comparison and opening a URL in another app.
 * They keep no shared state; the network, version and browser helpers need an Android Context from
 * the caller. Most failures are logged through XMPPServiceController.printStackTrace and turned
 * into a default value, and the version checks use StringUtil.isNull to reject blank input first.
 */
package com.caltevan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.caltevan.akario.XMPPServiceController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class Utils {

  /**
   * Checks whether more than timeOut seconds lie between the two times.
   *
   * @param requesTime
   * @param currentTime
   * @param timeOut
   * @return Whether the request time is out or not.
   */
  public static boolean checkRequestTimeOut(long requesTime, long currentTime, int timeOut) {
    // The absolute value makes argument order irrelevant, and integer division truncates, so with
    // timeOut 30 a gap of 30,999 ms gives 30 and is not a time-out, while 31,000 ms is.
    long difference = Math.abs(currentTime - requesTime);
    if ((difference / 1000) > timeOut) {
      return true;
    }
    return false;
  }

  /**
   * Get video Duration
   *
   * @param path
   * @return video duration time.
   */
  public static long getVideoDuration(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      // The duration is in milliseconds; missing metadata makes parseLong throw
      // NumberFormatException to the caller, and release in finally runs on success and failure
      // alike.
      String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      long timeInmillisec = Long.parseLong(time);
      return timeInmillisec;
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
        XMPPServiceController.printStackTrace(e);
      }
    }
  }

  public static boolean checkSDCard() {
    // Only a fully mounted card counts; read-only mounted storage gives false.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Encode String
   *
   * @param str
   * @return
   */
  public static String enCoding(String str) {
    // The one-argument encode uses the platform default charset and turns spaces into "+".
    return URLEncoder.encode(str);
  }

  /**
   * The URL decoding.
   *
   * @param Url
   * @return
   */
  public static String URLCoding(String Url) {
    String StrUrl = Url;
    try {
      // Decodes "+" to space and %XX sequences as UTF-8; a malformed "%" sequence throws
      // IllegalArgumentException, which is not caught here.
      StrUrl = URLDecoder.decode(StrUrl, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      XMPPServiceController.printStackTrace(e);
    }
    return StrUrl;
  }

  /**
   * Gets file's suffix name.
   *
   * @param fileName
   * @return File suffix name.
   */
  public static String getFileSuffixName(String fileName) {
    String suffixName = null;
    // The suffix keeps its dot, so "a.tar.gz" gives ".gz"; a name with no dot or whose only dot is
    // first, such as ".bashrc", gives null.
    if (fileName.lastIndexOf(".") > 0) {
      suffixName = fileName.substring(fileName.lastIndexOf("."));
    }
    return suffixName;
  }

  /**
   * Check Wifi network
   *
   * @param inContext
   * @return
   */
  public static boolean isWiFiActive(Context inContext) {
    WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
    // Wi-Fi can be enabled but not connected, in which case the address is 0 and the check fails.
    int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

    if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
      return true;
    }
    return false;
  }

  public static boolean isNetwork(Context inContext) {

    // Wi-Fi with an address is checked first; otherwise any available active network, such as
    // mobile data, is enough.
    if (isWiFiActive(inContext) || isNetworkAvailable(inContext)) {

      return true;
    }

    return false;
  }

  public static boolean isNetworkAvailable(Context context) {

    boolean flag = false;

    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager != null) {
      NetworkInfo info = manager.getActiveNetworkInfo();
      if (info != null) {
        if (info.isAvailable()) {
          flag = true;
        } else {
          System.out.println("**** newwork is off");
        }
      }
    }

    return flag;

  }

  /**
   * Reads the file as GB2312 and returns only its last line, or "" for an empty file. If opening
   * fails, each later step throws on null, logs, and the method returns "".
   */
  public static String getTxt(String FilePath) {
    String result = "";
    XMPPServiceController.showLog("FilePath = " + FilePath);
    File f = new File(FilePath);
    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(f));
    } catch (FileNotFoundException e3) {
      XMPPServiceController.printStackTrace(e3);
    }
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(in, "gb2312"));

    } catch (Exception e1) {
      XMPPServiceController.printStackTrace(e1);
    }
    try {
      while (true) {
        String tmp = br.readLine();
        if (tmp == null) {
          break;
        }
        // Each line overwrites the last, so earlier lines are discarded.
        result = tmp;
      }
      br.close();
      in.close();
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
    }
    return result;
  }

  /**
   * To verify whether the string match the regular expression
   */
  public static boolean matchREGEX(String REGEX, String matchString) {
    // The pattern is compiled on every call, and matches() needs the whole string to match, not a
    // part of it.
    Pattern pattern = Pattern.compile(REGEX);
    return matchREGEX(pattern, matchString);
  }


  /**
   * To verify whether the AppVersion string match the CurrentVersion
   */
  public static boolean checkHasNewUpgrade(String appVersion, String currentVersion) {
    if (StringUtil.isNull(appVersion) || StringUtil.isNull(currentVersion)) {
      return false;
    }
    String[] versionArray = appVersion.split("\\.");
    String[] currentVersionArray = currentVersion.split("\\.");
    try {
      // Any difference in segment count counts as an upgrade, whatever the numbers, so "2.0"
      // against "1.9.9" is true.
      if (versionArray.length != currentVersionArray.length) {
        return true;
      } else {
        for (int i = 0; i < versionArray.length; i++) {
          // Segments are compared as text, not numbers, so "10" sorts before "9"; "1.10.0" against
          // "1.9.0" gives false. Equal versions fall through to false.
          if ((versionArray[i]).compareTo(currentVersionArray[i]) > 0) {
            return true;
          } else if ((versionArray[i]).compareTo(currentVersionArray[i]) < 0) {
            return false;
          }
        }
      }
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
      return false;
    }

    return false;
  }

  /**
   * To verify whether the string match the regular expression
   */
  public static boolean matchREGEX(Pattern pattern, String matchString) {
    return pattern.matcher(matchString).matches();
  }

  /**
   * To get the current App version name
   */
  public static String getAppVersionName(Context context) {
    String versionName = "";
    try {
      // To get the package manager object. Can obtain a list of all the APK installation package
      PackageManager packageManager = context.getPackageManager();
      // Flag 0 asks for no extra package data; a null or blank versionName is normalized to "".
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
      if (StringUtil.isNull(versionName)) {
        versionName = "";
      }
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
    }
    return versionName;
  }

  /**
   * To verify whether the version string is new version
   */
  public static boolean checkIsNewVersion(String oldVersion, String newVersion) {
    if (StringUtil.isNull(oldVersion) || StringUtil.isNull(newVersion)) {
      return false;
    }
    String[] oldVersions = oldVersion.split("\\.");
    String[] newVersions = newVersion.split("\\.");
    int oldVersionSize = oldVersions.length;
    int newVersionSize = newVersions.length;

    // Only the shared leading segments are compared numerically, so "1.9" to "1.10" is new, but
    // "1.2" to "1.2.1" is not. A non-numeric segment throws NumberFormatException, which is not
    // caught here.
    for (int i = 0; i < Math.min(oldVersionSize, newVersionSize); i++) {
      int oldNumber = Integer.valueOf(oldVersions[i]);
      int newNumber = Integer.valueOf(newVersions[i]);
      if (newNumber > oldNumber) {
        return true;
      } else if (newNumber < oldNumber) {
        return false;
      }
    }
    return false;
  }

  public static void downLoadFromBrowser(Context context, String url) {
    Intent intent = new Intent();

    // A VIEW intent with the URL as data lets the system pick an app that handles the URI, usually
    // a browser, which then performs the download.
    intent.setAction("android.intent.action.VIEW");
    Uri content_url = Uri.parse(url);
    intent.setData(content_url);
    context.startActivity(intent);
  }

}
