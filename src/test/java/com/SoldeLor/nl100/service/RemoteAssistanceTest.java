/*
 * Drives the remote assistance screen, opened from the settings screen, against StandInBroker
 * while Robolectric binds real services. One test connects a second paho MqttClient to the app's
 * topic. It checks that text sent from the screen reaches that client, and that a message the
 * client publishes shows in the screen's log. The other test reads the log with no broker running
 * and again with no active network, closing the screen each time. Both tests open the screen
 * through openRemoteAssistance and poll the log with awaitText, which runs the main looper while
 * MQTT threads deliver in the background.
 */
package com.SoldeLor.nl100.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.MQTTActivity;
import com.SoldeLor.nl100.activity.SettingActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.broker.StandInBroker;

/**
 * Remote assistance from Settings: MQTTActivity binds MQTTService, whose MqttAndroidClient binds
 * paho's MqttService and talks to the stand-in broker at mqtt.example:1883.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceTest {
    /**
     * Both the screen and the second client use this topic, so each hears what the other publishes
     * on it.
     */
    private static final String TOPIC = "vendor/receive/1695540827883/1702000823518/30000001";

    @Before
    public void bindRealServices() {
        // Set before every test so that binding a service runs that service's code, and cleared in
        // tearDown so the setting does not carry into other tests in the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        // Runs after each test, including one that failed partway, so the broker never outlives
        // the test that started it.
        StandInBroker.stop();
    }

    @Test
    public void typedMessageReachesTopicAndPublishedOneShows() throws Exception {
        StandInBroker.start();
        // MemoryPersistence keeps this client's in-flight state in memory, so the test writes no
        // persistence files.
        MqttClient assistant = new MqttClient("tcp://mqtt.example:1883", "assistant", new MemoryPersistence());
        assistant.connect();
        // The subscribe callback runs on paho's thread, so a blocking queue hands the payload to
        // the test thread; poll returns null after 30 s, which then fails the assertEquals.
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        assistant.subscribe(TOPIC, 1, (topic, m) -> heard.add(new String(m.getPayload())));

        MQTTActivity screen = openRemoteAssistance().get();
        TextView log = screen.findViewById(R.id.tv_mqtt_message);
        // The click waits until the log shows this text, so it comes only after a state the screen
        // has reported.
        awaitText(log, "成功订阅");
        ((EditText) screen.findViewById(R.id.et_mqtt_message)).setText("need help");
        screen.findViewById(R.id.btn_mqtt_send).performClick();
        assertEquals("need help", heard.poll(30, TimeUnit.SECONDS));

        // QoS 1 and not retained: only subscribers already connected, here the screen, receive it.
        assistant.publish(TOPIC, "on my way".getBytes(), 1, false);
        awaitText(log, "订阅消息:on my way");
        assistant.disconnect();
        assistant.close();
    }

    /**
     * No broker: the screen reports the failed connect. No network: no connect is tried. Either
     * way leaving the screen closes it cleanly.
     */
    @Test
    public void noBrokerOrNoNetworkCloseCleanly() throws Exception {
        ActivityController<MQTTActivity> screen = openRemoteAssistance();
        awaitText((TextView) screen.get().findViewById(R.id.tv_mqtt_message), "连接失败");
        screen.pause().stop().destroy();
        // Running the main looper empties the work queued by destroy before the next screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the second screen makes no connect attempt, so its log
        // stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = openRemoteAssistance();
        assertEquals("", ((TextView) screen.get().findViewById(R.id.tv_mqtt_message)).getText().toString());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MQTTActivity> openRemoteAssistance() {
        // setup() takes the settings screen through create, start and resume, so its click
        // listener is in place.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_fuzhu).performClick();
        // The screen is built from the Intent that settings started, so it gets the same extras as
        // in the app.
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(MQTTActivity.class, next).setup();
    }

    /** Runs the main looper until the view shows the text, for up to 30 seconds. */
    private static void awaitText(TextView view, String text) throws InterruptedException {
        // For example, if the text appears after 5 s, about 250 rounds of idle and 20 ms sleep run
        // before the loop ends.
        long end = System.currentTimeMillis() + 30000;
        while (!view.getText().toString().contains(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure message is the log's current text, so a timeout shows what the screen did
        // print.
        assertTrue(view.getText().toString(), view.getText().toString().contains(text));
    }
}
