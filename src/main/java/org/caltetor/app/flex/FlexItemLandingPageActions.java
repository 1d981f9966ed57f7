/*
 * Row of share, favourite and play buttons for a landing page, set up through chained setters
 * before the adapter binds it. On bind the Holder receives the media item and the favourite flags,
 * and it subscribes to the playback state stream to switch between play and pause icons. The item
 * then attaches the share and favourite listeners. A custom play action, when set, overrides the
 * play button's icon, visibility and click listener after the holder's own setup.
 */
package org.caltetor.app.flex;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.util.ObjectUtils;
import com.zenrirex.widget.RxAwareView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.caltetor.app.ViewUtils;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;

public class FlexItemLandingPageActions extends AbstractFlexibleItem<FlexItemLandingPageActions.Holder> {

    /**
     * The only source of identity; it must be non-null, since hashCode calls its hashCode.
     */
    private final String identity;

    private View.OnClickListener shareListener, faveListener, playListener;
    private boolean hideFave, hidePlay, faved = false, useAltIcon;
    private MediaItem media;
    /**
     * Stays -1 until setPlayAction supplies a drawable; -1 marks the custom play action as absent.
     */
    private int playIconRes = -1;

    public FlexItemLandingPageActions(String identity) {
        this.identity = identity;
    }

    public FlexItemLandingPageActions setFaveListener(View.OnClickListener faveListener) {
        this.faveListener = faveListener;
        return this;
    }

    public FlexItemLandingPageActions setShareListener(View.OnClickListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    public FlexItemLandingPageActions setHidePlay(boolean hidePlay) {
        this.hidePlay = hidePlay;
        return this;
    }

    public FlexItemLandingPageActions setUseAltIcon(boolean useAltIcon) {
        this.useAltIcon = useAltIcon;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemLandingPageActions && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return org.caltetor.app.R.layout.item_landing_page_actions;
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> list) {
        holder.bind(media, hideFave, faved, useAltIcon);
        // Listeners are set on every bind, so a null listener clears any listener a previous item
        // left on a recycled holder.
        holder.btnShare.setOnClickListener(shareListener);
        holder.btnFave.setOnClickListener(faveListener);
        // The custom action applies only when play is not hidden and both an icon and a listener
        // were given. hidePlay suppresses only this action; the button's default visibility still
        // follows whether media is set.
        if(!hidePlay && playListener != null && playIconRes != -1) {
            holder.btnPlay.setImageResource(playIconRes);
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.btnPlay.setOnClickListener(playListener);
        }
    }

    public FlexItemLandingPageActions setPlayAction(@DrawableRes int icon, View.OnClickListener listener) {
        this.playIconRes = icon;
        this.playListener = listener;
        return this;
    }

    public FlexItemLandingPageActions setHideFave(boolean hideFave) {
        this.hideFave = hideFave;
        return this;
    }

    public FlexItemLandingPageActions setFaved(boolean faved) {
        this.faved = faved;
        return this;
    }

    public FlexItemLandingPageActions setMedia(MediaItem media) {
        this.media = media;
        return this;
    }

    static class Holder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(org.caltetor.app.R.id.rxAwareView) RxAwareView rxAwareView;
        @BindView(org.caltetor.app.R.id.btnShare) ImageButton btnShare;
        @BindView(org.caltetor.app.R.id.btnFave) ImageButton btnFave;
        @BindView(org.caltetor.app.R.id.btnPlay) ImageButton btnPlay;

        private MediaItem media;

        /**
         * Recomputed from each playback state; together they decide both the icon and what a play
         * click does.
         */
        private boolean isCurrent, isPlaying;

        Holder(View v, FlexibleAdapter fa) {
            super(v, fa);
            ButterKnife.bind(this, v);

        }

        /**
         * The row is current only when the state's current item has the same identifier as this
         * row's media, and it counts as playing when the state reports ready. For example, a ready
         * state for another item leaves isCurrent false and shows the play icon.
         */
        private void updatePlayIcon(PlaybackState playbackState) {
            if(playbackState != null && playbackState.getCurrentItem() != null && media != null &&
                    ObjectUtils.equal(playbackState.getCurrentItem().identifier, media.identifier)) {
                isCurrent = true;
                isPlaying = playbackState.isReady();
            } else {
                isCurrent = false;
                isPlaying = false;
            }

            if(isCurrent && isPlaying) {
                btnPlay.setImageResource(org.caltetor.app.R.drawable.ic_pause_white_24dp);
            } else {
                btnPlay.setImageResource(org.caltetor.app.R.drawable.ic_play_arrow_white_24dp);
            }
        }

        @OnClick
        public void onPlayClicked(View view) {
            // A click on the media already loaded toggles play and pause; any other click loads
            // this row's media and starts it.
            if(isCurrent){
                AppMediaRxBus.publishCommand(view.getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
            } else {
                AppMediaRxBus.publishItemAndPlay(view.getContext(), media);
            }
        }

        public void bind(MediaItem media, boolean hideFave, boolean faved, boolean useAltIcon) {
            this.media = media;
            // With no media the play button is hidden and no state subscription is made below.
            btnPlay.setVisibility(media == null ? View.GONE : View.VISIBLE);

            if(hideFave) {
                btnFave.setVisibility(View.GONE);
            } else {
                btnFave.setVisibility(View.VISIBLE);
                Context c = btnFave.getContext();
                // The alternative set shows a tinted alt icon when faved and a primary-tinted one
                // otherwise; the default set shows a plain icon when faved and a tinted one
                // otherwise.
                if (useAltIcon) {
                    btnFave.setImageDrawable(faved ? ViewUtils.getIconTintedAlt(c) : ViewUtils.getIconTintedPrimary(c));
                } else {
                    btnFave.setImageDrawable(faved ? ViewUtils.getIconPlain(c) : ViewUtils.getIconTinted(c));
                }
            }

            // Dropping earlier subscriptions first keeps a recycled holder from reacting to state
            // for the media it showed before.
            rxAwareView.clearDisposables();
            if(media != null) {
                rxAwareView.subscribe(AppMediaRxBus.stateSubject, state -> updatePlayIcon(state));
            }
        }
    }
}
