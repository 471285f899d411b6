// Stand-in for the xiaozeng utility library's com.xiaozeng.HomeKeyObserver (not served by any registry
// here): while listening, it receives the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast and reports its
// reason: "homekey" as onHomeKeyPressed, "recentapps" (home key held) as onHomeKeyLongPressed.
package com.xiaozeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyObserver {

    public interface OnHomeKeyListener {
        void onHomeKeyPressed();

        void onHomeKeyLongPressed();
    }

    private final Context context;
    private OnHomeKeyListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomeKeyPressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeKeyLongPressed();
            }
        }
    };

    public HomeKeyObserver(Context context) {
        this.context = context;
    }

    public void setHomeKeyListener(OnHomeKeyListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopListen() {
        context.unregisterReceiver(receiver);
    }
}
