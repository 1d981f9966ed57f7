package com.zenrirex.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Receives media button broadcasts and hands them to the app's service that handles
 * ACTION_MEDIA_BUTTON. That service passes the intent to handleIntent, which sends the key event
 * to its media session.
 */
public class BgMediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            return;
        }
        Intent queryIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        queryIntent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(queryIntent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("Could not find any Service that handles " + Intent.ACTION_MEDIA_BUTTON);
        }
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Returns the key event sent to the session, or null when the intent is not a media button.
     */
    public static KeyEvent handleIntent(MediaSessionCompat mediaSession, Intent intent) {
        if (mediaSession == null || intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            return null;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        mediaSession.getController().dispatchMediaButtonEvent(keyEvent);
        return keyEvent;
    }

    /**
     * A broadcast to this receiver carrying the key of a PlaybackStateCompat action, such as
     * ACTION_PLAY_PAUSE. Returns null for an action that has no media key.
     */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, long action) {
        int keyCode = PlaybackStateCompat.toKeyCode(action);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(context, BgMediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The key code as request code keeps one PendingIntent per key.
        return PendingIntent.getBroadcast(context, keyCode, intent, 0);
    }
}
