/*
 * Plays an asset through VoiceFoxPlayer with two spans, keys 1 and 3, and records every key the
 * player reports to its listener. lets idles for the given time, then waits up to 10 seconds until
 * the last reported key is the expected one. Before setPlayMode is called, playing key 3 reports
 * 3, then 0 when the span ends, and the player stops. In mode 1 key 1 keeps restarting, and in
 * mode 2 playback goes 1, 3, then back to 1.
 */
package com.syremex.fis.edu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.util.SparseArray;

import com.syremex.fis.edu.Book38;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VoiceFoxPlayerTest {
    /**
     * Player callbacks add to this list while the test reads it, which is why a copy-on-write list
     * is used.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<>();
    private VoiceFoxPlayer player;
    private MediaPlayer mp;

    private void lets(long ms, int last) {
        AppHost.idleFor(ms);
        assertTrue(AppHost.idleUntil(() -> !heard.isEmpty() && heard.get(heard.size() - 1) == last, 10000));
    }

    /** Single stops at the span's end, repeat goes back to its start, loop moves on past a gap in the keys and wraps. */
    @Test
    public void playModes_singleRepeatLoop_trackParagraphs() throws Exception {
        AppHost.boot();
        SparseArray<AudioFoxParagraph> spans = new SparseArray<>();
        spans.put(1, new AudioFoxParagraph(0, 1400));
        spans.put(3, new AudioFoxParagraph(1500, 2900));
        player = new VoiceFoxPlayer();
        mp = Book38.mp(player);
        player.setOnAudioPlayingListener(heard::add);
        player.prepare(RuntimeEnvironment.getApplication().getAssets().openFd("voice/1.mp3"), spans, 1);
        AppHost.idleFor(10);
        player.play(3);
        lets(100, 3);
        lets(1400, 0);
        assertFalse(mp.isPlaying());

        player.setPlayMode(1);
        player.play(1);
        lets(100, 1);
        AppHost.idleFor(1400);
        // After 1400 the end of span 1 has passed, yet the position is back under 1000 while still
        // playing, and no new key is reported.
        assertTrue(AppHost.idleUntil(() -> mp.getCurrentPosition() < 1000, 10000));
        assertTrue(mp.isPlaying());
        assertEquals(1, (int) heard.get(heard.size() - 1));

        player.setPlayMode(2);
        player.play(1);
        lets(100, 1);
        // Key 2 is missing, so loop moves from 1 straight to 3, then wraps back to 1.
        lets(1400, 3);
        lets(1400, 1);
        assertTrue(mp.isPlaying());
        player.stopAndRelease();
    }
}
