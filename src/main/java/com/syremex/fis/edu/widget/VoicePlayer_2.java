/*
 * Plays one lesson's audio as numbered sentences. prepare() loads a file or a URL together with a
 * map from sentence number to start and end times. play() seeks to a sentence, and a 100 ms timer
 * compares the player position with those times to pause, repeat or advance according to playMode.
 * MediaPlayer callbacks and the timer thread both change mediaFoxState and sequence under the lock
 * on this object. Calls must go prepare(), then onPrepared, then play(), since play() is ignored
 * while PREPARING.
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

/**
 * Registers itself as all four MediaPlayer listeners in initMedia(), so every callback below acts
 * on the single mediaPlayer field.
 */
public class VoicePlayer_2 implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "AboutActivity";
    private MediaFoxState mediaFoxState;
    private MediaPlayer mediaPlayer;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean mTimerStart = false;
    /**
     * Keys are sentence numbers; start and end values are milliseconds, as they are compared with
     * getCurrentPosition() and passed to seekTo().
     */
    private SparseArray<AudioFoxParagraph> audioParagraphs;
    private OnAudioPlayingListner onAudioPlayingListner;
    /**
     * Current sentence key, reset to minSequence by prepare() and advanced by the timer in mode 2.
     */
    private int sequence = 1;
    private float playSpeed = 1.0f;
    /**
     * Last sentence number sent to the listener; play() resets it to 0 so the same sentence is
     * reported again after a replay.
     */
    private int audioPlayingListenerPara;
    /**
     * Smallest and largest keys of audioParagraphs, found in prepare(); they keep their old values
     * (0 at first) if the map is null or empty.
     */
    private int maxSequence;
    private int minSequence;

    /**
     * Display labels indexed by the playMode values 0, 1 and 2.
     */
    public static String[] playModeItem = {"单句点读模式", "单句复读模式", "单课循环模式"};//播放模式

    /***
     * 当前播放模式,默认是单句模式, 0:单句点读模式, 1:单句复读模式, 2:单课循环模式.
     **/
    private int playMode = 0;

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public VoicePlayer_2() {
        try {
            initMedia();
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
        }
    }

    public VoicePlayer_2(float initSpeed) {
        try {
            // The speed is stored before initMedia() so onPrepared() applies it once the source is
            // ready.
            playSpeed = initSpeed;
            initMedia();
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer initMedia err:" + e.getMessage());
        }
    }

    private void initMedia() {
        // Repeated calls keep the existing player and its listeners.
        if (mediaPlayer != null) return;
        mediaPlayer = new MediaPlayer();
        //使用音乐音频流播放
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置左右声道音量
        mediaPlayer.setVolume(1F, 1F);
        //seekTo 结束以后会回调 onSeekComplete
        mediaPlayer.setOnSeekCompleteListener(this);
        //准备工作完成 会回调这里 (当前对象，这个对象中重写了onPrepared(MediaPlayer mp)抽象方法)
        mediaPlayer.setOnPreparedListener(this);
        //当播放结束会回调这里(当前对象，这个对象中重写了onCompletion(MediaPlayer mp)抽象方法)
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaFoxState = MediaFoxState.INVALID;
    }

    @Override
    public synchronized void onSeekComplete(MediaPlayer mp) {
        // A seek resumes playback unless a pause or stop came after it began. seekTo() pauses
        // first and sets SEEK_TO_ING, so start() is not skipped.
        if (mediaFoxState == MediaFoxState.SEEK_TO_ING) {
            start();
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        mediaFoxState = MediaFoxState.PREPARED;
        // On API 23 and up this leaves the state as PAUSE, not PREPARED, because setPlaySpeed()
        // moves a non-playing player to PAUSE; play() still works since PAUSE counts as a playback
        // state.
        setPlaySpeed(playSpeed);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        try {
            // Runs when the file ends before the timer sees a sentence end: mode 0 pauses and
            // reports 0, mode 1 replays the current sentence, mode 2 wraps to the first key. A
            // null audioParagraphs throws here and is only logged.
            if (mediaFoxState == MediaFoxState.PLAYING || mediaPlayer.isPlaying()) {//播放状态
                switch (playMode) {
                    case 0://0:单句点读模式
                        pauseAndStopTimer();
                        break;
                    case 1://1:单句复读模式
                        seekTo(audioParagraphs.get(sequence).getStart());

                        break;
                    case 2://2:单课循环模式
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
        // Returning false leaves the error unhandled, so MediaPlayer also calls onCompletion(),
        // which only acts if isPlaying() still reports true now that the state is ERROR.
        return false;
    }


    public synchronized void play(int sequence) {
        // Numbers above the largest key are ignored; with keys 1 to 12, play(13) returns at once.
        if (sequence > maxSequence){
            Log.i(TAG, "AudioPlayer play warning: sequence exceed max size.");
            return;
        }
        try {
            //更新状态
            if (isInPlaybackState()) {
                // Reset so the timer reports the sentence again even if it equals the last one
                // reported.
                audioPlayingListenerPara = 0;
                //序号不大于0且为循环模式时，直接播放
                if (sequence > 0 || playMode == 0 || playMode == 1) {
                    //0:单句点读模式
                    //1:单句复读模式,
                    if (sequence > 0) {
                        this.sequence = sequence;
                    }
                    AudioFoxParagraph audioParagraph = audioParagraphs.get(this.sequence);
                    if (audioParagraph != null) {
                        // Playback begins only in onSeekComplete(), once the seek lands on the
                        // start.
                        seekTo(audioParagraph.getStart());
                    } else {
                        Log.i(TAG, "AudioPlayer play get audioParagraph null, sequence=" + this.sequence);
                    }
                } else {
                    start();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer play err:" + e.getMessage());
        }
    }
    public synchronized void pauseAndStopTimer() {
    // Reporting 0 tells the listener that no sentence is active.
    pauseStopTimer();  if(onAudioPlayingListner!=null) {
        onAudioPlayingListner.onAudioPlaying(0);
    }
}
    public synchronized void pauseStopTimer() {
        stopTimer();
        // pause() alone keeps the timer running; this variant stops it too.
        pause();
    }
    public synchronized void prepare(AssetFileDescriptor afd, SparseArray<AudioFoxParagraph> audioParagraphs, int unit) {
        //找出最小和最大的sn

        if (audioParagraphs != null) {
            // The first key seeds both bounds and each later key widens them.
            for (int i = 0 ; i <audioParagraphs.size();i++ ){
                int key = audioParagraphs.keyAt(i);
                if (i==0){
                    maxSequence = key;
                    minSequence = key;
                }else{
                    if (minSequence > key){
                        minSequence = key;
                    }
                    if (maxSequence < key){
                        maxSequence = key;
                    }
                }
            }
        }
        sequence = minSequence;
        this.audioParagraphs = audioParagraphs;
        try {
            stopTimer();
            // reset() returns the player to idle so a new data source can replace an earlier one.
            mediaPlayer.reset();
            if (afd != null) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                // For example, unit 3 gives ".../voice/<book no>/w3.mp3".
                String url = Constant.DownloadMP3 + "/voice/" + CurrentBookNo.getBookNo()+"/w" + unit + ".mp3";
                Log.d(TAG, url);
                mediaPlayer.setDataSource(url);
            }
            // Asynchronous, so the state is PREPARING until onPrepared().
            mediaPlayer.prepareAsync();
            mediaFoxState = MediaFoxState.PREPARING;
        } catch (Exception e) {
            Log.i(TAG, "AudioPlayer prepare err:" + e.getMessage());
            // Nothing is loaded, so play() is ignored.
            mediaFoxState = MediaFoxState.ERROR;
        }
    }

    public synchronized boolean setPlaySpeed(float speed) {
        if (mediaPlayer != null
                && (mediaPlayer.isPlaying()
                || mediaFoxState == MediaFoxState.PREPARED
                || mediaFoxState == MediaFoxState.PLAYING
                || mediaFoxState == MediaFoxState.PAUSE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (mediaFoxState == MediaFoxState.PLAYING && mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } else {
                    // A nonzero speed set on a player that is not playing can start it, so it is
                    // paused again and the state set to PAUSE.
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaFoxState = MediaFoxState.PAUSE;
                }
                playSpeed = speed;
                return true;
            } catch (Exception e) {
                Log.i(TAG, "AudioPlayer setPlaySpeed err: " + e.getMessage());
            }
        }
        return false;
    }

    public synchronized void start() {
        if (mediaPlayer == null) return;
        // Checks both the tracked state and isPlaying() so a second call does not schedule the
        // timer again.
        if (mediaFoxState != MediaFoxState.PLAYING && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaFoxState = MediaFoxState.PLAYING;
            startTimer();
        }
    }

    public synchronized void pause() {
        if (mediaPlayer == null) return;
        if (mediaFoxState != MediaFoxState.PAUSE) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaFoxState = MediaFoxState.PAUSE;
        }
    }
    private void seekTo(int time) {
        if (mediaPlayer != null) {
            // Pausing first means playback resumes only through onSeekComplete(). This method is
            // not synchronized, but its callers here are synchronized methods and the timer's
            // synchronized block.
            if (mediaPlayer.isPlaying()) {
                pause();
            }
            mediaPlayer.seekTo(time);
            mediaFoxState = MediaFoxState.SEEK_TO_ING;
        }
    }
    private int position() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }
    public synchronized boolean stopAndRelease() {
        try {
            // Stops the timer and reports 0 to the listener before release; afterwards mediaPlayer
            // is null, so start() and pause() return at once.
            pauseAndStopTimer();
            if (mediaPlayer != null)
            {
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
    private boolean isInPlaybackState() {
        // Any state other than null, INVALID, ERROR or PREPARING counts, including PAUSE and
        // SEEK_TO_ING.
        return mediaFoxState != null
                && mediaFoxState != MediaFoxState.INVALID
                && mediaFoxState != MediaFoxState.ERROR
                && mediaFoxState != MediaFoxState.PREPARING;
    }
    private void startTimer() {
        if (mTimerStart) return;
        if (mTimer == null) mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        // The first check runs 100 ms after start, then every 100 ms, on the Timer's own thread.
        mTimer.schedule(mTimerTask, 100, 100);
        mTimerStart = true;
    }
    private void stopTimer() {
        if (!mTimerStart) return;
        mTimerStart = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            if (mTimer != null) {
                // A cancelled Timer cannot schedule again, so it is dropped and startTimer()
                // builds a new one.
                mTimer.cancel();
            }
            mTimer = null;
        }
    }
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Holds the player's lock, so play, pause and release on the main thread wait for this check.
            synchronized (VoicePlayer_2.this) {
                // With no sentences loaded, the task does nothing but keeps running.
                if (audioParagraphs == null || audioParagraphs.size() <= 0) return;
                int position = position();
                AudioFoxParagraph audioParagraph = audioParagraphs.get(sequence);

                if (audioParagraph == null)
                    return;

                int sequence_next = sequence;
                //处理播放的情况
                if (audioParagraph.getEnd() <= position) {
                    if (playMode == 0) {
                        //单句点读模式
                        pauseAndStopTimer();
                        return;
                    } else if (playMode == 1) {
                        //seek to
                        seekTo(audioParagraph.getStart());
                        return;
                    }else if (playMode == 2) {
                        //正常切换
                        if (sequence >= maxSequence){
                            sequence = minSequence;
                            seekTo(audioParagraphs.get(sequence).getStart());
                        } else {
                            // The next key in order, taken once the position reaches it: keys
                            // 2, 4 go 2 to 4.
                            sequence_next = audioParagraphs.keyAt(audioParagraphs.indexOfKey(sequence) + 1);
                        }
                    }
                } else if (audioParagraph.getStart() > position) {
                    // The position is before the current sentence, as after a wrap or seek. Mode 2
                    // scans for the sentence containing it; if none does, for example in a gap,
                    // sequence stays.
                    if(playMode == 2) {
                        //按当前位置查找所在句子
                        Log.i(TAG,"AudioPlayer loop to find sequence!");
                        for (int i = 0; i < audioParagraphs.size(); i++) {
                            AudioFoxParagraph paragraph = audioParagraphs.valueAt(i);
                            if (paragraph.getStart() <= position && paragraph.getEnd() >= position) {
                                sequence_next = audioParagraphs.keyAt(i);
                                break;
                            }
                        }
                    }
                }
                //切换新的ID
                AudioFoxParagraph target_next = audioParagraphs.get(sequence_next);
                // Switches only once the position is inside the target's range, end excluded. If
                // sentence 2 ends at 4900 and sentence 4 starts at 5000, a position of 4990 keeps
                // 2 and a position of 5000 switches to 4.
                if (target_next != null && target_next.getStart() <=position && target_next.getEnd()>position){
                    sequence = sequence_next;
                    if (audioPlayingListenerPara != sequence) {
                        audioPlayingListenerPara = sequence;
                        if (onAudioPlayingListner != null) {
                            // Called on the timer thread, not the main thread.
                            onAudioPlayingListner.onAudioPlaying(sequence);
                        }
                    }
                }
            }


        }
    }
    public void setOnAudioPlayingListener(OnAudioPlayingListner onAudioPlayingListner) {
        this.onAudioPlayingListner = onAudioPlayingListner;
    }

    public interface OnAudioPlayingListner {
        /**
         * para is a sentence key, or 0 when playback has paused.
         */
        public void onAudioPlaying(int para);
    }
}
