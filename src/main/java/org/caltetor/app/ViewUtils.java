/*
 * Static helpers shared by the app's screens: animated layout changes, duration text, cached
 * download-arrow icons, a styled title, site URLs for search, lecture pages and teacher images,
 * file URIs, and routing a shiur to the in-app web view, the details screen or the browser. Each
 * icon getter fills a static field on its first successful call, so later calls return that
 * drawable whatever context is passed.
 */
package org.caltetor.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.NetworkUtils;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.util.SpannableBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.ShiurResponse;

public class ViewUtils {

    private static Drawable iconPlain;
    private static Drawable iconTinted;
    private static Drawable iconTintedPrimary;
    private static Drawable iconTintedAlt;

    public static void beginTransition(ViewGroup viewGroup) {
        beginTransitionWith(viewGroup, null);
    }

    public static void beginTransitionWith(ViewGroup viewGroup, @Nullable Transition transition) {
        // Runs only above API 21. Older devices get the change without animation, and so does a
        // call where beginDelayedTransition throws, the exception being logged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                TransitionManager.beginDelayedTransition(viewGroup, transition != null ? transition : new AutoTransition());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Worked example: 3,723,000 ms is 1 hour, printed "01:", leaving 123,000 ms. That is 2
     * minutes, "02:", and 3 seconds, giving "01:02:03". Under an hour the hours part is left out,
     * so 65,000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        if (hours > 0) {
            sb.append(Constants.TWO_DIGIT_FORMAT.format(hours)).append(":");
            // Hours are subtracted first so the minute count stays below 60.
            duration -= TimeUnit.HOURS.toMillis(hours);
        }
        long mins = TimeUnit.MILLISECONDS.toMinutes(duration);
        sb.append(Constants.TWO_DIGIT_FORMAT.format(mins)).append(":");
        duration -= TimeUnit.MINUTES.toMillis(mins);
        long secs = TimeUnit.MILLISECONDS.toSeconds(duration);
        sb.append(Constants.TWO_DIGIT_FORMAT.format(secs));

        return sb.toString();
    }

    public static Drawable getIconPlain(Context context) {
        if (iconPlain == null) {
            iconPlain = ContextCompat.getDrawable(context, R.drawable.ic_arrow_downward_black_24dp);
        }
        return iconPlain;
    }

