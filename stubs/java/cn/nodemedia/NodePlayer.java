// Stand-in for the NodeMedia client SDK's cn.nodemedia.NodePlayer (not served by any registry here):
// an RTMP stream player drawing on a SurfaceView. There is no decoder here: the player keeps the stream
// it plays and reports to its delegate the events a player sends when a stream starts and stops:
//   startPlay(url): 1000 (connecting), 1001 (connected), 1102 (buffer filled, playing);
//   stopPlay() while playing: 1004 (playback ended).
// The SDK calls the delegate on its own thread; here the events are posted to the main thread, after
// the call that caused them has returned. After deInit() no event is reported.
package cn.nodemedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class NodePlayer {

    public static final int UIViewContentModeScaleAspectFill = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NodePlayerDelegate delegate;
    private String url;

    public NodePlayer(Context context) {
    }

    public void setDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSurfaceView(SurfaceView view, int contentMode) {
    }

    public void setBufferTime(int bufferTime) {
    }

    public void setMaxBufferTime(int maxBufferTime) {
    }

    public void setSpkEnable(boolean enable) {
    }

    public void startPlay(String url) {
        this.url = url;
        report(1000, "正在连接视频");
        report(1001, "视频连接成功");
        report(1102, "缓冲完成，开始播放");
    }

    public void stopPlay() {
        if (url != null) {
            url = null;
            report(1004, "视频播放结束");
        }
    }

    public void deInit() {
        url = null;
        delegate = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(final int event, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onEventCallback(NodePlayer.this, event, msg);
                }
            }
        });
    }
}
