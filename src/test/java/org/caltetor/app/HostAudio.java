package org.caltetor.app;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Host stand-in: the device's MP3 decoder, which Robolectric lacks. It registers an audio/mpeg
 * decoder with Robolectric's MediaCodecList and MediaCodec shadows; ExoPlayer reads the stream
 * with its own MP3 extractor, hands each frame to this decoder and gets one frame of silent
 * 16-bit PCM (1152 samples per channel) for each, which Robolectric's AudioTrack takes. The
 * stand-in server's audio files are silent, so nothing is lost. Robolectric's AudioTrack counts
 * every frame written as played at once; {@link PacedTrack} (given to a test as
 * {@code @Config(shadows = HostAudio.PacedTrack.class)}) plays them at the track's sample rate on
 * Robolectric's clock instead, as a device's speaker would. Used by the tests and StartApp.
 */
public final class HostAudio {
    private static final String DECODER = "host.mp3.decoder";
    private static final int SAMPLES_PER_FRAME = 1152;
    private static final int MAX_CHANNELS = 2;

    private HostAudio() {
    }

    /** Registers the decoder for this test's Android; call before the app plays. */
    public static void install() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder()
                .setName(DECODER)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build();
        ShadowMediaCodecList.addCodec(info);
        final int[] channels = {1};
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(8192, SAMPLES_PER_FRAME * MAX_CHANNELS * 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        in.position(in.limit());
                        if (in.limit() > 0) {
                            out.put(new byte[SAMPLES_PER_FRAME * channels[0] * 2]);
                        }
                    }

                    @Override
                    public void onConfigured(MediaFormat mediaFormat, android.view.Surface surface,
                            android.media.MediaCrypto crypto, int flags) {
                        channels[0] = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                                ? mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
                    }
                }));
    }

    /** The device's audio output: written frames play out at the sample rate, on the host's clock. */
    @Implements(AudioTrack.class)
    public static class PacedTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long played;
        private long lastMs = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            if (lastMs >= 0 && track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                played += (now - lastMs) * track.getSampleRate() / 1000;
            }
            lastMs = now;
            played = Math.min(played, super.getPlaybackHeadPosition());
            return (int) played;
        }
    }
}
