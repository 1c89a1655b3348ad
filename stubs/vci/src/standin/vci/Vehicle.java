/*
 * Stand-in for a vehicle's OBD-II engine ECU, used by the stand-in VCI (StandInVci). It is not a real
 * ECU: it answers the OBD-II services (SAE J1979) from the values of stubs/vci/data/vehicle.json and
 * keeps its trouble codes in memory, so that service 04 clears them.
 */
package standin.vci;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One ECU on one bus. answer() takes the data bytes of a request (service id first) and gives the
 * messages of the answer, or none when the ECU stays silent (an unsupported PID).
 */
public final class Vehicle {

    /** Bus of the vehicle, as named in vehicle.json. */
    public enum Protocol {
        CAN_11BIT_500K, CAN_11BIT_250K, CAN_29BIT_500K, CAN_29BIT_250K,
        ISO9141_2, KWP2000_5BAUD, KWP2000_FAST, J1850_PWM, J1850_VPW;

        boolean can() {
            return ordinal() <= CAN_29BIT_250K.ordinal();
        }

        boolean extendedId() {
            return this == CAN_29BIT_500K || this == CAN_29BIT_250K;
        }

        int baud() {
            switch (this) {
                case CAN_11BIT_500K:
                case CAN_29BIT_500K:
                    return 500000;
                case CAN_11BIT_250K:
                case CAN_29BIT_250K:
                    return 250000;
                case J1850_PWM:
                    return 41664;
                default:
                    return 10416;
            }
        }
    }

    final Protocol protocol;
    private final String vin;
    private final List<String> calids = new ArrayList<>();
    private final List<byte[]> cvns = new ArrayList<>();
    private final double batteryVoltage;
    private final byte[] monitors;
    private final TreeMap<Integer, byte[]> pids = new TreeMap<>();
    private final List<Integer> stored = new ArrayList<>();
    private final List<Integer> pending = new ArrayList<>();
    private final List<Integer> permanent = new ArrayList<>();
    private int freezeDtc;
    private final TreeMap<Integer, byte[]> freezePids = new TreeMap<>();
    private final List<byte[]> mode6 = new ArrayList<>();
    private final List<byte[]> mode5 = new ArrayList<>();
    private boolean milOn;

