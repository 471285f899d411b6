// Stand-in for the aodianyun DMS messaging SDK's com.aodianyun.dms.DMS (not served by any registry here):
// live lecture comments, handed on to the paho MQTT v3 client and the MQTT broker on this machine
// (address from system property "dms.broker", default tcp://localhost:1883). The pub/sub keys are
// given to the broker as user name and password. One client at a time: init() makes it, close()
// ends it.
package com.aodianyun.dms;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

public class DMS {

    private static final int QOS = 1;

    private static MqttAsyncClient client;

    public static void init(String clientId, MqttCallback callback) throws MqttException {
        client = new MqttAsyncClient(System.getProperty("dms.broker", "tcp://localhost:1883"), clientId,
                new MemoryPersistence());
        client.setCallback(callback);
    }

    public static IMqttToken connect(String pubKey, String subKey, Object userContext,
            IMqttActionListener listener) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(pubKey);
        options.setPassword(subKey.toCharArray());
        return client.connect(options, userContext, listener);
    }

    public static IMqttToken subscribe(String topic, Object userContext, IMqttActionListener listener)
            throws MqttException {
        return client.subscribe(topic, QOS, userContext, listener);
    }

    public static IMqttDeliveryToken publish(String topic, String message, Object userContext,
            IMqttActionListener listener) throws MqttException {
        return client.publish(topic, message.getBytes(StandardCharsets.UTF_8), QOS, false, userContext, listener);
    }

    public static IMqttToken unsubscribe(String topic) throws MqttException {
        return client.unsubscribe(topic);
    }

    public static IMqttToken disconnect(Object userContext, IMqttActionListener listener) throws MqttException {
        return client.disconnect(userContext, listener);
    }

    public static void close() throws MqttException {
        MqttAsyncClient c = client;
        client = null;
        c.close();
    }
}
