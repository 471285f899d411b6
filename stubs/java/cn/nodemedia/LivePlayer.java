// Stand-in for the NodeMedia client SDK's cn.nodemedia.LivePlayer (not served by any registry here), a
// static single-stream player. The app only prepares and stops it (its streams play through NodePlayer):
// nothing ever starts it, so there is never a stream to stop or an event to report.
package cn.nodemedia;

import android.content.Context;

public class LivePlayer {

    public static void init(Context context) {
    }

    public static void setDelegate(LivePlayerDelegate delegate) {
    }

    public static void stopPlay() {
    }
}
