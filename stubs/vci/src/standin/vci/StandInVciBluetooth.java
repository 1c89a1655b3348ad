/*
 * Classic Bluetooth side of the stand-in VCI (StandInVci), for Robolectric tests only. It is not a
 * Bluetooth stack: it pairs a device named as the VCI's serial with Robolectric's Bluetooth adapter
 * shadow, and a Bluetooth socket shadow joins the RFCOMM socket that the app opens to that device
 * to the stand-in's firmware.
 */
package standin.vci;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Collections;

/**
 * Use: StandInVci.start(); StandInVciBluetooth.pair("nb10000011"); and list
 * StandInVciBluetooth.Socket in the test's {@code @Config(shadows = ...)}.
 */
public final class StandInVciBluetooth {

    private static final String ADDRESS = "00:1B:10:00:00:11";
    private static String pairedName;

    private StandInVciBluetooth() {
    }

    /** Makes a device named name the one bonded device of the (enabled) default adapter. */
    public static BluetoothDevice pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        pairedName = name;
        return device;
    }

    /**
     * Socket shadow: once the app's socket to the paired device connects, what the app writes goes
     * to the stand-in and its answers come back on the socket's input stream.
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @RealObject
        private BluetoothSocket real;

        @Override
        @Implementation
        protected void connect() throws IOException {
            super.connect();
            BluetoothDevice device = real.getRemoteDevice();
            if (device == null || pairedName == null || !pairedName.equals(device.getName())) {
                return;
            }
            final PipedInputStream fromApp = getOutputStreamSink();
            LinkSession l = StandInVci.session(new StandInVci.LinkStreams() {
                @Override
                public int read(byte[] b) throws IOException {
                    if (!isConnected()) {
                        return -1;
                    }
                    int n = fromApp.available();
                    if (n == 0) {
                        sleep();
                        return 0;
                    }
                    return fromApp.read(b, 0, Math.min(n, b.length));
                }

                @Override
                public void write(byte[] b) throws IOException {
                    // A pipe refuses data while the thread that read it last has ended; the app
                    // reads from a new thread each time, so the answer waits for it (up to 10 s).
                    for (int tries = 0; ; tries++) {
                        try {
                            getInputStreamFeeder().write(b);
                            getInputStreamFeeder().flush();
                            return;
                        } catch (IOException e) {
                            if (!isConnected() || tries > 500) {
                                throw e;
                            }
                            sleep();
                        }
                    }
                }

                @Override
                public void close() {
                }
            });
            Thread t = new Thread(l, "standin-vci-bt");
            t.setDaemon(true);
            t.start();
        }

        private static void sleep() {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
