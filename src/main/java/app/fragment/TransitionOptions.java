/*
 * Describes one fragment swap (whether to add a back stack entry, which FragmentManager to use and
 * which animation type) and performs it in replaceContainer. With a target, replaceContainer finds
 * the fragment already in the container and stops if it is the same instance. Otherwise it opens a
 * transaction, lets either fragment override the animation, records the container id and back
 * stack name on a TransitionFragment target, and tells the outgoing fragment. It then commits
 * through ManagedFragment.commit for managed targets, or commitFragment otherwise. With a null
 * target it removes whatever fragment is in the container, and setters return this so options can
 * be chained.
 */
package app.fragment;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.app.managed.ManagedRBFragmentRecord;
import com.zenrirex.util.ErrorLogger;

public class TransitionOptions {
    public enum TransitionType {
        FORWARD,
        BACK,
        HORIZONTAL,
        NONE
    }

    /**
     * Defaults used by a bare new TransitionOptions: push a back stack entry and animate as
     * FORWARD.
     */
    private boolean addToBackStack = true;
    /**
     * Null means replaceContainer falls back to the host's support fragment manager.
     */
    private FragmentManager fragmentManager;
    private TransitionType transitionType = TransitionType.FORWARD;

    private ManagedRBFragmentRecord managedRecord;

    /**
     * The outgoing fragment is asked first; if it returns true, the incoming one is not asked and
     * no default transit is set.
     */
    private void applyTransition(@NonNull TransitionHost host, @NonNull FragmentTransaction transaction, @Nullable Fragment current, @Nullable Fragment target) {
        if (current != null && current instanceof TransitionFragment) {
            if (((TransitionFragment)current).interceptTransition(host, this, transaction, current, target))
                return;
        }

        if (target != null && target instanceof TransitionFragment) {
            if (((TransitionFragment)target).interceptTransition(host, this, transaction, current, target))
                return;
        }

        // BACK uses the close transit, FORWARD open, HORIZONTAL fade and NONE no animation.
        switch (transitionType) {
            case BACK:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                break;
            case FORWARD:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case HORIZONTAL:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                break;
            case NONE:
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                break;
        }
    }

    private void commitFragment(int containerId, TransitionFragment source, Fragment destination, FragmentTransaction transaction, FragmentManager fragmentManager) {
        // An entry is pushed only when the destination is a TransitionFragment with a back stack
        // name; replaceContainer sets that name from the outgoing fragment, so replacing one named
        // Home pushes an entry named Home.
        if (isAddToBackStack()) {
            String backStackName = null;

            if (destination instanceof TransitionFragment)
                backStackName = ((TransitionFragment)destination).getBackStackName();

            if (backStackName != null)
                transaction.addToBackStack(backStackName);
        }
        else {
            // Not adding clears history: popBackStack with a null name and the inclusive flag pops
            // every entry, so three entries become none.
            int backStackCount = fragmentManager.getBackStackEntryCount();

            if (backStackCount > 0)
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // replace removes whatever fragment currently sits in the container.
        transaction.replace(containerId, destination);

        try {
            // commitAllowingStateLoss avoids the exception a commit after state saving would
            // raise; any other failure is logged and the swap is dropped.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            ErrorLogger.error("RBFragmentTransitionOptions", e);
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    void replaceContainer(TransitionHost host, @IdRes int containerId, Fragment to) {
        TransitionFragment from = null;

        // An explicitly set manager, such as a child fragment manager, wins; otherwise the
        // activity's manager is used.
        FragmentManager fragmentManager = getFragmentManager() != null ? getFragmentManager() : host.getSupportFragmentManager();

        if (to != null) {
            Fragment currentFragment = fragmentManager.findFragmentById(containerId);

            if (currentFragment instanceof TransitionFragment)
                from = ((TransitionFragment) currentFragment);

            // Fragment equality is identity, so this only stops a swap to the very same instance.
            if (from != null && from.equals(to)) {
                ErrorLogger.warn("Trying to go to already active fragment");
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            applyTransition(host, transaction, from, to);

            // Recording the container lets the target's own later transitions and state saves use
            // it.
            if (to instanceof TransitionFragment) {
                ((TransitionFragment)to).setContainerId(containerId);

                if (from != null) {
                    if (isAddToBackStack())
                        ((TransitionFragment)to).setBackStackName(from.getFragmentName());
                    // The outgoing fragment is told before the commit, with the same back stack
                    // flag.
                    from.onNextFragment((TransitionFragment)to, isAddToBackStack());
                }

            }

            if (to instanceof ManagedFragment)
                ManagedFragment.commit(this, containerId, from, (ManagedFragment)to, transaction, fragmentManager);
            else // Non-managed
                commitFragment(containerId, from, to, transaction, fragmentManager);
        }
        else {
            Fragment currentFragment = fragmentManager.findFragmentById(containerId);

            // Removes only a fragment that is added and not already being removed, so a repeat
            // call does not queue a second removal.
            if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isRemoving()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The target is null here, so only the outgoing fragment can override the
                // animation.
                applyTransition(host, transaction, currentFragment, null);

                transaction.remove(currentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public ManagedRBFragmentRecord getManagedRecord() {
        return managedRecord;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public TransitionOptions setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public TransitionOptions setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
        return this;
    }

    public TransitionOptions setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
        return this;
    }

}
