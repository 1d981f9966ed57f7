/*
 * Models a shiur parsed from API JSON, plus transient links that are filled in later.
 * loadLinkedData fetches the venue, series, subcategories and collection together through
 * Single.zip, and LinkingCallback writes them onto the same instance. The other methods derive
 * display and download data from the parsed fields: teacher names and photo, a trimmed duration, a
 * cache key shared with ShiurResponse, media-type checks and a MediaItem.
 */
package org.caltetor.app.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.OptionalValue;
import com.zenrirex.util.StringUtils;

import io.reactivex.Single;

import java.util.ArrayList;

import org.caltetor.app.media.MediaItem;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.ViewUtils;

public class Shiur {
    @Expose
    @SerializedName("shiurID")
    public String id;

    @Expose
    @SerializedName("shiurTitle")
    public String title;

    @Expose
    @SerializedName("shiurDescription")
    public String description;

    @Expose
    @SerializedName("shiurDate")
    public String date;

    @Expose
    @SerializedName("shiurMediaType")
    public String mediaType;

    @Expose
    @SerializedName("shiurLectureURL")
    public String lectureUrl;

    @Expose
    @SerializedName("shiurLanguage")
    public String language;

    @Expose
    @SerializedName("shiurFileURL")
    public String fileUrl;

    @Expose
    @SerializedName("shiurLengthDate")
    public String lengthDate;

    @Expose
    @SerializedName("shiurLength")
    public String length;

    @Expose
    @SerializedName("shiurSeries")
    public String series;

    @Expose
    @SerializedName("shiurVenue")
    public String venue;

    @Expose
    @SerializedName("shiurPublication")
    public String publication;

    @Expose
    @SerializedName("shiurTeachers")
    public ArrayList<TeacherInfo> teachers;

    @Expose
    @SerializedName("shiurSubcategories")
    public ArrayList<String> subcategories;

    @Expose
    @SerializedName("shiurText")
    public String text;

    /**
     * Not parsed from JSON; these five fields are set only by LinkingCallback and stay null until
     * loadLinkedData completes.
     */
    public transient NavSection navSection;
    public transient NavCategory navCategory;
    public transient ArrayList<Category.SubCategory> subcategoryGroups;
    public transient ArrayList<Throwable> loadErrors;
    public transient ShiurCollection collection;

    @Nullable
    public String getTeacherNames() {
        ArrayList<String> names = new ArrayList<>();
        // Null or empty teachers leave names empty, so the method returns null rather than an
        // empty string.
        if (CollectionUtils.size(teachers) > 0) {
            for (TeacherInfo teacher : teachers) {
                names.add(teacher.name);
            }
        }
        // Example: teachers named A and B give "A, B".
        return CollectionUtils.size(names) > 0 ? StringUtils.join(names, ", ") : null;
    }

    /**
     * The venue, series and subcategory handlers record their argument in loadErrors and return
     * an empty value. The collection handler only logs, so a missing collection never appears in
     * loadErrors.
     */
    public static Single<Shiur> loadLinkedData(final Context context, final Shiur shiur) {
        // failed lookups are collected here and handed to the shiur as its load errors
        final ArrayList loadErrors = new ArrayList();
        // Every source replaces its error with an empty value, so one failed lookup does not fail
        // the zipped Single, and the callback runs with whatever was found.
        return Single.zip(
                ApiCacheManager.getInstance(context).getCachedVenue(shiur.venue).onErrorReturn(error -> {
                    loadErrors.add(error);
                    return OptionalValue.empty();
                }),
                ApiCacheManager.getInstance(context).getCachedSeries(shiur.series).onErrorReturn(error -> {
                    loadErrors.add(error);
                    return OptionalValue.empty();
                }),
                ApiCacheManager.getInstance(context).getCachedSubCategories(shiur.subcategories).onErrorReturn(error -> {
                    loadErrors.add(error);
                    return new ArrayList<>();
                }),
                ApiServiceHolder.getApi(context).getShiurCollection(shiur.id).map(OptionalValue::of).onErrorReturn(ex -> {
                    ErrorLogger.logError("loadLinkingData", ex);
                    return OptionalValue.empty();
                }), new LinkingCallback(shiur, loadErrors));
    }

    @Nullable
    public String getTeacherPhotoUrl() {
        // The photo comes from the first teacher only; null when there are no teachers.
        return CollectionUtils.size(teachers) > 0 ? teachers.get(0).getThumbnailUrl() : null;
    }

    public String getDurationText() {
        if (length != null && length.contains(".")) {

            // Overwrites the length field itself, dropping the fractional part, so later calls see
            // the trimmed value. Example: "01:02:03.5" becomes "01:02:03".
            length = length.substring(0, length.indexOf("."));
        }
        // Only an eight-character value such as "01:02:03" passes, and a leading "00:" is dropped,
        // so "00:45:10" gives "45:10" and "45:10" gives null.
        if (length != null && length.length() == 8) {
            if (length.startsWith("00:")) {
                return length.substring(3);
            }
            return length;
        } else {
            return null;
        }
    }

    @NonNull
    public String getCacheKey() {
        // Uses the same format as ShiurResponse.getCacheKey, so both forms of one shiur share a
        // key, and Bookmark.getShiurKey reads it; a null id gives "shiur_null".
        return "shiur_" + id;
    }

    public boolean isDownloadableMp3() {
        if (!StringUtils.matches(mediaType, "MP3")) {
            return false;
        }
        // The URL must contain the fixed file host and one of four audio extensions. The extension
        // test runs on the lowercased URL, so ".MP3" passes, but the host test is case-sensitive.
        // Example: MP3 media with a ".wav" file on that host returns true.
        if (fileUrl == null
                || !fileUrl.contains("files.lecture-host.example")
                || !(fileUrl.toLowerCase().contains(".mp3")
                || fileUrl.toLowerCase().contains(".wav")
                || fileUrl.toLowerCase().contains(".3gp")
                || fileUrl.toLowerCase().contains(".m4a"))) {
            return false;
        }
        return true;
    }

    public boolean isHtml() {
        return StringUtils.matches(mediaType, "HTML");
    }

    public boolean isPdf() {
        return StringUtils.matches(mediaType, "PDF");
    }

    public MediaItem toDownloadItem() {
        // Returns null for a null or empty fileUrl, so callers must check before starting a
        // download.
        return TextUtils.isEmpty(fileUrl) ? null : new MediaItem(getCacheKey(), Uri.parse(fileUrl), title, getTeacherNames(), getTeacherPhotoUrl(), ViewUtils.buildLectureUrl(id));
    }
}