    Vehicle(JsonObject o) {
        protocol = Protocol.valueOf(o.get("protocol").getAsString());
        vin = o.get("vin").getAsString();
        for (JsonElement e : o.getAsJsonArray("calid")) {
            calids.add(e.getAsString());
        }
        for (JsonElement e : o.getAsJsonArray("cvn")) {
            cvns.add(hex(e.getAsString()));
        }
        batteryVoltage = o.get("batteryVoltage").getAsDouble();
        milOn = o.get("milOn").getAsBoolean();
        monitors = hex(o.get("monitors").getAsString());
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("pids").entrySet()) {
            pids.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().getAsString()));
        }
        codes(o.getAsJsonArray("storedDtcs"), stored);
        codes(o.getAsJsonArray("pendingDtcs"), pending);
        codes(o.getAsJsonArray("permanentDtcs"), permanent);
        JsonObject ff = o.getAsJsonObject("freezeFrame");
        if (ff != null) {
            freezeDtc = dtc(ff.get("dtc").getAsString());
            for (Map.Entry<String, JsonElement> e : ff.getAsJsonObject("pids").entrySet()) {
                freezePids.put(Integer.parseInt(e.getKey(), 16), hex(e.getValue().getAsString()));
            }
        }
        for (JsonElement e : o.getAsJsonArray("mode6")) {
            JsonObject t = e.getAsJsonObject();
            mode6.add(hex(t.get("mid").getAsString() + t.get("tid").getAsString() + t.get("unit").getAsString()
                    + t.get("value").getAsString() + t.get("min").getAsString() + t.get("max").getAsString()));
        }
        for (JsonElement e : o.getAsJsonArray("mode5")) {
            JsonObject t = e.getAsJsonObject();
            mode5.add(hex(t.get("tid").getAsString() + t.get("sensor").getAsString() + t.get("value").getAsString()));
        }
    }

    /** The stored trouble codes, as text (P0301). */
    public synchronized List<String> storedDtcs() {
        List<String> out = new ArrayList<>();
        for (int c : stored) {
            out.add(dtcText(c));
        }
        return out;
    }

    /** The answer messages to one request; empty when the ECU does not answer. */
    synchronized List<byte[]> answer(byte[] req) {
        List<byte[]> out = new ArrayList<>();
        if (req.length == 0) {
            return out;
        }
        int sid = req[0] & 0xFF;
        switch (sid) {
            case 0x01:
                addIfAny(out, 0x41, currentData(req));
                break;
            case 0x02:
                addIfAny(out, 0x42, freezeData(req));
                break;
            case 0x03:
                codesAnswer(out, 0x43, stored);
                break;
            case 0x04:
                clear();
                out.add(new byte[]{0x44});
                break;
            case 0x05:
                if (req.length >= 3) {
                    addIfAny(out, 0x45, o2Data(req[1] & 0xFF, req[2] & 0xFF));
                }
                break;
            case 0x06:
                // On the non-CAN buses this stub stays silent for service 06, while J1979 defines
                // a TID-based form of the service for them.
                if (protocol.can() && req.length >= 2) {
                    addIfAny(out, 0x46, monitorData(req));
                }
                break;
            case 0x07:
                codesAnswer(out, 0x47, pending);
                break;
            case 0x09:
                if (req.length >= 2) {
                    vehicleInfo(out, req[1] & 0xFF);
                }
                break;
            case 0x0A:
                codesAnswer(out, 0x4A, permanent);
                break;
            default:
                out.add(new byte[]{0x7F, (byte) sid, 0x11});
                break;
        }
        return out;
    }

    /** Service 04: stored and pending codes, freeze frame and MIL cleared, counters since then reset. */
    private void clear() {
        stored.clear();
        pending.clear();
        freezeDtc = 0;
        freezePids.clear();
        milOn = false;
        // Unlike a J1979 ECU, whose service 04 also resets the monitor readiness status and the
        // service 05 and 06 test results, this stub leaves monitors, mode5 and mode6 as loaded and
        // zeroes only these five PIDs, where present.
        for (int pid : new int[]{0x21, 0x30, 0x31, 0x4D, 0x4E}) {
            if (pids.containsKey(pid)) {
                pids.put(pid, new byte[pids.get(pid).length]);
            }
        }
    }

    private byte[] currentData(byte[] req) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 1; i < req.length; i++) {
            int pid = req[i] & 0xFF;
            byte[] v = pidValue(pid);
            if (v != null) {
                b.write(pid);
                b.write(v, 0, v.length);
            }
        }
        return b.toByteArray();
    }

    private byte[] pidValue(int pid) {
        if (pid % 0x20 == 0) {
            return bitmap(pid, supportedPids());
        }
        if (pid == 0x01) {
            int a = (milOn ? 0x80 : 0) | Math.min(stored.size(), 0x7F);
            return new byte[]{(byte) a, monitors[0], monitors[1], monitors[2]};
        }
        if (pid == 0x02) {
            // The code that caused the freeze frame (0000: none), as the app reads it with 01 02.
            return new byte[]{(byte) (freezeDtc >> 8), (byte) freezeDtc};
        }
        if (pid == 0x42) {
            int mv = (int) Math.round(batteryVoltage * 1000);
            return new byte[]{(byte) (mv >> 8), (byte) mv};
        }
        return pids.get(pid);
    }

    private List<Integer> supportedPids() {
        List<Integer> s = new ArrayList<>(pids.keySet());
        s.add(0x01);
        s.add(0x02);
        s.add(0x42);
        return s;
    }

    private byte[] freezeData(byte[] req) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 1; i + 1 < req.length; i += 2) {
            int pid = req[i] & 0xFF;
            byte[] v = null;
            if (pid % 0x20 == 0) {
                List<Integer> s = new ArrayList<>(freezePids.keySet());
                if (freezeDtc != 0) {
                    s.add(0x02);
                }
                v = bitmap(pid, s);
            } else if (pid == 0x02) {
                v = new byte[]{(byte) (freezeDtc >> 8), (byte) freezeDtc};
            } else if (freezeDtc != 0) {
                v = freezePids.get(pid);
            }
            if (v != null) {
                b.write(pid);
                // The frame number from the request is echoed but never used, so every frame
                // number gets the one freeze frame; a J1979 ECU answers only for frames it
                // actually holds.
                b.write(req[i + 1]);
                b.write(v, 0, v.length);
            }
        }
        return b.toByteArray();
    }

    private byte[] o2Data(int tid, int sensor) {
        if (protocol.can()) {
            return null;
        }
        if (tid == 0) {
            List<Integer> s = new ArrayList<>();
            for (byte[] t : mode5) {
                s.add(t[0] & 0xFF);
            }
            byte[] map = bitmap(0, s);
            return new byte[]{0, (byte) sensor, map[0], map[1], map[2], map[3]};
        }
        for (byte[] t : mode5) {
            if ((t[0] & 0xFF) == tid && (t[1] & 0xFF) == sensor) {
                return t;
            }
        }
        return null;
    }

    private byte[] monitorData(byte[] req) {
        int mid = req[1] & 0xFF;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (mid % 0x20 == 0) {
            List<Integer> s = new ArrayList<>();
            for (byte[] t : mode6) {
                s.add(t[0] & 0xFF);
            }
            byte[] map = bitmap(mid, s);
            b.write(mid);
            b.write(map, 0, map.length);
            return b.toByteArray();
        }
        for (byte[] t : mode6) {
            if ((t[0] & 0xFF) == mid) {
                b.write(t, 0, t.length);
            }
        }
        return b.toByteArray();
    }

    private void codesAnswer(List<byte[]> out, int sid, List<Integer> codes) {
        if (protocol.can()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(sid);
            b.write(codes.size());
            for (int c : codes) {
                b.write(c >> 8);
                b.write(c);
            }
            out.add(b.toByteArray());
            return;
        }
        // Other buses: three codes to a message, padded with 0000; no codes is one empty message.
        int i = 0;
        do {
            byte[] m = new byte[7];
            m[0] = (byte) sid;
            for (int k = 0; k < 3 && i < codes.size(); k++, i++) {
                m[1 + 2 * k] = (byte) (codes.get(i) >> 8);
                m[2 + 2 * k] = (byte) (int) codes.get(i);
            }
            out.add(m);
        } while (i < codes.size());
    }

    private void vehicleInfo(List<byte[]> out, int pid) {
        byte[] vinBytes = vin.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream calBytes = new ByteArrayOutputStream();
        for (String c : calids) {
            byte[] t = new byte[16];
            byte[] s = c.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, t, 0, Math.min(16, s.length));
            calBytes.write(t, 0, 16);
        }
        ByteArrayOutputStream cvnBytes = new ByteArrayOutputStream();
        for (byte[] c : cvns) {
            cvnBytes.write(c, 0, 4);
        }
        List<Integer> supported = new ArrayList<>();
        if (!protocol.can()) {
            supported.add(0x01);
            supported.add(0x03);
            supported.add(0x05);
        }
        supported.add(0x02);
        supported.add(0x04);
        supported.add(0x06);
        switch (pid) {
            case 0x00:
                out.add(concat(new byte[]{0x49, 0x00}, bitmap(0, supported)));
                break;
            case 0x02:
                items(out, pid, vinBytes, 1);
                break;
            case 0x04:
                items(out, pid, calBytes.toByteArray(), calids.size());
                break;
            case 0x06:
                items(out, pid, cvnBytes.toByteArray(), cvns.size());
                break;
            case 0x01:
            case 0x03:
            case 0x05:
                if (!protocol.can()) {
                    int n = pid == 0x01 ? 5 : pid == 0x03 ? calids.size() * 4 : cvns.size();
                    out.add(new byte[]{0x49, (byte) pid, (byte) n});
                }
                break;
            default:
                break;
        }
    }

    /**
     * Service 09 data: on CAN one message with the item count; on the other buses messages of four
     * bytes with a running message number (the VIN led by three zero bytes).
     */
    private void items(List<byte[]> out, int pid, byte[] data, int count) {
        if (protocol.can()) {
            out.add(concat(new byte[]{0x49, (byte) pid, (byte) count}, data));
            return;
        }
        if (pid == 0x02) {
            data = concat(new byte[3], data);
        }
        for (int i = 0, n = 1; i < data.length; i += 4, n++) {
            byte[] m = new byte[7];
            m[0] = 0x49;
            m[1] = (byte) pid;
            m[2] = (byte) n;
            System.arraycopy(data, i, m, 3, Math.min(4, data.length - i));
            out.add(m);
        }
    }

    private static void addIfAny(List<byte[]> out, int sid, byte[] data) {
        if (data != null && data.length > 0) {
            out.add(concat(new byte[]{(byte) sid}, data));
        }
    }

    /** The 4-byte map of which of base+1 .. base+0x20 are supported (the next map's PID included). */
    private static byte[] bitmap(int base, List<Integer> supported) {
        long bits = 0;
        int max = 0;
        for (int p : supported) {
            max = Math.max(max, p);
            if (p > base && p <= base + 0x20) {
                bits |= 1L << (32 - (p - base));
            }
        }
        if (max > base + 0x20) {
            bits |= 1;
        }
        return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }

    private static void codes(JsonArray a, List<Integer> out) {
        if (a != null) {
            for (JsonElement e : a) {
                out.add(dtc(e.getAsString()));
            }
        }
    }

    /** P0301 as the two bytes 03 01; the letter is the top two bits (P, C, B, U). */
    static int dtc(String text) {
        int letter = "PCBU".indexOf(Character.toUpperCase(text.charAt(0)));
        return (letter << 14) | Integer.parseInt(text.substring(1), 16);
    }

    static String dtcText(int code) {
        return "PCBU".charAt((code >> 14) & 3) + String.format("%04X", code & 0x3FFF);
    }

    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
