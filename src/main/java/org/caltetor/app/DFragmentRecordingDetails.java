/*
 * Edits one recording's details in a dialog that also plays it. configure copies the recording's
 * keys into fields and shows the dialog; onViewCreated binds the views and starts loading the four
 * choice lists, and every pick or list arrival redraws the choice fields through showChoices. save
 * writes the fields back to the recording and stores it; upload does the same, then posts the
 * details with the file's bytes and marks the recording uploaded. close sets success before
 * dismissing, so the finish listener hears true only after a save, and false for the close button
 * or any other dismissal.
 */
package org.caltetor.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.form.SelectableItem;
import app.form.select.SelectFragment;

import lib.app.fragment.BaseDialogFragment;

import com.google.gson.JsonObject;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okio.BufferedSource;
import okio.Okio;

import org.caltetor.app.db.DB_Main;
import org.caltetor.app.model.Category;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Recording;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.ApiService;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

/**
 * Dialog that plays a recording and edits its details, then saves them to the app_recording table,
 * or saves and uploads them. configure shows it. Teacher, category, series and venue are chosen
 * from the cached lists; the category choice is a sub category, which also fixes its middle tier
 * and main category. The finish listener hears whether the dialog closed after a save.
 */
public class DFragmentRecordingDetails extends BaseFragment {

    /**
     * Receives true only when close ran, that is after save or an accepted upload.
     */
    public interface OnFinishListener {
        void onFinish(boolean success);
    }

    /**
     * Set by configure; onViewCreated and every save read it, so configure has to run before the
     * view is created.
     */
    private Recording recording;
    private Runnable onClose;
    private OnFinishListener onFinishListener;
    /**
     * Stays false until close; onDismiss passes it on.
     */
    private boolean success;

    private ViewRecordingPlayer recordingPlayer;
    private EditText etTitle;
    private EditText etTeacher;
    private EditText etDescription;
    private EditText etCategory;
    private EditText etSeries;
    private EditText etVenue;

    /**
     * Each list is null until its fetch in loadChoices returns; meanwhile pick does nothing and
     * titleOf gives null.
     */
    private ArrayList<Teacher> teachers;
    private ArrayList<Category> categories;
    private ArrayList<Category.SubCategory> subCategories;
    private ArrayList<NavCategory> seriesList;
    private ArrayList<NavSection> venues;

    /**
     * The choices so far, as keys. They start from the recording and are written to it on save.
     */
    private String teacher;
    /**
     * The main and middle tier keys are never picked directly; they follow from the group that
     * holds the chosen sub category.
     */
    private String mainCategory;
    private String middleTierCategory;
    private String subCategory;
    private String series;
    private String venue;

    public DFragmentRecordingDetails() {
        // With auto dismiss, a copy restored from saved state, which never went through configure,
        // closes itself in onCreate.
        setDisplayMode(BaseDialogFragment.DisplayMode.ALWAYS_DIALOG);
        setAutoDismiss(true);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * True while the recording has no row in the app_recording table.
     */
    public boolean isNewRecording() {
        return recording.getId() == null;
    }

    /**
     * onClose runs after the recording has been saved, and may be null.
     */
    public void configure(AppActivity activity, Recording recording, @Nullable Runnable onClose) {
        // The keys are copied into fields so picks can change them without touching the recording
        // until saveRecording.
        this.recording = recording;
        this.onClose = onClose;
        teacher = recording.teacher;
        mainCategory = recording.mainCategory;
        middleTierCategory = recording.middleTierCategory;
        subCategory = recording.subCategory;
        series = recording.series;
        venue = recording.venue;
        show(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dfragment_recording_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordingPlayer = view.findViewById(R.id.recordingPlayer);
        etTitle = view.findViewById(R.id.etTitle);
        etTeacher = view.findViewById(R.id.etTeacher);
        etDescription = view.findViewById(R.id.etDescription);
        etCategory = view.findViewById(R.id.etCategory);
        etSeries = view.findViewById(R.id.etSeries);
        etVenue = view.findViewById(R.id.etVenue);

        recordingPlayer.attach(recording);
        // setText runs before the watcher is added, so filling in the stored title does not call
        // setTitle.
        etTitle.setText(recording.title);
        etDescription.setText(recording.description);
        // The player shows the title as it is typed.
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                recordingPlayer.setTitle(s);
            }
        });

