/*
 * Shows one shiur as a collapsing header and a list. The header holds the title, duration and
 * relative date; the list holds action, speaker, text, venue, category, series, collection and
 * report rows. readArguments copies the values from newInstance into a retained ShiurViewModel,
 * and onActivityCreated fills the header from it. If no adapter exists yet, onActivityCreated
 * calls onRefresh, which fetches the shiur and its linked data off the main thread and passes the
 * result to populateItems. The action row is always the first item, so toggleFavorite and the
 * queued-state check update it in place with notifyItemChanged(0).
 */
package org.caltetor.app;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.BuildInfo;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.DateUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IntentUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.flex.FlexItemHeaderAccent;
import org.caltetor.app.flex.FlexItemLabeledText;
import org.caltetor.app.flex.FlexItemLandingPageActions;
import org.caltetor.app.flex.FlexItemReportProblem;
import org.caltetor.app.flex.FlexItemSeries;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.flex.FlexItemSpeaker;
import org.caltetor.app.flex.PlaceholderItem;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.Category;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.ShiurCollection;
import org.caltetor.app.model.TeacherInfo;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.CacheUnavailableException;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.SearchResponse;

public class FragmentShiurDetails extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {
  @NonNull @Override public String getFragmentName() {
    return "FragmentShiurDetails";
  }

  /**
   * ViewModelProviders keeps this model across configuration changes, so the header strings, the
   * loaded shiur and the favorite flag outlive a recreated fragment instance.
   */
  public static class ShiurViewModel extends ViewModel {
    private String shiurId;
    private String title;
    private String durationString;
    private String shiurDate;
    Shiur shiur;
    private boolean favorite;
  }

  private ShiurViewModel viewModel;

  /**
   * Every value travels in the arguments bundle under the keys that readArguments reads back. A
   * null or empty duration or date later hides its header field.
   */
  public static FragmentShiurDetails newInstance(String id,
      String name,
      String durationString,
      String shiurDate) {

    ArgsBuilder builder = new FragmentShiurDetails().argsBuilder();
    builder.putString("id", id);
    builder.putString("name", name);
    builder.putString("durationString", durationString);
    builder.putString("shiurDate", shiurDate);
    return builder.build();
  }

  /**
   * ViewModelProviders returns the same instance for this fragment, so the later lookup in
   * onActivityCreated sees the values stored here.
   */
  @Override protected void readArguments(@NonNull Bundle args) {
    super.readArguments(args);

    {
      if (viewModel == null) {
        viewModel = ViewModelProviders.of(this).get(ShiurViewModel.class);
      }
      // The id is always overwritten. The three display strings below are filled only while still
      // null, so values a retained model already holds are kept.
      viewModel.shiurId = args.getString("id");
      if (viewModel.title == null) {
        viewModel.title = args.getString("name");
      }

      if (viewModel.durationString == null) {
        viewModel.durationString = args.getString("durationString");
      }

      if (viewModel.shiurDate == null) {
        viewModel.shiurDate = args.getString("shiurDate");
      }
    }
  }

  /**
   * The adapter lives on the fragment rather than on the model. It survives a rebuilt view while
   * the fragment stays alive, but not a new fragment instance, and onActivityCreated uses its
   * absence to decide whether to load.
   */
  private FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter;

