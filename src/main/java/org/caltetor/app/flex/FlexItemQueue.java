/*
 * Shows one bookmarked shiur as a swipeable row in a FlexibleAdapter list, filterable by title or
 * teacher names and identified by shiurId. The item holds the bookmark and an optional listener,
 * and bindViewHolder passes both to Holder.bind. bind fills the text and avatar and sets the
 * action button from the download state. For downloadable MP3s it also subscribes to the
 * playback-state and download-progress streams, which then update the row in place. A row tap and
 * the action button go to the listener, while the delete button removes the bookmark through
 * QueueRepository on an IO thread.
 */
package org.caltetor.app.flex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zenrirex.util.DateUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.caltetor.app.AppActivity;
import org.caltetor.app.DownloadQueue;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.R;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.web.error.ApiError;

public class FlexItemQueue extends AbstractFlexibleItem<FlexItemQueue.Holder> implements IFilterable<String> {

    /**
     * Source of this item's identity through shiurId, and of all text shown in the row through
     * shiur.
     */
    private Bookmark item;
    /**
     * May stay null; the Holder checks for that before every callback.
     */
    private FlexItemQueueListener listener;

    public FlexItemQueue(Bookmark item) {
        this.item = item;
    }


    @Override
    public boolean equals(Object inObject) {
        // Two items are equal when their shiurId hash codes match, so a new item built for the
        // same bookmark counts as the same row.
        return inObject instanceof FlexItemQueue && inObject.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Throws if item.shiurId is null, so every bookmark must carry one.
        return item.shiurId.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        // Payloads are ignored; each bind redraws the whole row.
        holder.bind(item, listener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_queue;
    }

    @Override
    public boolean filter(String constraint) {
        // A null constraint matches every row, and an empty string also matches because
        // contains("") is true. For example, "gem" matches the title "Gemara Shiur" once both
        // sides are lowercased.
        if (constraint == null) {
            return true;
        }

        if (item.shiur.title != null && item.shiur.title.toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        if (item.shiur.getTeacherNames() != null && item.shiur.getTeacherNames().toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Returns this for chaining. The Holder copies the listener only in bind, so a listener set
     * later takes effect at the next bind.
     */
    public FlexItemQueue setListener(FlexItemQueueListener listener) {
        this.listener = listener;
        return this;
    }

  public static class Holder extends FlexibleViewHolder {
        @BindView(R.id.btnAction)
        ImageButton btnAction;
        @BindView(R.id.circularProgressBar)
        CircularProgressBar circularProgressBar;
        @BindView(R.id.btnDelete)
        ImageButton btnDelete;
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvTeacher)
        TextView tvTeacher;
        @BindView(R.id.tvMinLeft)
        TextView tvMinLeft;
        @BindView(R.id.tvDateRelative)
        TextView tvDateRelative;
        @BindView(R.id.rxAwareView)
        RxAwareView rxAwareView;
        @BindView(R.id.swipeRevealLayout)
        SwipeHorizontalMenuLayout swipeRevealLayout;
        @BindView(R.id.smContentView)
        ConstraintLayout smContentView;
        @BindView(R.id.smMenuViewRight)
        ConstraintLayout smMenuViewRight;
        /**
         * Copies set by bind; they are null before the first bind, which the handlers check.
         */
        private Bookmark item;
        private FlexItemQueueListener listener;
        /**
         * Recomputed only in onMediaEvent.
         */
        private boolean highlighted;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * Each emission carries the whole download list, so the loop picks the entry whose
         * shiurKey equals this bookmark's cache key. The result is written onto the bound Bookmark
         * itself. A running download with progress 40 sets dirty=true and retryCount=40, and the
         * ring animates to 40. A finished download, or one with an error, sets dirty=false and
         * retryCount=100.
         */
        private void onDownloadProgress(CopyOnWriteArrayList<DownloadQueue.DownloadItem> downloads) {
            if (downloads != null && downloads.size() > 0) {
                for (DownloadQueue.DownloadItem download : downloads) {
                    if (item != null && ObjectUtils.equal(download.shiurKey, item.shiur.getCacheKey())) {
                        if (download.finished || download.error != null) {
                            ErrorLogger.log("FlexItemQueue", "Done!");
                            // retryCount is the value bindDownloadState feeds to the progress
                            // ring.
                            item.dirty = false;
                            item.retryCount = 100;
                        } else {
                            ErrorLogger.log("FlexItemQueue", "Progress! " + download.progress + "%");
                            item.dirty = true;
                            item.retryCount = download.progress;
                        }
                        bindDownloadState(item);
                    }
                }
            }
        }

        // Highlights the row whose shiur is the player's current item.
        private void onMediaEvent(PlaybackState state) {
            // A null state, as passed from bind for non-MP3 rows, or any other item playing,
            // clears the highlight.
            if (state != null && state.getCurrentItem() != null && item != null && ObjectUtils.equal(state.getCurrentItem().identifier, item.shiur.getCacheKey())) {
                highlighted = true;
            } else {
                highlighted = false;
            }

            if (highlighted) {
                smContentView.setBackgroundColor(ContextCompat.getColor(smContentView.getContext(), R.color.row_playing_now));
            } else {
                smContentView.setBackgroundColor(ContextCompat.getColor(smContentView.getContext(), android.R.color.transparent));
            }
        }

        /**
         * dirty means a download is running. The ring is shown, the action button is disabled and
         * half transparent, and swiping is turned off so the swipe menu can't be opened. Otherwise
         * the local download file decides: if it exists, the button is disabled with the done
         * icon; if not, it is enabled with the download icon.
         */
        private void bindDownloadState(Bookmark bookmark) {
            if (bookmark.dirty) {
                circularProgressBar.setVisibility(View.VISIBLE);
                circularProgressBar.setProgressWithAnimation(bookmark.retryCount);
                btnAction.setImageResource(R.drawable.ic_file_download);
                btnAction.setEnabled(false);
                btnAction.setAlpha(0.5f);
                swipeRevealLayout.setSwipeEnable(false);
            } else {
                swipeRevealLayout.setSwipeEnable(true);
                circularProgressBar.setVisibility(View.GONE);
                btnAction.setAlpha(1f);

                File file = DownloadQueue.getDownloadFile(getContentView().getContext(), bookmark.shiur.getCacheKey());
                if (file.exists()) {
                    btnAction.setEnabled(false);
                    btnAction.setImageResource(R.drawable.ic_file_download_done);
                } else {
                    btnAction.setEnabled(true);
                    btnAction.setImageResource(R.drawable.ic_file_download);
                }
            }
        }

        @OnClick(R.id.btnAction)
        public void onActionClicked() {
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onActionClick(item);
            }
        }

        @OnClick(R.id.btnDelete)
        public void onDeleteClicked(View view) {
            // Captured before subscribing so onError can show its dialog in this view's activity.
            Context context = view.getContext();
            // Removal runs on the IO scheduler and its result arrives on the main thread;
            // onComplete does nothing in this row.
            QueueRepository.getInstance(view.getContext()).removeFromQueue(item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Handed to rxAwareView, the same object that holds this row's stream
                    // subscriptions.
                    rxAwareView.addDisposable(d);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // The error dialog needs an AppActivity; in any other context the error is
                    // dropped.
                    if (context instanceof AppActivity) {
                        new ApiError(e).showDialog((AppActivity) context);
                    }
                }
            });
        }

        @OnClick(R.id.smContentView)
        public void onRootClicked(View view) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        void bind(Bookmark item, FlexItemQueueListener listener) {
            // Holders are recycled, so a swipe menu left open for the previous bookmark is closed
            // first.
            swipeRevealLayout.smoothCloseMenu(0);
            this.item = item;
            this.listener = listener;

            // With no image URL, ivAvatar shows the placeholder.
            if (!TextUtils.isEmpty(item.shiur.getTeacherPhotoUrl())) {
                GlideRequestManagers.withView(ivAvatar).load(item.shiur.getTeacherPhotoUrl()).into(ivAvatar);
            } else {
                GlideRequestManagers.withView(ivAvatar).clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.bg_avatar_placeholder);
            }

            tvTitle.setText(item.shiur.title);
            tvTeacher.setText(item.shiur.getTeacherNames());
            if (item.shiur.isDownloadableMp3()) {
                tvMinLeft.setVisibility(View.VISIBLE);
                tvMinLeft.setText(item.shiur.getDurationText());
            } else {
                tvMinLeft.setVisibility(View.GONE);
            }
            tvDateRelative.setText(DateUtils.format(item.shiur.date, DateUtils.RELATIVE));

            // Called before any new subscribe, so subscriptions made for an earlier bookmark are
            // not left alongside the new ones.
            rxAwareView.clearDisposables();

            // Only downloadable MP3 rows listen to playback and download streams. Other rows hide
            // the button but still run bindDownloadState to reset swipe and ring. They also call
            // onMediaEvent(null) so a highlight from the previous bookmark is cleared.
            if (item.shiur.isDownloadableMp3()) {
                btnAction.setVisibility(View.VISIBLE);
                // Run before subscribing so the row shows the stored state before the first stream
                // event arrives.
                bindDownloadState(item);
                rxAwareView.subscribe(AppMediaRxBus.stateSubject, (PlaybackState state) -> onMediaEvent(state));
                rxAwareView.subscribe(DownloadQueue.progressSubject, downloads -> onDownloadProgress(downloads));
            } else {
                btnAction.setVisibility(View.GONE);
                bindDownloadState(item);
                onMediaEvent(null);
            }
        }
    }

    /**
     * Both callbacks receive the Bookmark bound at the time of the tap: onActionClick from the
     * action button, onItemClick from the row content.
     */
    public interface FlexItemQueueListener {
        void onActionClick(Bookmark item);

        void onItemClick(Bookmark item);
    }
}
