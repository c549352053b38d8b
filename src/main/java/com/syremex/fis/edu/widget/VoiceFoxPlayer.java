/*
 * Plays one audio file split into numbered paragraphs, tracks which paragraph is sounding, and
 * applies one of three play modes. prepare loads the audio, records the lowest and highest
 * paragraph keys and starts an async prepare; play then seeks to a paragraph start, and the
 * seek-complete callback starts playback and a 100 ms timer. Each timer tick compares the player
 * position with the current paragraph's bounds, then pauses, repeats or moves on according to
 * playMode, and tells the listener when the paragraph changes. An own state enum shadows the
 * MediaPlayer, and the callbacks, control methods and timer task all lock on this object.
 */
package com.syremex.fis.edu.widget;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.SparseArray;

import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;

import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.util.Log;

public class VoiceFoxPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  /**
   * Keeps startTimer and stopTimer idempotent, so at most one timer task is scheduled at a time.
   */
  private boolean mTimerStart = false;
  private static final String TAG = "AboutActivity";

  /**
   * Labels for the playMode values 0, 1 and 2, in index order.
   */
  public static String[] playModeItem = new String[]{"单句点读模式", "单句复读模式", "单课循环模式"};

  private MediaPlayer mediaPlayer;
  private Timer mTimer;
  private TimerTask mTimerTask;
  /**
   * Key in audioParagraphs of the paragraph being played; prepare resets it to minSequence.
   */
  private int sequence = 1;
  private float playSpeed = 1.0f;
  private SparseArray<AudioFoxParagraph> audioParagraphs;
  /**
   * Lowest and highest paragraph keys, found in prepare; both are 0 before the first prepare.
   */
  private int minSequence;
  private int maxSequence;
  private MediaFoxState mediaFoxState;
  private OnAudioPlayingListner onAudioPlayingListner;
  /**
   * Last sequence sent to the listener; setting it to 0 forces the next matching paragraph to be
   * reported.
   */
  private int audioPlayingListenerPara;
  private int playMode = 0;

  public int getPlayMode() {
    return playMode;
  }

  public void setPlayMode(int playMode) {
    this.playMode = playMode;
  }

  /**
   * A failure here is only logged, which leaves mediaPlayer null.
   */
  public VoiceFoxPlayer() {
    try {
      initMedia();
    } catch (Exception e) {
      Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
    }
  }

  public VoiceFoxPlayer(float playSpeed) {
    try {
      this.playSpeed = playSpeed;
      initMedia();
    } catch (Exception e) {
      Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
    }
  }

  /**
   * Runs only once per instance; the state stays INVALID until prepare is called.
   */
  private void initMedia() {
    if (mediaPlayer != null) {
      return;
    }

    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setVolume(1f, 1f);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaFoxState = MediaFoxState.INVALID;
  }

  /**
   * seekTo pauses before seeking, so every finished seek restarts playback here; this is how play
   * and the repeat modes make sound.
   */
  @Override
  public synchronized void onSeekComplete(MediaPlayer mp) {
    // 进度改变事件监听
    start();
  }

  @Override
  public synchronized void onPrepared(MediaPlayer mp) {
    // 播放器初始化
    mediaFoxState = MediaFoxState.PREPARED;
    // On API 23+ this sets the stored speed and leaves the state PAUSE, which play accepts; on
    // older APIs the state stays PREPARED.
    setPlaySpeed(playSpeed);
  }

  @Override
  public synchronized void onCompletion(MediaPlayer mp) {
    try {
      // Runs at the end of the file, and acts only if audio was playing: mode 0 stops, mode 1
      // replays the current paragraph, mode 2 restarts from the first key.
      if (mediaFoxState == MediaFoxState.PLAYING || mediaPlayer.isPlaying()) {
        switch (playMode) {
          case 0:
            pauseAndStopTimer();
            break;
          case 1:
            seekTo(audioParagraphs.get(sequence).getStart());
            break;
          case 2:
            sequence = minSequence;
            seekTo(audioParagraphs.get(sequence).getStart());
            break;
        }
      }
    } catch (Exception e) {
      Log.i(TAG, "AudioPlayer onCompletion err:" + e.getMessage());
    }
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    Log.i(TAG, "AudioPlayer onError.");
    mediaFoxState = MediaFoxState.ERROR;
    // Returning false means MediaPlayer also calls onCompletion, which then finds the state ERROR.
    return false;
  }

  /**
   * Returns true only on API 23+ with the player prepared, paused or playing; otherwise playSpeed
   * is left unchanged.
   */
  public synchronized boolean setPlaySpeed(float speed) {
    if (mediaPlayer != null &&
            (mediaPlayer.isPlaying() ||
                    mediaFoxState == MediaFoxState.PREPARED ||
                    mediaFoxState == MediaFoxState.PLAYING ||
                    mediaFoxState == MediaFoxState.PAUSE)) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
          if (mediaFoxState == MediaFoxState.PLAYING &&
                  mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(
                    mediaPlayer.getPlaybackParams().setSpeed(speed)
            );
          } else {
            // A non-zero speed can start a paused or prepared player, so the player is paused
            // again and the state set to PAUSE.
            mediaPlayer.setPlaybackParams(
                    mediaPlayer.getPlaybackParams().setSpeed(speed)
            );

            if (mediaPlayer.isPlaying()) {
              mediaPlayer.pause();
            }

            mediaFoxState = MediaFoxState.PAUSE;
          }

          // Stored so onPrepared applies it again after the next prepare.
          playSpeed = speed;
          return true;
        } catch (Exception e) {
          Log.i(TAG, "AudioPlayer setPlaySpeed err: " + e.getMessage());
        }
      }
    }

    return false;
  }


  /**
   * Keys above maxSequence are ignored; a key of 0 or less resumes in place in mode 2 and replays
   * the current paragraph in modes 0 and 1. For example, play(3) with keys 1 to 5 sets sequence to
   * 3 and seeks to its start, and onSeekComplete then starts playback.
   */
  public synchronized void play(int sequence) {
    if (sequence > maxSequence) {
      Log.i(TAG, "AudioPlayer play warning: sequence exceed max size.");
      return;
    }
    try {
      // Calls made while the player is still preparing, or after an error, do nothing.
      if (isInPlaybackState()) {
        // Makes the timer report the chosen paragraph even if it equals the one last reported.
        audioPlayingListenerPara = 0;
        if (sequence <= 0 && playMode != 0 && playMode != 1) {
          start();
        } else {
          if (sequence > 0) {
            this.sequence = sequence;
          }

          AudioFoxParagraph audioParagraph = audioParagraphs.get(this.sequence);
          if (audioParagraph != null) {
            seekTo(audioParagraph.getStart());
          } else {
            Log.i(TAG, "AudioPlayer play get audioParagraph null, sequence=" + this.sequence);
          }
        }
      }
    } catch (Exception e) {
      Log.i(TAG, "AudioPlayer play err:" + e.getMessage());
    }
  }

  /**
   * Reports sequence 0 to the listener to mean nothing is playing.
   */
  public synchronized void pauseAndStopTimer() {
    stopTimer();
    pause();
    if (onAudioPlayingListner != null) {
      onAudioPlayingListner.onAudioPlaying(0);
    }
  }

  public synchronized void start() {
    // Does nothing while already playing; SEEK_TO_ING, PAUSE and PREPARED all pass.
    if (mediaPlayer != null && mediaFoxState != MediaFoxState.PLAYING && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
      mediaFoxState = MediaFoxState.PLAYING;
      startTimer();
    }
  }

  public synchronized void pause() {
    if (mediaPlayer != null && mediaFoxState != MediaFoxState.PAUSE) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
      mediaFoxState = MediaFoxState.PAUSE;
    }
  }

  /**
   * Sets SEEK_TO_ING; playback resumes only when onSeekComplete calls start.
   */
  private void seekTo(int msec) {
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        pause();
      }
      mediaPlayer.seekTo(msec);
      mediaFoxState = MediaFoxState.SEEK_TO_ING;
    }
  }

  private int position() {
    int position = 0;
    if (mediaPlayer != null) {
      position = mediaPlayer.getCurrentPosition();
    }
    return position;
  }

  /**
   * Returns false only if a step throws; on success mediaPlayer is null afterwards.
   */
  public synchronized boolean stopAndRelease() {
    try {
      pauseAndStopTimer();

      if (mediaPlayer != null) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
      }

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * False for null, INVALID, ERROR and PREPARING.
   */
  private boolean isInPlaybackState() {
    return (mediaFoxState != null &&
            mediaFoxState != MediaFoxState.INVALID &&
            mediaFoxState != MediaFoxState.ERROR) &&
            mediaFoxState != MediaFoxState.PREPARING;
  }

  private void startTimer() {
    if (mTimerStart) {
      return;
    }

    if (mTimer == null) {
      mTimer = new Timer();
    }

    mTimerTask = new MyTimerTask();
    // First run after 100 ms, then every 100 ms on the Timer's own thread.
    mTimer.schedule(mTimerTask, 100, 100);
    mTimerStart = true;
  }

  private class MyTimerTask extends TimerTask {
    @Override
    public void run() {
      // Holds the player's lock, so play, pause and release on the main thread wait for this check.
      synchronized (VoiceFoxPlayer.this) {
        if (audioParagraphs != null && audioParagraphs.size() > 0) {
          int position = position();
          AudioFoxParagraph audioParagraph = audioParagraphs.get(sequence);
          if (audioParagraph == null) {
            return;
          }

          int sequence_t = sequence;
          // The position has reached the paragraph end: mode 0 stops, mode 1 seeks back to its
          // start, mode 2 wraps to the first key or picks the next key as a candidate.
          if (audioParagraph.getEnd() <= position) {
            switch (playMode) {
              case 0:
                pauseAndStopTimer();
                break;
              case 1:
                seekTo(audioParagraph.getStart());
                break;
              case 2:
                // The last paragraph is done, so the loop goes back to minSequence.
                if (sequence >= maxSequence) {
                  sequence = minSequence;
                  AudioFoxParagraph firstParagraph = audioParagraphs.get(sequence);
                  seekTo(firstParagraph.getStart());
                } else {
                  // Takes the next key in order once the position reaches it: keys 3, 5 go 3 to 5.
                  sequence_t = audioParagraphs.keyAt(audioParagraphs.indexOfKey(sequence) + 1);
                }
                break;
            }
          } else if (audioParagraph.getStart() > position
                  && playMode == 2) {
            Log.i(TAG, "AudioPlayer loop to find sequence!");
            for (int i = 0; i < audioParagraphs.size(); ++i) {
              AudioFoxParagraph audioFoxParagraph = audioParagraphs.valueAt(i);
              if (audioFoxParagraph.getStart() <= position
                      && audioFoxParagraph.getEnd() >= position) {
                sequence_t = audioParagraphs.keyAt(i);
                break;
              }
            }
          }

          // The candidate is used only once the position lies in its half-open range. For example,
          // if key 3 spans 0–4000 and key 5 spans 4200–8000, at 4100 sequence stays 3, and at 4200
          // it becomes 5 and the listener gets 5.
          AudioFoxParagraph audioFoxParagraph = audioParagraphs.get(sequence_t);
          if (audioFoxParagraph != null) {
            if (audioFoxParagraph.getStart() <= position
                    && audioFoxParagraph.getEnd() > position) {
              sequence = sequence_t;
              if (audioPlayingListenerPara != sequence) {
                audioPlayingListenerPara = sequence;
                if (onAudioPlayingListner != null) {
                  onAudioPlayingListner.onAudioPlaying(sequence);
                }
              }
            }
          }
        }
      }
    }
  }

  private void stopTimer() {
    if (!mTimerStart) {
      return;
    }

    mTimerStart = false;
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
      // Ends the timer's thread; startTimer makes a new timer.
      mTimer.cancel();
      mTimer = null;
    }
  }

  public void setOnAudioPlayingListener(OnAudioPlayingListner listener) {
    onAudioPlayingListner = listener;
  }

  /**
   * Keys 2, 7, 4 give minSequence 2 and maxSequence 7. A null map keeps the previous bounds. The
   * audio becomes playable only when onPrepared runs later.
   */
  public synchronized void prepare(AssetFileDescriptor fileDescriptor, SparseArray<AudioFoxParagraph> audioParagraphs, int page) {
    if (audioParagraphs != null) {
      for (int i = 0; i < audioParagraphs.size(); ++i) {
        int key = audioParagraphs.keyAt(i);
        if (i == 0) {
          maxSequence = minSequence = key;
        } else {
          if (minSequence > key) {
            minSequence = key;
          }
          if (maxSequence < key) {
            maxSequence = key;
          }
        }
      }
    }
    sequence = minSequence;
    // New audio: the timer reports its first sequence even if the old audio's last had that number.
    audioPlayingListenerPara = 0;
    this.audioParagraphs = audioParagraphs;
    try {
      stopTimer();
      // Puts the player back to idle so a new data source can be set.
      mediaPlayer.reset();
      if (fileDescriptor != null) {
        mediaPlayer.setDataSource(
                fileDescriptor.getFileDescriptor(),
                fileDescriptor.getStartOffset(),
                fileDescriptor.getLength());
      } else {
        // Without a descriptor the file is read from <DownloadMP3>/voice/<book
        // number>/<page>.mp3.
        mediaPlayer.setDataSource(Constant.DownloadMP3 +"/voice/"+ CurrentBookNo.getBookNo() +"/"+ page + ".mp3");
      }
      mediaPlayer.prepareAsync();

      // Until onPrepared runs, isInPlaybackState is false and play is ignored.
      mediaFoxState = MediaFoxState.PREPARING;
    } catch (Exception e) {
      Log.i(TAG, "AudioPlayer prepare err:" + e.getMessage());
      // Nothing is loaded, so play() is ignored.
      mediaFoxState = MediaFoxState.ERROR;
    }
  }

  /**
   * Gets the paragraph key when the key changes, and 0 when playback is stopped by
   * pauseAndStopTimer.
   */
  public interface OnAudioPlayingListner {
    void onAudioPlaying(int sequence);
  }
}
