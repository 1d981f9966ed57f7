/*
 * Represents one search result row in a FlexibleAdapter list, holding a ShiurResponse and an
 * optional ItemActionListener, and supplies the row layout, equality, text filtering and view
 * binding. The adapter calls createViewHolder for each new row view and bindViewHolder each time a
 * row shows an item. For downloadable audio, bind subscribes to the shared playback-state and
 * queue subjects, so the play icon and the queue button follow the player and the queue. Taps on
 * play, share, queue, more and the row body act on whichever item was bound last. A queue tap
 * changes the button first and rolls it back if the repository call fails.
 */
package org.caltetor.app.flex;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrirex.util.DateUtils;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import io.reactivex.CompletableObserver;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.AppActivity;
import org.caltetor.app.R;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.ViewUtils;
import org.caltetor.app.web.error.ApiError;

public class FlexItemSearch extends AbstractFlexibleItem<FlexItemSearch.Holder> implements IFilterable<String> {

    /**
     * Set through setListener after construction and passed to the holder on every bind; it may
     * stay null.
     */
    private ItemActionListener listener;

    /**
     * Host callbacks: one for a tap on the row body, one for a play tap on content that is not
     * downloadable audio.
     */
    public interface ItemActionListener {
        void onItemClicked(ShiurResponse item);
        void onPlayRequested(ShiurResponse item);
    }

    private ShiurResponse item;

    public FlexItemSearch(ShiurResponse item) {
        super();
        this.item = item;
    }

    /**
     * Equality rests only on hashCode, which comes from shiurId, so any two items whose shiurId
     * hashes match count as the same item.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemSearch && o.hashCode() == hashCode();
    }

    /**
     * Throws NullPointerException if item or its shiurId is null.
     */
    @Override
    public int hashCode() {
        return item.shiurId.hashCode();
    }

