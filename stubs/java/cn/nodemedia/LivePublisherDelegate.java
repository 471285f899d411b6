// Stand-in for the NodeMedia client SDK's cn.nodemedia.LivePublisherDelegate (not served by any registry
// here): receives LivePublisher's events (see LivePublisher for the codes sent).
package cn.nodemedia;

public interface LivePublisherDelegate {

    void onEventCallback(int event, String msg);
}
