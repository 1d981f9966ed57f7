package com.zenrirex.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter that keeps the fragment of each page it holds, so the page's fragment can
 * be asked for, also after the FragmentManager restored it.
 */
public abstract class CachingFragmentPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final SparseArray<F> fragments = new SparseArray<>();

    public CachingFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    protected abstract F createFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Returns the fragment already in the FragmentManager, if any, or one from getItem.
        F fragment = (F) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page's fragment, or null while the pager holds no fragment for it.
     */
    @Nullable
    public F getFragment(int position) {
        return fragments.get(position);
    }
}
