/*
 * Runs the main screen: a pager of four navigation hosts that the bottom bar switches between, a
 * player that is hidden, shown as a mini bar or shown full, and a sponsored message the user can
 * dismiss. Each player mode is one of three ConstraintSets cloned in onCreate and applied to the
 * root layout. The current mode, mini-player availability and sponsored-message state live in a
 * MainViewState ViewModel, so they survive activity recreation. Other code drives the screen by
 * emitting on the static playerStateSubject and sponsoredMessageSubject, or by calling
 * setPlayerState, setMiniPlayerAvailable, hideChrome and restoreChrome. Back presses unwind in
 * order: hidden chrome, full player, the current tab's own back handling, then a jump to the
 * discover tab.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.viewpager.widget.ViewPager;

import app.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.widget.CachingFragmentPagerAdapter;
import com.zenrirex.widget.NoSwipeViewPager;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;

public class ActivityMain extends AppActivity implements NavHostFragment.NavHostResolver {
    private MainPagerAdapter pagerAdapter;
    /**
     * Remembers the last error shown so the same error reported again does not open a second
     * dialog.
     */
    private PlaybackState.PlaybackError lastError;
    /**
     * Player-mode layouts: noneLayout comes from the inflated activity layout, the other two from
     * separate layout resources; applyLayout picks one.
     */
    private ConstraintSet noneLayout;
    private ConstraintSet miniLayout;
    private ConstraintSet mainLayout;
    /**
     * When false, the next applyLayout skips its animation; applyLayout always sets it back to
     * true afterwards.
     */
    private boolean animateTransitions;

    /**
     * Static, so one subject is shared by every instance; each activity subscribes in onCreate and
     * reacts to whatever any code emits.
     */
    public static PublishSubject<PlayerState> playerStateSubject = PublishSubject.create();
    public static PublishSubject<String> sponsoredMessageSubject = PublishSubject.create();

    @BindView(R.id.laySponsoredMessage)
    RelativeLayout laySponsoredMessage;
    @BindView(R.id.tvSponsoredMessage)
    TextView tvSponsoredMessage;
    @BindView(R.id.btnCloseSponsoredMessage)
    ImageButton btnCloseSponsoredMessage;

    @BindView(R.id.viewPager)
    NoSwipeViewPager viewPager;
    @BindView(R.id.navigation)
    BottomNavigationView navigation;
    @BindView(R.id.mainPlayer)
    ViewMainPlayer mainPlayer;
    @BindView(R.id.miniPlayer)
    ViewMiniPlayer miniPlayer;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    private MainViewState viewState;

    /**
     * While true, setPlayerState only records the requested mode and does not change the layout;
     * restoreChrome applies it later.
     */
    private boolean appBarHidden;
    /**
     * The app bar that hideChrome hid, kept so restoreChrome can show it again.
     */
    private AppBarLayout hiddenAppBar;

    /**
     * Screen state kept in a ViewModel so it outlives configuration changes; playerState starts as
     * None to match the noneLayout cloned in onCreate.
     */
    public static class MainViewState extends ViewModel {
        boolean miniPlayerEnabled;
        PlayerState playerState = PlayerState.None;
        boolean sponsoredMessageHidden = false;
        MutableLiveData<FragmentDiscover.HomepageDetails> discoverLiveData;
        String sponsoredMessage = null;

        public MainViewState() {
            discoverLiveData = new MutableLiveData<>();
        }
    }

    public enum PlayerState {
        None,
        MiniShown,
        MainShown
    }

    private class MainPagerAdapter
            extends CachingFragmentPagerAdapter<NavHostFragment>
            implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {
        /**
         * The order of these ids is the order of the pager positions: discover 0, search 1, manage
         * queue 2, more 3.
         */
        private final ArrayList<Integer> pageKeys = new ArrayList();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
            pageKeys.add(R.id.navigation_discover);
            pageKeys.add(R.id.navigation_search);
            pageKeys.add(R.id.navigation_manage_queue);
            pageKeys.add(R.id.navigation_more);
        }

        /**
         * Maps a navigation id to its pager position; an unknown id falls back to 0, for example
         * getPageIndex(-1) gives 0 because indexOf returns -1.
         */
        int getPageIndex(Integer pageKey) {
            int index = pageKeys.indexOf(pageKey);
            return index == -1 ? 0 : index;
        }

        @Override
        protected NavHostFragment createFragment(int position) {
            return NavHostFragment.newInstance(pageKeys.get(position));
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(pageKeys);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Asks the newly shown tab's host to refresh; the fragment may not exist yet, in which
         * case nothing happens.
         */
        @Override
        public void onPageSelected(int position) {
            NavHostFragment f = getFragment(position);
            if (f != null) {
                f.refreshCurrent();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Selecting a tab first collapses a full player to its resting mode, then moves the pager;
         * returning true lets the bar mark the item selected.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (viewState.playerState == PlayerState.MainShown) {
                restorePlayerState();
            }
            viewPager.setCurrentItem(getPageIndex(item.getItemId()));
            return true;
        }

        /**
         * Tapping the current tab again collapses a full player if one is shown, otherwise sends
         * that tab's host back to its root screen.
         */
        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {
            if (viewState.playerState == PlayerState.MainShown) {
                restorePlayerState();
            } else {
                NavHostFragment f = getFragment(viewPager.getCurrentItem());
                if (f != null) {
                    f.loadNavRoot();
                }
            }
        }
    }

    @Override
    @NonNull
    public String getScreenName() {
        return "ActivityMain";
    }

    /**
     * Once the user has dismissed the message it is never shown again for this state; otherwise
     * the text is stored so applyLayout can restore its visibility.
     */
    private void showSponsoredMessage(String text) {
        if (viewState.sponsoredMessageHidden) {
            return;
        }

        viewState.sponsoredMessage = text;
        ViewUtils.beginTransition(constraintLayout);
        tvSponsoredMessage.setText(text);
        laySponsoredMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the dismissed flag rather than only hiding the view, so later messages and layout
     * changes keep it hidden.
     */
    @OnClick
    void hideSponsoredMessage() {
        viewState.sponsoredMessageHidden = true;
        ViewUtils.beginTransition(constraintLayout);
        laySponsoredMessage.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The ViewModel must be fetched before the adapter and subscriptions below, because their
        // callbacks read viewState.
        viewState = ViewModelProviders.of(this).get(MainViewState.class);

        // A limit of 10 is above the four pages, so every tab's fragment stays alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(10);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        navigation.setOnNavigationItemSelectedListener(pagerAdapter);
        navigation.setOnNavigationItemReselectedListener(pagerAdapter);

        // The requested start page applies only on a fresh start; after recreation the pager keeps
        // its restored position. A missing extra yields -1 and is ignored.
        if (savedInstanceState == null && getIntent() != null) {
            Integer pageKey = getIntent().getIntExtra("pageKey", -1);
            if (pageKey != -1) {
                viewPager.setCurrentItem(pagerAdapter.getPageIndex(pageKey));
            }
        }

        // noneLayout must be cloned after setContentView and before any applyLayout call, so it
        // captures the layout as inflated.
        noneLayout = new ConstraintSet();
        noneLayout.clone(constraintLayout);

        miniLayout = new ConstraintSet();
        miniLayout.clone(this, R.layout.activity_main_player_mini);

        mainLayout = new ConstraintSet();
        mainLayout.clone(this, R.layout.activity_main_player_full);

        animateTransitions = true;

        addDisposable(playerStateSubject.subscribe(this::setPlayerState));
        addDisposable(sponsoredMessageSubject.subscribe(this::showSponsoredMessage));

        // restore the last item into the player without animating the layout change
        if (AppMediaRxBus.stateSubject.getValue().getCurrentItem() == null) {
            MediaItem item = getApp().getPrefs().nowPlayingPref.get();
            if (item != null) {
                AppMediaRxBus.publishItem(this, item);
                // The flag is cleared only when an item was actually published, so a normal start
                // still animates its first layout change.
                animateTransitions = false;
            }
        }

        // The players attach last, after the layouts and subscriptions exist, since their
        // callbacks may change the player mode.
        miniPlayer.attach(this);
        mainPlayer.attach(this);
    }

    @Override
    protected void onDestroy() {
        miniPlayer.release();
        mainPlayer.release();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag stays true until the posted runnable below has run.
        tracked = true;
        // Posting defers the refresh until the pager has processed pending work; the null checks
        // cover an activity torn down in between.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null && ActivityMain.this.viewPager != null) {
                    pagerAdapter.onPageSelected(viewPager.getCurrentItem());
                }
                tracked = false;
            }
        });
    }

    /**
     * Switches the root layout to the constraint set for the given mode, animating over 150 ms
     * unless animateTransitions was cleared.
     */
    private void applyLayout(PlayerState state) {
        ConstraintSet set;
        switch (state) {
            case MiniShown:
                set = miniLayout;
                break;
            case MainShown:
                set = mainLayout;
                break;
            case None:
            default:
                set = noneLayout;
                break;
        }

        if (animateTransitions) {
            Transition t = new AutoTransition().setDuration(150L);
            ViewUtils.beginTransitionWith(constraintLayout, t);
        }

        set.applyTo(constraintLayout);

        // Applying a constraint set also applies the visibility stored in it, which can hide the
        // sponsored message, so it is shown again if it is still wanted.
        if (viewState.sponsoredMessage != null && !viewState.sponsoredMessageHidden) {
            laySponsoredMessage.setVisibility(View.VISIBLE);
        }

        // The mode is recorded only after the layout is applied, and animation is re-enabled for
        // the next change.
        viewState.playerState = state;
        animateTransitions = true;

        if (state == PlayerState.MainShown) {
            logScreenView("Player");
        }
    }

    /**
     * Hides the sponsored message, the given app bar, the mini player and the bottom bar; the
     * message stays dismissed even after restoreChrome.
     */
    public void hideChrome(AppBarLayout appBar) {
        hideSponsoredMessage();

        appBarHidden = true;
        hiddenAppBar = appBar;
        if (appBar != null) appBar.setVisibility(View.GONE);

        if (viewState.playerState == PlayerState.MiniShown) {
            miniPlayer.setVisibility(View.GONE);
        }

        navigation.setVisibility(View.GONE);
    }

    /**
     * Re-shows what hideChrome hid and reapplies the layout, which also applies any mode recorded
     * by setPlayerState while chrome was hidden.
     */
    public void restoreChrome() {
        appBarHidden = false;
        if (hiddenAppBar != null) {
            hiddenAppBar.setVisibility(View.VISIBLE);
            hiddenAppBar = null;
        }

        if (viewState.playerState == PlayerState.MiniShown) {
            miniPlayer.setVisibility(View.VISIBLE);
        }

        navigation.setVisibility(View.VISIBLE);

        applyLayout(viewState.playerState);
    }

    public void restorePlayerState() {
        // Leaving the full player returns to MiniShown if the mini player is enabled, otherwise to
        // None.
        PlayerState state = viewState.miniPlayerEnabled ? PlayerState.MiniShown : PlayerState.None;
        setPlayerState(state);
    }

    /**
     * Example: with available false while MiniShown, the mode becomes None; with available true
     * while None, it becomes MiniShown. A full player is left as it is in both cases.
     */
    public void setMiniPlayerAvailable(boolean available) {
        viewState.miniPlayerEnabled = available;
        if (viewState.playerState == PlayerState.MiniShown && !available) {
            setPlayerState(PlayerState.None);
        }

        if (viewState.playerState == PlayerState.None && available) {
            setPlayerState(PlayerState.MiniShown);
        }
    }

    /**
     * Does nothing when the mode is unchanged, so repeated emissions of the same state cause no
     * relayout.
     */
    public void setPlayerState(PlayerState state) {
        if (viewState.playerState != state) {
            if (appBarHidden) {
                viewState.playerState = state;
                return;
            }

            applyLayout(state);
        }
    }

    /**
     * Only consecutive repeats are suppressed: error A, then B, then A again shows three dialogs.
     */
    public void showError(PlaybackState.PlaybackError error) {
        if (lastError != null && lastError.isSameError(error)) {
            return;
        }
        lastError = error;

        new AlertDialog.Builder(this)
                .setTitle(R.string.playback_error_title)
                .setMessage(error.getMessage(this))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Builds the root fragment for a tab; any id not listed gets the discover fragment.
     */
    @Override
    public Fragment getNavFragment(int pageKey) {
        switch (pageKey) {
            case R.id.navigation_discover:
                return FragmentDiscover.newInstance();
            case R.id.navigation_search:
                return FragmentSearch.newInstance();
            case R.id.navigation_manage_queue:
                return FragmentManageQueue.newInstance();
            case R.id.navigation_more:
                return FragmentMore.newInstance();
        }
        return FragmentDiscover.newInstance();
    }

    @Override
    protected boolean handleBackPressed() {
        if (appBarHidden) {
            restoreChrome();
            return true;
        }
        if (viewState.playerState == PlayerState.MainShown) {
            restorePlayerState();
            return true;
        }
        if (pagerAdapter != null && viewPager != null) {
            NavHostFragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
            // If the current tab's host consumed the back press, nothing more happens.
            if (f != null && f.handlesBackPress()) {
                return true;
            }
            // From any other tab, back returns to discover instead of leaving the activity; only
            // on discover does the superclass handle it.
            if (navigation != null && navigation.getSelectedItemId() != R.id.navigation_discover) {
                viewPager.setCurrentItem(0, true);
                navigation.setSelectedItemId(R.id.navigation_discover);
                return true;
            }
        }
        return super.handleBackPressed();
    }
}
