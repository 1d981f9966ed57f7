package app.fragment;

import android.app.Application;

/**
 * Base of the app's Application: fills BuildInfo before the app's own start-up code runs.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BuildInfo.init(this);
    }
}
