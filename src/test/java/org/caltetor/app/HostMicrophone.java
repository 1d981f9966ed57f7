/*
 * Host stand-in for the device's microphone and its recorded audio, which Robolectric's
 * ShadowMediaRecorder does not play. It is the shadow of android.media.MediaRecorder in the tests
 * and the start command (@Config(shadows = HostMicrophone.class)), never in the app: from a
 * recording's start to its stop, a silent recording of the time it ran, in the format the app asks
 * for (3GPP, AMR-NB), is written where the recorder was told to write; while it records, the level
 * it reports swings as a voice's would. install() registers a decoder for that audio (ShadowMediaCodec,
 * silent PCM out), so that the player plays it.
 */
package org.caltetor.app;

import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {
    /** One AMR-NB frame lasts 20 ms: 160 samples at 8 kHz. */
    private static final int FRAME_SAMPLES = 160;
    @RealObject
    private MediaRecorder recorder;
    private long startedAt;

    /** Registers the decoder for the recorded audio (silent 16-bit PCM out). */
    public static void install() {
        ShadowMediaCodec.addDecoder("host.amrnb.decoder", new ShadowMediaCodec.CodecConfig(64, FRAME_SAMPLES * 2,
                (in, out) -> {
                    in.position(in.limit());
                    out.put(new byte[FRAME_SAMPLES * 2]);
                }));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.amrnb.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1)).build())
                .build());
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        write(0);
    }

    @Implementation
    protected int getMaxAmplitude() {
        return (int) (8000 + 6000 * Math.sin(SystemClock.uptimeMillis() / 150.0));
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        write((int) ((SystemClock.uptimeMillis() - startedAt) / 20));
    }

    private void write(int frames) {
        File file = ReflectionHelpers.getField(recorder, "mFile");
        String path = ReflectionHelpers.getField(recorder, "mPath");
        try (FileOutputStream out = new FileOutputStream(file != null ? file : new File(path))) {
            out.write(silent3gp(frames));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A 3GPP file: ftyp, moov (one sound track of AMR-NB samples, one NO_DATA frame each), mdat. */
    static byte[] silent3gp(int frames) throws IOException {
        byte[] ftyp = box("ftyp", w -> { w.writeBytes("3gp4"); w.writeInt(0); w.writeBytes("isom3gp4"); });
        int dataOffset = ftyp.length + moov(frames, 0).length + 8;
        byte[] noData = new byte[frames];
        java.util.Arrays.fill(noData, (byte) 0x7c);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp);
        file.write(moov(frames, dataOffset));
        file.write(box("mdat", w -> w.write(noData)));
        return file.toByteArray();
    }

    private static byte[] moov(int frames, int dataOffset) throws IOException {
        byte[] samr = box("samr", w -> { w.write(new byte[6]); w.writeShort(1); w.write(new byte[8]); w.writeShort(1);
            w.writeShort(16); w.writeInt(0); w.writeInt(8000 << 16);
            w.write(box("damr", v -> { v.writeInt(0x20202020); v.writeByte(0); v.writeShort(0x81ff); v.writeByte(0); v.writeByte(1); })); });
        byte[] stbl = box("stbl", s -> {
            s.write(box("stsd", v -> { v.writeInt(0); v.writeInt(1); v.write(samr); }));
            s.write(box("stts", v -> { v.writeInt(0); v.writeInt(1); v.writeInt(frames); v.writeInt(FRAME_SAMPLES); }));
            s.write(box("stsc", v -> { v.writeInt(0); v.writeInt(1); v.writeInt(1); v.writeInt(frames); v.writeInt(1); }));
            s.write(box("stsz", v -> { v.writeInt(0); v.writeInt(1); v.writeInt(frames); }));
            s.write(box("stco", v -> { v.writeInt(0); v.writeInt(1); v.writeInt(dataOffset); }));
        });
        byte[] minf = box("minf", n -> {
            n.write(box("smhd", v -> v.writeLong(0)));
            n.write(box("dinf", d -> d.write(box("dref", v -> { v.writeInt(0); v.writeInt(1); v.write(box("url ", u -> u.writeInt(1))); }))));
            n.write(stbl);
        });
        byte[] mdia = box("mdia", m -> {
            m.write(box("mdhd", v -> { v.writeInt(0); v.writeLong(0); v.writeInt(8000); v.writeInt(frames * FRAME_SAMPLES);
                v.writeShort(0x55c4); v.writeShort(0); }));
            m.write(box("hdlr", v -> { v.writeLong(0); v.writeBytes("soun"); v.write(new byte[12]); v.writeBytes("SoundHandle\0"); }));
            m.write(minf);
        });
        return box("moov", w -> {
            w.write(box("mvhd", v -> { v.writeInt(0); v.writeLong(0); v.writeInt(1000); v.writeInt(frames * 20);
                v.writeInt(0x10000); v.writeShort(0x100); v.write(new byte[10]); matrix(v); v.write(new byte[24]); v.writeInt(2); }));
            w.write(box("trak", t -> {
                t.write(box("tkhd", v -> { v.writeInt(7); v.writeLong(0); v.writeInt(1); v.writeInt(0); v.writeInt(frames * 20);
                    v.write(new byte[8]); v.writeInt(0); v.writeShort(0x100); v.writeShort(0); matrix(v); v.writeLong(0); }));
                t.write(mdia);
            }));
        });
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] box(String type, Body body) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        body.write(new DataOutputStream(content));
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(box);
        out.writeInt(8 + content.size());
        out.writeBytes(type);
        content.writeTo(out);
        return box.toByteArray();
    }

    private static void matrix(DataOutputStream out) throws IOException {
        for (int value : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            out.writeInt(value);
        }
    }
}