    /**
     * payloads are ignored; every bind redraws the whole row from item and listener.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        holder.bind(item, listener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_search;
    }

    /**
     * One recycled row view: ButterKnife fills the view fields, and the holder also keeps the item
     * and listener from the latest bind plus three flags that drive the play and queue buttons.
     */
    public static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.rx_aware_view)
        RxAwareView rxAwareView;
        @BindView(R.id.smContentView)
        ConstraintLayout smContentView;

        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_teacher)
        TextView tvTeacher;
        @BindView(R.id.tv_min_left)
        TextView tvMinLeft;
        @BindView(R.id.tv_date_relative)
        TextView tvDateRelative;
        @BindView(R.id.btn_play)
        FloatingActionButton btnPlay;

        @BindView(R.id.btn_more)
        ImageButton btnMore;

        @BindView(R.id.smMenuViewRight)
        ConstraintLayout smMenuViewRight;
        @BindView(R.id.btn_add_to_queue)
        Button btnAddToQueue;
        @BindView(R.id.btn_share)
        Button btnShare;
        @BindView(R.id.swipe_layout)
        SwipeHorizontalMenuLayout swipeRevealLayout;

        private ShiurResponse item;
        private ItemActionListener listener;
        /**
         * isCurrent and isPlaying are set by updatePlayState, and isQueued by loadQueuedState and
         * by queue button taps.
         */
        private boolean isCurrent;
        private boolean isPlaying;
        private boolean isQueued;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * The row counts as current only when the state's current item has an identifier equal to
         * this item's cache key. If the two match and state.isReady() is true, the button shows
         * pause; a null anywhere in the chain or a different identifier clears both flags and
         * shows play.
         */
        private void updatePlayState(PlaybackState state) {
            if (state == null || state.getCurrentItem() == null || item == null
                    || !ObjectUtils.equal(state.getCurrentItem().identifier, item.getCacheKey())) {
                isCurrent = false;
                isPlaying = false;
            } else {
                isCurrent = true;
                isPlaying = state.isReady();
            }

            if (isCurrent && isPlaying) {
                btnPlay.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                btnPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        }

        /**
         * Asks the repository whether this shiurId is queued, then sets the flag and the button
         * from the answer. The disposable goes to rxAwareView, so clearDisposables in the next
         * bind cancels a lookup started for an earlier item. On error the flag and the button keep
         * their previous state.
         */
        private void loadQueuedState(ArrayList<Bookmark> list) {
            QueueRepository.getInstance(btnAddToQueue.getContext())
                    .isQueued(item.shiurId)
                    .subscribe(new io.reactivex.SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            rxAwareView.addDisposable(d);
                        }

                        @Override
                        public void onSuccess(Boolean queued) {
                            isQueued = queued;
                            setQueueButton(isQueued);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

        /**
         * The icon is the same in both states; only the text switches between the remove and add
         * labels.
         */
        private void setQueueButton(boolean queued) {
            btnAddToQueue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playlist_add_white_24dp, 0, 0, 0);
            btnAddToQueue.setText(queued ? R.string.remove_from_queue : R.string.add_to_queue);
        }

        @OnClick(R.id.btn_add_to_queue)
        public void onAddToQueueClicked(View view) {
            Context context = view.getContext();
            // The label flips before the repository call so it responds at once. wasQueued keeps
            // the earlier state so the rollback below can restore it.
            final boolean wasQueued = isQueued;
            isQueued = !isQueued;
            setQueueButton(isQueued);

            // The repository write runs on the io scheduler and its result comes back on the main
            // thread, because both callbacks touch views.
            QueueRepository.getInstance(context)
                    .setShiurQueued(item, isQueued)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            rxAwareView.addDisposable(d);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error dialog needs an AppActivity; with any other context only
                            // the rollback happens.
                            if (context instanceof AppActivity) {
                                new ApiError(e).showDialog((AppActivity) context);
                            }

                            // Restores the value saved in wasQueued instead of toggling again, so
                            // the result is right even if isQueued changed while the call was
                            // running.
                            isQueued = wasQueued;
                            setQueueButton(isQueued);
                        }
                    });
        }

        @OnClick(R.id.btn_more)
        public void onMoreClicked() {
            // Opens the swipe layout's end-side menu with an animation, the same menu a swipe
            // reveals.
            swipeRevealLayout.smoothOpenEndMenu();
        }

        @OnClick(R.id.btn_play)
        public void onPlayClicked(View view) {
            // Downloadable audio goes through the media bus: publishCommand with ACTION_PLAY_PAUSE
            // when this item is current, otherwise the item is published as a download item. Other
            // content is passed to the listener, which must be non-null here, unlike in
            // onRootClicked.
            if (item.isDownloadableAudio()) {
                if (isCurrent) {
                    AppMediaRxBus.publishCommand(view.getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
                } else {
                    AppMediaRxBus.publishItemAndPlay(view.getContext(), item.toDownloadItem());
                }
            } else {
                listener.onPlayRequested(item);
            }
        }

        @OnClick(R.id.btn_share)
        public void onShareClicked(View view) {
            // The shared text is the title together with a lecture URL built from shiurId.
            IntentUtils.share(view.getContext(), item.title,
                    ViewUtils.buildLectureUrl(item.shiurId));
        }

        @OnClick(R.id.smContentView)
        public void onRootClicked(View view) {
            // The listener is optional here; without one, a tap on the row body does nothing.
            if (listener != null) {
                listener.onItemClicked(item);
            }
        }

        /**
         * Runs on every rebind of a recycled row, so each branch below sets every view it touches
         * to a known state. The swipe menu is closed first so a row swiped open for one item does
         * not show as open for the next.
         */
        void bind(ShiurResponse item, ItemActionListener listener) {
            swipeRevealLayout.smoothCloseMenu(0);
            this.item = item;
            this.listener = listener;

            // TextUtils.isEmpty treats null as empty. INVISIBLE hides the avatar but keeps its
            // space in the layout.
            if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                ivAvatar.setVisibility(View.VISIBLE);
                GlideRequestManagers.withView(ivAvatar)
                        .load(item.getThumbnailUrl())
                        .into(ivAvatar);
            } else {
                ivAvatar.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(item.title);
            tvTeacher.setText(item.getTeacherFullName());
            // Duration is shown only for downloadable audio; for other items GONE removes the view
            // from the layout.
            if (item.isDownloadableAudio()) {
                tvMinLeft.setVisibility(View.VISIBLE);
                tvMinLeft.setText(item.getDurationText());
            } else {
                tvMinLeft.setVisibility(View.GONE);
            }
            tvDateRelative.setText(DateUtils.format(item.date, DateUtils.RELATIVE));

            // Drops the subscriptions made for the previously bound item, so its playback and
            // queue events no longer update this row.
            rxAwareView.clearDisposables();

            // Only downloadable audio subscribes to the two subjects; other items get a fixed play
            // icon and no queue button.
            if (item.isDownloadableAudio()) {
                btnAddToQueue.setVisibility(View.VISIBLE);
                // Each playback-state emission updates the icon, and each queue emission starts a
                // new isQueued lookup through loadQueuedState.
                rxAwareView.subscribe(AppMediaRxBus.stateSubject, (PlaybackState state) -> updatePlayState(state));
                rxAwareView.subscribe(QueueRepository.queueSubject, list -> loadQueuedState(list));
            } else {
                btnAddToQueue.setVisibility(View.GONE);
                btnPlay.setImageResource(R.drawable.ic_media_bar_play);
            }
        }
    }

    /**
     * A null constraint matches everything. Otherwise the title is checked for a case-insensitive
     * substring, then the teacher's full name. For example, "tal" matches the title "Talmud
     * Intro". An empty constraint matches any item whose title or teacher name is non-null.
     */
    @Override
    public boolean filter(String constraint) {
        if (constraint == null)
            return true;
        if (item.title != null && item.title.toLowerCase().contains(constraint.toLowerCase())) {
            return true;
        }
        return item.getTeacherFullName() != null && item.getTeacherFullName().toLowerCase().contains(constraint.toLowerCase());
    }

    /**
     * Returns this so the listener can be set in the same expression that constructs the item.
     */
    public FlexItemSearch setListener(ItemActionListener listener) {
        this.listener = listener;
        return this;
    }
}
