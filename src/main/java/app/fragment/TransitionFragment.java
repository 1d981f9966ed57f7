/*
 * Base class for fragments that navigate by handing a target fragment and TransitionOptions to the
 * host activity through TransitionHost.commitTransition. Each instance allows one transition per
 * activity creation: performTransition sets a flag that only onActivityCreated clears, so a second
 * call after the first is ignored. It remembers the container it was placed in, saving it in
 * onSaveInstanceState and restoring it in onActivityCreated, and falls back to its parent view's
 * id when none was set. Arguments built with ArgsBuilder are handed to readArguments in onCreate,
 * Rx disposables added here are disposed in onDestroyView, and onStart logs a screen view with the
 * name, screen info and label.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.DisposableUtils;
import com.zenrirex.util.CrashlyticsHelper;
import com.zenrirex.util.ErrorLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class TransitionFragment extends Fragment {

    /**
     * 0 means unset; TransitionOptions.replaceContainer sets it to the container the fragment is
     * put in.
     */
    private int containerId;
    private String backStackName;
    private String screenName;
    private boolean analyticsEnabled;

    /**
     * Set on the first onResume and never cleared here.
     */
    private boolean resumed;

    private boolean transitioning; // Once a transition occurs, this is true.

    /**
     * Created lazily by addDisposable and replaced once disposed.
     */
    private CompositeDisposable disposables;

    /**
     * Called by TransitionOptions.applyTransition on the outgoing and then the incoming fragment;
     * returning true means this fragment has configured the transaction itself, and the default
     * animation for the TransitionType is not set.
     */
    public boolean interceptTransition(@NonNull TransitionHost host, @NonNull TransitionOptions transitionOptions, @NonNull FragmentTransaction transaction, @Nullable Fragment current, @Nullable Fragment target) {
        return false;
    }

    /**
     * Null options become the defaults, FORWARD with a back stack entry; a missing fragment
     * manager becomes this fragment's own manager, so the new fragment goes into the manager that
     * holds this one.
     */
    private void performTransition(Fragment fragment, TransitionOptions options) {
        if (transitioning) {
            ErrorLogger.warn("Inactive Fragment calling performTransition");
            return;
        }

        if (options == null) {
            options = new TransitionOptions();
        }

        // The flag is set before the host check, so even with no activity attached, later calls
        // are ignored until onActivityCreated runs again.
        transitioning = true;

        if (options.getFragmentManager() == null)
            options.setFragmentManager(getFragmentManager());


        TransitionHost navActivity = getNavActivity();

        // Uses getContainerId, which may fall back to the parent view's id, so the target lands in
        // the same container as this fragment.
        if (navActivity != null)
            navActivity.commitTransition(getContainerId(), fragment, options);
    }


    /**
     * Called on the outgoing fragment when another fragment replaces it.
     *
     * @param next - the next fragment
     * @param added - whether the transition adds to the back stack
     */
    public void onNextFragment(TransitionFragment next, boolean added) {

    }

    /**
     * Read arguments when the fragment is created.
     */
    protected void readArguments(@NonNull Bundle args) {

    }

    public boolean shouldSkipTransition() {
        return false;
    }

    /**
     * Default false; NavHostFragment overrides it to consume back presses for its children.
     */
    public boolean handlesBackPress() {
        return false;
    }

    /**
     * Does nothing when detached, since getNavActivity is then null.
     */
    public void handleBackPress() {
        TransitionHost activity = getNavActivity();

        if (activity != null)
            activity.onBackPressed();
    }


    /**
     * Navigate forward using default animations.
     */
    public void navigateForward(Fragment fragment) {
        TransitionOptions options = new TransitionOptions();

        // Pass on this fragment's manager.
        options.setFragmentManager(getFragmentManager());
        // FORWARD maps to the open animation; the back stack flag keeps its default of true.
        options.setTransitionType(TransitionOptions.TransitionType.FORWARD);

        performTransition(fragment, options);
    }

    /**
     * Navigate using the given transition options.
     */
    public void navigateTo(Fragment fragment, TransitionOptions options) {
        // Null options are allowed and become the defaults in performTransition.
        performTransition(fragment, options);
    }


    public boolean hasResumed() {
        return resumed;
    }

    /**
     * Whether the fragment manager has any back stack entries.
     */
    public boolean hasBackStack() {
        // False when detached, as the manager is then null.
        return getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Find view by ID - if there is no view, returns null.
     */
    @SuppressWarnings({"ConstantConditions", "TypeParameterUnusedInFormals"})
    public <T extends View> T findView(int viewId) {
        // T is inferred from the caller's assignment, so a wrong view type fails with a
        // ClassCastException there, not here.
        if (getView() != null)
            return getView().findViewById(viewId);

        return null;
    }

    /**
     * Read in onStart when a screen view is logged.
     */
    protected void setScreenInfo(boolean analyticsEnabled, String screenName) {
        this.analyticsEnabled = analyticsEnabled;
        this.screenName = screenName;
    }

    public String getBackStackName() {
        return backStackName;
    }

    /**
     * replaceContainer sets this to the outgoing fragment's name; commitFragment pushes a back
     * stack entry only when it is non-null.
     */
    public void setBackStackName(@Nullable String backStackName) {
        this.backStackName = backStackName;
    }

    /**
     * Get container id.  Falls back to the parent view's id when no container was set.
     */
    public int getContainerId() {
        // Example: containerId 0 and a view inside a parent with id 7 returns 7 without storing
        // it; with no view, or a parent that is not a View, the result stays 0.
        if (containerId == 0) {
            ErrorLogger.warn("Fragment container id not set.");

            View view = getView();

            if (view != null && view.getParent() != null && view.getParent() instanceof View) {
                return ((View) view.getParent()).getId();
            }
        }

        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Get attached nav activity.
     */
    @Nullable
    public TransitionHost getNavActivity() {
        // Null when detached; an activity that does not implement TransitionHost makes this cast
        // throw ClassCastException.
        return ((TransitionHost)getActivity());
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Used for screen-view logging and, by replaceContainer, as the back stack name of the
     * fragment that replaces this one.
     */
    @NonNull
    public abstract String getFragmentName();

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    @Nullable
    public String getAnalyticsCategory(Context context) {
        return null;
    }

    /**
     * Passed to the screen-view log in onStart; null by default.
     */
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return null;
    }

    public TransitionFragment asBase() {
        return this;
    }

    /**
     * Adds the disposable so that it is disposed when the view is destroyed.
     */
    public Disposable withDisposable(Disposable disposable) {
        // Returns the same disposable so it can wrap a subscribe call inline.
        addDisposable(disposable);
        return disposable;
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so without the swap,
     * subscriptions added after the container was disposed would end immediately.
     */
    public Disposable addDisposable(Disposable disposable) {
        // A new container replaces the old one when none exists or when isDisposed() reports true. Only
        // then is a fresh one built.
        if (disposables == null || disposables.isDisposed())
            disposables = new CompositeDisposable();

        disposables.add(disposable);
        return disposable;
    }



    /* Fragment Lifecycle Methods
    *
    *
    * */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing the flag here is what lets this fragment transition again after the activity is
        // created or recreated.
        transitioning = false;

        if (savedInstanceState != null) {
            // The key is written by onSaveInstanceState; if it is missing, getInt yields 0, the
            // unset value.
            setContainerId(savedInstanceState.getInt("ARG_KEY_CONTAINER"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Runs in onCreate, before any view exists, so subclass fields are ready for
            // onCreateView; skipped when no arguments were set.
            readArguments(args);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposal comes before super, so subscriptions stop while the view still exists.
        DisposableUtils.dispose(disposables);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    // Save current container so it can be restored.
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores getContainerId rather than the field, so a parent-view fallback is saved too.
        outState.putInt("ARG_KEY_CONTAINER", getContainerId());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (CrashlyticsHelper.isEnabled()) {
            // Runs on every start, including returns from the background, whenever the helper
            // reports itself enabled.
            CrashlyticsHelper.logScreenView(getFragmentName(), screenName, analyticsEnabled, getAnalyticsLabel(getContext()));
        }
    }

    public ArgsBuilder argsBuilder() {
        return new ArgsBuilder();
    }

    /**
     * Inner, not static: it is tied to the fragment that created it, and build() sets the
     * collected bundle as that fragment's arguments, replacing any earlier ones.
     */
    public class ArgsBuilder {
        private final Bundle args;

        ArgsBuilder() {
            this.args = new Bundle();
        }

        /**
         * The cast is unchecked and T comes from the caller, so a mismatched type fails at the
         * call site.
         */
        @SuppressWarnings("unused")
        public <T extends TransitionFragment> T build() {
            TransitionFragment.this.setArguments(args);
            //noinspection unchecked
            return (T) TransitionFragment.this;
        }

        public ArgsBuilder putInt(String key, int val) {
            args.putInt(key, val);
            return this;
        }

        public ArgsBuilder putString(String key, String val) {
            args.putString(key, val);
            return this;
        }

        public ArgsBuilder putBoolean(String key, boolean val) {
            args.putBoolean(key, val);
            return this;
        }

    }



}
