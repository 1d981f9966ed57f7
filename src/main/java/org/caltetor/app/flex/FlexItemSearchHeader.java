/*
 * Supplies the single search-box header shown in a FlexibleAdapter list, tied to the
 * FragmentSearch that runs searches. Binding stores the fragment on the holder, resets the hint
 * and installs a keyboard action handler. The search button and the keyboard's search action both
 * call FragmentSearch.openSearch with the field's current text.
 */
package org.caltetor.app.flex;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.util.KeyboardUtils;
import com.zenrirex.util.OptionalValue;
import com.zenrirex.widget.RxAwareView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.caltetor.app.FragmentSearch;
import org.caltetor.app.MyApp;
import org.caltetor.app.R;

public class FlexItemSearchHeader extends AbstractFlexibleItem<FlexItemSearchHeader.Holder> {
    private final FragmentSearch fragment;
    /**
     * A fixed hash shared by every instance, so equals treats all headers as the same item and the
     * adapter can match this header across list updates.
     */
    private final int hashSeed = -1315526946;

    public FlexItemSearchHeader(FragmentSearch fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemSearchHeader && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return hashSeed;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        holder.bind(fragment);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.viewgroup_search;
    }

    public static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.rx_aware_view)
        RxAwareView rxAwareView;
        @BindView(R.id.et_search_layout)
        TextInputLayout etSearchLayout;
        @BindView(R.id.et_search)
        TextInputEditText etSearch;
        @BindView(R.id.btn_search)
        MaterialButton btnSearch;

        private FragmentSearch fragment;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // Set once when the holder is created, because the icon does not depend on the bound
            // fragment.
            etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, 0, 0);
        }

        /**
         * A null or empty name gives the generic hint; otherwise the name is inserted, so a name
         * "X" gives "Search through X shiurim...".
         */
        private void updateHint(OptionalValue<String> text) {
            String teacherName = text.get();
            if (TextUtils.isEmpty(teacherName)) {
                etSearch.setHint("Search through shiurim...");
            } else {
                etSearch.setHint("Search through " + teacherName + " shiurim...");
            }
        }

        @OnClick(R.id.btn_search)
        void onSearchClicked() {
            fragment.openSearch(etSearch.getText().toString());
        }

        public void bind(FragmentSearch fragment) {
            this.fragment = fragment;
            MyApp app = MyApp.getInstance(getContentView().getContext());

            // Clears any subscriptions made during an earlier bind of this recycled row.
            rxAwareView.clearDisposables();

            updateHint(OptionalValue.empty());

            // Replaces the listener from any earlier bind. A search action runs the same path as
            // the button, hides the keyboard and returns true to consume the event; any other
            // action returns false and gets the default handling.
            etSearch.setOnEditorActionListener((view, actionId, event) -> {
                if (KeyboardUtils.isSearchAction(actionId, event)) {
                    onSearchClicked();
                    KeyboardUtils.hideKeyboard(view);
                    return true;
                }
                return false;
            });
        }
    }
}
