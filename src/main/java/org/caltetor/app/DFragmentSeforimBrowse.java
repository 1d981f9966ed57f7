/*
 * A dialog for picking a tractate and a daf number and opening that page in a FragmentViewDaf.
 * configure stores the target fragment and an optional preset tractate and daf, then shows the
 * dialog. onActivityCreated loads the book list cache-first on an IO thread and keeps a progress
 * bar up until the result arrives on the main thread. populateSpinners fills the tractate spinner,
 * and each tractate selection rebuilds the daf spinner, applying the preset daf only once. Done
 * passes the chosen tractate and daf string to the target fragment; an API error shows a dialog on
 * that fragment and closes this one.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import lib.app.fragment.BaseDialogFragment;
import app.form.ItemSpinnerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.caltetor.app.model.Sefer;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

public class DFragmentSeforimBrowse extends BaseDialogFragment {

    /**
     * Preset values from configure. dafNumber is parsed as an integer when preselecting, and
     * tractateName is matched against Sefer.name.
     */
    private String dafNumber;
    private boolean preselectedBook;
    private String tractateName;
    private FragmentViewDaf dafFragment;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.mainLinearLayoutView)
    LinearLayout mainLinearLayoutView;
    @BindView(R.id.spinner1)
    Spinner tractateSpinner;
    @BindView(R.id.spinner2)
    Spinner dafSpinner;
    @BindView(R.id.progressBarLoading)
    ProgressBar progressBarLoading;
    @BindView(R.id.btnDone)
    MaterialButton btnDone;
    @BindView(R.id.btnCancel)
    MaterialButton btnCancel;
    /**
     * Ensures the preset daf is applied only on the first tractate selection, so a later tractate
     * change by the user starts the daf spinner at its first entry.
     */
    private boolean dafPreselected;
    private Unbinder unbinder;

    /**
     * The dialog is always shown as a dialog, with a dark theme, and can be dismissed by the user.
     */
    public DFragmentSeforimBrowse() {
        setDismissible(true);

        setDisplayMode(BaseDialogFragment.DisplayMode.ALWAYS_DIALOG);
        setDialogTheme(R.style.DialogThemeDark);
        setAutoDismiss(true);

    }

    private void loadSeforim() {

        RequestOptions requestOptions = new RequestOptions();
        // Uses a cached book list when one exists, so reopening the picker can skip a network
        // fetch.
        requestOptions.setFetchPolicy(RequestOptions.FetchPolicy.CACHE_FIRST);

        ApiCacheManager.getInstanceFrom(this)
                .fetchSeforim(requestOptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CachedResponse<ArrayList<Sefer>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the fragment, then hides the form until
                        // data arrives.
                        addDisposable(d);

                        progressBarLoading.setVisibility(View.VISIBLE);
                        mainLinearLayoutView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // The error dialog is shown on the daf fragment, since this dialog is
                        // dismissed on the next line.
                        error.showDialogForFragment(dafFragment);
                        dismiss();
                    }

                    @Override
                    public void onSuccess(CachedResponse<ArrayList<Sefer>> result) {
                        ErrorLogger.debug("DFragmentSeforimBrowse", "onSuccess");

                        progressBarLoading.setVisibility(View.GONE);
                        mainLinearLayoutView.setVisibility(View.VISIBLE);

                        populateSpinners(result);

                    }
                });
    }

    /**
     * Sets the listener before preselecting so the daf spinner is built for the preset tractate.
     * The flags are computed in the same call before onItemSelected reads them.
     */
    private void populateSpinners(CachedResponse<ArrayList<Sefer>> result) {
        ItemSpinnerAdapter<Sefer> adapterSefer = new ItemSpinnerAdapter<>(result.data);
        adapterSefer.setItemLayout(R.layout.item_dropdown);
        adapterSefer.setDropDownLayout(R.layout.item_dropdown);
        tractateSpinner.setAdapter(adapterSefer);
        tractateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Sefer tractate = (Sefer)tractateSpinner.getItemAtPosition(i);

                // A new adapter per tractate, because the daf range depends on that tractate's
                // maxDaf.
                DafNumberAdapter adapterDaf = new DafNumberAdapter(tractate);
                dafSpinner.setAdapter(adapterDaf);

                if (preselectedBook && !dafPreselected) {
                    try {
                        int startingDaf = Integer.parseInt(dafNumber);
                        // Position 0 holds daf 2, so a preset of "15" selects position 13. A
                        // non-numeric preset is logged and skipped, and the flag is still set so
                        // it is not retried.
                        dafSpinner.setSelection(startingDaf - 2);

                    } catch (Exception e) {
                        ErrorLogger.logException("DFragmentSeforimBrowse", e);
                    }
                    dafPreselected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                dafSpinner.setAdapter(null);
            }
        });

        // Both flags are reset on each load. preselectedBook becomes true only when a book named
        // tractateName is found and a daf preset is present.
        preselectedBook = false;
        dafPreselected = false;
        if (tractateName != null) {
            preselectedBook = adapterSefer.selectMatching(tractateSpinner, new ItemSpinnerAdapter.ItemMatcher<Sefer>() {
                @Override
                public boolean matches(Sefer obj) {
                    return ObjectUtils.equal(obj.name, tractateName);
                }
            });

            preselectedBook = preselectedBook && dafNumber != null;
        }
    }

    /**
     * Must be called instead of a plain show so that the target fragment and presets are set
     * before onActivityCreated loads data.
     */
    public void configure(FragmentViewDaf fragment, String tractateName, String dafNumber) {
        this.dafFragment = fragment;
        this.tractateName = tractateName;
        this.dafNumber = dafNumber;
        super.showFrom(fragment);
    }

    @OnClick
    void close() {
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            getDialog().setTitle(getTitle(getContext()));
        }

        loadSeforim();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dfragment_seforim_browse, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    @OnClick
    void onDoneClicked() {
        // Reads whatever both spinners currently show; no check is made that data has loaded.
        Sefer tractate = (Sefer)tractateSpinner.getSelectedItem();
        // dafSpinner holds a DafNumberAdapter, whose items are Strings such as "2".
        String daf = (String)dafSpinner.getSelectedItem();

        dafFragment.loadDaf(tractate, daf);

        close();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @NonNull
    @Override
    public String getFragmentTag() {
        return "DFragmentSeforimBrowse";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return "Select Daf";
    }

    /**
     * Lists daf numbers for one tractate as strings from "2" to its maxDaf. For example, maxDaf 64
     * gives 63 entries, "2" through "64".
     */
    private static class DafNumberAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * -1 means no layout chosen; getView and getDropDownView then fall back to item_dropdown.
         */
        private int itemLayoutRes = -1;
        private int dropDownLayoutRes = -1;
        private final Sefer tractate;

        public DafNumberAdapter(Sefer tractate) {
            this.tractate = tractate;
        }

        // daf numbering starts at 2
        @Override
        public String getItem(int i) {
            return Integer.toString(i + 2);
        }


        /**
         * Reuses convertView when given. The layout must contain a TextView with id
         * android.R.id.text1, which receives the daf string.
         */
        public View inflateItem(int position, View convertView, ViewGroup parent, int layoutRes) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutRes, parent, false);
            }
            TextView text1 = convertView.findViewById(android.R.id.text1);
            text1.setText(getItem(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return tractate.maxDaf - 1;
        }


        @Override
        public long getItemId(int i) {
            // The position is used as the id, since the entries are just a numeric range.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (dropDownLayoutRes == -1) dropDownLayoutRes = R.layout.item_dropdown;
            return inflateItem(position, convertView, parent, dropDownLayoutRes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (itemLayoutRes == -1) itemLayoutRes = R.layout.item_dropdown;
            return inflateItem(position, convertView, parent, itemLayoutRes);
        }



    }

}
