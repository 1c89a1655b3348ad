/*
 * Stand-in for the firmware of the vehicle interface (VCI), used by StandInVci. It is not the real
 * firmware: it answers the command payloads that the app's link code builds (LinkWithEcuObd,
 * CommLayerObd, ResetEcu, SystemActivity, FirmwareUpdateDialog) in the reply layouts that their
 * parsers read, and passes the bus frames of "02 08" to a simulated vehicle (Vehicle).
 */
package standin.vci;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Every reply payload starts with 00 (accepted); the results follow. A command whose bytes are
 * empty (the app leaves some literals empty) gets the plain acknowledgement 00. Reset (00 FE 00) gets
 * no reply, as the adapter restarts.
 */
public final class VciFirmware {

    /** Bytes of one link frame before the payload: AA 55 LenHi LenLo ~LenHi ~LenLo PktID. */
    static final int HEAD = 7;

    private final StandInVci vci;
    private final Vehicle vehicle;

    /** Bus set up by the app: protocol (02 07), baud (01 03). */
    private int protocol = -1;
    private int baud;
    /** K-line ECU woken by a 5-baud or fast init since the last protocol change. */
    private boolean kLineAwake;
    /** A segmented CAN request being collected. */
    private ByteArrayOutputStream segmented;
    private int segmentedLength;

    /** Firmware blocks received since the image last started. */
    private byte[] image;

    VciFirmware(StandInVci vci, Vehicle vehicle) {
        this.vci = vci;
        this.vehicle = vehicle;
    }

