/*
 * Records microphone audio into the file of a new Recording, started and stopped by one button,
 * while showing elapsed time and an amplitude visualizer. The inner AudioRecorder owns the
 * MediaRecorder and a one-second timer and reports through two LiveData fields that onCreate
 * observes to tint the button and show the time. Starting asks for RECORD_AUDIO first when needed
 * and retries once it is granted. A stop from the button opens a details dialog for the recording;
 * a stop during onDestroy deletes the file and finishes.
 */
package org.caltetor.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.util.ErrorLogger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.caltetor.app.model.Recording;
import org.caltetor.app.widget.VisualizerView;

public class ActivityRecording extends AppActivity {
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_record)
    ImageButton btnRecord;
    @BindView(R.id.tv_recording_length)
    TextView tvRecordingLength;
    @BindView(R.id.visualizer)
    VisualizerView visualizer;

    /**
     * Created in onCreate; its isRecording result decides whether the button starts or stops.
     */
    private AudioRecorder recorder;
    /**
     * Both LiveData fields are written with postValue by the recorder, so they can be updated from
     * the timer thread.
     */
    private MutableLiveData<Boolean> recordingActive = new MutableLiveData<>();
    private MutableLiveData<Long> elapsedMillis = new MutableLiveData<>();
    /**
     * The Recording being written, set when recording starts and cleared in stopRecording.
     */
    private Recording recordingSession;
    private Handler handler = new Handler();

    @Override
    @NonNull
    public String getScreenName() {
        return "ActivityRecording";
    }

    /**
     * A non-null mediaRecorder means a recording is in progress; start and stop create and release
     * it.
     */
    private class AudioRecorder {
        private MediaRecorder mediaRecorder;
        private Disposable timerSubscription;
        private long startTime = 0L;
        private long elapsed = 0L;

        /**
         * Called only from visualizerUpdater, which startRecording posts only after start has
         * succeeded.
         */
        public int getAmplitude() {
            return mediaRecorder.getMaxAmplitude();
        }

        boolean isRecording() {
            return mediaRecorder != null;
        }

        /**
         * MediaRecorder must be configured in this order (source, format, encoder, output file,
         * prepare, start). On any failure it is released and nulled, so isRecording stays false
         * and neither LiveData is updated.
         */
        public void start(final Recording recording) {
            try {
                File file = recording.getFile();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                // Creates the parent directories, since the recorder cannot write into a folder
                // that does not exist.
                file.getParentFile().mkdirs();
                // The File overload of setOutputFile exists from API 26; older versions need the
                // path string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaRecorder.setOutputFile(file);
                } else {
                    mediaRecorder.setOutputFile(file.getAbsolutePath());
                }
                mediaRecorder.prepare();
                mediaRecorder.start();

                startTimer();
                elapsedMillis.postValue(0L);
                recordingActive.postValue(true);
            } catch (Exception e) {
                ErrorLogger.logException(e);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }

        // publishes the elapsed recording time once per second
        private void startTimer() {
            // Elapsed time comes from uptime rather than counting ticks; for example, three
            // seconds after start the tick posts about 3000.
            startTime = SystemClock.uptimeMillis();
            timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(timer -> {
                        // The tick runs on a computation thread, so the value must be posted
                        // rather than set.
                        elapsed = SystemClock.uptimeMillis() - startTime;
                        elapsedMillis.postValue(elapsed);
                    });
        }

        /**
         * Posts false even when nothing was recording, so the icon always ends in the idle tint.
         */
        void stop() {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                // Disposing the timer stops further elapsed-time updates.
                timerSubscription.dispose();
            }
            recordingActive.postValue(false);
        }
    }

    private void closeScreen() {
        finish();
    }

    private void showElapsed(Long millis) {
        tvRecordingLength.setText(ViewUtils.formatDuration(millis));
    }

    private void updateRecordIcon(Boolean active) {
        // Retints a wrapped copy of the record icon: red while recording, white otherwise.
        Drawable recordIcon = ContextCompat.getDrawable(this, R.drawable.ic_record);
        if (recordIcon != null) {
            Drawable wrapped = DrawableCompat.wrap(recordIcon);
            if (active) {
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.recording_red));
            } else {
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, android.R.color.white));
            }
            btnRecord.setImageDrawable(wrapped);
        }
    }

    @OnClick
    void onRecordClicked() {
        if (!recorder.isRecording()) {
            startRecording();
        } else {
            stopRecording(true);
        }
    }

    private void startRecording() {
        // From API 23 the permission is checked at run time; request code 1 is matched in
        // onRequestPermissionsResult, which calls startRecording again on a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }

        pausePlayback();
        recordingSession = Recording.createRecording(this);
        recorder.start(recordingSession);
        // The visualizer loop starts only if the recorder actually started.
        if (recorder.isRecording()) {
            handler.post(visualizerUpdater);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // A denial or an empty result leaves the screen idle; the user must tap again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With finish true, the recording is handed to the details dialog; with false, its file is
     * deleted and the activity closes.
     */
    private void stopRecording(boolean finish) {
        recorder.stop();
        final Recording recording = recordingSession;
        // The session is cleared before the dialog appears, so a later stop does not act on the
        // same recording.
        recordingSession = null;
        // Stops the visualizer loop so it no longer reads the amplitude.
        handler.removeCallbacks(visualizerUpdater);
        if (recording != null && recording.getFile() != null) {
            final File file = recording.getFile();

            if (finish) {
                DFragmentRecordingDetails d = new DFragmentRecordingDetails();
                // When the dialog finishes and reports isNewRecording, the file is deleted and the
                // screen closes.
                d.setOnFinishListener(success -> {
                    if (d.isNewRecording()) {
                        file.delete();
                        ActivityRecording.this.finish();
                    }
                });
                d.configure(this, recording, this::closeScreen);
            } else {
                file.delete();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        ButterKnife.bind(this);

        setScreenTracking(true, "Recording");
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("New Recording");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        visualizer.setColor(ContextCompat.getColor(this, R.color.recording_red));
        recorder = new AudioRecorder();
        // Initial values are set synchronously before observing, so the icon and time text render
        // at once.
        recordingActive.setValue(false);
        elapsedMillis.setValue(0L);
        recordingActive.observe(this, this::updateRecordIcon);
        elapsedMillis.observe(this, this::showElapsed);

        // Keeps the display on for as long as this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen mid-recording stops the recorder and discards the file.
        if (recorder.isRecording()) {
            stopRecording(false);
        }
        super.onDestroy();
    }

    /**
     * Reschedules itself first, with a 1 ms delay, so it keeps polling until stopRecording removes
     * it; a zero amplitude adds no sample.
     */
    final Runnable visualizerUpdater = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1);
            int amplitude = recorder.getAmplitude();
            if (amplitude != 0) {
                visualizer.addSample(amplitude);
            }
        }
    };
}
