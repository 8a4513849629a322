/*
 * Builds a view URI in each target app's own format, with the point and an encoded label, and
 * passes it to jump. jump checks the package manager first, then starts an ACTION_VIEW intent
 * restricted to that package. When the package is absent, the caller's callback runs and no
 * activity starts.
 */
package com.sylatia.TTag.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sylatia.TTag.R;

/**
 * Opens a point in an installed map app through that app's URI scheme; when the app is missing,
 * jumpToInstall is called instead. Coordinates are GCJ-02 (as AMap gives them).
 */
public class MapJumpUtils {

    /**
     * Each package name is used twice: isInstalled checks it, and the intent is restricted to it.
     */
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String QQ_PACKAGE = "com.tencent.map";
    private static final String GOOGLE_PACKAGE = "com.google.android.apps.maps";

    /**
     * Runs in place of the jump when the package lookup fails; no URI is opened in that case.
     */
    public interface JumpToInstall {
        void jumpToInstall();
    }

    public static void jumpGaoDeMap(Activity activity, double lat, double lng, String name, JumpToInstall jumpToInstall) {
        // Uri.encode escapes the label and the app name, so a space or & in a name cannot break
        // the query. Latitude and longitude are appended as Java prints a double.
        jump(activity, GAODE_PACKAGE, "androidamap://viewMap?sourceApplication=" + Uri.encode(activity.getString(R.string.app_name))
                + "&poiname=" + Uri.encode(name) + "&lat=" + lat + "&lon=" + lng + "&dev=0", jumpToInstall);
    }

    public static void jumpBaiduMap(Activity activity, double lat, double lng, String name, JumpToInstall jumpToInstall) {
        jump(activity, BAIDU_PACKAGE, "baidumap://map/marker?location=" + lat + "," + lng + "&title=" + Uri.encode(name)
                + "&content=" + Uri.encode(name) + "&coord_type=gcj02&src=" + activity.getPackageName(), jumpToInstall);
    }

    public static void jumpQQMap(Activity activity, double lat, double lng, String name, JumpToInstall jumpToInstall) {
        jump(activity, QQ_PACKAGE, "qqmap://map/marker?marker=coord:" + lat + "," + lng + ";title:" + Uri.encode(name)
                + "&referer=" + Uri.encode(activity.getString(R.string.app_name)), jumpToInstall);
    }

    /**
     * Only coordinates are sent, both in the path and as q; lat 22.5, lng 114.1 gives
     * geo:22.5,114.1?q=22.5,114.1.
     */
    public static void jumpGoogleMap(Activity activity, double lat, double lng, JumpToInstall jumpToInstall) {
        jump(activity, GOOGLE_PACKAGE, "geo:" + lat + "," + lng + "?q=" + lat + "," + lng, jumpToInstall);
    }

    private static void jump(Activity activity, String packageName, String uri, JumpToInstall jumpToInstall) {
        if (!isInstalled(activity, packageName)) {
            jumpToInstall.jumpToInstall();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Without this, any other app handling the same scheme could take the intent.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    /**
     * Any installed version counts, and only NameNotFoundException is read as absent.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
