// Stand-in for the NodeMedia client SDK's cn.nodemedia.LivePublisher (not served by any registry here),
// the static camera/microphone RTMP publisher. There is no camera, microphone or stream server here:
// the capture settings are accepted and not used; the publisher keeps whether it is publishing and
// reports to its delegate the events the SDK sends:
//   startPublish(url): 2000 (publishing), 2001 (published);
//   stopPublish() while publishing: 2004 (publishing ended).
// The SDK calls the delegate on its own thread; here the events are posted to the main thread, after
// the call that caused them has returned.
package cn.nodemedia;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class LivePublisher {

    private static LivePublisherDelegate delegate;
    private static String url;

    public static void init(Context context) {
        url = null;
    }

    public static void setDelegate(LivePublisherDelegate publisherDelegate) {
        delegate = publisherDelegate;
    }

    public static void setAudioParam(int bitrate, int profile) {
    }

    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
    }

    public static void setDenoiseEnable(boolean enable) {
    }

    public static void setSmoothSkinLevel(int level) {
    }

    public static void startPreview(GLSurfaceView view, int cameraId, boolean frontMirror) {
    }

    public static void stopPreview() {
    }

    public static void switchCamera() {
    }

    public static void setFlashEnable(boolean enable) {
    }

    public static void setCamEnable(boolean enable) {
    }

    public static void setMicEnable(boolean enable) {
    }

    public static void startPublish(String publishUrl) {
        url = publishUrl;
        report(2000, "正在发布视频");
        report(2001, "视频发布成功");
    }

    public static void stopPublish() {
        if (url != null) {
            url = null;
            report(2004, "视频发布结束");
        }
    }

    private static void report(final int event, final String msg) {
        final LivePublisherDelegate target = delegate;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onEventCallback(event, msg);
            }
        });
    }
}
