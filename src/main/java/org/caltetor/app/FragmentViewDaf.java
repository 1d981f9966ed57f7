/*
 * Displays one daf of a sefer as a three- or four-page pager. The pages are the side A image, the
 * side B image when there is one, a list of daf yomi shiurim and a list of related shiurim. The
 * two DafYomiInfo values come either from the JSON arguments read in readArguments or from
 * loadDaf, whose result goes through showDaf to rebuild the pager. DafPagerAdapter builds every
 * page from the fields dafDetailsA and dafDetailsB, so those fields must be set before an adapter
 * is attached. The loading indicator is turned on before images are requested and turned off from
 * the Glide listener callbacks, which count finished images in loadedCount.
 */
package org.caltetor.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.fragment.TransitionFragment;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.gesture.GestureImageView;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.util.OptionalValue;
import com.zenrirex.widget.NoSwipeViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.flex.FlexItemShiur;
import org.caltetor.app.model.DafYomiInfo;
import org.caltetor.app.model.Sefer;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.GsonUtil;
import org.caltetor.app.web.error.ApiError;

/**
 * Serves as the Glide listener for the side images and as the action listener for every shiur row
 * in the two lists.
 */
public class FragmentViewDaf extends AppFragment implements RequestListener<Drawable>, FlexItemShiur.ShiurActionListener {
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.titlePageIndicator)
    TitlePageIndicator titlePageIndicator;
    @BindView(R.id.viewPager)
    NoSwipeViewPager viewPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private String seferName;
    private String selectedDaf;
    private String title;
    /**
     * Side B details may be null; a null value drops the "Side B" page and moves the two list
     * pages down by one position.
     */
    private DafYomiInfo dafDetailsA;
    private DafYomiInfo dafDetailsB;
    /**
     * Number of side images that have finished loading, successfully or not, since the last
     * adapter was attached; reset to 0 each time a new DafPagerAdapter is set.
     */
    private int loadedCount;

    public static FragmentViewDaf newInstance(String title, DafYomiInfo dafDetailsA, @Nullable DafYomiInfo dafDetailsB,
                                              String seferName, String selectedDaf) {
        // The DafYomiInfo objects are stored as JSON strings and parsed back in readArguments;
        // dafDetailsB is serialized even when it is null.
        TransitionFragment.ArgsBuilder args = new FragmentViewDaf().argsBuilder();
        args.putString("title", title);
        args.putString("seferName", seferName);
        args.putString("selectedDaf", selectedDaf);
        args.putString("dafDetailsA", GsonUtil.toJson(dafDetailsA));
        args.putString("dafDetailsB", GsonUtil.toJson(dafDetailsB));
        return args.build();
    }

    private void showDaf(String seferName, String selectedDaf, DafYomiInfo dafDetailsA, DafYomiInfo dafDetailsB) {
        this.seferName = seferName;
        this.selectedDaf = selectedDaf;
        // Rebuilds the title from sefer and daf, e.g. seferName "Shabbat" and selectedDaf "12"
        // give "Shabbat 12", which getAnalyticsLabel then returns for the toolbar.
        title = seferName + " " + selectedDaf;
        this.dafDetailsA = dafDetailsA;
        this.dafDetailsB = dafDetailsB;
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        // Reset before the new adapter is attached so the count of image callbacks starts over for
        // the new daf.
        loadedCount = 0;
        // A limit of 10 is above the page count of 3 or 4, so the pager creates every page at
        // once: both images start loading and both lists are filled without any swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(new DafPagerAdapter());
    }

    private void openSeferBrowse() {
        new DFragmentSeforimBrowse().configure(this, seferName, selectedDaf);
    }

    @Override
    protected void readArguments(@NonNull Bundle b) {
        // This stored title is what the toolbar shows until showDaf recomputes it from sefer and
        // daf.
        title = b.getString("title");
        dafDetailsA = GsonUtil.fetch(DafYomiInfo.class, b.getString("dafDetailsA"));
        dafDetailsB = GsonUtil.fetch(DafYomiInfo.class, b.getString("dafDetailsB"));
        seferName = b.getString("seferName");
        selectedDaf = b.getString("selectedDaf");
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Success and failure callbacks both advance the counter. The indicator turns off on the
        // second finished image, or on the first when there is no side B and only one image is
        // loaded.
        if (++loadedCount == 2 || dafDetailsB == null) {
            getNavActivity().setLoading(false);
        }
        // Returning false lets Glide go on to place the image into the target as usual.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setScreenInfo(true, "Daf Yomi");
        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        toolbar.inflateMenu(R.menu.menu_daf_details);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.actionOpenSeferBrowse:
                    openSeferBrowse();
                    break;
                // The cast requires the hosting activity to be an ActivityMain; any other host
                // throws ClassCastException here.
                case R.id.actionHideChrome:
                    ((ActivityMain) getNavActivity()).hideChrome(appBarLayout);
                    break;
            }
            return true;
        });
        // Turned on before the adapter exists so it covers the image loads; onResourceReady or
        // onLoadFailed turns it off.
        getNavActivity().setLoading(true);
        loadedCount = 0;
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(new DafPagerAdapter());
        // Connects the title strip to the pager so it shows the labels from getPageTitle.
        titlePageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onShiurUnavailable(Shiur shiur) {
        // A shiur reported as unavailable is opened as a document through ViewUtils instead of on
        // the details screen.
        ViewUtils.openDocument(getContext(), this, shiur);
    }

    /**
     * Fetches side "a", and also side "b" unless daf is the last daf of the sefer and that daf
     * ends on side a. A side A failure goes to onApiError. A side B failure only leaves side B
     * empty.
     */
    public void loadDaf(Sefer sefer, String daf) {
        Single<Pair<DafYomiInfo, OptionalValue<DafYomiInfo>>> observable;

        Single<DafYomiInfo> dafYomiInfoObservableA = ApiServiceHolder.getApiFor(this).getDaf(sefer.name, daf, "a");

        // Example: maxDaf 64, maxAmud "a" and daf "64" request side a only. When maxDaf is null,
        // daf is compared with null, so side b is requested for any non-null daf.
        if (ObjectUtils.equal(sefer.maxAmud, "a") && ObjectUtils.equal(daf, sefer.maxDaf == null ? null : Integer.toString(sefer.maxDaf))) {
            // Only side a is fetched; the empty optional fills the pair's second slot so both
            // branches emit the same type.
            observable = dafYomiInfoObservableA.map(info -> new Pair<>(info, OptionalValue.empty()));
        } else {
            Single<OptionalValue<DafYomiInfo>> dafYomiInfoObservableB =
                    ApiServiceHolder.getApiFor(this).getDaf(sefer.name, daf, "b")
                            .map(OptionalValue::of)
                            .onErrorReturn(e -> OptionalValue.empty());

            // zipWith waits for both requests and pairs side a's result with side b's optional.
            observable = dafYomiInfoObservableA.zipWith(
                    dafYomiInfoObservableB,
                    Pair::new
            );
        }

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<Pair<DafYomiInfo, OptionalValue<DafYomiInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getNavActivity().setLoading(true);
                        withDisposable(d);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        getNavActivity().setLoading(false);
                        apiError.showDialogForFragment(FragmentViewDaf.this);
                    }

                    @Override
                    public void onSuccess(Pair<DafYomiInfo, OptionalValue<DafYomiInfo>> info) {
                        getNavActivity().setLoading(false);
                        // showDaf replaces both details, the title and the adapter, which starts
                        // image loading again with loadedCount at 0.
                        showDaf(sefer.name, daf, info.first, info.second.get());
                    }
                });
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Counts the same way as onResourceReady, so a failed image still lets the indicator turn
        // off.
        if (++loadedCount == 2 || dafDetailsB == null) {
            getNavActivity().setLoading(false);
        }
        // The Glide failure is also shown to the user as an ApiError dialog.
        new ApiError(e).showDialogForFragment(this);
        return false;
    }

    @Override
    public void onShiurOpened(Shiur shiur) {
        // Opens the shiur's details screen with its id, title, formatted duration and date.
        navigateForward(FragmentShiurDetails.newInstance(shiur.id, shiur.title, shiur.getDurationText(), shiur.date));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_daf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButterKnife(view);
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        return title;
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentViewDaf";
    }

    /**
     * Page order is side A, side B if present, daf yomi shiurim, then related shiurim. Without
     * side B, every position after 0 is read as one higher, so the lists keep the numbers 2 and 3
     * in both cases.
     */
    private class DafPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // 3 pages without side B, 4 with it.
            return dafDetailsB == null ? 3 : 4;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Side A";
            }
            if (position == 1 && dafDetailsB != null) {
                return "Side B";
            }
            // Example without side B: position 1 becomes 2 ("Daf Yomi Shiurim") and position 2
            // becomes 3 ("Related Shiurim").
            if (dafDetailsB == null) {
                position++;
            }
            if (position == 2) {
                return "Daf Yomi Shiurim";
            }
            if (position == 3) {
                return "Related Shiurim";
            }
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            if (position == 0 || (dafDetailsB != null && position == 1)) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_daf_side_a_b, container, false);
                GestureImageView image = view.findViewById(R.id.gestureImageView);
                GlideRequestManagers.withFragment(FragmentViewDaf.this)
                        .load(position == 0 ? dafDetailsA.imageUrlA : dafDetailsB.imageUrlB)
                        .listener(FragmentViewDaf.this) // detect when it loads
                        .into(image);
                // The adapter itself must add the page to the container; destroyItem removes it
                // again.
                container.addView(view);
            } else {
                if (dafDetailsB == null) {
                    position++;
                }
                if (position == 2 || position == 3) {
                    view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_daf_side_c_d, container, false);
                    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                    if (position == 2) {
                        populateDafYomiShiurim(recyclerView);
                    } else if (position == 3) {
                        populateRelatedShiurim(recyclerView);
                    }
                    container.addView(view);
                }
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Matching works because instantiateItem returns the page View itself as the key
            // object.
            return view.equals(o);
        }

        private void populateDafYomiShiurim(RecyclerView recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getNavActivity()));
            List<FlexItemShiur> items = new ArrayList<>();
            // Holds the ids already added, so a shiur listed on both sides appears once, at its
            // first position. Example: side A ids x, y and side B ids y, z give rows x, y, z.
            List<String> processed = new ArrayList<>();
            // Null details or null lists are skipped, so with neither list present the adapter
            // gets an empty list.
            if (dafDetailsA != null && dafDetailsA.dafYomiShiurim != null) {
                for (Shiur shiur : dafDetailsA.dafYomiShiurim) {
                    if (!processed.contains(shiur.id)) {
                        FlexItemShiur flexItem = new FlexItemShiur(shiur);
                        flexItem.withActionListener(FragmentViewDaf.this);
                        items.add(flexItem);
                        processed.add(shiur.id);
                    }
                }
            }
            if (dafDetailsB != null && dafDetailsB.dafYomiShiurim != null) {
                for (Shiur shiur : dafDetailsB.dafYomiShiurim) {
                    if (!processed.contains(shiur.id)) {
                        FlexItemShiur flexItem = new FlexItemShiur(shiur);
                        flexItem.withActionListener(FragmentViewDaf.this);
                        items.add(flexItem);
                        processed.add(shiur.id);
                    }
                }
            }
            // Each row reports opens and unavailability back to this fragment through the listener
            // set above.
            recyclerView.setAdapter(new FlexibleAdapter<>(items));
        }

        /**
         * Same as populateDafYomiShiurim, but fills the "Related Shiurim" page from relatedShiurim.
         */
        private void populateRelatedShiurim(RecyclerView recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getNavActivity()));
            List<String> processed = new ArrayList<>();
            List<FlexItemShiur> items = new ArrayList<>();
            if (dafDetailsA != null && dafDetailsA.relatedShiurim != null) {
                for (Shiur shiur : dafDetailsA.relatedShiurim) {
                    if (!processed.contains(shiur.id)) {
                        FlexItemShiur flexItem = new FlexItemShiur(shiur);
                        flexItem.withActionListener(FragmentViewDaf.this);
                        items.add(flexItem);
                        processed.add(shiur.id);
                    }
                }
            }
            if (dafDetailsB != null && dafDetailsB.relatedShiurim != null) {
                for (Shiur shiur : dafDetailsB.relatedShiurim) {
                    if (!processed.contains(shiur.id)) {
                        FlexItemShiur flexItem = new FlexItemShiur(shiur);
                        flexItem.withActionListener(FragmentViewDaf.this);
                        items.add(flexItem);
                        processed.add(shiur.id);
                    }
                }
            }
            recyclerView.setAdapter(new FlexibleAdapter<>(items));
        }
    }
}
