/*
 * Gives every activity an AppCompat base whose getActivity and getContext return the activity
 * itself. Its nested builder collects String and boolean extras and then copies them into an
 * explicit Intent for a given activity class.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every activity of the app.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Builds an Intent for an activity with the extras put so far.
     */
    public static class IntentBuilder {
        private final Bundle extras = new Bundle();

        /**
         * Each put goes into the one shared Bundle, so a later put with the same key replaces the
         * earlier value in every Intent built afterwards.
         */
        public IntentBuilder putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public IntentBuilder putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Intent build(Context context, Class<? extends Activity> activityClass) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtras(extras);
            return intent;
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }
}
