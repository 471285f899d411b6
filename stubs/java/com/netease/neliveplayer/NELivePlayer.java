// Stand-in for the NetEase live player SDK's com.netease.neliveplayer.NELivePlayer (not served by any
// registry here): the player interface and its listeners, as called by com.zenvoria.bjdkj.play.Play.
package com.netease.neliveplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface NELivePlayer {

    interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    void setBufferStrategy(int strategy);

    void setHardwareDecoder(boolean hardware);

    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setScreenOnWhilePlaying(boolean screenOn);

    void prepareAsync(Context context);

    void start();

    void pause();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    void reset();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
