/*
 * Shows a compact player bar with the current item and read-only progress, and tells the activity
 * whether the bar should be available. attach binds the views, subscribes bindState to
 * AppMediaRxBus.positionSubject on the main thread and makes the whole bar a click target that
 * opens the main player. release reverses those steps. Errors in the stream are passed to the
 * activity, and play or menu taps go out as media commands.
 */
package org.caltetor.app;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import org.caltetor.app.media.PlaybackState;

public class ViewMiniPlayer extends ConstraintLayout implements View.OnClickListener {
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTeacher)
    TextView tvTeacher;
    @BindView(R.id.btnPlay)
    FloatingActionButton btnPlay;
    @BindView(R.id.btnMore)
    ImageButton btnMore;

    /**
     * Receives availability changes, errors and the expand click; set in attach, null after
     * release.
     */
    private ActivityMain activity;
    /**
     * Last loaded art URL, compared in loadAvatar so unchanged art is not reloaded.
     */
    private String avatarUrl;
    private Unbinder unbinder;
    private Disposable disposable;

    public ViewMiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With a current item, the bar is marked available and filled in. Without one, it is marked
     * unavailable, and the old text and art stay in the views.
     */
    private void bindState(PlaybackState state) {
        if (state.getCurrentItem() != null) {
            activity.setMiniPlayerAvailable(true);
            loadAvatar(state.getCurrentItem().albumArtUrl);
            String title = state.getCurrentItem().title;
            String teacher = state.getCurrentItem().artist;
            // A null or empty title or teacher sets that TextView to GONE, so it takes no space,
            // instead of showing a blank line.
            if (TextUtils.isEmpty(title)) {
                this.tvTitle.setVisibility(GONE);
            } else {
                this.tvTitle.setVisibility(VISIBLE);
                tvTitle.setText(title);
            }
            if (TextUtils.isEmpty(teacher)) {
                this.tvTeacher.setVisibility(GONE);
            } else {
                this.tvTeacher.setVisibility(VISIBLE);
                tvTeacher.setText(teacher);
            }
        } else {
            activity.setMiniPlayerAvailable(false);
        }
        btnPlay.setImageResource(state.isReady() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        if (state.getError() != null) {
            // The error goes to the activity for each state that carries one, and the bar is reset
            // to 0.
            activity.showError(state.getError());
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
        } else if (state.getDuration() > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax((int) state.getDuration());
            // Uses the raw position, unlike the main player's thumb; duration 0 or less falls
            // through to the indeterminate branch.
            progressBar.setProgress((int) state.getPosition());
        } else {
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Same rule as the main player: an unchanged URL is skipped, and an empty URL or a failed load
     * shows the launcher icon.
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

    public void release() {
        unbinder.unbind();
        DisposableUtils.dispose(disposable);
        // Removes the expand listener set in attach, so a tap after release can't reach the nulled
        // activity.
        setOnClickListener(null);
        activity = null;
    }

    public void attach(ActivityMain activity) {
        this.activity = activity;
        unbinder = ButterKnife.bind(this);
        disposable = AppMediaRxBus.positionSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindState);
        // The child buttons have their own listeners, so this handler gets taps on the rest of the
        // bar.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switches the activity to the expanded main player.
        activity.setPlayerState(ActivityMain.PlayerState.MainShown);
    }

    @OnClick
    void onMoreClicked(View view) {
        // A new menu is built on each click, anchored to the tapped button, with item ids 0, 1 and
        // 2 matched in the switch below.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "Back 30s");
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Forward 30s");
        popupMenu.getMenu().add(Menu.NONE, 2, 0, "Stop");
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_FAST_FORWARD);
                    return true;
                case 2:
                    AppMediaRxBus.publishCommand(getContext(), Constants.COMMAND_STOP_AND_CLEAR);
                    return true;
                // Id 0 and any unexpected id both send rewind.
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
        AppMediaRxBus.publishCommand(getContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
    }
}
