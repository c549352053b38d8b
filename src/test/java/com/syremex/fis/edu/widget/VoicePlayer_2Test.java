/*
 * Plays a word asset through VoicePlayer_2 with spans for keys 2 and 4 and records each key
 * reported to the listener, waiting in lets for the expected last key. When a word ends in the
 * default mode the player reports 0 and stops, and play(0) then plays that word again. In loop
 * mode, play(0) continues from where pauseStopTimer left the position, and at the end of the span
 * it wraps to the lowest key.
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
public class VoicePlayer_2Test {
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    private void lets(long ms, int last) {
        AppHost.idleFor(ms);
        assertTrue(AppHost.idleUntil(() -> !heard.isEmpty() && heard.get(heard.size() - 1) == last, 10000));
    }

    /** Play 0 replays the current word in single mode and resumes in loop mode, which wraps to the lowest key and moves on past a gap in the keys. */
    @Test
    public void playZero_replaysOrResumes_loopWrapsToLowestKey() throws Exception {
        AppHost.boot();
        SparseArray<AudioFoxParagraph> spans = new SparseArray<>();
        spans.put(4, new AudioFoxParagraph(1000, 1800));
        // The keys go in as 4 then 2; SparseArray keeps them sorted, so 2 is the lowest key and
        // the one loop wraps to.
        spans.put(2, new AudioFoxParagraph(0, 800));
        VoicePlayer_2 player = new VoicePlayer_2();
        MediaPlayer mp = Book38.mp(player);
        player.setOnAudioPlayingListener(heard::add);
        player.prepare(RuntimeEnvironment.getApplication().getAssets().openFd("voice/w1.mp3"), spans, 1);
        AppHost.idleFor(10);
        player.play(4);
        lets(100, 4);
        lets(800, 0);
        assertFalse(mp.isPlaying());

        player.play(0);
        lets(100, 4);
        // After the pause, the position is kept in at, and no further key, not even 0, is
        // reported.
        player.pauseStopTimer();
        int at = mp.getCurrentPosition();
        AppHost.idleFor(1000);
        assertFalse(mp.isPlaying());
        assertEquals(4, (int) heard.get(heard.size() - 1));

        player.setPlayMode(2);
        player.play(0);
        AppHost.idleFor(10);
        // This is a resume, not a restart: the position is at least where the pause left it.
        assertTrue(mp.getCurrentPosition() >= at);
        lets(800, 2);
        // Having wrapped to key 2, whose span is 0 to 800, the position is back under 800.
        assertTrue(mp.getCurrentPosition() < 800);
        lets(1000, 4);
        player.stopAndRelease();
    }
}
