package app.fragment;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

/**
 * An activity that TransitionFragments navigate through: it swaps the fragment in a container.
 */
public abstract class TransitionHost extends BaseActivity {

    public void commitTransition(@IdRes int containerId, Fragment fragment, TransitionOptions options) {
        options.replaceContainer(this, containerId, fragment);
    }
}
