/*
 * Shows one series row in a FlexibleAdapter list. An item is built either from a full Series or
 * from a NavCategory summary, and each constructor sets only one of the two. bindViewHolder picks
 * the matching Holder bind method and then attaches the item's optional click listener to the
 * content area. The Holder fills in the title, the count and the avatar, closes any swipe menu
 * left open, and looks up the favourite state in ApiCacheManager. Tapping favourite flips the
 * button at once, sends the change on an io thread, and puts the button back if the request fails.
 * Share uses the id and title saved by the last bind.
 */
package org.caltetor.app.flex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.util.IntentUtils;
import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.caltetor.app.AppActivity;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.R;
import org.caltetor.app.ViewUtils;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.Series;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.error.ApiError;

public class FlexItemSeries extends AbstractFlexibleItem<FlexItemSeries.Holder> {
    /**
     * At most one of seriesEntry and seriesSummary is non-null. hashCode and bindViewHolder both
     * choose their path by testing seriesEntry for null.
     */
    private Series seriesEntry;
    private NavCategory seriesSummary;
    private View.OnClickListener clickListener;

    public FlexItemSeries(Series seriesEntry) {
        this.seriesEntry = seriesEntry;
    }

    public FlexItemSeries(NavCategory seriesSummary) {
        this.seriesSummary = seriesSummary;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_series;
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when their id strings hash the same. An item built from a Series and one
        // built from a NavCategory with the same id therefore compare equal.
        return o instanceof FlexItemSeries && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // The id comes from the Series when one is set, and from the NavCategory otherwise. A null
        // id on the chosen source throws NullPointerException here.
        return (seriesEntry != null ? seriesEntry.seriesId : seriesSummary.id).hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        if (seriesEntry != null) {
            holder.bindSeriesEntry(seriesEntry);
        } else {
            holder.bindSeriesSummary(seriesSummary);
        }

        // This is set on every bind, so a recycled holder takes this item's listener. If no
        // listener was given, it is set to null.
        holder.smContentView.setOnClickListener(clickListener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FlexItemSeries withClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public static class Holder extends FlexibleViewHolder {

        @BindView(R.id.smContentView) ConstraintLayout smContentView;
        @BindView(R.id.smMenuViewRight) ConstraintLayout smMenuViewRight;
        @BindView(R.id.swipeRevealLayout) SwipeHorizontalMenuLayout swipeRevealLayout;
        @BindView(R.id.btn_more) ImageButton btnMore;
        @BindView(R.id.rxAwareView) RxAwareView rxAwareView;

        @BindView(R.id.iv_avatar) ImageView ivAvatar;
        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.tv_subtitle) TextView tvSubtitle;
        @BindView(R.id.tv_subtitle2) TextView tvSubtitle2;
        @BindView(R.id.btn_fave) Button btnFave;
        @BindView(R.id.btn_share) Button btnShare;

        /**
         * Local copy of the favourite state. The cache lookup sets it, onFaveClicked flips it, and
         * a failed update restores it.
         */
        private boolean isFavorite;
        /**
         * seriesId and seriesTitle are saved by checkFavorite so the later fave and share taps
         * know which series to act on. They stay null until the first bind.
         */
        private String seriesId;
        private String seriesTitle;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        private void checkFavorite(String seriesId, String seriesTitle) {
            this.seriesId = seriesId;
            this.seriesTitle = seriesTitle;
            // The lookup's disposable is registered with rxAwareView.
            ApiCacheManager.getInstance(btnFave.getContext()).isFavorite("series", this.seriesId)
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            rxAwareView.addDisposable(disposable);
                        }
                        @Override
                        public void onSuccess(Boolean isFave) {
                            isFavorite = isFave;
                            updateFaveButton(isFavorite);
                        }
                        @Override
                        public void onError(Throwable e) {
                            // A failed lookup is shown as not-favourite, and the button is updated
                            // to match.
                            isFavorite = false;
                            updateFaveButton(isFavorite);
                        }
                    });
        }

        private void updateFaveButton(boolean favorite) {
            // Example: when favorite is true the button shows the remove icon and the
            // remove-from-favorites text; when false it shows the add icon and the add text.
            int resId = favorite ? R.drawable.ic_remove_fave : R.drawable.ic_playlist_add_fave;
            btnFave.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            btnFave.setText(favorite ? R.string.remove_from_favorites : R.string.add_to_favorites);
        }

        @OnClick
        public void onFaveClicked(View view) {
            Context context = view.getContext();
            // oldValue is both the argument given to setFavorite and the state restored on
            // failure. The button is flipped before the request starts so the tap shows a change
            // at once.
            boolean oldValue = isFavorite;
            isFavorite = !isFavorite;
            updateFaveButton(isFavorite);
            // The request runs on the io scheduler, and its result is observed on the main thread,
            // where the button views may be changed.
            ApiCacheManager.getInstance(context)
                    .setFavorite(context, "series", seriesId, oldValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            rxAwareView.addDisposable(disposable);
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            if (context instanceof AppActivity) {
                                // The dialog appears only when the button's context is an
                                // AppActivity. The button is put back in both cases.
                                error.showDialog((AppActivity) context);
                            }
                            isFavorite = oldValue;
                            updateFaveButton(isFavorite);
                        }

                        @Override
                        public void onSuccess(Boolean isSuccess) {
                            if (!isSuccess) {
                                // A false result takes the same path as an API error: an empty
                                // ApiError is passed in, which reverts the button.
                                onApiError(new ApiError());
                            }
                        }
                    });
        }

        @OnClick
        public void onMoreClicked() {
            swipeRevealLayout.smoothOpenEndMenu();
        }

        @OnClick
        public void onShareClicked(View view) {
            // Shares the title and a search link built from the seriesId saved by the last
            // checkFavorite.
            IntentUtils.share(view.getContext(), seriesTitle, ViewUtils.buildSearchUrl("series", seriesId));
        }

        void bindSeriesEntry(Series aSeries) {
            // A recycled holder may still have its menu open from the row it showed before, so it
            // is closed here.
            swipeRevealLayout.smoothCloseMenu(0);

            // With a null or empty URL, the pending Glide request for the view is cleared before
            // the placeholder is set. This stops an earlier load from replacing the placeholder
            // later.
            if (!TextUtils.isEmpty(aSeries.getImageUrl())) {
                GlideRequestManagers.withView(ivAvatar)
                        .load(aSeries.getImageUrl()).into(ivAvatar);
            } else {
                GlideRequestManagers.withView(ivAvatar).clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.bg_avatar_placeholder);
            }
            Context context = tvTitle.getContext();

            tvTitle.setText(aSeries.getName());
            tvSubtitle.setVisibility(View.GONE);
            // The count is put into the shiur_count format string. A summary uses shiurCount
            // instead.
            tvSubtitle2.setText(context.getString(R.string.shiur_count, aSeries.numShiurim));

            checkFavorite(aSeries.seriesId, aSeries.getName());
        }

        void bindSeriesSummary(NavCategory aSeries) {
            Context context = tvTitle.getContext();

            swipeRevealLayout.smoothCloseMenu(0);
            // Summary rows hide the avatar instead of loading an image.
            ivAvatar.setVisibility(View.GONE);
            tvTitle.setText(aSeries.getName());
            tvSubtitle.setVisibility(View.GONE);
            tvSubtitle2.setText(context.getString(R.string.shiur_count, aSeries.shiurCount));

            checkFavorite(aSeries.id, aSeries.getName());
        }
    }
}
