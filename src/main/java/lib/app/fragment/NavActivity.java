package lib.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.fragment.TransitionHost;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Host activity for TransitionFragments: back handling, screen tracking settings and subscriptions
 * that end with the activity.
 */
public abstract class NavActivity extends TransitionHost {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean screenTracking;
    private String screenName;

    /**
     * While busy, back presses are ignored.
     */
    protected boolean isBusy() {
        return false;
    }

    /**
     * Returns true when the back press was handled here; otherwise the activity goes back as usual.
     */
    protected boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isBusy())
            return;
        if (!handleBackPressed())
            super.onBackPressed();
    }

    public void setScreenTracking(boolean enabled, String screenName) {
        this.screenTracking = enabled;
        this.screenName = screenName;
    }

    protected boolean shouldLogScreenView() {
        return screenTracking;
    }

    public String getScreenName() {
        return screenName;
    }

    @NonNull
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Adds the subscription so that it is disposed when the activity is destroyed.
     */
    public Disposable addDisposable(Disposable disposable) {
        disposables.add(disposable);
        return disposable;
    }

    /**
     * Sets whether the root layout fits the system windows, and the toolbar, if given, as the action
     * bar.
     */
    public void setupRootLayout(@NonNull ViewGroup rootLayout, @Nullable Toolbar toolbar, boolean fitsSystemWindows) {
        rootLayout.setFitsSystemWindows(fitsSystemWindows);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    /**
     * Takes the audio focus, so that players that honour it (this app's player included) pause.
     */
    public void pausePlayback() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusChange -> { }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
