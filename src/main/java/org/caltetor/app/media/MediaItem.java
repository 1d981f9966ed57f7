/*
 * Describes one playable item. Gson annotations mark the fields that are serialized, under their
 * listed names. uri is not final because AppMediaPlayer swaps in a local file URI when a download
 * exists.
 */
package org.caltetor.app.media;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem  {
    @Expose
    @SerializedName("identifier")
    public final String identifier;
    @Expose
    @SerializedName("uri")
    public Uri uri;
    @Expose
    @SerializedName("title")
    public final String title;
    @Expose
    @SerializedName("artist")
    public final String artist;
    @Expose
    @SerializedName("albumArtUrl")
    public final String albumArtUrl;
    @Expose
    @SerializedName("shareUrl")
    public final String shareUrl;
    /**
     * Excluded from serialization; prepareItem sets it from the download file, and
     * PlaybackError.getMessage reads it.
     */
    transient boolean downloaded;

    public MediaItem(String identifier, Uri uri, String title, String artist, String iconUri, String shareUrl) {
        this.identifier = identifier;
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.albumArtUrl = iconUri;
        this.shareUrl = shareUrl;
    }
}
