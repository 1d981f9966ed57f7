/*
 * Hosts a nested navigation stack inside one fragment. The host activity must implement both
 * NavHostResolver and TransitionHost, which onAttach checks. It supplies the root fragment for the
 * navId read from the arguments, and that root is committed into this fragment's own container
 * through its child fragment manager. On first creation onActivityCreated loads the root; after
 * recreation the children the child manager restored are kept. Back presses are first offered to
 * the current child, then consume entries of the child back stack, and refreshCurrent forwards a
 * refresh to a child that implements Refreshable.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.rblibv2.R;
import com.zenrirex.util.ErrorLogger;

/**
 * A fragment hosting a child fragment and managing its own back stack.
 */
public class NavHostFragment extends TransitionFragment {
    /**
     * Implemented by a child fragment that can reload its content; refreshCurrent calls it only on
     * the current child.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * Implemented by the host activity to map a navId to a root fragment; onAttach rejects a
     * context without it.
     */
    public interface NavHostResolver {
        Fragment getNavFragment(int navHostFragmentId);
    }

    private int navId;

    public NavHostFragment() {

    }

    /**
     * The navId goes into the argument bundle so it survives recreation; readArguments, called
     * from onCreate, copies it back into the field.
     */
    public static NavHostFragment newInstance(int navId) {
        NavHostFragment instance = new NavHostFragment();

        ArgsBuilder args = instance.argsBuilder();
        args.putInt("navId", navId);

        return args.build();
    }

    @Override
    public boolean handlesBackPress() {
        Fragment current = getCurrentChild();

        // The child gets the first chance; if its own handlesBackPress returns true, this host
        // leaves its child back stack alone.
        if (current instanceof TransitionFragment && ((TransitionFragment)current).handlesBackPress())
            return true;

        // Unlike the base version, which only answers a question, this override acts: a true
        // result means an entry has already been popped, so two entries leave one.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // Pop the next top fragment.
            getChildFragmentManager().popBackStack();
            return true;
        }
        else {
            return false;
        }

    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        navId = args.getInt("navId");
    }

    @Nullable
    public Fragment getCurrentChild() {
        try {
            // Any exception while reaching the child manager is logged and reported as no child,
            // so callers just see null.
            return getChildFragmentManager().findFragmentById(R.id.rblib_hostFragmentContainer);
        }
        catch (Exception ex) {
            ErrorLogger.error("RBNavHostFragment", ex);
            return null;
        }
    }

    public void loadNavRoot() {
        if (getNavActivity() != null) {
            // The cast relies on the onAttach check; nextNav is whatever the activity returns for
            // this navId.
            Fragment nextNav = ((NavHostResolver) getNavActivity()).getNavFragment(navId);

            TransitionOptions options = new TransitionOptions();
            // In TransitionOptions HORIZONTAL maps to a fade rather than the open animation used
            // for forward steps.
            options.setTransitionType(TransitionOptions.TransitionType.HORIZONTAL);

            // Use the child fragment manager so the children are managed by this fragment.
            options.setFragmentManager(getChildFragmentManager());
            // The root is not pushed as an entry, so the child back stack count is zero at the
            // root and handlesBackPress returns false there.
            options.setAddToBackStack(false);

            // Perform the transition.
            getNavActivity().commitTransition(R.id.rblib_hostFragmentContainer, nextNav, options);
        }
    }

    public void refreshCurrent() {
        Fragment current = getCurrentChild();

        if (current instanceof Refreshable) {
            ((Refreshable) current).refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every activity creation. On recreation the child fragment manager has restored
        // the children, so the root is loaded only the first time.
        if (savedInstanceState == null)
            loadNavRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both checks run on attach, so later casts in loadNavRoot and getNavActivity can assume
        // these interfaces; a host lacking either fails at once.
        if (!(context instanceof NavHostResolver) || !(context instanceof TransitionHost))
            throw new IllegalStateException("RBNavHostFragment context must be RBActivity and implement NavHostFragmentResolver");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself; this layout
        // holds rblib_hostFragmentContainer, the id children are placed in.
        return inflater.inflate(R.layout.rblib_nav_host_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        // Fixed name used when onStart logs a screen view.
        return "RBNavHostFragment";
    }
}
