/*
 * Holds the app's package name, version name, version code and user-agent in static fields. These
 * stay null or zero until BaseApplication.onCreate calls init, which reads them once from the
 * package manager.
 */
package app.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The app's build, read from its package info when the application starts (BaseApplication).
 */
public class BuildInfo {

    public static final String os = "android";

    public static String PACKAGE_NAME;
    public static String versionName;
    /** The version code. */
    public static int version;
    /** e.g. "org.example.app/1.2 (Linux;Android 10)" */
    public static String userAgent;

    static void init(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PACKAGE_NAME = info.packageName;
        versionName = info.versionName;
        // getLongVersionCode puts the major code in the upper 32 bits, and the int cast keeps only
        // the lower 32, the plain version code.
        version = (int) PackageInfoCompat.getLongVersionCode(info);
        userAgent = PACKAGE_NAME + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
