// Stand-in for the NetEase player demo's com.netease.neliveplayerdemo.NEMediaController (not served by
// any registry here): the play controls over an NEVideoView. It keeps whether it is showing and reports
// each change to its listeners: show() calls OnShownListener.onShown(), hide() OnHiddenListener.onHidden();
// like a media controller it hides itself again 3 s after it was shown.
package com.netease.neliveplayerdemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NEMediaController extends FrameLayout {

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private static final long SHOW_TIMEOUT = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private boolean showing;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    public NEMediaController(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** The view the controls go over. No controls are drawn here, so there is nothing to place. */
    public void setAbove(View anchor) {
    }

    public void show() {
        if (!showing) {
            showing = true;
            setVisibility(VISIBLE);
            if (onShownListener != null) {
                onShownListener.onShown();
            }
        }
        handler.removeCallbacks(autoHide);
        handler.postDelayed(autoHide, SHOW_TIMEOUT);
    }

    public void hide() {
        handler.removeCallbacks(autoHide);
        if (showing) {
            showing = false;
            setVisibility(GONE);
            if (onHiddenListener != null) {
                onHiddenListener.onHidden();
            }
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        onShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }
}
