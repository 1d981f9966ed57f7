/*
 * Holds the app's saved settings as typed preferences on one PrefStore, each bound to a fixed key,
 * and reads and writes go through the pref objects in the public fields. clear sets the token,
 * permissions, queue sort and now-playing item to null. The download settings, total count and
 * sponsor values keep what they hold.
 */
package org.caltetor.app;

import android.content.Context;

import androidx.annotation.NonNull;

import app.prefs.BooleanPref;
import app.prefs.DatePref;
import app.prefs.PrefStore;
import app.prefs.StringPref;

import lib.core.support.PrefWithDefault;

import com.zenrirex.util.GsonPreference;

import org.caltetor.app.media.MediaItem;
import org.caltetor.app.web.GsonUtil;

public class Prefs extends PrefStore {

    public final StringPref tokenPref;
    public final StringPref permsPref;
    public final PrefWithDefault<String> totalShiurPref;
    public final StringPref queueSortPref;
    public final GsonPreference<MediaItem> nowPlayingPref;
    public final StringPref downloadModePref;
    public final BooleanPref downloadWifiOnlyPref;
    public final StringPref sponsoredAudioUrlPref;
    public final DatePref lastPlayedSponsorDatePref;

    Prefs(Context context) {
        super(context);

        // Created on this store but kept in no field.
        new StringPref(this, "PREF_KEY_UNIQUE_ID");

        tokenPref = new StringPref(this, "PREF_KEY_TOKEN");
        permsPref = new StringPref(this, "PREF_KEY_PERMS");

        StringPref totalShiurPref = new StringPref(this, "PREF_KEY_TOTAL_SHIUR");
        // Wrapped with an empty string given as the default.
        this.totalShiurPref = new PrefWithDefault<>(totalShiurPref,"");

        queueSortPref = new StringPref(this, "PREF_KEY_QUEUE_SORT");
        // Stored as JSON through the app's shared Gson instance.
        nowPlayingPref = new GsonPreference<>(this, "PREF_KEY_NOW_PLAYING", MediaItem.class, GsonUtil.getGson());

        StringPref downloadModePref = new StringPref(this, "PREF_KEY_DOWNLOAD_MODE");
        // Download mode is given the default "auto", and Wi-Fi-only below the default true.
        downloadModePref.setDefaultValue("auto");
        this.downloadModePref = downloadModePref;

        BooleanPref downloadWifiOnlyPref = new BooleanPref(this, "PREF_KEY_DOWNLOAD_WIFI_ONLY");
        downloadWifiOnlyPref.setDefaultValue(true);
        this.downloadWifiOnlyPref = downloadWifiOnlyPref;
        sponsoredAudioUrlPref = new StringPref(this, "PREF_KEY_SPONSORED_AUDIO_MESSAGE_URL");
        lastPlayedSponsorDatePref = new DatePref(this, "PREF_KEY_LAST_PLAYED_SPONSOR_DATE");
    }

    public static Prefs get(@NonNull Context context) {
        // The constructor is package-private, so outside code obtains Prefs through MyApp's
        // getPrefs.
        return MyApp.getInstance(context).getPrefs();
    }

    public void clear(MyApp app) {
        tokenPref.set(null);
        permsPref.set(null);
        queueSortPref.set(null);
        nowPlayingPref.set(null);
    }
}
