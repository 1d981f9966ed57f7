package com.zenrirex.app.managed;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.TransitionFragment;
import app.fragment.TransitionOptions;

/**
 * A TransitionFragment whose transition TransitionOptions hands to commit.
 */
public abstract class ManagedFragment extends TransitionFragment {

    /**
     * Commits the replacement of the container's fragment by to, with the options' back stack use.
     */
    public static void commit(TransitionOptions options, int containerId, @Nullable TransitionFragment from, ManagedFragment to, FragmentTransaction transaction, FragmentManager fragmentManager) {
        if (options.isAddToBackStack()) {
            if (to.getBackStackName() != null)
                transaction.addToBackStack(to.getBackStackName());
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        transaction.replace(containerId, to);
        transaction.commitAllowingStateLoss();
    }
}
