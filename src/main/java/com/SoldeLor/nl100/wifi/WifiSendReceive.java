/*
 * Keeps one TCP connection to the VCI and exchanges framed packets over it. createInstance builds
 * the shared instance and connects. Send wraps a payload in a header, a packet number and a
 * checksum, and Receive scans the input byte by byte for the reply whose packet number matches the
 * last send. SendWithoutPack and ReceiveWithoutCheck move raw bytes with no framing. An I/O
 * failure makes the operation rebuild the socket, and RunEnvironmentSetting.bluetoothConnection is
 * cleared if that rebuild fails; closeWifi tears everything down and drops the shared instance.
 */
package com.SoldeLor.nl100.wifi;

import android.content.Intent;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WifiSendReceive
{
    private static String TAG = "WifiSendReceive";
    private static WifiSendReceive wifiSendReceive;
	private Socket mSocket = null;
	/**
	 * Packet number stamped into byte 6 of each Send frame; as a byte it wraps after 256 frames,
	 * so 0xFF is followed by 0x00.
	 */
	byte packID = 0;
	/**
	 * Packet number of the last frame sent; both Receive methods drop frames whose byte 6 differs,
	 * unless runMCUFrame is set.
	 */
	byte sendPacketID = 0;
	/**
	 * Set by Send only when the payload is exactly 00 FE 08; Receive then accepts any packet
	 * number and writes sendPacketID into byte 6 of the returned frame.
	 */
	boolean runMCUFrame = false;
	/**
	 * Read timeout in milliseconds given to every socket this class opens; a read that blocks
	 * longer ends in SocketTimeoutException.
	 */
	private int timeout = 30 * 1000;
	/**
	 * When false, the next Send or SendWithoutPack rebuilds the socket before writing and sets it
	 * back to true.
	 */
	boolean bCreateNewScocket = true;

	private OutputStream os = null;
	private InputStream is = null;
	/**
	 * True while connectSocket runs; it makes reentrant calls return at once, and closeWifi waits
	 * for it to clear.
	 */
	private boolean socketConnecting;

    public boolean isSocketAvailable() {
        try
        {
            // Sends one urgent byte as a liveness probe; any exception, including one from a null
            // socket, counts as unavailable.
            mSocket.sendUrgentData(0xFF);
            return true;
        }catch (Exception e){
            return false;
        }
    }

	public static WifiSendReceive getInstance()
	{
		// Returns null before createInstance has run or after closeWifi.
		return wifiSendReceive;
	}

	public static void createInstance()
	{
		// Only the first call creates and connects; later calls keep the existing instance even if
		// its connection failed.
		if (wifiSendReceive == null)
		{
			wifiSendReceive = new WifiSendReceive();
			wifiSendReceive.connectSocket();
		}
	}

    public void closeWifi()
    {
        // Polls every 20 ms for at most 2 seconds while a connect is in progress; on timeout it
        // returns without closing anything and the shared instance stays set.
        long oldTime = System.currentTimeMillis();
        while (socketConnecting) {
            long timeNow = System.currentTimeMillis();
            if (timeNow - oldTime > 2000) {
                LogUtil.dt(TAG,"####关闭socket超时####");
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            os = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
        // Dropping the shared instance lets the next createInstance build a fresh object and
        // connect again.
        if (wifiSendReceive != null)
		{
			wifiSendReceive = null;
		}
        LogUtil.dt(TAG,"#####closeSocket外部#####");
    }

	/**
	 * Closes the streams before the socket and nulls each field so the null checks in Send and
	 * Receive see no connection; unlike closeWifi it neither waits nor drops the shared instance.
	 */
	private void closeSocket() {
        LogUtil.dt(TAG,"#####closeSocket内部#####");
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			os = null;
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			is = null;
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}

	private boolean connectSocket()
	{
        // A call made while another is connecting returns false without touching the socket.
        if (socketConnecting) return false;
        socketConnecting = true;
		// The VCI's address; the system properties nl100.vci.host/port point it elsewhere.
		String S,IP = System.getProperty("nl100.vci.host", "10.10.100.254");
		boolean done = false;
		int iPort=Integer.getInteger("nl100.vci.port", 8899);
		try
		{
			mSocket = new Socket(IP, iPort);
			mSocket.setSoTimeout(timeout);
			os = mSocket.getOutputStream();
			is = mSocket.getInputStream();
			done = true;
		}
		catch(SocketTimeoutException e)
		{
			S = e.getMessage();
			LogUtil.dt(TAG,"Socket Failed: 连接超时"+S);
		}
		catch (IOException e)
		{
			S = e.getMessage();
			LogUtil.dt(TAG,"Socket IOException: " + S);
		}
		// Success and failure each set the shared connection flag and broadcast their own action;
		// on failure the half-built socket and streams are closed.
		if (done)
		{
			RunEnvironmentSetting.bluetoothConnection=true;
			Intent intent = new Intent();
			intent.setAction("com.SoldeLor.nl100.action.bluetoothConnected");
			FlApplication.sInstance.sendBroadcast(intent);
			LogUtil.dt(TAG,"Connecting Successed");
		}
		else
		{
			closeSocket();
			Intent intent = new Intent();
			RunEnvironmentSetting.bluetoothConnection=false;
			intent.setAction("com.SoldeLor.nl100.action.socketIOException");
			FlApplication.sInstance.sendBroadcast(intent);
		}
		// Both exception types are caught above, so the flag is always cleared here and closeWifi
		// does not wait out its limit.
		socketConnecting = false;
		return done;
	}

	/** 重新创建scocket
	 * */
	private boolean CreateNewScocket() {
		// Rebuilds the connection without the socketConnecting guard or any broadcast, and
		// restores the 30-second read timeout; on IOException it returns false with os and is left
		// null.
		boolean done = true;
		try	{
			closeSocket();
            String IP = System.getProperty("nl100.vci.host", "10.10.100.254");
            int iPort=Integer.getInteger("nl100.vci.port", 8899);
            mSocket = new Socket(IP, iPort);
			mSocket.setSoTimeout(timeout);
			os = mSocket.getOutputStream();
			is = mSocket.getInputStream();
			LogUtil.it(TAG, " CreateNewScocket success");
          } catch (IOException e) {
			done = false;
			LogUtil.dt(TAG, " CreateNewScocket::IOException1: " + e.getMessage());
		}
		return done;
	}

	public boolean SendWithoutPack(byte[] bySendBuffer, int iLength)
	{
		LogUtil.it(TAG, " try send data...");
        if(mSocket == null || bCreateNewScocket == false){
            CreateNewScocket();
            bCreateNewScocket = true;
        }
        try
        {
            if (os == null) return false;
            // Byte 6 of the caller's prebuilt frame becomes the packet number Receive matches, so
            // the buffer must hold at least 7 bytes.
            sendPacketID = bySendBuffer[6];
            LogUtil.it(TAG, " send data...");
            os.write(bySendBuffer, 0, iLength);
            os.flush();
        } catch (SocketTimeoutException e)
		{
			return false;
		} catch (IOException e)	{
			// Every write failure returns false; the reconnect only prepares later calls, and only
			// a failed reconnect clears the connection flag.
			if (CreateNewScocket() == false) {
				RunEnvironmentSetting.bluetoothConnection = false;
				return false;
			}
			return false;
		}
		return true;
	}

	public boolean Send(byte[] bySendBuffer, int iLength)
	{
		LogUtil.it(TAG, " try send data...");
        if(mSocket == null || bCreateNewScocket == false){
        	CreateNewScocket();
        	bCreateNewScocket = true;
        }
		if (os == null) return false;
		byte bySum;
		int iPosition;
		// A frame is the payload plus 8 bytes, so this 512-byte buffer fits payloads of at most
		// 504 bytes.
		byte[] bySent = new byte[512];
		// Reset on every Send, so only the most recent send decides whether Receive skips the
		// packet-number check.
		runMCUFrame = false;
		bySent[0] = (byte) 0xAA;
		bySent[1] = 0x55;
		// Bytes 2 to 5 hold the big-endian length and then its bitwise complement, which Receive
		// checks; for iLength 3 they are 00 03 FF FC.
		bySent[2] = (byte) (iLength >> 8);
		bySent[3] = (byte) (iLength);
		bySent[4] = (byte) (~bySent[2]);
		bySent[5] = (byte) (~bySent[3]);
		// Post-increment stamps the current number and advances the counter for the next frame.
		bySent[6] = packID++;
		sendPacketID = bySent[6];
		if (iLength == 3) {
			if (bySendBuffer[0] == 0x00
					&& bySendBuffer[1] == (byte) 0xfe
					&& bySendBuffer[2] == 0x08) {
				LogUtil.it(TAG, " runMCUFrame");
				runMCUFrame = true;
			}
		}

		for (iPosition = 0; iPosition < (iLength); iPosition++) {
			bySent[iPosition + 7] = bySendBuffer[iPosition];
		}
		bySum = 0;
		// The checksum is the low 8 bits of the sum of all header and payload bytes; AA 55 00 01
		// FF FE 00 with payload 05 sums to 770 (0x302), giving 0x02.
		for (iPosition = 0; iPosition < (iLength + 7); iPosition++) {
			bySum += bySent[iPosition];
		}
		bySent[iLength + 7] = bySum;
		try
		{
			LogUtil.it(TAG, " send data...");
			os.write(bySent,0,iLength+8);
			os.flush();
        } catch (IOException e) {
			LogUtil.dt(TAG, "send failed");
			// The frame is not written again, so this returns false even if the reconnect
			// succeeds.
			if (CreateNewScocket() == false) {
				RunEnvironmentSetting.bluetoothConnection = false;
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the frame length on success, 0 when WaitCommPacketMaxTime passes or a read times
	 * out, and -1 when there is no stream or after an I/O error, whether or not the reconnect
	 * works.
	 */
	public int Receive(byte[] bConnect)
	{
		if (is == null) return -1;
		LogUtil.it(TAG, " try Receive data...");
		byte[] by = new byte[1];
		byte[] pack = new byte[2];
		byte packIndex = 0;
		int iPosition = 0;
		int iReceiveLength = 0;
		int iRuntime = 0;
		byte bySum;
		long oldTime;
		try
		{
			if (mSocket == null) return -1;
			LogUtil.it(TAG, " start Receive data...");
			oldTime = System.currentTimeMillis();
			while (true)
			{
				long timeNow = System.currentTimeMillis();
				// The limit is checked only between single-byte reads, so one blocked read can
				// overrun it by up to the socket read timeout.
				if (timeNow - oldTime > RunEnvironmentSetting.WaitCommPacketMaxTime) {
					LogUtil.dt(TAG, " Receive timeout!");
					return 0;
				}

				iRuntime = is.read(by, 0, 1);
                // At end of stream read returns -1, which is handled as a lost connection.
                if (iRuntime < 0) throw new IOException("end of stream");
                if (iRuntime <= 0) continue;
				// pack holds the last two bytes read, and this window slides one byte at a time to
				// find the AA 55 header.
				pack[0] = pack[1];
				pack[1] = by[0];
				if (packIndex == 0) {
					if ((pack[0] == (byte) 0xAA) && (pack[1] == (byte) 0x55)) {
						bConnect[0] = (byte) 0xAA;
						bConnect[1] = (byte) 0x55;
						iPosition = 2;
						packIndex = 1;
					}
				} else {
					bConnect[iPosition++] = by[0];
					// Once bytes 0 to 6 are in, the length, its complement and the packet number
					// are checked; any failure drops back to searching for AA 55.
					if ((7 == iPosition)) {
						iReceiveLength = ((bConnect[2] & 0x000000ff) << 8)
								+ (bConnect[3] & 0x000000ff);

						LogUtil.it(TAG, " 内容长度: iReceiveLength=" + iReceiveLength
								+ String.format(", %02X%02X", bConnect[2], bConnect[3]));

						// Rejecting a zero length or a frame longer than bConnect keeps the later
						// writes inside the buffer.
						if (iReceiveLength < 1 || iReceiveLength + 8 > bConnect.length) {
							LogUtil.dt(TAG, " 检查内容长度错误: iReceiveLength=" + iReceiveLength);
							packIndex = 0;
							continue;
						}

						if (!((bConnect[2] == (byte) ~bConnect[4]) && (bConnect[3] == (byte) ~bConnect[5]))) {
							LogUtil.dt(TAG, " 检查长度标志");
							packIndex = 0;
							continue;
						}
						if (!runMCUFrame && bConnect[6] != sendPacketID) {
							LogUtil.dt(TAG, " sendPacketID错误:" + String.format("%02x", bConnect[6]));
							packIndex = 0;
							continue;
						}

					}

					// A frame is complete after 7 header bytes, the payload and 1 checksum byte; a
					// length of 3 completes at iPosition 11.
					if (iPosition == iReceiveLength + 8) {
						bySum = 0;
						for (int i = 0; i < iPosition - 1; i++) {
							bySum = (byte) (bySum + bConnect[i]);
						}
						// A checksum mismatch is only logged; the frame is still returned.
						if (bySum != bConnect[iPosition - 1]) {
							LogUtil.dt(TAG, " bySum=" + bySum + ",bConnect[iPosition - 1]" + bConnect[iPosition - 1]);
							LogUtil.dt(TAG, " 校验和错误，iPosition="+iPosition+"iReceiveLength+8=" + iReceiveLength);
						}
						// A frame matching this pattern is not returned; it restarts the header
						// search and the timeout window, so the total wait can exceed the limit.
						if ((iReceiveLength == 4) && (bConnect[5] == -1)
								&& (bConnect[6] == -1)) {
							packIndex = 0;
							oldTime = System.currentTimeMillis();
							LogUtil.dt(TAG, " 等待帧");
							continue;
						}
						if (runMCUFrame)
						{
							// Overwrites the reply's own number so the caller sees the number it
							// sent.
							bConnect[6] = sendPacketID;
						}
						return iPosition;
					}
				}
			}
		} catch (SocketTimeoutException e)
		{
			LogUtil.dt(TAG, "SocketTimeoutException2: " + e.getMessage());
		} catch (IOException e)
		{
			LogUtil.dt(TAG, "IOException1: " + e.getMessage());
			// Rebuilding here lets the next call read from a new connection; this call returns -1
			// either way.
			if (CreateNewScocket() == false) {
				RunEnvironmentSetting.bluetoothConnection = false;
				return -1;
			}
			return -1;
		}

		return 0;
	}

	/**
	 * Same framing, checks and return values as Receive(byte[]), with the overall wait set by
	 * timeOut in milliseconds instead of WaitCommPacketMaxTime.
	 */
	public int Receive(byte[] bConnect,int timeOut) {
		if (is == null) return -1;
		LogUtil.it(TAG, " try Receive data...");
		byte[] by = new byte[1];
		byte[] pack = new byte[2];
		byte packIndex = 0;
		int iPosition = 0;
		int iReceiveLength = 0;
		int iRuntime = 0;
		byte bySum;
		long oldTime;
		try {
			if(mSocket == null) return  -1;
			LogUtil.it(TAG, " start Receive data...");
			oldTime = System.currentTimeMillis();
			while (true) {
				long timeNow = System.currentTimeMillis();
				if (timeNow - oldTime > timeOut) {
					LogUtil.dt(TAG, " Receive timeout!");
					return 0;
				}
				iRuntime = is.read(by, 0, 1);
				if (iRuntime < 0) throw new IOException("end of stream");
				if (iRuntime > 0) {
					pack[0] = pack[1];
					pack[1] = by[0];
					if (packIndex == 0) {
						if ((pack[0] == (byte) 0xAA) && (pack[1] == (byte) 0x55)) {
							bConnect[0] = (byte) 0xAA;
							bConnect[1] = (byte) 0x55;
							iPosition = 2;
							packIndex = 1;
						}
					} else {
						bConnect[iPosition++] = by[0];
						if ((7 == iPosition)) {
							iReceiveLength = ((bConnect[2] & 0x000000ff) << 8)
									+ (bConnect[3] & 0x000000ff);

							LogUtil.it(TAG, " 内容长度: iReceiveLength=" + iReceiveLength
									+ String.format(", %02X%02X", bConnect[2], bConnect[3]));

							if (iReceiveLength < 1 || iReceiveLength + 8 > bConnect.length) {
								LogUtil.dt(TAG, " 检查内容长度错误: iReceiveLength=" + iReceiveLength);
								packIndex = 0;
								continue;
							}

							if (!((bConnect[2] == (byte) ~bConnect[4]) && (bConnect[3] == (byte) ~bConnect[5]))) {
								LogUtil.dt(TAG, " 检查长度标志");
								packIndex = 0;
								continue;
							}
							if (!runMCUFrame && bConnect[6] != sendPacketID) {
								LogUtil.dt(TAG, " sendPacketID错误:" + String.format("%02x", bConnect[6]));
								packIndex = 0;
								continue;
							}

						}

						if (iPosition == iReceiveLength + 8) {
							bySum = 0;
							for (int i = 0; i < iPosition - 1; i++) {
								bySum = (byte) (bySum + bConnect[i]);
							}
							if (bySum != bConnect[iPosition - 1]) {
								LogUtil.dt(TAG, " bySum=" + bySum + ",bConnect[iPosition - 1]" + bConnect[iPosition - 1]);
								LogUtil.dt(TAG, " 校验和错误，iPosition="+iPosition+"iReceiveLength+8=" + iReceiveLength);
							}
							if ((iReceiveLength == 4) && (bConnect[5] == -1)
									&& (bConnect[6] == -1)) {
								packIndex = 0;
								oldTime = System.currentTimeMillis();
								LogUtil.dt(TAG, " 等待帧");
								continue;
							}
							if (runMCUFrame) {
								bConnect[6] = sendPacketID;
							}
							return iPosition;
						}
					}
				}
			}
		} catch (SocketTimeoutException e) {
		} catch (IOException e) {
			LogUtil.dt(TAG, "IOException1: " + e.getMessage());
			if (CreateNewScocket() == false) {
				RunEnvironmentSetting.bluetoothConnection = false;
				return -1;
			}
			return -1;
		}

		// Also reached after a SocketTimeoutException, which is swallowed above and reported as a
		// timeout.
		return 0;
	}

	/**
	 * Returns what a single read gives, with no framing or checks: the byte count, -1 at end of
	 * stream or after an I/O error, and 0 on timeout.
	 */
	public int ReceiveWithoutCheck(byte[] bConnect)
	{
		if (is == null) return -1;
		LogUtil.it(TAG, " try Receive data...");
		int iPosition = 0;
		try
		{
			// This timeout stays on the socket for later Receive calls until CreateNewScocket
			// restores the 30-second value.
			mSocket.setSoTimeout(RunEnvironmentSetting.WaitCommPacketMaxTime);
			LogUtil.it(TAG, " start Receive data...");

			iPosition = is.read(bConnect);
		} catch (SocketTimeoutException e)
		{
		} catch (IOException e)
		{
			LogUtil.dt(TAG, "IOException2: "+e.getMessage());
			if (CreateNewScocket() == false) {
				RunEnvironmentSetting.bluetoothConnection = false;
			}
			return -1;
		}
		return iPosition;
	}
}
