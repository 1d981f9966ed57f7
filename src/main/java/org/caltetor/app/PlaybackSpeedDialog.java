/*
 * Shows a dialog whose seek bar picks a playback speed and keeps the label in step with it. OK
 * passes the last speed to the caller's listener, and Cancel passes nothing. The listener, label
 * and speed are fields, so one instance serves one open dialog at a time.
 */
package org.caltetor.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;

@SuppressLint("SetTextI18n")
public class PlaybackSpeedDialog implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private OnSpeedSelectedListener listener;
    private TextView speedText;
    private float speed;

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }

    public void show(Context context, float initialSpeed, OnSpeedSelectedListener listener) {
        this.listener = listener;

        @SuppressLint("InflateParams")
        View layout = LayoutInflater.from(context).inflate(R.layout.playback_speed_picker, null, false);
        AppCompatSeekBar speedBar = layout.findViewById(R.id.speed_bar);

        speedText = layout.findViewById(R.id.speed_text);
        speed = initialSpeed;

        // With the offset of 50, progress 0 to 250 maps to speeds 0.5x to 3.0x. For example, 1.5x
        // sets progress 150 - 50 = 100.
        speedBar.setMax(250);
        speedBar.setProgress((int) (initialSpeed * 100) - 50);
        speedText.setText(Constants.SPEED_FORMAT.format(speed));

        // Registered after setProgress, so the initial speed is shown as given instead of snapped.
        speedBar.setOnSeekBarChangeListener(this);

        new AlertDialog.Builder(context)
                .setTitle(R.string.playback_speed)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onSpeedSelected(speed);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snaps to steps of 0.1x: progress 137 becomes 130, then 180, giving 1.8x.
        progress = progress - progress % 10;
        progress += 50;
        speed = progress / 100f;
        speedText.setText(Constants.SPEED_FORMAT.format(speed));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
