// Stand-in for the NodeMedia client SDK's cn.nodemedia.NodePlayerDelegate (not served by any registry
// here): receives a NodePlayer's events (see NodePlayer for the codes sent).
package cn.nodemedia;

public interface NodePlayerDelegate {

    void onEventCallback(NodePlayer player, int event, String msg);
}
