// Stand-in for the NetEase live player SDK's com.netease.neliveplayer.NEMediaPlayer (not served by any
// registry here). There is no decoder here: the player keeps the state its callers read (source,
// prepared/playing, position, duration) and calls the listeners as the real one does, on the main
// thread: prepareAsync() reports onPrepared (or onError when no source was set) after it returns, so
// listeners set right after it are called. The position is the time played since start() plus seeks;
// the duration is not known without decoding and stays 0, as for a live stream, so onCompletion is
// never reached.
package com.netease.neliveplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class NEMediaPlayer implements NELivePlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String path;
    private boolean prepared;
    private boolean playing;
    /** Position at the last start/pause/seek, and the clock at that moment while playing. */
    private long position;
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    @Override
    public void setBufferStrategy(int strategy) {
    }

    @Override
    public void setHardwareDecoder(boolean hardware) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void prepareAsync(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path == null || path.isEmpty()) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(NEMediaPlayer.this, -1, 0);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(NEMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        path = null;
        prepared = false;
        playing = false;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
