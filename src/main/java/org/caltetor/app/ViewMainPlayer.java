/*
 * Shows the current item in a full-screen player and sends the user's actions back as media
 * commands. attach must run first: it binds the child views, subscribes bindState to
 * AppMediaRxBus.positionSubject on the main thread, captures portrait and landscape constraint
 * sets and registers the seek listener. release undoes the binding and the subscription. Each
 * emitted PlaybackState is kept in playerState, which the share and speed handlers read. The three
 * SeekBar callbacks share seeking and seekPosition, so one seek is published when the user lets go
 * of the thumb, not on every step of the drag.
 */
package org.caltetor.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.DisposableUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.widget.SquareCard;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.PlaybackState;

public class ViewMainPlayer extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cardNowPlaying)
    SquareCard cardNowPlaying;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTeacher)
    TextView tvTeacher;
    @BindView(R.id.btnPrev)
    ImageButton btnPrev;
    @BindView(R.id.btnRewind)
    ImageButton btnRewind;
    @BindView(R.id.btnPlay)
    ImageButton btnPlay;
    @BindView(R.id.btnFastForward)
    ImageButton btnFastForward;
    @BindView(R.id.btnNext)
    ImageButton btnNext;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.layPlaybackSpeed)
    LinearLayout layPlaybackSpeed;
    @BindView(R.id.seekBar)
    SeekBar progressBar;
    @BindView(R.id.tvCurrentPosition)
    TextView tvCurrentPosition;
    @BindView(R.id.tvTimeRemaining)
    TextView tvTimeRemaining;
    @BindView(R.id.btnFave)
    MaterialButton btnFave;
    @BindView(R.id.btnShare)
    MaterialButton btnShare;

    /**
     * Set in attach and cleared in release; used by toolbar navigation, skip and seek commands.
     */
    private ActivityMain activity;
    /**
     * Last album-art URL handed to loadAvatar, so repeated state emissions for the same item don't
     * reload the image.
     */
    private String avatarUrl = null;
    private Unbinder unbinder;
    private Disposable disposable;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while true, bindState doesn't move
     * the thumb.
     */
    private boolean seeking;
    /**
     * -1 means the current drag has not changed the progress yet, so no seek is published.
     */
    private int seekPosition = -1;
    /**
     * Latest emitted state; null until the first emission, which onShareClicked and onSpeedClicked
     * check for.
     */
    private PlaybackState playerState;
    /**
     * Built from this view's constraints at attach time, before any landscape set is applied.
     */
    private ConstraintSet portraitSet;
    private ConstraintSet landscapeSet;

    public ViewMainPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewMainPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Header text and art change only when there is a current item; otherwise the previous title
     * stays. The bar has three modes: an error disables it at 0, a positive duration makes it
     * determinate, and any other duration (unknown or 0) makes it indeterminate and blanks both
     * time labels.
     */
    private void bindState(PlaybackState state) {
        playerState = state;
        if (state.getCurrentItem() != null) {
            loadAvatar(state.getCurrentItem().albumArtUrl);
            tvTitle.setText(state.getCurrentItem().title);
            tvTeacher.setText(state.getCurrentItem().artist);
        }
        btnNext.setVisibility(state.hasNext() ? VISIBLE : INVISIBLE);
        btnPrev.setVisibility(state.hasPrevious() ? VISIBLE : INVISIBLE);
        // Pause icon while the state reports ready, play icon otherwise, so the button shows the
        // action a tap will take.
        btnPlay.setImageResource(state.isReady() ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);
        tvSpeed.setText(Constants.SPEED_FORMAT.format(state.getSpeed()));
        if (state.getError() != null) {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            progressBar.setIndeterminate(false);
        } else if (state.getDuration() > 0) {
            progressBar.setEnabled(true);
            progressBar.setIndeterminate(false);
            progressBar.setMax((int) state.getDuration());
            // Leave the thumb alone while the user is dragging it
            if (!seeking) {
                // The thumb uses the effective position, while the time labels below use the raw
                // position.
                progressBar.setProgress((int) state.getEffectivePosition(true));
            }
            tvCurrentPosition.setText(ViewUtils.formatDuration(state.getPosition()));
            // Remaining time is clamped at zero: duration 300000 and position 120000 give 180000,
            // and a position of 301000 gives 0, not a negative time.
            tvTimeRemaining.setText(ViewUtils.formatDuration(Math.max(state.getDuration() - state.getPosition(), 0)));
        } else {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            progressBar.setIndeterminate(true);
            tvCurrentPosition.setText("");
            tvTimeRemaining.setText("");
        }
    }

    /**
     * A URL equal to the last one does nothing. A null or empty URL (TextUtils.isEmpty) shows the
     * launcher icon directly, and a Glide load that fails falls back to the same icon.
     */
    private void loadAvatar(String avatarUrl) {
        if (!ObjectUtils.equal(avatarUrl, this.avatarUrl)) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                GlideRequestManagers.withView(this).load(avatarUrl).error(R.mipmap.ic_launcher).into(ivAvatar);
            } else {
                ivAvatar.setImageResource(R.mipmap.ic_launcher);
            }
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * unbind nulls the bound view fields and click listeners; a second release throws
     * IllegalStateException from the binding's unbind.
     */
    public void release() {
        unbinder.unbind();
        DisposableUtils.dispose(disposable);
        activity = null;
    }

    public void attach(ActivityMain activity) {
        this.activity = activity;
        // Must come before the subscription and listener setup, because those steps and bindState
        // write to the bound view fields.
        unbinder = ButterKnife.bind(this);
        disposable = AppMediaRxBus.positionSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindState);
        // Reads this.activity when the icon is tapped, not when the listener is attached.
        toolbar.setNavigationOnClickListener(view -> this.activity.restorePlayerState());
        btnFave.setVisibility(GONE);
        portraitSet = new ConstraintSet();
        // Has to run before the landscape set can be applied below; otherwise the portrait set
        // would capture landscape constraints.
        portraitSet.clone(this);
        landscapeSet = new ConstraintSet();
        landscapeSet.clone(activity, R.layout.view_main_player_land);
        // Start in the landscape constraints when the screen is wider than tall
        Point size = new Point();
        // getSize fills the default display's width and height in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        if (size.x > size.y) {
            landscapeSet.applyTo(this);
        }
        this.progressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares dp sizes: 800 by 400 picks landscape, while a square screen (equal sides) picks
        // portrait. Both sets come from attach, so this relies on attach having run.
        if (newConfig.screenWidthDp > newConfig.screenHeightDp) {
            landscapeSet.applyTo(this);
        } else {
            portraitSet.applyTo(this);
        }
    }

    @OnClick
    void onFastForwardClicked() {
        AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_FAST_FORWARD);
    }

    @OnClick
    void onNextClicked() {
        AppMediaRxBus.publishCommand(activity, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
    }

    @OnClick
    void onPlayClicked() {
        AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
    }

    @OnClick
    void onPrevClicked() {
        AppMediaRxBus.publishCommand(activity, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls from bindState's setProgress have fromUser false, so only a drag updates
        // seekPosition. The labels preview the drag against the bar's max: max 300000 dragged to
        // 90000 shows 90000 elapsed and 210000 remaining.
        if (fromUser) {
            seekPosition = progress;
            tvCurrentPosition.setText(ViewUtils.formatDuration(progress));
            tvTimeRemaining.setText(ViewUtils.formatDuration(Math.max(seekBar.getMax() - seekPosition, 0)));
        }
    }

    @OnClick
    void onRewindClicked() {
        AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_REWIND);
    }

    @OnClick
    void onShareClicked() {
        // Does nothing until a state with a current item that has a shareUrl has arrived.
        if (playerState != null && playerState.getCurrentItem() != null && playerState.getCurrentItem().shareUrl != null) {
            IntentUtils.share(getContext(), playerState.getCurrentItem().title, playerState.getCurrentItem().shareUrl);
        }
    }

    @OnClick
    void onSpeedClicked(final View v) {
        // Defaults to 1.0 before any state arrives. The chosen speed is only published; tvSpeed
        // changes when a later state is bound.
        float currentSpeed = playerState == null ? 1.0f : playerState.getSpeed();
        new PlaybackSpeedDialog().show(getContext(), currentSpeed, speed -> AppMediaRxBus.publishSpeed(getContext(), speed));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Resetting here keeps a value from an earlier drag from being published again.
        seekPosition = -1;
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing the flag lets the next bindState move the thumb again, even when no seek is
        // sent.
        seeking = false;
        if (seekPosition != -1) {
            AppMediaRxBus.publishSeek(activity, seekPosition);
        }
    }
}
