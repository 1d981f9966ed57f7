/*
 * Static facade over Firebase Crashlytics and Analytics that does nothing until init has run and
 * Crashlytics can be reached. init stores a weak context, creates or reuses a UUID kept in shared
 * preferences, and sets device and build keys. reportCrash logs diagnostics as Crashlytics log
 * lines, covering time, locale, network, every preference and DebugReporter preparation, and then
 * records the exception. logScreenView records the current screen as keys and may send an
 * Analytics event.
 */
package com.zenrirex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.fragment.BuildInfo;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.zenrirex.testing.DebugReporter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

@SuppressWarnings("unused")
public class CrashlyticsHelper {

    /**
     * Shared preferences key for the install's UUID, which is generated once and reused on every
     * later init.
     */
    private final static String PREF_KEY_CRASHLYTICS_HELPER_UUID = "PREF_KEY_CRASHLYTICS_HELPER_UUID";

    /**
     * A weak reference, so the helper does not keep a context alive; get may return null once the
     * context is gone.
     */
    private static WeakReference<Context> contextRef = null;

    /**
     * Set only by init; until then every log, key and record call is a no-op.
     */
    private static boolean enabled;

    private static boolean isActive() {
        try {
            // Reaching Crashlytics can throw, for example before Firebase is set up, so a throw is
            // treated as inactive.
            if (!enabled || FirebaseCrashlytics.getInstance() == null)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        // Gives the active network's type name, such as "WIFI", or "none" when there is no network
        // or it is not connected.
        return connected ? activeNetwork.getTypeName() : "none";
    }

    static void init(Context context) {
        // Enabled is set first so the setKey and setUserId calls below are not skipped by
        // isActive.
        if (!enabled)
            enabled = true;

        contextRef = new WeakReference<>(context);
        String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_CRASHLYTICS_HELPER_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously; the in-memory value is already visible to later reads.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_CRASHLYTICS_HELPER_UUID, uuid).apply();
        }
        setKey("UUID", uuid);
        setUserId(uuid);
        setKey("Package", BuildInfo.PACKAGE_NAME);
        setIntKey("VersionCode", BuildInfo.version);
        setKey("VersionString", BuildInfo.versionName);
        setKey("Build MANUFACTURER", Build.MANUFACTURER);
        setKey("Build MODEL", Build.MODEL);
        setKey("Build BRAND", Build.BRAND);
        setKey("Build DEVICE", Build.DEVICE);
        setKey("Build PRODUCT", Build.PRODUCT);
        setKey("Build DISPLAY", Build.DISPLAY);
        setKey("Build TAGS", Build.TAGS);
        setKey("StartTime", DateUtils.isoFormat.format(new Date()));
    }

    public static boolean isEnabled() {
        return isActive();
    }

    public static void log(String message) {
        if (isActive())
            FirebaseCrashlytics.getInstance().log(message);
    }

    public static void recordException(Throwable throwable) {
        if (isActive())
            FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    private static void logDiagnostics(Context context) {
        // Falls back to the context stored by init when the caller passes none.
        if (context == null && contextRef != null) {
            context = contextRef.get();
        }
        // Each section has its own try, so one failing report does not stop the ones after it.
        try {
            String dateTime = DateUtils.isoFormat.format(new Date());
            String timeZone = TimeZone.getDefault().getDisplayName();
            String locale = Locale.getDefault().getDisplayName();
            log("Device Clock:   " + dateTime);
            log("Time Zone:   " + timeZone);
            log("Current Locale:   " + locale);
        } catch (Exception exc) {
            log("TIME AND LOCALE REPORT FAILED");
            exc.printStackTrace();
        }
        if (context != null) {
            try {
                log("Server Connection:   " + getNetworkType(context));
            } catch (Exception e) {
                log("NETWORK INFO REPORT FAILED");
                recordException(e);
            }
            //prefs
            log("Preferences:");
            try {
                Map<String, ?> allPrefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
                Iterator<?> preferenceIterator = allPrefs.entrySet().iterator();
                while (preferenceIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) preferenceIterator.next();
                    String preference = (String) entry.getKey();
                    Object value = entry.getValue();
                    String className = "null";
                    if (value != null) {
                        className = entry.getValue().getClass().getName();
                    }
                    // Each preference becomes one line with its value and class, for example
                    // "sound: [true] - (java.lang.Boolean)".
                    log(preference + ": [" + value + "] - (" + className + ")");
                }
            } catch (Exception prefExc) {
                log("PREFERENCES REPORT FAILED");
                recordException(prefExc);
            }
            // Only prepareDebugReport is called here, on the context itself and on each fragment
            // that implements DebugReporter.
            if (context instanceof DebugReporter) {
                ((DebugReporter) context).prepareDebugReport();
            }
            if (context instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                if (fragmentManager != null)
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        if (fragment instanceof DebugReporter)
                            ((DebugReporter) fragment).prepareDebugReport();
                    }
            }
        } else {
            log("Context Null");
        }
    }

    /**
     * Logs the screen view to crashlytics and, if requested, to firebase analytics.
     *
     * @param originalFragName original fragment name
     * @param nameOverride     name override
     * @param logToAnalytics   true to also log the screen view to firebase analytics
     * @param title            title of the screen, null if none
     */
    public static void logScreenView(@NonNull String originalFragName, @Nullable String nameOverride, boolean logToAnalytics, @Nullable String title) {
        // A non-null override replaces the fragment name in both the Crashlytics key and the
        // Analytics event.
        String name = nameOverride != null ? nameOverride : originalFragName;
        CrashlyticsHelper.setKey("RBFragName", name);
        CrashlyticsHelper.setKey("RBFragTitle", title);
        CrashlyticsHelper.setKey("RBFragStartTime", DateUtils.isoFormat.format(new Date()));
        // The context comes only from init's weak reference, so before init no Analytics event is
        // sent.
        Context context = contextRef != null ? contextRef.get() : null;
        // Analytics is logged only when logToAnalytics is set and the stored context is alive. The
        // Crashlytics keys above are always set.
        if (logToAnalytics && context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Name", name);
            if (title != null) {
                bundle.putString("Title", title);
            }
            FirebaseAnalytics.getInstance(context).logEvent("ScreenView", bundle);
        }
    }

    public static void reportCrash(Context context, Throwable exception) {
        if (context == null && contextRef != null) {
            context = contextRef.get();
        }
        // The context lookup above happens before this check, but a null exception stops before
        // anything is logged.
        if (exception == null)
            return;   // cant send a null exception

        // The local error log is written whether or not Crashlytics is active.
        ErrorLogger.logDetailed("CrashlyticsHelper", "CrashlyticsHelper report: " + exception.getClass().getName() + " " + exception.getMessage(), exception, false);
        // Diagnostics are logged before the exception is recorded so those log lines come before
        // the recorded report.
        logDiagnostics(context);
        recordException(exception);
    }

    public static void setIntKey(String name, int value) {
        if (isActive())
            FirebaseCrashlytics.getInstance().setCustomKey(name, value);
    }

    public static void setKey(String name, String value) {
        if (isActive())
            FirebaseCrashlytics.getInstance().setCustomKey(name, value);
    }

    public static void setUserId(String id) {
        if (isActive())
            FirebaseCrashlytics.getInstance().setUserId(id);
    }
}
