// Stand-in for the NetEase player demo's com.netease.neliveplayerdemo.NEVideoView (not served by any
// registry here): a SurfaceView found in layouts, used by LectureActivity as its video player and by
// the lecture/live screens as a NodePlayer render surface. There is no decoder here: the view keeps the
// source it was given and whether it is playing; the decoding settings are accepted and not used.
package com.netease.neliveplayerdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NEVideoView extends SurfaceView {

    private String path;
    private boolean playing;

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferStrategy(int strategy) {
    }

    public void setMediaType(String mediaType) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setPauseInBackground(boolean pause) {
    }

    public void setMediaController(NEMediaController controller) {
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
    }

    /** Plays the source set by setVideoPath; without one there is nothing to play. */
    public void start() {
        if (path != null && !path.isEmpty()) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release_resource() {
        playing = false;
        path = null;
    }
}