        // Each picker passes the current key so the list marks it; a null item, the empty option,
        // clears the key.
        etTeacher.setOnClickListener(v -> pick(R.string.recording_teacher_hint, teachers, teacher, item -> {
            teacher = item == null ? null : item.getKey();
            showChoices();
        }));
        etCategory.setOnClickListener(v -> pick(R.string.recording_category_hint, subCategories, subCategory, item -> {
            // All three tiers are cleared first, so the empty option leaves none set.
            mainCategory = null;
            middleTierCategory = null;
            subCategory = null;
            if (item != null) {
                // Searches every group of every main category for the one holding the item, e.g. a
                // sub category in group G of category C sets C's and G's keys; if several groups
                // held it, the last one found wins. contains compares with equals.
                for (Category category : categories) {
                    for (Category.CategoryGroup group : category.getGroups()) {
                        if (group.subCategories.contains(item)) {
                            mainCategory = category.getKey();
                            middleTierCategory = group.getKey();
                        }
                    }
                }
                subCategory = item.getKey();
            }
            showChoices();
        }));
        etSeries.setOnClickListener(v -> pick(R.string.recording_series_hint, seriesList, series, item -> {
            series = item == null ? null : item.getKey();
            showChoices();
        }));
        etVenue.setOnClickListener(v -> pick(R.string.recording_venue_hint, venues, venue, item -> {
            venue = item == null ? null : item.getKey();
            showChoices();
        }));
        // Dismissing directly skips close, so success stays false and onClose does not run.
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        view.findViewById(R.id.btnUpload).setOnClickListener(v -> upload());

