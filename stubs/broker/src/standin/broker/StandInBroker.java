/*
 * Stand-in for the app's MQTT broker (tcp://mqtt.example:1883, service/MQTTService), for the
 * Robolectric tests and the start command. It is not the real broker: it runs the served
 * io.moquette:moquette-broker in this JVM, in memory, with anonymous clients allowed. The host name
 * mqtt.example points at this machine through the JVM hosts file (stubs/hosts).
 *
 * System properties: standin.broker.port (default 1883), standin.broker.bind (default 127.0.0.1).
 */
package standin.broker;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

public final class StandInBroker {

    private static Server running;

    private StandInBroker() {
    }

    /** Starts the broker with no sessions or retained messages; does nothing if it runs. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", System.getProperty("standin.broker.bind", "127.0.0.1"));
        p.setProperty("port", System.getProperty("standin.broker.port", "1883"));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("immediate_buffer_flush", "true");
        p.setProperty("netty.channel_timeout.seconds", "60");
        Server server = new Server();
        server.startServer(new MemoryConfig(p));
        running = server;
    }

    /** Stops the broker and drops its state; does nothing if it does not run. */
    public static synchronized void stop() {
        if (running != null) {
            running.stopServer();
            running = null;
        }
    }
}
