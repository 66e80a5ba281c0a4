/*
 * Reports device, app, network and install details through static methods, and most of them read
 * one Context stored by setContext, so setContext must run first. getAndroidId, getDeviceId and
 * getUserAgent catch every exception and return "". getAppVersion checks for the Context itself,
 * and the other methods that read the Context throw when it is missing. The version name is cached
 * after its first read.
 */
package com.d.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

        /**
         * Empty and public, so log lines from this class carry an empty tag unless a caller
         * assigns one.
         */
        public static String TAG = "";

        private static Context context;
        /**
         * Stays null until getAppVersion reads the version name while a Context is set; after that
         * it is never refreshed, even when it holds "".
         */
        private static String cachedAppVersion;

        public static void setContext(Context context) {
            DeviceInfo.context = context;
        }

        public static String getAndroidId() {
            String ret = "";
            try {
                ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            return ret;
        }

        public static String getDeviceId() {
            String ret = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception here, such as a SecurityException when the phone-state permission
                // is not granted, leaves the result as "".
                ret = tm.getDeviceId();
            } catch (Exception e) {
            }
            return ret;
        }

        public static String getUserAgent() {
            String ret = "";
            try {
                // Produces "<package>/<versionName> (Google <model>; Android <release>)"; the word
                // Google is fixed whatever Build.BRAND says.
                ret = getPackageName() + "/" + getAppVersionName() + " (Google " + getModel() + "; Android " + Build.VERSION.RELEASE + ")";
            } catch (Exception e) {
            }
            return ret;
        }

        public static String getBrand() {
            return Build.BRAND;
        }

        public static String getModel() {
            return Build.MODEL;
        }

        public static String getAppVersionName() {
            String ret = "";
            try {
                // Only NameNotFoundException is caught, so a null Context throws here, while an
                // unknown package yields "".
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ret = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return ret;
        }

        public static int getAppVersionCode() {
            int ret = -1;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ret = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return ret;
        }

        public static String getAppVersion() {
            String ret = "";
            // Read once from the package's version name; "" with an error logged before
            // setContext.
            if (cachedAppVersion == null && context != null) {
                cachedAppVersion = getAppVersionName();
            }
            // Checked again because the read above is skipped without a Context; once setContext
            // has run, the next call fills the cache and the error stops being logged.
            if (cachedAppVersion == null) {
                AppException.logError(TAG, "getAppVersion; app version has not set. call setContext.");
            } else {
                ret = cachedAppVersion;
            }
            return ret;
        }

        // true only when the active network is connected and roaming
        public static boolean isNetworkRoaming() {
            // A null Context throws a NullPointerException here rather than returning false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo infoMobile = cm.getActiveNetworkInfo();
            if (infoMobile != null && infoMobile.isConnected()) {
                return infoMobile.isRoaming();
            }
            return false;
        }




        public static String getInstallerPackageName() {
            // May return null, for example when no installer is recorded; getStoreName then
            // reports "OthersAndroid".
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }

        public static String getStoreName() {
            String pkgName = getInstallerPackageName();
            // Comparing from the literal side keeps a null installer name from throwing; only
            // these two installer packages get their own labels.
            if ("com.android.vending".equals(pkgName)) {
                return "GoogleAndroid";
            } else if ("com.sec.android.app.samsungapps".equals(pkgName)) {
                return "SamsungAndroid";
            } else {
                return "OthersAndroid";
            }
        }

        public static  String getIpAddress() {
            String HostIp = null;
            try {
                Enumeration ipAddrEnum = NetworkInterface.getNetworkInterfaces();
                // Returns the first non-loopback address in interface enumeration order, which may
                // be an IPv6 or link-local address; null means none was found or a SocketException
                // was logged.
                while (ipAddrEnum.hasMoreElements()) {
                    NetworkInterface intf = (NetworkInterface) ipAddrEnum.nextElement();
                    for (Enumeration addrEnum = intf.getInetAddresses(); addrEnum.hasMoreElements(); ) {
                        InetAddress inetAddress = (InetAddress) addrEnum.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            HostIp = inetAddress.getHostAddress();
                            return HostIp;
                        }
                    }
                }
            } catch (SocketException e) {
                LogUtils.error(TAG, e.toString());
            }
            return HostIp;
        }

        public static String getPackageName() {
            return context.getPackageName();
        }




}