    /** The reply payload to one command payload, or null when the adapter does not answer. */
    synchronized byte[] handle(byte[] p) {
        vci.log(p);
        if (p.length == 0) {
            return new byte[]{0};
        }
        int cls = p[0] & 0xFF;
        int code = p.length > 1 ? p[1] & 0xFF : -1;
        if (cls == 0x00 && code == 0xFE) {
            return p.length > 2 && p[2] == 0x08 ? runApplication() : null;
        }
        if (cls == 0x00 && code == 0x02) {
            startImage();
            return versionList();
        }
        if (cls == 0x00 && code == 0x08) {
            return flashBlock(p);
        }
        if ((cls == 0x00 || cls == 0x06) && code == 0x06) {
            return info();
        }
        if (cls == 0x00 && code == 0x01) {
            return infoShort();
        }
        // Link commands, one or several in a row (an assembled frame).
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        int pos = 0;
        while (pos < p.length) {
            int next = linkCommand(p, pos, out);
            if (next <= pos) {
                break;
            }
            pos = next;
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ adapter commands

    private byte[] runApplication() {
        startImage();
        return new byte[]{0};
    }

    /** A new image, once its blocks are written, runs from the next start or version query. */
    private void startImage() {
        if (image != null) {
            vci.flashed(image);
            image = null;
        }
    }

    /** 00 02 FF: count, then id and LE32 version per flash page; byte 19 is the hardware version. */
    private byte[] versionList() {
        byte[] r = new byte[20];
        r[0] = 0;
        r[1] = 1;
        r[2] = (byte) vci.flashId;
        long v = vci.firmwareVersion();
        for (int i = 0; i < 4; i++) {
            r[3 + i] = (byte) (v >> (8 * i));
        }
        r[19] = (byte) vci.hardwareVersion;
        return r;
    }

    /** 00 08 08 A3 A2 A1 A0 RemHi RemLo data: one block of a firmware image. */
    private byte[] flashBlock(byte[] p) {
        if (p.length < 9) {
            return new byte[]{0, 1};
        }
        int address = ((p[3] & 0xFF) << 24) | ((p[4] & 0xFF) << 16) | ((p[5] & 0xFF) << 8) | (p[6] & 0xFF);
        int n = p.length - 9;
        if (image == null) {
            image = new byte[0];
        }
        if (address + n > image.length) {
            byte[] grown = new byte[address + n];
            System.arraycopy(image, 0, grown, 0, image.length);
            image = grown;
        }
        System.arraycopy(p, 9, image, address, n);
        return new byte[]{0, 0};
    }

    /** 00 06 and 06 06: firmware BE32, software BE32, year BE16, month, day, serial (10 ASCII). */
    private byte[] info() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        long fw = vci.firmwareVersion();
        for (int i = 3; i >= 0; i--) {
            b.write((int) (fw >> (8 * i)));
        }
        byte[] sw = Vehicle.hex(vci.softwareVersion);
        b.write(sw, 0, 4);
        String[] date = vci.manufactured.split("-");
        int year = Integer.parseInt(date[0]);
        b.write(year >> 8);
        b.write(year);
        b.write(Integer.parseInt(date[1]));
        b.write(Integer.parseInt(date[2]));
        b.write(serial(), 0, 10);
        return b.toByteArray();
    }

    /** 00 01: two bytes, the firmware version as BCD nibbles (2 bytes), then the serial. */
    private byte[] infoShort() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0);
        b.write(0);
        long fw = vci.firmwareVersion();
        b.write((int) (fw >> 8));
        b.write((int) fw);
        b.write(serial(), 0, 10);
        return b.toByteArray();
    }

    private byte[] serial() {
        byte[] s = new byte[10];
        byte[] t = vci.serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, s, 0, Math.min(10, t.length));
        return s;
    }

    // ------------------------------------------------------------------ link commands

    /** Handles the command at pos, writes its result, returns the position after it. */
    private int linkCommand(byte[] p, int pos, ByteArrayOutputStream out) {
        int cls = p[pos] & 0xFF;
        int code = pos + 1 < p.length ? p[pos + 1] & 0xFF : -1;
        int end = p.length;
        switch (cls << 8 | code) {
            case 0x0103: // baud: mantissa BE16, signed exponent, data bits/parity
                if (pos + 4 < p.length) {
                    baud = (int) Math.round(((p[pos + 2] & 0xFF) << 8 | (p[pos + 3] & 0xFF)) * Math.pow(10, p[pos + 4]));
                }
                end = pos + 6;
                out.write(0);
                break;
            case 0x0207: // protocol and receive filter
            case 0x0220:
            case 0x0302:
                if (pos + 2 < p.length) {
                    setProtocol(p[pos + 2] & 0xFF);
                }
                out.write(0);
                break;
            case 0x0201: { // keep-alive: length BE16 of what follows it
                int len = pos + 3 < p.length ? ((p[pos + 2] & 0xFF) << 8 | (p[pos + 3] & 0xFF)) : 0;
                end = Math.min(p.length, pos + 4 + len);
                out.write(0);
                break;
            }
            case 0x0203: { // line voltage pattern (K-line fast init): count, then level and time per step
                int n = pos + 2 < p.length ? p[pos + 2] & 0xFF : 0;
                end = Math.min(p.length, pos + 3 + 3 * n);
                kLineAwake = vehicle.protocol == Vehicle.Protocol.KWP2000_FAST;
                out.write(0);
                break;
            }
            case 0x0105: // reset of the bus side: the K-line ECU falls asleep
                kLineAwake = false;
                segmented = null;
                out.write(0);
                break;
            case 0x0204: // 5-baud address init: the ECU's keyword bytes
                end = Math.min(p.length, pos + 10);
                fiveBaudInit(out);
                break;
            case 0x0208:
                end = busFrames(p, pos, out);
                break;
            default: // pins, output line, timing, flow control, negative answers, CAN filters, reset
                out.write(0);
                break;
        }
        return end;
    }

    private void setProtocol(int id) {
        protocol = id;
        segmented = null;
    }

    private void fiveBaudInit(ByteArrayOutputStream out) {
        byte[] keyword = null;
        if (vehicle.protocol == Vehicle.Protocol.ISO9141_2) {
            keyword = new byte[]{0x08, 0x08};
        } else if (vehicle.protocol == Vehicle.Protocol.KWP2000_5BAUD) {
            keyword = new byte[]{(byte) 0xE9, (byte) 0x8F};
        }
        if (keyword == null || baud != 10416 && baud != 10400) {
            out.write(0);
            return;
        }
        kLineAwake = true;
        out.write(1);
        out.write(keyword.length);
        out.write(keyword, 0, keyword.length);
    }

    /**
     * 02 08 rep n, then per frame: length, bytes, replies expected. The result is the number of
     * groups, then per sent frame the count of bus frames received and each as length and bytes (a
     * length of 255 or more as FF LenHi LenLo).
     */
    private int busFrames(byte[] p, int pos, ByteArrayOutputStream out) {
        int i = pos + 3;
        int n = i < p.length ? p[i++] & 0xFF : 0;
        List<List<byte[]>> groups = new ArrayList<>();
        for (int f = 0; f < n && i < p.length; f++) {
            int len = p[i++] & 0xFF;
            byte[] frame = new byte[Math.min(len, p.length - i)];
            System.arraycopy(p, i, frame, 0, frame.length);
            i += len;
            int expected = i < p.length ? p[i++] & 0xFF : 0;
            List<byte[]> replies = onBus(frame);
            groups.add(expected == 0 ? new ArrayList<>() : replies);
        }
        out.write(groups.size());
        for (List<byte[]> g : groups) {
            out.write(g.size());
            for (byte[] f : g) {
                if (f.length >= 0xFF) {
                    out.write(0xFF);
                    out.write(f.length >> 8);
                }
                out.write(f.length);
                out.write(f, 0, f.length);
            }
        }
        return i;
    }

    /** The frames that the vehicle puts on the bus in answer to one frame of the app. */
    private List<byte[]> onBus(byte[] frame) {
        List<byte[]> none = new ArrayList<>();
        Vehicle.Protocol bus = vehicle.protocol;
        if (bus.can()) {
            if (protocol != 5 || baud != bus.baud() || frame.length < 4) {
                return none;
            }
            return onCan(frame);
        }
        int expected = bus == Vehicle.Protocol.J1850_PWM ? 4 : bus == Vehicle.Protocol.J1850_VPW ? 3
                : bus == Vehicle.Protocol.ISO9141_2 ? 2 : 1;
        if (protocol != expected || frame.length < 4) {
            return none;
        }
        byte[] data;
        if (bus == Vehicle.Protocol.KWP2000_5BAUD || bus == Vehicle.Protocol.KWP2000_FAST) {
            data = new byte[(frame[0] & 0x3F)];
            System.arraycopy(frame, 3, data, 0, Math.min(data.length, frame.length - 3));
            if (data.length == 1 && (data[0] & 0xFF) == 0x81) { // StartCommunication after fast init
                return kLineAwake ? wrapK(new byte[]{(byte) 0xC1, (byte) 0xE9, (byte) 0x8F}) : none;
            }
        } else {
            data = new byte[frame.length - 4];
            System.arraycopy(frame, 3, data, 0, data.length);
        }
        if ((bus == Vehicle.Protocol.ISO9141_2 || bus == Vehicle.Protocol.KWP2000_5BAUD
                || bus == Vehicle.Protocol.KWP2000_FAST) && !kLineAwake) {
            return none;
        }
        List<byte[]> frames = new ArrayList<>();
        for (byte[] m : vehicle.answer(data)) {
            frames.addAll(wrapK(m));
        }
        return frames;
    }

    /** One message as a K-line or J1850 frame: three header bytes, the data, a check byte. */
    private List<byte[]> wrapK(byte[] m) {
        Vehicle.Protocol bus = vehicle.protocol;
        byte[] f = new byte[m.length + 4];
        if (bus == Vehicle.Protocol.KWP2000_5BAUD || bus == Vehicle.Protocol.KWP2000_FAST) {
            f[0] = (byte) (0x80 | m.length);
            f[1] = (byte) 0xF1;
        } else {
            f[0] = (byte) (bus == Vehicle.Protocol.J1850_PWM ? 0x41 : 0x48);
            f[1] = 0x6B;
        }
        f[2] = 0x10;
        System.arraycopy(m, 0, f, 3, m.length);
        if (bus == Vehicle.Protocol.J1850_PWM || bus == Vehicle.Protocol.J1850_VPW) {
            f[f.length - 1] = crc(f, f.length - 1);
        } else {
            int sum = 0;
            for (int i = 0; i < f.length - 1; i++) {
                sum += f[i] & 0xFF;
            }
            f[f.length - 1] = (byte) sum;
        }
        List<byte[]> l = new ArrayList<>();
        l.add(f);
        return l;
    }

    /** SAE J1850 CRC-8: polynomial 0x1D, initial FF, result inverted. */
    static byte crc(byte[] b, int n) {
        int crc = 0xFF;
        for (int i = 0; i < n; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x1D) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) (crc ^ 0xFF);
    }

    /**
     * CAN (ISO 15765-4): the frame is DLC, the identifier (2 bytes, or 4 when the DLC byte has bit 7
     * set), then PCI and data. The ECU answers on 7E8 (11 bit) or 18DAF110 (29 bit), single frames
     * or a first frame and consecutive frames, all 8 data bytes long.
     */
    private List<byte[]> onCan(byte[] frame) {
        List<byte[]> none = new ArrayList<>();
        boolean ext = (frame[0] & 0x80) != 0;
        if (ext != vehicle.protocol.extendedId()) {
            return none;
        }
        int idLen = ext ? 4 : 2;
        if (frame.length < idLen + 2) {
            return none;
        }
        long id = 0;
        for (int k = 1; k <= idLen; k++) {
            id = (id << 8) | (frame[k] & 0xFF);
        }
        boolean forUs = ext ? id == 0x18DB33F1L || id == 0x18DA10F1L : id == 0x7DF || id == 0x7E0;
        if (!forUs) {
            return none;
        }
        int d = 1 + idLen;
        int pci = frame[d] & 0xFF;
        byte[] request;
        switch (pci >> 4) {
            case 0: {
                int len = Math.min(pci & 0x0F, frame.length - d - 1);
                request = new byte[len];
                System.arraycopy(frame, d + 1, request, 0, len);
                segmented = null;
                break;
            }
            case 1: {
                segmentedLength = (pci & 0x0F) << 8 | (frame[d + 1] & 0xFF);
                segmented = new ByteArrayOutputStream();
                segmented.write(frame, d + 2, Math.max(0, frame.length - d - 2));
                List<byte[]> fc = new ArrayList<>();
                fc.add(canFrame(new byte[]{0x30, 0x00, 0x00}));
                return fc;
            }
            case 2: {
                if (segmented == null) {
                    return none;
                }
                segmented.write(frame, d + 1, Math.max(0, frame.length - d - 1));
                if (segmented.size() < segmentedLength) {
                    return none;
                }
                request = new byte[segmentedLength];
                System.arraycopy(segmented.toByteArray(), 0, request, 0, segmentedLength);
                segmented = null;
                break;
            }
            default:
                return none;
        }
        List<byte[]> frames = new ArrayList<>();
        for (byte[] m : vehicle.answer(request)) {
            if (m.length <= 7) {
                byte[] sf = new byte[8];
                sf[0] = (byte) m.length;
                System.arraycopy(m, 0, sf, 1, m.length);
                frames.add(canFrame(sf));
                continue;
            }
            byte[] ff = new byte[8];
            ff[0] = (byte) (0x10 | (m.length >> 8));
            ff[1] = (byte) m.length;
            System.arraycopy(m, 0, ff, 2, 6);
            frames.add(canFrame(ff));
            for (int pos = 6, sn = 1; pos < m.length; pos += 7, sn++) {
                byte[] cf = new byte[8];
                cf[0] = (byte) (0x20 | (sn & 0x0F));
                System.arraycopy(m, pos, cf, 1, Math.min(7, m.length - pos));
                frames.add(canFrame(cf));
            }
        }
        return frames;
    }

    /** A CAN frame of the ECU as the adapter reports it: 08, the identifier, 8 data bytes. */
    private byte[] canFrame(byte[] data) {
        boolean ext = vehicle.protocol.extendedId();
        byte[] id = ext ? new byte[]{0x18, (byte) 0xDA, (byte) 0xF1, 0x10} : new byte[]{0x07, (byte) 0xE8};
        byte[] f = new byte[1 + id.length + 8];
        f[0] = 0x08;
        System.arraycopy(id, 0, f, 1, id.length);
        System.arraycopy(data, 0, f, 1 + id.length, Math.min(8, data.length));
        return f;
    }

    // ------------------------------------------------------------------ link frames

    /** A link frame around payload, with the given packet id and the sum byte. */
    public static byte[] frame(int packetId, byte[] payload) {
        int len = payload.length;
        byte[] f = new byte[len + HEAD + 1];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) ~f[2];
        f[5] = (byte) ~f[3];
        f[6] = (byte) packetId;
        System.arraycopy(payload, 0, f, HEAD, len);
        int sum = 0;
        for (int i = 0; i < len + HEAD; i++) {
            sum += f[i];
        }
        f[len + HEAD] = (byte) sum;
        return f;
    }
}
