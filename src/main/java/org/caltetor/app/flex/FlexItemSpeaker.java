/*
 * Speaker row for a FlexibleAdapter that shows an avatar, a name and a favorite button.
 * bindViewHolder binds from the TeacherInfo card when one is set, and from the Teacher profile
 * otherwise. Both paths store the speaker id and ask ApiCacheManager for its saved favorite state.
 * A click on the button changes the icon at once and sends the change in the background. If the
 * call fails or returns false, the previous flag and icon come back. Every subscription is
 * registered with the row's RxAwareView through addDisposable.
 */
package org.caltetor.app.flex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.widget.RxAwareView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.caltetor.app.AppActivity;
import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.R;
import org.caltetor.app.ViewUtils;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.model.TeacherInfo;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.error.ApiError;

public class FlexItemSpeaker extends AbstractFlexibleItem<FlexItemSpeaker.Holder> {

    private TeacherInfo card;
    private Teacher profile;
    private View.OnClickListener clickListener;

    public FlexItemSpeaker(TeacherInfo card) {
        this.card = card;
    }

    @Override public boolean equals(Object o) {
        return o instanceof FlexItemSpeaker && o.hashCode() == hashCode();
    }

    @Override public int hashCode() {
        // Identity is the card's teacherId, or the profile id when no card is set. Two rows for
        // the same speaker therefore compare equal whatever their other fields hold.
        return (card != null ? card.teacherId : profile.id).hashCode();
    }

    @Override public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> payloads) {
        if (card != null) {
            holder.bindSpeaker(card);
        } else {
            holder.bindProfile(profile);
        }
        // The listener is reassigned on each bind, so a recycled holder does not keep the previous
        // item's listener. A null listener clears it.
        holder.getContentView().setOnClickListener(clickListener);
    }

    @Override public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    public static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.rxAwareView) RxAwareView rxAwareView;
        @BindView(R.id.ivAvatar) ImageView ivAvatar;
        @BindView(R.id.tvTitle) TextView tvTitle;
        @BindView(R.id.tvSubtitle) TextView tvSubtitle;
        @BindView(R.id.tvSubtitle2) TextView tvSubtitle2;
        @BindView(R.id.btnFave) ImageButton btnFave;
        @BindView(R.id.smContentView) ConstraintLayout smContentView;

        /**
         * faved tracks which icon is showing. speakerId is set by loadFaveState and read by later
         * favorite clicks.
         */
        private boolean faved;
        private String speakerId;

        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * The toggle is optimistic: the flag and icon change before the request goes out, and
         * setFavorite receives the state from before the tap. Example: faved is false, so it
         * becomes true, the plain icon is drawn, and setFavorite(..., false) is sent. The request
         * runs on the io scheduler, and its result comes back on the main thread, where views can
         * be touched.
         */
        @OnClick public void onFaveClicked(View v) {
            Context context = v.getContext();
            boolean prevFaveState = faved;
            faved = !faved;
            btnFave.setImageDrawable(faved ? ViewUtils.getIconPlain(context) : ViewUtils.getIconTinted(context));
            ApiCacheManager.getInstance(context).setFavorite(context, "speaker", speakerId, prevFaveState)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<Boolean>() {
                        @Override public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            rxAwareView.addDisposable(disposable);
                        }

                        @Override public void onSuccess(Boolean response) {
                            // A false response goes through onApiError, so it gets the same dialog
                            // and rollback as a failed call.
                            if (!response) {
                                onApiError(new ApiError());
                            }
                        }

                        @Override public void onApiError(ApiError error) {
                            // The error dialog needs an AppActivity. With any other context, only
                            // the rollback happens.
                            if (context instanceof AppActivity) {
                                error.showDialog(((AppActivity) context));
                            }
                            // The rollback restores the captured prevFaveState rather than
                            // flipping faved again.
                            faved = prevFaveState;
                            btnFave.setImageDrawable(prevFaveState ? ViewUtils.getIconPlain(context) : ViewUtils.getIconTinted(context));
                        }
                    });
        }

        /**
         * Stores the id for later favorite clicks and loads the saved state. On error the flag and
         * icon show no favorite.
         */
        private void loadFaveState(String id) {
            // The id is stored before the lookup starts, so a click made while the lookup is
            // pending already goes to this speaker.
            speakerId = id;
            Context context = btnFave.getContext();
            ApiCacheManager.getInstance(context).isFavorite("speaker", id)
                    .subscribe(new io.reactivex.SingleObserver<Boolean>() {
                        @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            rxAwareView.addDisposable(d);
                        }

                        @Override public void onSuccess(Boolean isFavorite) {
                            // Uses the same icon mapping as onFaveClicked: the plain icon for a
                            // favorite and the tinted icon otherwise.
                            faved = isFavorite;
                            btnFave.setImageDrawable(isFavorite ? ViewUtils.getIconPlain(context) : ViewUtils.getIconTinted(context));
                        }

                        @Override public void onError(Throwable e) {
                            // A failed lookup shows the speaker as not a favorite
                            faved = false;
                            btnFave.setImageDrawable(ViewUtils.getIconTinted(context));
                        }
                    });
        }

        void bindSpeaker(TeacherInfo card) {
            // The avatar is loaded only when a thumbnail URL is present; otherwise the placeholder shows.
            if (!TextUtils.isEmpty(card.getThumbnailUrl())) {
                GlideRequestManagers.withView(ivAvatar)
                        .load(card.getThumbnailUrl())
                        .into(ivAvatar);
            } else {
                // Clearing the view's Glide request stops an image load started for an earlier
                // bound item from replacing the placeholder.
                GlideRequestManagers.withView(ivAvatar).clear(ivAvatar);
                ivAvatar.setImageResource(R.drawable.bg_avatar_placeholder);
            }
            tvTitle.setText(card.name);
            // A card row hides both subtitles and shows only the avatar and the name.
            tvSubtitle.setVisibility(View.GONE);
            tvSubtitle2.setVisibility(View.GONE);
            loadFaveState(card.teacherId);
        }

        void bindProfile(Teacher profile) {
            Context context = tvTitle.getContext();
            // A profile row hides the avatar and fills tvSubtitle2 with the view_shiur_count
            // format string applied to shiurCount.
            ivAvatar.setVisibility(View.GONE);
            tvTitle.setText(profile.getFullName());
            tvSubtitle.setVisibility(View.GONE);
            tvSubtitle2.setText(context.getString(R.string.view_shiur_count, profile.shiurCount));
            loadFaveState(profile.id);
        }
    }

    public FlexItemSpeaker setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override public int getLayoutRes() {
        return R.layout.item_speaker;
    }
}
