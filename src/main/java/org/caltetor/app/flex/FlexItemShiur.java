/*
 * Shows one shiur row in a FlexibleAdapter list and lets the list be filtered by title or teacher
 * names. bindViewHolder passes the shiur and the optional action listener to the Holder. The
 * Holder fills in the texts and avatar and clears earlier subscriptions. For a downloadable MP3 it
 * also subscribes to the media bus's playback state and to the queue subject, so the play icon and
 * the queue button follow them. Play toggles playback when this shiur is already current and
 * otherwise publishes it to play; shiurim that are not MP3 are reported to the listener instead.
 * Queue taps change the button at once and put it back if the repository call fails.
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

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.AppActivity;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.R;
import org.caltetor.app.ViewUtils;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.error.ApiError;

public class FlexItemShiur extends AbstractFlexibleItem<FlexItemShiur.Holder> implements IFilterable<String> {
    private Shiur shiur;
    private ShiurActionListener actionListener;

    @Override
    public int getLayoutRes() {
        return R.layout.item_shiur;
    }

    public FlexItemShiur(Shiur shiur) {
        this.shiur = shiur;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares hash codes of shiur ids, so two items for the same shiur id are equal.
        return o instanceof FlexItemShiur && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // shiur.id must be non-null, or hashing and equality throw NullPointerException.
        return shiur.id.hashCode();
    }

    @Override
    public boolean filter(String s) {
        // A null query matches every item. Otherwise both sides are lowercased before the
        // substring test; for example, the query "INTRO" matches the title "Weekly intro".
        if (s == null) {
            return true;
        }

        if (shiur.title != null && shiur.title.toLowerCase().contains(s.toLowerCase())) {
            return true;
        }
        // Reached only when the title is null or does not contain the query. Null teacher names
        // count as no match.
        return shiur.getTeacherNames() != null && shiur.getTeacherNames().toLowerCase().contains(s.toLowerCase());
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        // The listener is passed on every bind so that a recycled holder calls this item's
        // listener and not an earlier one.
        holder.bindShiur(shiur, actionListener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FlexItemShiur withActionListener(ShiurActionListener listener) {
        actionListener = listener;
        return this;
    }

    /**
     * Called by the Holder. onShiurUnavailable fires when play is tapped on a shiur that is not a
     * downloadable MP3, and onShiurOpened fires when the content area is tapped.
     */
    public interface ShiurActionListener {
        void onShiurUnavailable(Shiur shiur);
        void onShiurOpened(Shiur shiur);
    }

    public static class Holder extends FlexibleViewHolder {

        @BindView(R.id.smContentView) ConstraintLayout smContentView;
        @BindView(R.id.smMenuViewRight) ConstraintLayout smMenuViewRight;
        @BindView(R.id.rxAwareView) RxAwareView rxAwareView;
        @BindView(R.id.swipeRevealLayout) SwipeHorizontalMenuLayout swipeRevealLayout;
        @BindView(R.id.btn_more) ImageButton btnMore;

        @BindView(R.id.iv_avatar) ImageView ivAvatar;
        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.tv_teacher) TextView tvTeacher;
        @BindView(R.id.tv_duration) TextView tvMinLeft;
        @BindView(R.id.tv_date_relative) TextView tvDateRelative;
        @BindView(R.id.btn_play) FloatingActionButton btnPlay;
        @BindView(R.id.btnAddToQueue) Button btnAddToQueue;
        @BindView(R.id.btn_share) Button btnShare;

        /**
         * isPlaying and isCurrent are set only by updatePlayButton from bus states, and
         * onPlayClicked reads isCurrent. isQueued is set by the queue lookup, flipped by taps, and
         * put back on failure.
         */
        private boolean isPlaying;
        private boolean isCurrent;
        private boolean isQueued;
        private Shiur shiur;
        private ShiurActionListener actionListener;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        private void updatePlayButton(PlaybackState state) {
            // The row counts as current only when the player's current item identifier equals this
            // shiur's cache key.
            if (state != null && state.getCurrentItem() != null && shiur != null
                    && ObjectUtils.equal(state.getCurrentItem().identifier, shiur.getCacheKey())) {
                isCurrent = true;
                // Example: when the state's current item is this shiur and isReady is false,
                // isCurrent stays true while the play icon shows. A tap then sends play/pause
                // instead of publishing the item again.
                isPlaying = state.isReady();
            } else {
                isCurrent = false;
                isPlaying = false;
            }

            if (isCurrent && isPlaying) {
                btnPlay.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                btnPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        }

        /**
         * Each emission from queueSubject starts a new isQueued lookup for the current shiur's id.
         */
        private void checkInQueue(ArrayList<Bookmark> queue) {
            QueueRepository.getInstance(btnAddToQueue.getContext())
                    .isQueued(shiur.id)
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            rxAwareView.addDisposable(disposable);
                        }
                        @Override
                        public void onSuccess(Boolean queued) {
                            isQueued = queued;
                            updateQueueButton(isQueued);
                        }
                        // A failed lookup leaves isQueued and the button as they were.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

        private void updateQueueButton(boolean queued) {
            // The icon is the same in both states; only the text changes with queued.
            btnAddToQueue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playlist_add_white_24dp, 0, 0, 0);
            btnAddToQueue.setText(queued ? R.string.remove_from_queue : R.string.add_to_queue);
        }

        @OnClick
        public void onAddToQueueClicked(View view) {
            Context context = view.getContext();
            // Unlike the series favourite toggle, setQueued receives the new value. oldValue is
            // kept only to put the button back on error.
            boolean oldValue = isQueued;
            isQueued = !isQueued;
            updateQueueButton(isQueued);

            QueueRepository.getInstance(context)
                    .setQueued(shiur, isQueued)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            rxAwareView.addDisposable(disposable);
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (context instanceof AppActivity) {
                                // The Throwable is wrapped in an ApiError just to show the dialog.
                                // The button is put back whether or not a dialog can be shown.
                                new ApiError(error).showDialog((AppActivity) context);
                            }
                            isQueued = oldValue;
                            updateQueueButton(isQueued);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        @OnClick
        public void onMoreClicked() {
            swipeRevealLayout.smoothOpenEndMenu();
        }

        @OnClick
        public void onPlayClicked(View view) {
            // For a shiur that is not an MP3, with no listener set, the tap does nothing.
            if (shiur.isDownloadableMp3()) {
                // isCurrent comes from the last playback state seen by updatePlayButton,
                // so this branch follows the bus rather than a local toggle.
                if (isCurrent) {
                    AppMediaRxBus.publishCommand(view.getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
                } else {
                    // play
                    AppMediaRxBus.publishItemAndPlay(view.getContext(), shiur.toDownloadItem());
                }
            } else if (actionListener != null) {
                actionListener.onShiurUnavailable(shiur);
            }
        }

        @OnClick
        public void onRootClicked(View view) {
            if (actionListener != null) {
                actionListener.onShiurOpened(shiur);
            }
        }

        @OnClick
        public void onShareClicked(View view) {
            // The link is built from the shiur id and shared with the title as its subject text.
            IntentUtils.share(view.getContext(), shiur.title,
                    ViewUtils.buildLectureUrl(shiur.id));
        }

        void bindShiur(Shiur aShiur, ShiurActionListener actionListener) {
            // A recycled holder may still have a swipe menu open from its previous row, so it is
            // closed before the new data is shown.
            swipeRevealLayout.smoothCloseMenu(0);
            shiur = aShiur;
            this.actionListener = actionListener;

            if (!TextUtils.isEmpty(aShiur.getTeacherPhotoUrl())) {
                GlideRequestManagers.withView(ivAvatar)
                        .load(aShiur.getTeacherPhotoUrl()).into(ivAvatar);
            } else {
                // Clearing the Glide request first stops a pending load for the previous row from
                // replacing the placeholder.
                GlideRequestManagers.withView(ivAvatar).clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.bg_avatar_placeholder);
            }
            tvTitle.setText(aShiur.title);
            tvTeacher.setText(aShiur.getTeacherNames());
            if (aShiur.isDownloadableMp3()) {
                tvMinLeft.setVisibility(View.VISIBLE);
                tvMinLeft.setText(aShiur.getDurationText());
            } else {
                tvMinLeft.setVisibility(View.GONE);
            }
            // The date is shown in relative form through DateUtils.RELATIVE.
            tvDateRelative.setText(DateUtils.format(aShiur.date, DateUtils.RELATIVE));

            // Done before the subscribe calls below, so a rebound holder does not keep its
            // previous bind's subscriptions next to the new ones.
            rxAwareView.clearDisposables(); // Cancel existing subscription

            if (aShiur.isDownloadableMp3()) {
                btnAddToQueue.setVisibility(View.VISIBLE);
                // From here, playback states keep the play icon and the isCurrent flag up to date
                // for this shiur.
                rxAwareView.subscribe(AppMediaRxBus.stateSubject, this::updatePlayButton);
                rxAwareView.subscribe(QueueRepository.queueSubject, this::checkInQueue);
            } else {
                btnAddToQueue.setVisibility(View.GONE);
                // Rows that are not MP3 get no bus subscription, so nothing later replaces this
                // unavailable icon.
                btnPlay.setImageResource(R.drawable.btn_play_unavailable);
            }
        }
    }
}
