package com.SoldeLor.nl100.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.SoldeLor.nl100.activity.TestActivity;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ReadByteDataStream;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.linklayer.CBinaryGroup;
import com.SoldeLor.nl100.command.linklayer.FilterOrLengthRecognise;
import com.SoldeLor.nl100.command.linklayer.LinkWithEcuObd;
import com.SoldeLor.nl100.command.linklayer.SendFrameObd;
import com.SoldeLor.nl100.command.utils.CBinary;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.wifi.WifiSendReceive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import standin.vci.StandInVci;
import standin.vci.VciFirmware;

/**
 * The rules of the link that the VCI jobs rest on: how a frame is built, replies whose length
 * bytes are 0x80 or more, requests and answers of several CAN frames, and a request that gets no
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {

    private static final byte[] KEY = {0x01, (byte) 0xE0, (byte) 0xF0};

    @Before
    public void setUp() throws Exception {
        LinkRig.setUp();
    }

    @After
    public void tearDown() {
        RunEnvironmentSetting.WaitCommPacketMaxTime = 10000;
        ReflectionHelpers.setStaticField(ReadByteDataStream.class, "mReadByteDataStream", null);
        LinkRig.tearDown();
    }

    @Test
    public void framesCarryLengthComplementPacketIdAndSum() throws Exception {
        // Wi-Fi: what the app writes to the VCI's socket.
        try (ServerSocket vci = wifiLinkToOwnVci()) {
            try (Socket link = vci.accept()) {
                CommData.getInstance().Write(KEY, KEY.length);
                assertFrame(read(link.getInputStream(), 11));
            }
        }
        // Classic Bluetooth: what the app writes to the RFCOMM socket.
        Config.LINK_TYPE = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1B:10:00:00:12");
        BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        ReadByteDataStream.getReadByteDataStream().setBluetoothSocket(socket);
        CommData.getInstance().Write(KEY, KEY.length);
        assertFrame(read(shadowOf(socket).getOutputStreamSink(), 11));
    }

    @Test
    public void answerWithLengthBytesOf0x80AndMoreIsReadWhole() {
        connectAndFindTheEcu();
        // MID 01 holds ten O2 sensor tests: 91 bytes in 14 CAN frames, a VCI reply of 171 bytes.
        assertEquals("4601010A0B8F0000FFFF", answer("0601").substring(0, 20));
        assertEquals(91 * 2, answer("0601").length());
    }

    @Test
    public void requestAndAnswerOfSeveralCanFrames() {
        connectAndFindTheEcu();
        // Nine request bytes go out as a first and a consecutive frame; 14 answer bytes come back in two.
        assertEquals("420C000FA00D00280500820400" + "64", answer("020C000D0005000400"));
    }

    @Test
    public void requestWithoutAnswerEndsAfterTheWaitTime() {
        // BLE link (serials other than Wi-Fi ones), nothing connected: the VCI never answers.
        Config.LINK_TYPE = 4;
        RunEnvironmentSetting.WaitCommPacketMaxTime = 300;
        long start = System.currentTimeMillis();
        CommData.getInstance().Write(new byte[]{0x00, 0x02, (byte) 0xFF}, 3);
        assertEquals(-1, CommData.getInstance().Read(new byte[400], null));
        long waited = System.currentTimeMillis() - start;
        assertTrue("waited " + waited, waited >= 300 && waited < 3000);
    }

    @Test
    public void linkClosedByTheVciEndsTheWaitAtOnce() throws Exception {
        try (ServerSocket vci = wifiLinkToOwnVci()) {
            vci.accept().close();
        }
        long start = System.currentTimeMillis();
        assertEquals(-1, CommData.getInstance().Read(new byte[400], null));
        long waited = System.currentTimeMillis() - start;
        assertTrue("waited " + waited, waited < 3000);
    }

    @Test
    public void batchedCommandsFollowEachOther() throws Exception {
        RunEnvironmentSetting.WaitCommPacketMaxTime = 300;
        try (ServerSocket vci = wifiLinkToOwnVci()) {
            try (Socket link = vci.accept()) {
                LinkWithEcuObd layer = new LinkWithEcuObd();
                layer.Begin();
                layer.VoltageHighLowTime((short) 3, (short) 300);
                layer.SetNegativeHandleMethod(3, 0x7f, 5, 0x78, 1);
                layer.SetNegativeHandleMethod((char) 3, (char) 0x7f, (char) 5, (char) 0x78, (char) 1, (short) 100);
                layer.KeepLink((short) 0, null);
                layer.End();
                // One frame: the level times, then the keep-link command; the negative-answer
                // settings (both forms) are not batched.
                byte[] f = read(link.getInputStream(), 7 + 13 + 1);
                assertArrayEquals(new byte[]{0x02, 0x03, 0x03, (byte) 0xFF, 0x01, 0x2C, 0x02, 0x01, 0x00, 0x03, 0x00, 0x00, 0x00},
                        java.util.Arrays.copyOfRange(f, 7, 20));
            }
        }
    }

    /**
     * Replies as the VCI sends them: each frame of a batched answer keeps its own bytes, a request
     * without an answer returns no frames, and each flow-control frame goes out once.
     */
    @Test
    public void repliesAndFlowControlAsTheVciSendsThem() throws Exception {
        RunEnvironmentSetting.WaitCommPacketMaxTime = 300;
        try (ServerSocket vci = wifiLinkToOwnVci(); Socket link = vci.accept()) {
            LinkWithEcuObd layer = new LinkWithEcuObd();
            SendFrameObd request = new SendFrameObd();
            request.assignmentBin(new CBinary("0x07DF020100", 5));
            FutureTask<byte[]> vciSide = vciAnswers(link, 0, 1, 2, 2, 0x41, 0x01, 2, 0x41, 0x02);
            layer.Begin();
            layer.SendReceive(request);
            CBinaryGroup two = layer.End().GetAt(0);
            vciSide.get();
            assertEquals(2, two.size());
            assertEquals(0x01, two.get(0).GetAt(1));
            assertEquals(0x02, two.get(1).GetAt(1));

            vciSide = vciAnswers(link);
            assertEquals(0, layer.SendReceive(request).size());
            vciSide.get();

            FilterOrLengthRecognise filter = new FilterOrLengthRecognise();
            filter.SetCanFilterMode((short) 3, (short) 16, (short) 4);
            SendFrameObd flow = new SendFrameObd();
            // The reply count of a new frame is a default that the app's links change.
            short linkDefault = flow.SetDefaultReceiveFrameNumber((short) 1);
            flow.assignmentBin(new CBinary("0x07E03000", 4));
            flow.SetDefaultReceiveFrameNumber(linkDefault);
            SendFrameObd.COneSendFrame second = flow.new COneSendFrame();
            ((CBinary) ReflectionHelpers.getField(second, "m_binSendCmd")).CopyCBinary(new CBinary("0x07E13000", 4));
            flow.add(second);
            vciSide = vciAnswers(link, 0, 0);
            layer.SetAutoSendContinuedFrame(filter, flow);
            assertArrayEquals(new byte[]{0x02, 0x0E, 0x01, 0x03, 0x04, 0x03, 0x02, 0x10, 0x04, 0x02,
                    0x04, 0x07, (byte) 0xE0, 0x30, 0x00, 0x01, 0x04, 0x07, (byte) 0xE1, 0x30, 0x00, 0x00}, vciSide.get());
        }
    }

    /** The test screen's command text: hex pairs after a two-character prefix. */
    @Test
    public void hexTextBecomesItsBytes() {
        assertArrayEquals(new byte[]{0x4E, 0x2B, 0x41}, new TestActivity().parseHexStringToBytes("0x4e2b41"));
    }

    /** The app's Wi-Fi link, opened to a VCI socket of the test's own; the caller accepts it. */
    private static ServerSocket wifiLinkToOwnVci() throws Exception {
        ServerSocket vci = new ServerSocket(0);
        System.setProperty("nl100.vci.port", String.valueOf(vci.getLocalPort()));
        Config.LINK_TYPE = 1;
        WifiSendReceive.createInstance();
        return vci;
    }

    /**
     * The VCI's side, on its own thread: reads the app's next frame, answers it with the payload
     * (if any) under the frame's packet id, and gives the frame's payload.
     */
    private static FutureTask<byte[]> vciAnswers(Socket link, int... reply) {
        FutureTask<byte[]> task = new FutureTask<>(() -> {
            byte[] head = read(link.getInputStream(), 7);
            int len = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
            byte[] payload = java.util.Arrays.copyOf(read(link.getInputStream(), len + 1), len);
            if (reply.length == 0) {
                return payload;
            }
            byte[] answer = new byte[reply.length];
            for (int i = 0; i < reply.length; i++) {
                answer[i] = (byte) reply[i];
            }
            link.getOutputStream().write(VciFirmware.frame(head[6], answer));
            return payload;
        });
        new Thread(task).start();
        return task;
    }

    private static void connectAndFindTheEcu() {
        Config.LINK_TYPE = 1;
        WifiSendReceive.createInstance();
        assertTrue(RunEnvironmentSetting.bluetoothConnection);
        CBinary ecus = new CBinary();
        assertEquals(1, BasicDiagnosticUnitObd.GetInstance().OBDIIGetECUIDs(new Handler(Looper.getMainLooper()), ecus));
        assertEquals(0xE8, ecus.GetAt(0));
    }

    /** The answer of the ECU to a request, as hex text. */
    private static String answer(String request) {
        CBinaryGroup out = new CBinaryGroup();
        BasicDiagnosticUnitObd.GetInstance().SendReceiveCmd(new CBinary("0x" + request, request.length() / 2), out);
        assertEquals(1, out.size());
        return out.ToString(0).toUpperCase();
    }

    /** AA 55, length, its complement, a packet id, the payload, the low byte of the sum of all before. */
    private static void assertFrame(byte[] f) {
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x00, 0x03, (byte) 0xFF, (byte) 0xFC}, java.util.Arrays.copyOf(f, 6));
        assertArrayEquals(KEY, java.util.Arrays.copyOfRange(f, 7, 10));
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += f[i];
        }
        assertEquals((byte) sum, f[10]);
    }

    private static byte[] read(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        for (int got = 0; got < n; ) {
            int r = in.read(b, got, n - got);
            assertTrue(r > 0);
            got += r;
        }
        return b;
    }
}
