// Stand-in for the messaging service's history API (GET https://api.dms.aodianyun.com/v2/historys):
// records every message published on the MQTT broker (system property dms.broker, default
// tcp://localhost:1883) with its topic and time, and lists them back, newest first.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

class DmsHistory implements MqttCallback {
    private final List<Rec> messages = new ArrayList<Rec>();
    private MqttClient client;

    /** Subscribes to every topic unless already subscribed; logs and goes on when the broker can't be had. */
    synchronized void connect() {
        if (client != null && client.isConnected()) return;
        String broker = System.getProperty("dms.broker", "tcp://localhost:1883");
        try {
            if (client == null) {
                client = new MqttClient(broker, "backend-history-" + System.nanoTime(), new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(2);
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe("#", 1);
            System.out.println("backend: recording messages from " + broker);
        } catch (Exception e) {
            System.out.println("backend: message broker " + broker + " not reachable (" + e.getMessage() + "); history stays empty until it is");
        }
    }

    synchronized void close() {
        try {
            if (client != null) {
                if (client.isConnected()) client.disconnect();
                client.close();
            }
        } catch (Exception ignored) {
        }
        client = null;
    }

    /** The newest messages of a topic: skip the first `skip`, then at most `num`. */
    List<Rec> list(String topic, int skip, int num) {
        connect();
        List<Rec> out = new ArrayList<Rec>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Rec m = messages.get(i);
                if (!m.s("topic").equals(topic)) continue;
                if (skip-- > 0) continue;
                if (out.size() >= num) break;
                out.add(m);
            }
        }
        return out;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Rec m = new Rec().with("topic", topic).with("msg", new String(message.getPayload(), StandardCharsets.UTF_8))
                .with("time", System.currentTimeMillis() / 1000);
        synchronized (messages) {
            messages.add(m);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("backend: lost the message broker (" + cause + "); reconnecting on the next history request");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
