// Stand-in for the NodeMedia client SDK's cn.nodemedia.LivePlayerDelegate (not served by any registry
// here): receives LivePlayer's events.
package cn.nodemedia;

public interface LivePlayerDelegate {

    void onEventCallback(int event, String msg);
}
