/*
 * Application object that holds the app-wide Prefs and FirebaseAnalytics instance and manages the
 * login session. saveSession stores the user token and privileges in Prefs, and isLoggedIn checks
 * for that token. clearSession wipes the token along with cached API data, queued shiurim,
 * progress and any Facebook login. redirectToLogin clears the session and opens ActivityLogin in
 * place of the calling activity.
 */
package org.caltetor.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import app.fragment.BaseActivity;
import app.fragment.BaseApplication;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrirex.util.ErrorLogger;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.ProgressRepository;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.link.LoginResponse;

public class MyApp extends BaseApplication {
    private Prefs prefs;
    private FirebaseAnalytics analytics;

    public static MyApp getInstance(@NonNull Context context) {
        // Works from any Context because it casts the application context; it throws
        // ClassCastException if the application class is not MyApp.
        return (MyApp) context.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded from then on.
        MultiDex.install(this);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public Prefs getPrefs() {
        // Created lazily so callers that run before onCreate still get an instance; onCreate then
        // replaces it with a new Prefs.
        if (prefs == null) {
            prefs = new Prefs(this);
        }
        return prefs;
    }

    public void redirectToLogin(BaseActivity from, String fromError) {
        clearSession();
        BaseActivity.IntentBuilder builder = new BaseActivity.IntentBuilder();
        builder.putString("fromError", fromError);
        builder.putBoolean("shortDelay", Boolean.TRUE);
        Intent login = builder.build(from, ActivityLogin.class);
        // With a non-empty error, the new-task and clear-task flags drop the whole back stack so
        // login becomes the only activity; otherwise only the calling activity is finished.
        if (!TextUtils.isEmpty(fromError)) {
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        from.startActivity(login);
        from.finish();
    }

    public boolean isLoggedIn() {
        // Logged in means only that a token is stored in Prefs.
        return getPrefs().tokenPref.get() != null;
    }

    public void saveSession(LoginResponse result) {
        getPrefs().tokenPref.set(result.userToken);
        getPrefs().permsPref.set(result.userPrivileges.toString());
    }

    public void clearSession() {
        // A stop-and-clear command is published on the media bus before the queue and progress
        // data below are emptied.
        AppMediaRxBus.publishCommand(this, Constants.COMMAND_STOP_AND_CLEAR);

        ApiCacheManager.clearCache(this);
        QueueRepository.clearShiurs(this);
        ProgressRepository.clearAll(this);
        getPrefs().clear(this);

        AccessToken fb = AccessToken.getCurrentAccessToken();
        // Facebook logout happens only while a current, unexpired access token exists.
        if (fb != null && !fb.isExpired()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ErrorLogger.init(this, "ShiurHub", 0, true);
        prefs = new Prefs(this);
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
