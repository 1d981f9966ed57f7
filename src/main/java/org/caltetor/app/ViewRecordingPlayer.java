/*
 * Inline player for one Recording that follows the app-wide playback stream but reflects it only
 * while the playing item's identifier equals the recording's uuid. attach stores the recording,
 * binds the views, subscribes bindState and sets the title. bindState keeps isCurrent up to date,
 * and onPlayClicked uses it to choose between toggling playback and starting this recording.
 * release stops playback if this recording is current, then unbinds and disposes.
 */
package org.caltetor.app;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DisposableUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.MediaItem;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.model.Recording;

public class ViewRecordingPlayer extends ConstraintLayout {
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btnPlay)
    FloatingActionButton btnPlay;
    @BindView(R.id.btnMore)
    ImageButton btnMore;

    private Unbinder unbinder;
    private Disposable disposable;
    /**
     * Read by bindState for its uuid and by onPlayClicked to build the item to play; set in
     * attach, cleared in release.
     */
    private Recording recording;
    /**
     * False until a state arrives whose item matches this recording; decides what play and release
     * do.
     */
    private boolean isCurrent;

    public ViewRecordingPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewRecordingPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindState(PlaybackState state) {
        MediaItem item = state.getCurrentItem();
        // Only reflect the playback state when this recording is the one playing
        if (item != null && ObjectUtils.equal(state.getCurrentItem().identifier, recording.uuid)) {
            isCurrent = true;
            btnPlay.setImageResource(state.isReady() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
            // Duration 0 or less makes the bar indeterminate and leaves the max and progress as
            // they were.
            if (state.getDuration() > 0) {
                progressBar.setIndeterminate(false);
                progressBar.setMax((int) state.getDuration());
                progressBar.setProgress((int) state.getPosition());
            } else {
                progressBar.setIndeterminate(true);
            }
        } else {
            // When another item or no item is playing, the control returns to idle: play icon and
            // an empty determinate bar of 0 out of 100.
            isCurrent = false;
            btnPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
    }

    /**
     * If this recording is playing, it publishes COMMAND_STOP_AND_CLEAR, the same command the mini
     * player's Stop item sends, before unbinding.
     */
    public void release() {
        if (isCurrent) {
            AppMediaRxBus.publishCommand(getContext(), Constants.COMMAND_STOP_AND_CLEAR);
        }
        // A second release throws from the binding's unbind.
        unbinder.unbind();
        DisposableUtils.dispose(disposable);
        setOnClickListener(null);
        recording = null;
    }

    public void attach(Recording recording) {
        // Must be set before subscribing, because bindState reads recording.uuid on the first
        // emission.
        this.recording = recording;
        unbinder = ButterKnife.bind(this);
        disposable = AppMediaRxBus.positionSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindState);

        String title = recording.getDisplayTitle();
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(title);
        }
    }

    /**
     * Replaces the title set by attach. The title must be non-null because toString is called on
     * it, and an empty string hides the view.
     */
    public void setTitle(CharSequence title) {
        String str = title.toString();
        if (TextUtils.isEmpty(str)) {
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(str);
        }
    }

    @OnClick
    void onMoreClicked(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "Back 30s");
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Forward 30s");
        // Two items only: id 1 sends fast-forward, and id 0 or any other id sends rewind.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_FAST_FORWARD);
                    return true;
                case 0:
                default:
                    AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_REWIND);
                    return true;
            }
        });
        popupMenu.show();
    }

    @OnClick
    void onPlayClicked() {
        // Toggles only when this recording is current. Otherwise it publishes the recording to be
        // played, and isCurrent changes only when a state arrives whose item identifier matches
        // the uuid.
        if (isCurrent) {
            AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
        } else {
            AppMediaRxBus.publishItemAndPlay(getContext(), recording.toDownloadItem());
        }
    }
}