  @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.collapsingToolbarLayout) CollapsingToolbarLayout collapsingToolbarLayout;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.constraintLayout) CoordinatorLayout constraintLayout;
  @BindView(R.id.tvTitle) TextView tvTitle;
  @BindView(R.id.tvSponserText) TextView tvSponserText;
  @BindView(R.id.tvMinLeft) TextView tvMinLeft;
  @BindView(R.id.tvDateRelative) TextView tvDateRelative;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.expandedToolbar) ConstraintLayout expandedToolbar;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setScreenInfo(true, "Individual Shiurim");

    viewModel = ViewModelProviders.of(this).get(ShiurViewModel.class);

    tvTitle.setText(viewModel.title);
    // An empty or null duration hides the field instead of showing a blank label, and the date
    // below follows the same rule.
    if (TextUtils.isEmpty(viewModel.durationString)) {
      tvMinLeft.setVisibility(View.GONE);
    } else {
      tvMinLeft.setText(viewModel.durationString);
    }

    if (TextUtils.isEmpty(viewModel.shiurDate)) {
      tvDateRelative.setVisibility(View.GONE);
    } else {
      // shiurDate is expected in DateUtils.isoFormat.
      tvDateRelative.setText(DateUtils.format(viewModel.shiurDate, DateUtils.RELATIVE));
    }

    toolbar.setTitle(viewModel.title);
    toolbar.setNavigationOnClickListener(view -> handleBackPress());

    // If there is no icon, or the icon has no constant state to copy from, the icon stays as it is
    // and no scroll listener is added.
    Drawable d = toolbar.getNavigationIcon();
    if (d != null) {
      Drawable.ConstantState cs = d.getConstantState();
      if (cs != null) {
        //Tint a mutated copy so other users of the icon keep their color
        Drawable icon = DrawableCompat.wrap(cs.newDrawable()).mutate();
        toolbar.setNavigationIcon(icon);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
          private int iconColor = -1;

          @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The color is resolved on the first offset callback and then cached, with -1 meaning
            // not loaded yet.
            if (iconColor == -1) {
              iconColor = ContextCompat.getColor(appBarLayout.getContext(), R.color.icons);
            }
            // The offset is zero when the bar is fully expanded and grows negative as it
            // collapses. For example, an offset of -150 tints the icon white and -40 gives the
            // icons color.
            if (verticalOffset <= -100) {
              DrawableCompat.setTint(icon, Color.WHITE);
            } else {
              DrawableCompat.setTint(icon, iconColor);
            }
          }
        });
      }
    }

    tvSponserText.setText(ViewUtils.getFormattedTitle(getContext()));

    setupRecyclerView();

    swipeRefreshLayout.setOnRefreshListener(this);

    // This runs only for the first view of this fragment instance. When the view is rebuilt and an
    // adapter already exists, setupRecyclerView reattaches it and no request is made.
    if (adapter == null) {
      onRefresh();
    }
  }

  /**
   * Kept so the favorite state can change after the list is built; populateItems replaces it each
   * time it runs.
   */
  private FlexItemLandingPageActions landingActions;

  /**
   * Rebuilds the whole list from viewModel.shiur and returns without change if nothing has loaded.
   * Rows are added in a fixed order, and a section whose data is null or empty gets neither a
   * header nor rows.
   */
  private void populateItems() {
    if (viewModel.shiur == null) return;
    final Shiur shiur = viewModel.shiur;

    List<eu.davidea.flexibleadapter.items.IFlexible> items = new ArrayList<>();

    landingActions = new FlexItemLandingPageActions("landingPage");
    landingActions.setUseAltIcon(true);
    // Downloadable audio shows the favorite toggle, with its first state taken from the queue
    // repository. Other shiurim hide the toggle; HTML shiurim also hide play, and the rest get a
    // play action that opens the document.
    if (shiur.isDownloadableMp3()) {

      // The result may arrive before the adapter is created. landingActions is updated either way,
      // and the row is redrawn only if an adapter exists to show it.
      QueueRepository.getInstance(getContext()).isQueued(viewModel.shiurId).subscribe(new SingleObserver<Boolean>() {
        @Override public void onSubscribe(Disposable d) {
          withDisposable(d);
        }

        @Override public void onError(Throwable e) {
          ErrorLogger.log("FragmentShiurDetails", e);
          if (e instanceof CacheUnavailableException) {
            ((CacheUnavailableException) e).showDialog(getContext());
          }
        }

        // The value says whether the shiur is queued, and it is stored as the favorite flag that
        // toggleFavorite later flips.
        @Override public void onSuccess(Boolean favorite) {
          viewModel.favorite = favorite;
          landingActions.setFaved(favorite);
          if (adapter != null) {
            adapter.notifyItemChanged(0);
          }
        }
      });
      landingActions.setMedia(shiur.toDownloadItem());
      landingActions.setFaveListener(v -> toggleFavorite(shiur));
    } else {
      landingActions.setHideFave(true);
      if (shiur.isHtml()) {
        landingActions.setHidePlay(true);
      } else {
        landingActions.setPlayAction(R.drawable.ic_keyboard_arrow_right_white_24dp, v -> ViewUtils.openDocument(getContext(), this, shiur));
      }
    }
    // Sharing sends the title and a lecture link built from the shiur id.
    landingActions.setShareListener(v -> IntentUtils.share(getContext(),
        shiur.title,
        ViewUtils.buildLectureUrl(shiur.id)));
    items.add(landingActions);

    // Adds one speaker row per teacher, each opening that teacher's landing page.
    if (CollectionUtils.size(shiur.teachers) > 0) {
      for (TeacherInfo teacher : shiur.teachers) {
        FlexItemSpeaker item = new FlexItemSpeaker(teacher);
        item.setClickListener(v -> openSpeaker(teacher));
        items.add(item);
      }
    }

    // The main text is marked as HTML and gets no label, unlike the description below, which is
    // shown under a label.
    if (!TextUtils.isEmpty(shiur.text)) {
      FlexItemLabeledText item = new FlexItemLabeledText(null, shiur.text);
      item.setHtml(true);
      items.add(item);
    }

    if (!TextUtils.isEmpty(shiur.description)) {
      FlexItemLabeledText item = new FlexItemLabeledText("About this shiur", shiur.description);
      items.add(item);
    }

    if (shiur.navSection != null) {
      items.add(new FlexItemHeaderAccent("Venue"));
      FlexItemSimpleClickable item = new FlexItemSimpleClickable(shiur.navSection.getName());
      item.setClickListener(v -> openVenue(shiur.navSection));
      items.add(item);
    }

    if (CollectionUtils.size(shiur.subcategoryGroups) > 0) {
      items.add(new FlexItemHeaderAccent("Categories"));
      for (Category.SubCategory info : shiur.subcategoryGroups) {
        FlexItemSimpleClickable item = new FlexItemSimpleClickable(info.name);
        item.setClickListener(v -> openCategory(info));
        items.add(item);
      }
    }

    if (shiur.navCategory != null) {
      items.add(new FlexItemHeaderAccent("Series"));
      FlexItemSeries item = new FlexItemSeries(shiur.navCategory);
      item.withClickListener(v -> openSeries(shiur.navCategory));
      items.add(item);
    }

    if (shiur.collection != null) {
      items.add(new FlexItemHeaderAccent("Collection"));
      FlexItemSimpleClickable item = new FlexItemSimpleClickable(shiur.collection.name);
      item.setClickListener(v -> openCollection(shiur.collection));
      items.add(item);
    }

    // The report row is always added, and a trailing placeholder follows it as the last row.
    FlexItemReportProblem reportProblem = new FlexItemReportProblem("I'd like to report a problem with this shiur");
    reportProblem.setClickListener(v -> sendProblemReport(shiur));
    items.add(reportProblem);

    items.add(new PlaceholderItem());

    // The first call creates and attaches the adapter; later calls hand the new list to the
    // existing one through updateDataSet.
    if (adapter == null) {
      adapter = new FlexibleAdapter<>(items, null, true);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.updateDataSet(items);
    }
  }

  /**
   * Opens search results with an empty query string and a single facet item built from the
   * collection's name and id; the other arguments are null.
   */
  private void openCollection(ShiurCollection collection) {
    navigateForward(FragmentSearchResults.newInstance("",
        null,
        null,
        null,
        null, new SearchResponse.FacetItem(collection.name, null, collection.id, null)));
  }

  /**
   * The four landing-page openers differ only in the type string and in the id, name and thumbnail
   * they pass. Only speakers supply a thumbnail URL.
   */
  private void openSeries(NavCategory series) {
    navigateForward(FragmentLandingPage.newInstance("series", series.id, series.getName(), null));
  }

  private void openCategory(Category.SubCategory info) {
    navigateForward(FragmentLandingPage.newInstance("category", info.id, info.name, null));
  }

  private void openSpeaker(TeacherInfo teacher) {
    navigateForward(FragmentLandingPage.newInstance("speaker", teacher.teacherId, teacher.name, teacher.getThumbnailUrl()));
  }

  private void openVenue(NavSection venue) {
    navigateForward(FragmentLandingPage.newInstance("venue", venue.id, venue.getName(), null));
  }

  /**
   * Opens an email draft whose subject names the shiur and whose body starts with a bracketed
   * support line, then a blank line and a prompt. For example, SDK level 29 ends the support line
   * with "OS Version = 29".
   */
  private void sendProblemReport(Shiur shiur) {
    String to = "errors@support.example";
    String subject = "Problem with Shiur: " + shiur.title;

    String calteTorVersion = "Android " + BuildInfo.version;
    String osVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
    String supportInfo = String.format("Support Information: [ShiurID = %s, ShiurTitle = %s, Teacher = %s, App Version = %s, OS Version = %s]",
        shiur.id,
        shiur.title,
        shiur.getTeacherNames(),
        calteTorVersion,
        osVersion);

    // The platform line separator is used for the blank line between the support line and the
    // prompt.
    String nl = System.getProperty("line.separator");
    String message = supportInfo + nl + nl + "Describe your problem here:  " + nl;

    IntentUtils.sendEmail(getContext(), to, subject, message);
  }

  /**
   * This runs on every view creation because a rebuilt view brings a new RecyclerView. An adapter
   * kept from an earlier view is attached here, while a new adapter is attached by populateItems.
   */
  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(true);

    eu.davidea.flexibleadapter.common.FlexibleItemDecoration dividerDecoration =
        new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(recyclerView.getContext());
    // Item layouts that get a divider
    dividerDecoration.withDivider(R.drawable.line_placeholder,
        R.layout.item_shiur,
        R.layout.item_speaker,
        R.layout.item_series,
        R.layout.item_header_accent,
        R.layout.row_browse_item,
        R.layout.item_view_more_link);
    dividerDecoration.withDrawOver(true);
    recyclerView.addItemDecoration(dividerDecoration);

    // Change animations are turned off after this, so the notifyItemChanged(0) calls for the
    // favorite button redraw the row without the default cross-fade.
    if (adapter != null) {
      recyclerView.setAdapter(adapter);
    }

    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_shiur_details, container, false);
  }

  /**
   * Runs on the first load and on each pull-to-refresh. It fetches the shiur details and then
   * passes them through Shiur.loadLinkedData; both steps run on the io scheduler and results
   * arrive on the main thread.
   */
  @Override public void onRefresh() {
    ApiServiceHolder.getApiFor(this).getShiurDetails(viewModel.shiurId)
        .flatMap(shiur -> Shiur.loadLinkedData(getContext(), shiur))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorObserver<Shiur>() {
          @Override public void onSubscribe(Disposable d) {
            withDisposable(d);

            // A pull-to-refresh already shows the swipe spinner, so the separate loading indicator
            // appears only when the load was not started by swiping.
            if (!swipeRefreshLayout.isRefreshing()) {
              setLoading(true);
            }
          }

          // Both indicators are cleared on failure, and the list keeps whatever it showed before.
          @Override public void onApiError(ApiError apiError) {
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            apiError.showDialogForFragment(asBase());
          }

          @Override public void onSuccess(Shiur shiur) {
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            viewModel.shiur = shiur;

            // A failure while loading linked data does not stop the screen: each error gets its
            // own dialog, and the list is still built from whatever did load.
            if (CollectionUtils.size(shiur.loadErrors) > 0) {
              for (Throwable t : shiur.loadErrors) {
                ApiError apiError = new ApiError(t);
                apiError.showDialogForFragment(asBase());
              }
            }
            populateItems();
          }
        });
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindButterKnife(view);
  }

  /**
   * The flag and the action row flip at once, before the repository call finishes, and oldValue
   * lets onError put both back. For example, a queued shiur shows as not favorite immediately and
   * returns to favorite if setQueued fails.
   */
  private void toggleFavorite(final Shiur shiur) {
    final boolean oldValue = viewModel.favorite;
    viewModel.favorite = !viewModel.favorite;
    if (landingActions != null && adapter != null) {
      landingActions.setFaved(viewModel.favorite);
      adapter.notifyItemChanged(0);
    }
    QueueRepository.getInstance(getContext())
        .setQueued(shiur, viewModel.favorite)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CompletableObserver() {
          @Override public void onSubscribe(Disposable d) {
            withDisposable(d);
          }

          // Nothing is needed on success because the screen already shows the new state.
          @Override public void onComplete() {

          }

          @Override public void onError(Throwable e) {
            ApiError apiError = new ApiError(e);
            apiError.showDialogForFragment(asBase());

            viewModel.favorite = oldValue;
            if (landingActions != null && adapter != null) {
              landingActions.setFaved(viewModel.favorite);
              adapter.notifyItemChanged(0);
            }
          }
        });
  }
}
