/*
 * One connection of the app to the stand-in VCI (StandInVci): reads the link frames that the app
 * writes, hands their payloads to the stand-in firmware and writes the reply frames back. Not the
 * real adapter.
 */
package standin.vci;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Frames are AA 55 LenHi LenLo ~LenHi ~LenLo PktID payload Sum; a reply carries the packet id of
 * its request. Bytes that do not start a valid frame are skipped.
 * <p>
 * On the Wi-Fi link the adapter's Wi-Fi module sits in front: a burst of '+' switches it between
 * transparent mode (frames pass) and AT mode (it answers "AT+OK" on entering AT mode and "TC+OK" on
 * going back; AT commands such as AT+SYSGPIOWRITE=13,0 get "+ok"). A burst or command ends when the
 * line is quiet.
 */
abstract class LinkSession implements Runnable {

    private final VciFirmware firmware;
    private final boolean wifiModule;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean atMode;

    LinkSession(VciFirmware firmware, boolean wifiModule) {
        this.firmware = firmware;
        this.wifiModule = wifiModule;
    }

    /** Reads what the app wrote: the count, 0 when the line has been quiet a moment, -1 at the end. */
    abstract int read(byte[] b) throws IOException;

    /** Writes bytes to the app. */
    abstract void write(byte[] b) throws IOException;

    abstract void close();

    @Override
    public void run() {
        byte[] b = new byte[4096];
        try {
            while (true) {
                int n = read(b);
                if (n < 0) {
                    break;
                }
                if (n > 0) {
                    pending.write(b, 0, n);
                    if (!wifiModule || !atMode) {
                        frames();
                    }
                } else if (wifiModule && pending.size() > 0) {
                    quiet();
                }
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            close();
        }
    }

    /** Takes the complete frames from the front of what was read and answers each. */
    private void frames() throws IOException {
        byte[] d = pending.toByteArray();
        int pos = 0;
        while (pos < d.length) {
            if ((d[pos] & 0xFF) != 0xAA) {
                if (wifiModule && d[pos] == '+') {
                    break; // a '+' burst: handled when the line is quiet
                }
                pos++;
                continue;
            }
            if (d.length - pos < VciFirmware.HEAD) {
                break;
            }
            if (d[pos + 1] != 0x55 || d[pos + 2] != (byte) ~d[pos + 4] || d[pos + 3] != (byte) ~d[pos + 5]) {
                pos++;
                continue;
            }
            int len = (d[pos + 2] & 0xFF) << 8 | (d[pos + 3] & 0xFF);
            if (d.length - pos < len + VciFirmware.HEAD + 1) {
                break;
            }
            byte[] payload = new byte[len];
            System.arraycopy(d, pos + VciFirmware.HEAD, payload, 0, len);
            int id = d[pos + 6] & 0xFF;
            pos += len + VciFirmware.HEAD + 1;
            byte[] reply = firmware.handle(payload);
            if (reply != null) {
                write(VciFirmware.frame(id, reply));
            }
        }
        keep(d, pos);
    }

    /** The line went quiet: a '+' burst or an AT command is complete. */
    private void quiet() throws IOException {
        byte[] d = pending.toByteArray();
        String text = new String(d, StandardCharsets.ISO_8859_1);
        if (!atMode && !text.startsWith("+")) {
            frames();
            return;
        }
        keep(d, d.length);
        if (text.replace("+", "").isEmpty()) {
            atMode = !atMode;
            write((atMode ? "AT+OK" : "TC+OK").getBytes(StandardCharsets.US_ASCII));
        } else if (atMode && text.startsWith("AT+")) {
            write("+ok".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private void keep(byte[] d, int from) {
        pending.reset();
        pending.write(d, from, d.length - from);
    }
}
