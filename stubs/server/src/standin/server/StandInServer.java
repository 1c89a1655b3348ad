/*
 * Stand-in for the app's backend HTTP server, for the Robolectric tests and the start command. It is
 * NOT the real service and copies nothing of it: it is a small server written from the app's callers
 * (net/SdkConstants, net/SdkConstants1, the activities that parse the answers). It keeps its own
 * state (accounts, verification codes, bound serials, sessions, carts, orders) in memory, seeded
 * from the plain files of stubs/server/data/, and packs the download archives on request.
 *
 * Hosts served (the lead maps the names to 127.0.0.1 through a JVM hosts file):
 *   http://erp.vendor-one.example/      ROOT_URL and ROOT_URL_FILE: api/... and files/...
 *   http://vin.example/, http://vin.vendor-two.example/   api/public/faslink/vin/info/
 *   http://files.example:8989/         down/mPgYfGXUujsa?fname=... (wiring pictures)
 * Every host is served on both ports; requests are dispatched on the path.
 *
 * System properties: standin.server.port (default 80), standin.server.filePort (default 8989;
 * 0 picks a free port, see port() and filePort()), standin.server.bind (default 127.0.0.1),
 * standin.server.data (default: the stubs/server/data folder found from the working directory up),
 * standin.server.feedbackDir (default target/standin-server/feedback),
 * standin.server.tokenTtlHours (default 720; an older token gets code 402).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static StandInServer running;

    private final Backend backend;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor;
    /** The log lines of the requests handled, oldest first (see requests()). */
    private final List<String> handled = new CopyOnWriteArrayList<>();
    private int port;
    private int filePort;

    private StandInServer(Backend backend) {
        this.backend = backend;
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the server with a fresh state loaded from the data folder; does nothing if it runs. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        Path data = dataDir();
        Path feedback = Paths.get(System.getProperty("standin.server.feedbackDir", "target/standin-server/feedback"));
        long ttl = Long.getLong("standin.server.tokenTtlHours", 720L) * 3600_000L;
        StandInServer s = new StandInServer(new Backend(data, feedback, ttl));
        String bind = System.getProperty("standin.server.bind", "127.0.0.1");
        int apiPort = Integer.getInteger("standin.server.port", 80);
        int wantedFilePort = Integer.getInteger("standin.server.filePort", 8989);
        try {
            s.port = s.listen(bind, apiPort);
            s.filePort = (wantedFilePort == apiPort && apiPort != 0) ? s.port : s.listen(bind, wantedFilePort);
        } catch (IOException e) {
            s.shutdown();
            throw e;
        }
        running = s;
        log("started on port " + s.port + " and " + s.filePort + ", data " + data.toAbsolutePath());
    }

    /** Stops the server and drops its state. */
    public static synchronized void stop() {
        if (running != null) {
            running.shutdown();
            running = null;
            log("stopped");
        }
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    /** The bound port of the API host (erp.vendor-one.example, the VIN hosts). */
    public static synchronized int port() {
        return running().port;
    }

    /** The bound port of the file host files.example. */
    public static synchronized int filePort() {
        return running().filePort;
    }

    /**
     * Test hook that stands in for a payment: marks an order (its order number, e.g. "O1001") or
     * every unpaid order holding a buyid (e.g. "501") as paid, and grants the purchases. Nothing in
     * the server calls it. Returns the number of orders paid.
     */
    public static synchronized int markPaid(String orderOrBuyId) {
        return running().backend.markPaid(orderOrBuyId);
    }

    /** Test hook: the last verification code sent to an account (also printed on stdout), or null. */
    public static synchronized String lastVerificationCode(String account) {
        return running().backend.lastCode(account);
    }

    /**
     * Test hook: the log lines of the requests handled since start, oldest first, e.g.
     * "POST erp.vendor-one.example/api/product/login -> 200".
     */
    public static synchronized List<String> requests() {
        return new ArrayList<>(running().handled);
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        Thread.currentThread().join();
    }

    private static StandInServer running() {
        if (running == null) {
            throw new IllegalStateException("stand-in server is not running");
        }
        return running;
    }

    private int listen(String bind, int wanted) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(bind, wanted), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    private void shutdown() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    private static Path dataDir() {
        String prop = System.getProperty("standin.server.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate.toPath();
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstandin.server.data");
    }

    static void log(String msg) {
        System.out.println("[standin-server] " + msg);
    }

    private void logRequest(String line) {
        handled.add(line);
        log(line);
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = Req.parse(ex);
            if (req.path.startsWith("api/")) {
                JsonObject answer = backend.api(req);
                logRequest(req.method + " " + req.host + "/" + req.path + " -> " + answer.get("code"));
                sendJson(ex, answer);
            } else {
                Backend.Blob blob = backend.file(req);
                logRequest(req.method + " " + req.host + "/" + req.path + (req.query.isEmpty() ? "" : "?" + req.query)
                        + " -> " + (blob == null ? "404" : blob.data.length + " bytes"));
                if (blob == null) {
                    sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, blob);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            sendBytes(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        sendBytes(ex, 200, "application/json;charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a download; a single "Range: bytes=a-[b]" is answered with 206 so downloads can resume. */
    private static void sendFile(HttpExchange ex, Backend.Blob blob) throws IOException {
        byte[] data = blob.data;
        ex.getResponseHeaders().set("ETag", "\"" + sha1(data) + "\"");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + blob.name + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                sendBytes(ex, 416, blob.type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(data, (int) from, part, 0, part.length);
            sendBytes(ex, 206, blob.type, part);
            return;
        }
        sendBytes(ex, 200, blob.type, data);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(data.length);
        }
    }

    /** One uploaded file of a multipart request. */
    static final class Part {
        final String field;
        final String fileName;
        final byte[] data;

        Part(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * A parsed request: path without the leading and trailing "/", the host name, the "token"
     * header, and the parameters of the query string and of the body (form, JSON object or
     * multipart text fields) in one map.
     */
    static final class Req {
        String method;
        String path;
        String host;
        String query;
        String token;
        String lang;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String param(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            r.path = trimSlashes(decode(path == null ? "" : path));
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            r.token = ex.getRequestHeaders().getFirst("token");
            r.lang = ex.getRequestHeaders().getFirst("lang");
            r.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            parseForm(r.query, r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (type.contains("json") || text.startsWith("{")) {
                    try {
                        JsonElement json = JsonParser.parseString(text);
                        if (json.isJsonObject()) {
                            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                                JsonElement v = e.getValue();
                                r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                            }
                        }
                    } catch (RuntimeException ignored) {
                        // not JSON after all: no body parameters
                    }
                } else {
                    parseForm(text, r.params);
                }
            }
            if (r.token == null) {
                r.token = r.params.get("token");
            }
            return r;
        }

        private static String trimSlashes(String s) {
            int a = 0;
            int b = s.length();
            while (a < b && s.charAt(a) == '/') a++;
            while (b > a && s.charAt(b - 1) == '/') b--;
            return s.substring(a, b);
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.put(k, v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        /** Splits a multipart/form-data body: text parts become parameters, file parts files. */
        private static void parseMultipart(byte[] body, String type, Req r) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!bm.find()) {
                return;
            }
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) {
                    break;
                }
                int next = indexOf(body, delim, headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))]; // minus CRLF before the boundary
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String field = name.find() ? name.group(1) : "";
                if (file.find()) {
                    r.files.add(new Part(field, file.group(1), content));
                } else {
                    r.params.put(field, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
