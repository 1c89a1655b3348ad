/*
 * BLE side of the stand-in VCI (StandInVci), for Robolectric tests and the start command only. It
 * is not a Bluetooth stack: through Robolectric's Bluetooth shadows it plays the VCI's BLE module,
 * a peripheral that advertises under its name (vci.json "bleName"), accepts the app's GATT
 * connection, offers the serial service that the app looks for (service FFE0, characteristic FFE1
 * written and notified, with its client configuration descriptor 2902) and answers each frame
 * written to FFE1 with notifications that carry the stand-in firmware's reply frames.
 */
package standin.vci;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Use: StandInVciBle.start() (it starts StandInVci too when that does not run) ... stop().
 * <p>
 * The app scans with BluetoothAdapter.startLeScan, whose callbacks Robolectric keeps in its adapter
 * shadow rather than in the LE scanner's: the module advertises on its own thread, outside the
 * app's process, and each advertising interval it is reported to those callbacks on the main
 * looper, as Android does, until a link is up. The app's GATT connection to the module's address
 * reaches it through the device shadow's connection interceptor; the module then accepts it from
 * its own thread (Android's binder thread), which also carries the link: what the app writes to
 * FFE1 is taken from the characteristic writes it sees, and the reply frames go back as
 * notifications of at most 20 bytes, once the app has enabled them in the descriptor.
 */
public final class StandInVciBle {

    private static final String ADDRESS = "C0:1B:10:00:00:11";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Bytes of one notification: the default ATT MTU (23) less its header. */
    private static final int PIECE = 20;
    private static final long ADVERTISING_INTERVAL_MS = 500;
    private static final int RSSI = -60;

    private static volatile StandInVciBle running;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    /** Advertising data: flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private final byte[] advertisement;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Thread advertising = new Thread(this::advertise, "standin-vci-ble-advertising");
    private volatile Link link;

    /** One advertisement, as the phone's scanner reports it to the app's scans. */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (link == null) {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, RSSI, advertisement);
                }
            }
        }
    };

    private StandInVciBle(String name) {
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        ad.write(n.length + 1);
        ad.write(0x09);
        ad.write(n, 0, n.length);
        advertisement = ad.toByteArray();
    }

    /** Starts advertising, with StandInVci behind it; does nothing if it runs. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        StandInVci.start();
        running = new StandInVciBle(StandInVci.get().bleName);
        running.advertising.setDaemon(true);
        running.advertising.start();
    }

    public static synchronized void stop() {
        StandInVciBle s = running;
        running = null;
        if (s == null) {
            return;
        }
        s.advertising.interrupt();
        s.main.removeCallbacks(s.report);
        shadowOf(s.device).setGattConnectionInterceptor(null);
        Link l = s.link;
        if (l != null) {
            l.close();
        }
    }

    /**
     * Each advertising interval while no link is up, one advertisement for the main looper; none
     * while one is still waiting there (a killed process's waiting one is dropped with its queue).
     */
    private void advertise() {
        while (running == this) {
            if (link == null && !main.hasCallbacks(report)) {
                main.post(report);
            }
            try {
                Thread.sleep(ADVERTISING_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The app's GATT connection to the module: its services are offered and the link accepted. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(serial);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        Link l = new Link(gatt, serial, shadow.getGattCallback());
        shadow.setGattCallback(l);
        link = l;
        Thread t = new Thread(l, "standin-vci-ble");
        t.setDaemon(true);
        t.start();
    }

    /**
     * One GATT link: the module's side of it (run, the LinkStreams of its session), and the app's
     * callback, which the module stands in front of to see what the app writes.
     */
    private final class Link extends BluetoothGattCallback implements Runnable, StandInVci.LinkStreams {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCharacteristic serial;
        private final BluetoothGattCallback app;
        private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        private volatile boolean notifying;
        private volatile boolean ended;

        Link(BluetoothGatt gatt, BluetoothGattCharacteristic serial, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.serial = serial;
            this.app = app;
        }

        @Override
        public void run() {
            try {
                shadow.notifyConnection(ADDRESS);
                StandInVci.session(this).run();
            } finally {
                if (link == this) {
                    link = null;
                }
            }
        }

        @Override
        public int read(byte[] b) throws IOException {
            if (ended || shadow.isClosed() || !shadow.isConnected()) {
                return -1;
            }
            byte[] d;
            try {
                d = written.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            if (d == null) {
                return 0;
            }
            System.arraycopy(d, 0, b, 0, d.length);
            return d.length;
        }

        /** A reply frame, as notifications of FFE1 (none while the app has not enabled them). */
        @Override
        public void write(byte[] frame) {
            for (int offset = 0; notifying && !ended && offset < frame.length; offset += PIECE) {
                byte[] piece = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + PIECE));
                serial.setValue(piece);
                app.onCharacteristicChanged(gatt, serial, piece);
            }
        }

        @Override
        public void close() {
            ended = true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ended = true;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == serial && characteristic.getValue() != null) {
                written.add(characteristic.getValue().clone());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }
    }
}
