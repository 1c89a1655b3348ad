/*
 * Stand-in for the vehicle interface (VCI), the adapter that the app reaches over Wi-Fi, classic
 * Bluetooth or BLE, for the Robolectric tests and the start command. It is NOT the real adapter and
 * copies nothing of it: it answers the frames that the app's own link code builds, in the layouts
 * that the app's parsers read, and simulates one vehicle from the plain files of stubs/vci/data/.
 *
 * Wi-Fi: a TCP server on this machine (the app's Wi-Fi link is pointed at it with the system
 * properties nl100.vci.host and nl100.vci.port). Classic Bluetooth: StandInVciBluetooth, BLE:
 * StandInVciBle (Robolectric shadows). System properties: standin.vci.port (default:
 * nl100.vci.port, else 8899; 0 picks a free port), standin.vci.bind (default 127.0.0.1),
 * standin.vci.data (default: the stubs/vci/data folder found from the working directory up).
 */
package standin.vci;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lifecycle and state of the stand-in adapter: start() loads a fresh adapter and vehicle from the
 * data folder and listens; stop() closes everything. The state (firmware version, the vehicle's
 * codes) lives until stop().
 */
public final class StandInVci {

    private static StandInVci running;

    final String serial;
    /** The name that its BLE module advertises (StandInVciBle). */
    final String bleName;
    final int flashId;
    final int hardwareVersion;
    final String softwareVersion;
    final String manufactured;
    private volatile long firmwareVersion;
    private final Vehicle vehicle;
    private final VciFirmware firmware;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<LinkSession> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    private StandInVci(JsonObject vci, JsonObject car) {
        serial = vci.get("serial").getAsString();
        bleName = vci.get("bleName").getAsString();
        flashId = vci.get("flashId").getAsInt();
        hardwareVersion = vci.get("hardwareVersion").getAsInt();
        softwareVersion = vci.get("softwareVersion").getAsString();
        manufactured = vci.get("manufactured").getAsString();
        firmwareVersion = vci.get("firmwareVersion").getAsLong();
        vehicle = new Vehicle(car);
        firmware = new VciFirmware(this, vehicle);
    }

    /** Starts the adapter with a fresh state; does nothing if it runs. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        Path data = dataDir();
        StandInVci s = new StandInVci(json(data.resolve("vci.json")), json(data.resolve("vehicle.json")));
        int port = Integer.getInteger("standin.vci.port", Integer.getInteger("nl100.vci.port", 8899));
        InetAddress bind = InetAddress.getByName(System.getProperty("standin.vci.bind", "127.0.0.1"));
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new java.net.InetSocketAddress(bind, port));
        Thread t = new Thread(s::accept, "standin-vci");
        t.setDaemon(true);
        t.start();
        running = s;
    }

    public static synchronized void stop() {
        StandInVci s = running;
        running = null;
        if (s == null) {
            return;
        }
        try {
            s.server.close();
        } catch (IOException e) {
            // already closed
        }
        for (LinkSession l : s.sessions) {
            l.close();
        }
    }

    /** The TCP port of the Wi-Fi link. */
    public static int port() {
        return get().server.getLocalPort();
    }

    /** The firmware version that the adapter reports (LE32 at offset 1024 of the image last flashed). */
    public static long firmwareVersion() {
        return get().firmwareVersion;
    }

    /** Sets the firmware version that the adapter reports, as if another image had been flashed. */
    public static void setFirmwareVersion(long version) {
        get().firmwareVersion = version;
    }

    /** The serial that the adapter reports (vci.json). */
    public static String serial() {
        return get().serial;
    }

    public static Vehicle vehicle() {
        return get().vehicle;
    }

    /** The command payloads received, oldest first, as upper-case hex. */
    public static List<String> commands() {
        return new ArrayList<>(get().commands);
    }

    /** Number of links the app has opened (Wi-Fi and Bluetooth). */
    public static int links() {
        return get().sessions.size();
    }

    /** Serves one link over the given streams (used by the Bluetooth adapter); returns at its end. */
    static LinkSession session(LinkStreams streams) {
        StandInVci s = get();
        LinkSession l = new LinkSession(s.firmware, false) {
            @Override
            int read(byte[] b) throws IOException {
                return streams.read(b);
            }

            @Override
            void write(byte[] b) throws IOException {
                streams.write(b);
            }

            @Override
            void close() {
                streams.close();
            }
        };
        s.sessions.add(l);
        return l;
    }

    /** Streams of a link other than TCP. */
    interface LinkStreams {
        int read(byte[] b) throws IOException;

        void write(byte[] b) throws IOException;

        void close();
    }

    static StandInVci get() {
        StandInVci s = running;
        if (s == null) {
            throw new IllegalStateException("StandInVci is not started");
        }
        return s;
    }

    void log(byte[] payload) {
        StringBuilder sb = new StringBuilder();
        for (byte b : payload) {
            sb.append(String.format("%02X", b));
        }
        commands.add(sb.toString());
    }

    /** A firmware image was written and started: its version is the LE32 at offset 1024. */
    void flashed(byte[] image) {
        if (image.length >= 1028) {
            long v = 0;
            for (int i = 0; i < 4; i++) {
                v |= (long) (image[1024 + i] & 0xFF) << (8 * i);
            }
            firmwareVersion = v;
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            final Socket socket;
            final InputStream in;
            final OutputStream out;
            try {
                socket = server.accept();
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(40);
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                return;
            }
            LinkSession l = new LinkSession(firmware, true) {
                @Override
                int read(byte[] b) throws IOException {
                    try {
                        return in.read(b);
                    } catch (SocketTimeoutException e) {
                        return 0;
                    }
                }

                @Override
                void write(byte[] b) throws IOException {
                    out.write(b);
                    out.flush();
                }

                @Override
                void close() {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // closed
                    }
                }
            };
            sessions.add(l);
            Thread t = new Thread(l, "standin-vci-wifi");
            t.setDaemon(true);
            t.start();
        }
    }

    private static JsonObject json(Path p) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Path dataDir() {
        String d = System.getProperty("standin.vci.data");
        if (d != null) {
            return Paths.get(d);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/vci/data");
            if (f.isDirectory()) {
                return f.toPath();
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/vci/data not found");
    }
}