        loadChoices();
    }

    /**
     * Fills the lists from the cache, falling back to the server.
     */
    private void loadChoices() {
        ApiCacheManager cache = ApiCacheManager.getInstance(getContext());
        // CACHE_FIRST is shared by all four fetches below.
        RequestOptions options = new RequestOptions().setFetchPolicy(RequestOptions.FetchPolicy.CACHE_FIRST);
        // The four fetches are subscribed independently and each lands on the main thread; every
        // arrival calls showChoices, so the fields fill in as their lists come, in any order. Any
        // failure shows the error dialog.
        addDisposable(cache.fetchTeachers(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    teachers = response.data;
                    showChoices();
                }, this::showError));
        addDisposable(cache.fetchCategories(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    categories = response.data;
                    // A flat list of every group's sub categories, category by category, used by
                    // the category picker and titleOf.
                    subCategories = new ArrayList<>();
                    for (Category category : categories) {
                        for (Category.CategoryGroup group : category.getGroups()) {
                            subCategories.addAll(group.subCategories);
                        }
                    }
                    showChoices();
                }, this::showError));
        addDisposable(cache.fetchSeries(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    seriesList = response.data;
                    showChoices();
                }, this::showError));
        addDisposable(cache.fetchVenues(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    venues = response.data;
                    showChoices();
                }, this::showError));
    }

    /**
     * Shows the title of each chosen item, or nothing while its list is not loaded.
     */
    private void showChoices() {
        // A key with no match in its loaded list shows as an empty field.
        etTeacher.setText(titleOf(teachers, teacher));
        etCategory.setText(titleOf(subCategories, subCategory));
        etSeries.setText(titleOf(seriesList, series));
        etVenue.setText(titleOf(venues, venue));
    }

    @Nullable
    private <T extends SelectableItem> String titleOf(@Nullable ArrayList<T> items, @Nullable String key) {
        // A null list or no item whose key matches gives null, which clears the field.
        T item = items == null ? null : CollectionUtils.find(items, it -> ObjectUtils.equal(it.getKey(), key));
        return item == null ? null : item.getTitle(getContext());
    }

    /**
     * Opens the full-screen list of items with the current choice marked. The empty option clears
     * the choice.
     */
    private <T extends SelectableItem> void pick(int titleRes, @Nullable ArrayList<T> items, @Nullable String key, SelectFragment.SelectListener<T> listener) {
        // A tap before the list has loaded does nothing.
        if (items == null) {
            return;
        }
        // indexOf gives -1 when no key matches; that is passed as null so nothing is marked.
        int index = CollectionUtils.indexOf(items, it -> ObjectUtils.equal(it.getKey(), key));
        new SelectFragment<T>().show(getAppActivity(), getString(titleRes), items,
                com.zenrirex.rblibv2.rbform.R.style.Theme_RBLib_Light, false, index == -1 ? null : index, true, listener);
    }

    private void showError(Throwable throwable) {
        // Also ends the loading state that upload starts; list fetch errors come here too.
        getAppActivity().setLoading(false);
        new ApiError(throwable).showDialog(getAppActivity());
    }

    private void saveRecording() {
        // Title and description are read from the text fields now; the other values are the picked
        // keys.
        recording.title = etTitle.getText().toString();
        recording.description = etDescription.getText().toString();
        recording.teacher = teacher;
        recording.mainCategory = mainCategory;
        recording.middleTierCategory = middleTierCategory;
        recording.subCategory = subCategory;
        recording.series = series;
        recording.venue = venue;
        DB_Main.CacheTable.app_recording.createStore().save(getContext(), recording);
    }

    private void save() {
        // Stores locally only, then closes with success.
        saveRecording();
        close();
    }

    /**
     * Saves the details, then sends them to the server with the recording's file (base64, read
     * off the main thread). Once the server accepts them, the recording is stored again as
     * uploaded and the dialog closes.
     */
    private void upload() {
        // Saved locally first, so the details are kept even if the upload fails.
        saveRecording();
        JsonObject params = new JsonObject();
        params.addProperty("title", recording.title);
        params.addProperty("description", recording.description);
        params.addProperty("teacherID", recording.teacher);
        params.addProperty("subcategoryID", recording.subCategory);
        params.addProperty("seriesID", recording.series);
        params.addProperty("locationID", recording.venue);
        params.addProperty("userToken", getApp().getPrefs().tokenPref.get());
        params.addProperty("fileName", recording.getFile().getName());
        getAppActivity().setLoading(true);
        ApiService api = ApiServiceHolder.getApi(getContext());
        // The file is read inside fromCallable, so subscribeOn moves the read onto an io thread;
        // try-with-resources closes the source. NO_WRAP keeps the base64 on one line.
        addDisposable(Single.fromCallable(() -> {
            try (BufferedSource source = Okio.buffer(Okio.source(recording.getFile()))) {
                params.addProperty("file", Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP));
            }
            return params;
        })
                .flatMap(api::uploadShiur)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    getAppActivity().setLoading(false);
                    // The status is set only after the server's response, then the row is stored
                    // again with it.
                    recording.uploadStatus = 1;
                    DB_Main.CacheTable.app_recording.createStore().save(getContext(), recording);
                    close();
                }, this::showError));
    }

    private void close() {
        // Set before dismiss, so onDismiss reports true; onClose runs after the dismiss call.
        success = true;
        dismiss();
        if (onClose != null) {
            onClose.run();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onFinishListener != null) {
            onFinishListener.onFinish(success);
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released together with the view it lives in.
        recordingPlayer.release();
        super.onDestroyView();
    }

    @NonNull
    @Override
    public String getFragmentTag() {
        // The fixed tag names this dialog when it is shown.
        return "DFragmentRecordingDetails";
    }
}
