package com.lanrerex.integration.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.lanrerex.app.vnotes.RecorderCallback;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnotePlayer;
import com.lanrerex.app.vnotes.VnotePlayerListener;
import com.lanrerex.app.vnotes.VnoteRecorder;
import com.lanrerex.app.vnotes.VnoteUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio: recording a note to the files folder, playing a stored note, and the headset route. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest {
    private Context context;
    private Activity screen;
    private VnotePlayer player;
    private final List<Integer> states = new ArrayList<>();
    private int audioReports;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // the media framework knows a file by what it holds, whichever descriptor the code opens it with
        DataSource.setFileDescriptorTransform((fd, offset) -> contentOf(fd));
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.release();
        }
        // the app's own shutdown releases the router and its receivers
        VnoteManager.getInstance().shutdown();
        ShadowMediaPlayer.resetStaticState();
        DataSource.reset();
    }

    private static String contentOf(FileDescriptor fd) {
        try {
            // a positional read leaves the descriptor where the code has it
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
            channel.read(bytes, 0);
            return "audio:" + new String(bytes.array(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void registerMedia(File file, int durationMs) throws IOException {
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("audio:" + content),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private final VnotePlayerListener screenListener = new VnotePlayerListener() {
        public void onStateChanged2(int state) { states.add(state); }
        public int getCurrentIndex() { return 0; }
        public void setScreenState(boolean enabled) { }
        public void onAudioStateChanged(boolean earpiece, boolean speakerphone, boolean mute) { audioReports++; }
        public void setPlayPosition(int position) { }
        public void onPlaybackError(int errorType) { }
    };

    @Test
    public void recordedNoteIsWrittenAndItsDurationReadBack() throws IOException {
        VnoteRecorder recorder = new VnoteRecorder(screen, new RecorderCallback() {
            public void onStateChanged(int state) { states.add(state); }
            public void onRecordingProgress(int ms) { }
            public void onRecordingError(int error) { }
            public boolean isRecording() { return false; }
        });
        // as the record screen starts it: its draft's file name, AMR, two minutes at most
        String name = VnoteUtils.buildFileName(7, 18);
        recorder.startRecording(name, 1, 120000);
        idle(400);
        assertEquals(11, recorder.getState());
        idle(3000);
        recorder.pauseRecording();
        // the call-state refresh (10), the start tone (13), recording (11), stopped (12)
        assertEquals(List.of(10, 13, 11, 12), states);
        int elapsed = recorder.getElapsed();
        assertTrue("elapsed " + elapsed, elapsed >= 3000 && elapsed < 3500);
        recorder.release();

        File note = new File(context.getFilesDir(), name);
        assertTrue(note.exists());
        registerMedia(note, elapsed);
        assertEquals(elapsed, Sound.getPlaybackDuration(name));
        // a note that was never written has no duration
        assertEquals(0, Sound.getPlaybackDuration("UI-8.AMR"));
    }

    /** A delivered note as the engine stores it in the app's files, and a player for it as a screen makes one. */
    private void storedNote() throws IOException {
        File note = new File(context.getFilesDir(), "vm1.amr");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        }
        registerMedia(note, 5000);
        player = new VnotePlayer(screen, screenListener, true);
    }

    @Test
    public void storedNotePlaysPausesAndCompletes() throws IOException {
        storedNote();
        player.play(null, "vm1.amr", 1);
        player.startPlayer2();
        idle(1000);
        player.togglePlayback();
        idle(1000);
        player.togglePlayback();
        // ready, playing, paused, playing, then ready again once the note has played to its end
        idle(6000);
        assertEquals(List.of(1, 2, 3, 2, 1), states);
    }

    @Test
    public void headsetPlugChangesTheRoute() throws IOException {
        AudioRouter router = AudioRouter.getInstance();
        storedNote();
        // the playback screen's onResume: the player listens to the router
        player.dispatchCommand(3);
        assertEquals(0, router.getOutputDevice());
        int before = audioReports;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(0);
        assertEquals(2, router.getOutputDevice());
        assertTrue(audioReports > before);

        // pulling the headset out pauses the note that is playing
        player.play(null, "vm1.amr", 1);
        player.startPlayer2();
        audio.setWiredHeadsetOn(false);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertEquals(0, router.getOutputDevice());
        assertEquals(3, player.getState());
    }
}