    public static Drawable getIconTinted(Context context) {
        if (iconTinted == null) {
            // The drawable is copied from its constant state and mutated, so the tint set on it
            // does not reach other drawables loaded from the same resource.
            Drawable dwlIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_downward_tinted_24dp);
            if (dwlIcon != null && dwlIcon.getConstantState() != null) {
                iconTinted = dwlIcon.getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(iconTinted).mutate(), ContextCompat.getColor(context, R.color.white));
            }

        }
        return iconTinted;
    }

    public static Drawable getIconTintedPrimary(Context context) {
        if (iconTintedPrimary == null) {
            Drawable dwlIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_downward_primary_24dp);
            if (dwlIcon != null && dwlIcon.getConstantState() != null) {
                iconTintedPrimary = dwlIcon.getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(iconTintedPrimary).mutate(), ContextCompat.getColor(context, R.color.white));
            }

        }
        return iconTintedPrimary;
    }

    public static Drawable getIconTintedAlt(Context context) {
        if (iconTintedAlt == null) {
            // Same resource as the primary icon, but tinted with card_alt_background and cached in
            // its own field.
            Drawable dwlIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_downward_primary_24dp);
            if (dwlIcon != null && dwlIcon.getConstantState() != null) {
                iconTintedAlt = dwlIcon.getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(iconTintedAlt).mutate(), ContextCompat.getColor(context, R.color.card_alt_background));
            }

        }
        return iconTintedAlt;
    }

    /**
     * sd_title must hold {s1} before {s2}. The text around the markers is copied, and the two
     * fixed words are inserted at 0.7 of the normal size. If a marker is missing or they are out
     * of order, substring throws.
     */
    public static SpannableBuilder getFormattedTitle(Context context) {
        SpannableBuilder spanString = new SpannableBuilder();
        String title = context.getString(R.string.sd_title);
        spanString.appendText(title.substring(0, title.indexOf("{s1}")));
        spanString.appendSpanned("'שתחי", new RelativeSizeSpan(0.7f));
        spanString.appendText(title.substring(title.indexOf("{s1}") + "{s1}".length(), title.indexOf("{s2}")));
        spanString.appendSpanned("ז״ל", new RelativeSizeSpan(0.7f));
        spanString.appendText(title.substring(title.indexOf("{s2}") + "{s2}".length()));
        return spanString;
    }

    public static String buildSearchUrl(String field, String value) {
        // The app's field names speaker and venue become the site's teacher and location, and
        // other names pass through. Only the value is URL-encoded.
        if (ObjectUtils.equal(field, "speaker")) {
            field = "teacher";
        }
        if (ObjectUtils.equal(field, "venue")) {
            field = "location";
        }
        return String.format("https://www.lecture-site.example/search?%s=%s", field, Uri.encode(value));
    }

    public static String buildLectureUrl(String lectureId) {
        return "https://www.lecture-site.example/lectures/lecture.cfm/" + lectureId;
    }

    /**
     * Example: "smith_o.jpg" with size "sm" gets the site image prefix, loses ".jpg" and then
     * "_o", and ends as the prefix plus "smith_sm.jpg". A trailing "_lp" is removed the same way,
     * a name starting with http keeps its own host, and a null or empty name returns null.
     */
    public static String buildImageUrl(String teacherImge, String imageSize) {

        if (TextUtils.isEmpty(teacherImge)) {
            return null;
        }

        if (!teacherImge.startsWith("http")) {
            teacherImge = "https://cdn.lecture-site.example/_images/roshei_yeshiva/" + teacherImge;
        }
        // strip a trailing .jpg
        if (teacherImge.endsWith(".jpg")) {
            // Removing .jpg first exposes a trailing _o or _lp for the checks below.
            teacherImge = teacherImge.substring(0, teacherImge.lastIndexOf(".jpg"));
        }
        if (teacherImge.endsWith("_o")) {
            teacherImge = teacherImge.substring(0, teacherImge.lastIndexOf("_o"));
        }

        String base = teacherImge.endsWith("_lp") ? teacherImge.substring(0, teacherImge.lastIndexOf("_lp")) : teacherImge;

        return String.format("%s_%s.jpg", base, imageSize);
    }

    public static Uri getFileUri(Context context, File file) {
        // From API 24 on, returns a content URI from FileProvider; the authority packageName +
        // ".fileprovider" must match the manifest's provider. Older versions get a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * When offline, shows a message and opens nothing. A PDF or HTML shiur with a download URL
     * opens in the in-app web view through the Google Docs viewer, with that URL encoded as a
     * query value. HTML without one opens the details screen, and anything else opens the lecture
     * page in the browser.
     */
    public static void openShiur(Context context, AppFragment appFragment, ShiurResponse shiur) {
        if (!NetworkUtils.isConnected(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.net_unav_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if ((shiur.isPdf() || shiur.isHtml()) && shiur.downloadUrl != null) {
            String url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(shiur.downloadUrl);
            appFragment.navigateForward(FragmentWebView.newInstance(shiur.title, url, true));
        } else if (shiur.isHtml()) {
            appFragment.navigateForward(FragmentShiurDetails.newInstance(shiur.shiurId, shiur.title, null, shiur.date));
        } else {
            IntentUtils.openUrl(context, ViewUtils.buildLectureUrl(shiur.shiurId));
        }
    }

    /**
     * Same routing as openShiur, using fileUrl and id in place of downloadUrl and shiurId. The
     * details screen also needs non-null text; otherwise the lecture page opens in the browser.
     */
    public static void openDocument(Context context, AppFragment appFragment, Shiur shiur) {
        if (!NetworkUtils.isConnected(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.net_unav_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if ((shiur.isPdf() || shiur.isHtml()) && shiur.fileUrl != null) {
            String url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(shiur.fileUrl);
            appFragment.navigateForward(FragmentWebView.newInstance(shiur.title, url, true));
        } else if (shiur.isHtml() && shiur.text != null) {
            appFragment.navigateForward(FragmentShiurDetails.newInstance(shiur.id, shiur.title, null, shiur.date));
        } else {
            IntentUtils.openUrl(context, ViewUtils.buildLectureUrl(shiur.id));
        }
    }
}
