/*
 * Moves framed packets between the app and a diagnostic device over one of several links chosen by
 * Config.LINK_TYPE. Links 3 and 4 are callback based: the constructor registers a receiver that
 * reassembles incoming chunks into whole frames and queues them, and the Read methods take from
 * that queue. Other links read a socket InputStream directly. Write frames a payload as AA 55,
 * length, inverted length, packet ID, payload, checksum, and on links 3 and 4 it first arms a
 * timer that queues a dummy reply if nothing arrives. Callers are expected to call Write, then
 * Read or ReadForResult, against the single shared instance.
 */
package com.SoldeLor.nl100.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bean.CommData;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.wifi.WifiSendReceive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton. Its receive state, queue and timer are shared by the link callback
 * thread, the timer thread and the caller of Read.
 */
public class ReadByteDataStream {
	private static final String TAG = "ReadByteDataStream";
	private static ReadByteDataStream mReadByteDataStream;

	// BlueTooth data socket for communication
	private BluetoothSocket mSocket;

	/**
	 * Response timer armed by initTask and cancelled once data arrives or reassembly resets.
	 */
	private Timer mTimer;
	/**
	 * Reassembly state for the callback: collected bytes, bytes seen so far, and the expected
	 * frame size (0 means no frame header seen yet).
	 */
	private List<Byte> mResult;
	private int mLength;
	private int mTotalLength;

	/**
	 * Frame header size: two flag bytes, two length bytes, two inverted length bytes and the
	 * packet ID.
	 */
	private static int HEADLEN = 7;
	private static int HEADFLAG_0 = 170;
	private static int HEADFLAG_1 = 85;
	private int[] headArray = new int[HEADLEN];
	/**
	 * Incremented by every Write; wraps from 127 to -128 as a byte.
	 */
	private byte packetID = 0;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	public static int lengthToECU;
	/**
	 * Receive buffer filled by ReadForResult. On links 3 and 4 it is replaced by the queued array,
	 * so its size then matches that frame.
	 */
	public static byte[] buffer;
	/**
	 * Raw outgoing bytes for WriteToECU; callers fill it and set lengthToECU, which must not
	 * exceed its 4101 bytes.
	 */
	public static byte[] writeToECU;
	private static int lengFromECU;
	/**
	 * Created only when the link type is 3 or 4 at construction; on other links it stays null.
	 */
	private BleBlockingQueue dataQueue=null;

	/**
	 * Returns a new array holding bt1 followed by bt2; for lengths 3 and 2 the result has 5 bytes,
	 * with bt2 starting at index 3.
	 */
	public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
		byte[] bt3 = new byte[bt1.length + bt2.length];
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
		return bt3;
	}

	/**
	 * Method_Name	: getReadByteDataStream <br>
	 * @return ReadByteDataStream instance
	 * Description	: Get ReadByteDataStream instance
	 */
	public static ReadByteDataStream getReadByteDataStream() {
		// The instance is built lazily on first use, so Config.LINK_TYPE must already be set then,
		// because the constructor decides whether to wire the receive callback.
		if (mReadByteDataStream == null) {
			synchronized (ReadByteDataStream.class) {
				mReadByteDataStream = new ReadByteDataStream();
			}
		}
		return mReadByteDataStream;
	}

	/**
	 * Drops any partial frame and stops the response timer, so the next chunk is treated as a
	 * possible frame start.
	 */
	private void initResult()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		mLength = 0;
		mTotalLength = 0;
		mResult = new ArrayList<>();
	}

	private ReadByteDataStream(){
		buffer = new byte[8000];
		writeToECU = new byte[4101];
		if(Config.LINK_TYPE == 3 || Config.LINK_TYPE == 4){
			dataQueue = new BleBlockingQueue(0);
			DeviceControlManager.instance().setBletoothReadCallback(new DeviceControlManager.BletoothReadCallback() {
				@Override
				public void receive(byte[] dd) {

					{
						String ccc = new String();
						for (byte d: dd
						) {
							ccc += String.format("0x%02x ",d);
						}
						LogUtil.it("tomas","result " + ccc);
					}



					// The chunk is counted before the header check, so mLength already includes
					// the header chunk when the total is computed.
					mLength += dd.length;
					//check head is receive when not receive total length
					if(mTotalLength == 0)
					{
						try {
							int i = dd[0] & 0xff;
							int j = dd[1] & 0xff;
							if ((i == 170 || i == -86) && (j == 85 || j == 85)) {
								LogUtil.it("lina_debug", "receive head");
								String s = String.format("%02x", dd[2]);
								int h = Integer.parseInt(s, 16);
								s = String.format("%02x", dd[3]);
								int l = Integer.parseInt(s, 16);
								mTotalLength = h * 256 + l + 8;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}


					// Data that does not belong to a frame is queued as is, after resetting state.
					if(mTotalLength == 0) {
						CommData result = new CommData(dd);
						try {
							initResult();
							dataQueue.put(result);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					}


					// Example: a 13-byte frame arriving as 8 and 5 bytes is collected after the
					// first chunk (8 < 13) and completed by the second (13 is not greater than
					// 13).
					if(mTotalLength > mLength){
						//not receive finish need collect data
						for ( byte b: dd) {
							mResult.add(b);
						}
					}else{
						//receive finish
						for ( byte b: dd) {
							mResult.add(b);
						}
						byte[] bytes = new byte[mResult.size()];
						for (int i = 0; i < mResult.size(); i++) {
							bytes[i] = mResult.get(i);
						}
						CommData result = new CommData(bytes);
						//put result
						try {
							{
								String c = new String();
								for (byte media: mResult
								) {
									c += String.format("0x%02x ",media);
								}
								LogUtil.it("tomas","rev result " + c);
							}
							// State is reset before put so a chunk arriving during a blocking put
							// starts a fresh frame.
							initResult();
							dataQueue.put(result);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// cancel timer
						if(mTimer != null)
						{
							mTimer.cancel();
							mTimer = null;
						}
					}

					return;
				}
			});
		
		}
	}

	/**
	 * Method_Name	: setBluetoothSocket <br>
	 * @param socket
	 * Description	: Set the BlueTooth data socket for communication <br>
	 */
	public void setBluetoothSocket(BluetoothSocket socket) {
		// Old streams are closed first; a null socket keeps the previous socket and reopens its
		// streams.
		this.closeStream();
		if (socket != null) {
			this.mSocket = socket;
		}
		try {
			this.mInStream = mSocket.getInputStream();
			this.mOutStream = mSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each stream is nulled only if its close succeeds; a failed close leaves the reference in
	 * place.
	 */
	public void closeStream() {
		if (mInStream != null) {
			try {
				mInStream.close();
				mInStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mOutStream != null) {
			try {
				mOutStream.close();
				mOutStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears old replies and partial data, then schedules a 2-byte zero packet after
	 * WaitCommPacketMaxTime. Read sees 2 bytes that are neither 25 25 nor a full frame and returns
	 * -1, which ends a wait that would otherwise block.
	 */
	private void initTask()
	{
		initResult();
		dataQueue.clear();
		TimerTask task = new TimerTask() {
			public void run() {
				//no loger receive data
				CommData result = new CommData(new byte[2]);
				try {
					dataQueue.put(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(task, RunEnvironmentSetting.WaitCommPacketMaxTime);

	}
	
	/**
	 * Method_Name	: Write <br>
	 * @param buffer: Payload to send.
	 * @param count: Number of payload bytes
	 * Description	: Wrap the payload in a packet and send it over the current link
	 */
	public synchronized void Write(byte[] buffer, int count){
		// reset receive state and start the response timeout
		if (Config.LINK_TYPE == 3 || Config.LINK_TYPE == 4) 
		{	
			initTask();
		}

		
		// A 3-byte payload starting 00 FE clears the protocol-checked flag; the same payload later
		// triggers a 2 second pause on links 3 and 4 when the vehicle name starts with NL100.
		if (count == 3 && (buffer[0] & 0xFF) == 0 && (buffer[1] & 0xFF) == 0xFE) {
			FlApplication.isProtocolChecked = false;
		}


		// Frame layout for count payload bytes: 7 header bytes, payload at 7..count+6, checksum at
		// count+7. Example: count 3 gives 11 bytes with length bytes 00 03 and inverted bytes FF
		// FC.
		byte[] data = new byte[8 + count]; // NOTE: define data length
		data[0] = (byte) 0xAA;
		data[1] = (byte) 0x55;
		data[2] = (byte) ((count >> 8) & 0xFF);
		data[3] = (byte) (count & 0xFF);
		data[4] = (byte) (~data[2]);
		data[5] = (byte) (~data[3]);
		data[6] = packetID++; // Comm packet ID
		for (int i = 0; i < count; i++) {
			data[7 + i] = buffer[i];
		}
		// Checksum is the low byte of the sum of all preceding bytes as signed values; the last
		// slot is still 0 while summing, so it adds nothing.
		int sum = 0;
		for (int i = 0; i < count + 8; i++) {
			sum += data[i];
		}
		data[count + 7] = (byte) (sum & 0xFF);
		
		//write socket
		if (Config.LINK_TYPE == 3)
		{
			LogUtil.it(TAG, "Write " + DeviceControlManager.byte2hex(data, data.length, true));
			// Replies left in the queue are discarded again just before sending, so Read only sees
			// answers to this frame.
			dataQueue.clear();
			DeviceControlManager.instance().writeCharacteristic(data, data.length);
			if (count == 3 && (buffer[0] & 0xFF) == 0 && (buffer[1] & 0xFF) == 0xFE) {
				if (Config.V_VEHICLE_NAME.startsWith("NL100")) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
		//write le 4.2 socket
		else if (Config.LINK_TYPE == 4)
		{
			com.SoldeLor.nl100.bluetooth.BLe42.LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, data);
			if (count == 3 && (buffer[0] & 0xFF) == 0 && (buffer[1] & 0xFF) == 0xFE) {
				if (Config.V_VEHICLE_NAME.startsWith("NL100")) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
		else
		{
			try
			{
				if(mOutStream == null)
					return;
				mOutStream.write(data);
			}
			catch (Exception ex)
			{
				LogUtil.dt(TAG, "Send Cmd failed");
			}

		}
	}

	/**
	 * Sends writeToECU unframed, unlike Write, and arms no response timer.
	 */
	public synchronized void WriteToECU() {
		if (FlApplication.isProtocolChecked) {
			FlApplication.isProtocolChecked = false;
		}
		if (Config.LINK_TYPE == 3){
			LogUtil.it(TAG, "WriteToECU " + DeviceControlManager.byte2hex(writeToECU, lengthToECU, true));
			dataQueue.clear();
			DeviceControlManager.instance().writeCharacteristic(writeToECU, lengthToECU);
		}
		else if (Config.LINK_TYPE == 4){
				dataQueue.clear();
				byte[] dataTemp = new byte[lengthToECU];
				System.arraycopy(writeToECU, 0, dataTemp, 0, lengthToECU);
				com.SoldeLor.nl100.bluetooth.BLe42.LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, dataTemp);
		}
		else {
			// write socket
			if (Config.LINK_TYPE == 1) {
				WifiSendReceive instance = WifiSendReceive.getInstance();
				if (instance == null) {
					return;
				}
				byte[] dataTemp = new byte[lengthToECU];
				System.arraycopy(writeToECU, 0, dataTemp, 0, lengthToECU);
				instance.SendWithoutPack(dataTemp, lengthToECU);
				return;
			}
			try {
				// The output stream is fetched again from the socket on every call rather than
				// reusing the stored one.
				mOutStream = mSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			if(mOutStream == null){
				return;
			}
			try {
				mOutStream.write(writeToECU, 0, lengthToECU);
				// Only the socket path resets lengthToECU after a successful write.
				lengthToECU = 0;
			} catch (Exception ex) {
				LogUtil.i(TAG, "Send Cmd failed");
			}
		}
	}
	
	/**
	 * Method_Name	: Read <br>
	 * @param paramBuffer: Buffer for storing the packet read.
	 * @param mWorkHandler: not used
	 * Description	:Read one packet from the current link
	 */
	public int Read(byte[] paramBuffer, Handler mWorkHandler) {
		// mParamBufferCount is only used as index 1 when testing for the 25 25 reply.
		int mParamBufferCount = 1;
		int i = 0;
		int m = 0;
		boolean headFound = false;
		int[] Head = new int[2];
		int packetLength = paramBuffer.length;// command buffer length
		int inLength = 0;
		byte temp[] = new byte[packetLength];
		try {
			// Loops until it has a frame of at least 9 bytes, a 25 25 reply, or an error. On
			// socket links bytes accumulate in temp until a header with its full declared length
			// is present. A read of -1 at end of stream makes arraycopy throw, which returns -1
			// through the catch.
			do {
				int prevLength;
				if (Config.LINK_TYPE != 3 && Config.LINK_TYPE != 4)
				{
					if (mInStream == null) {
						return 0;
					}
					byte[] rawBuffer = new byte[packetLength];
					int read = mInStream.read(rawBuffer);
					LogUtil.it(TAG, "Bluetooth read len == " + read);
					System.arraycopy(rawBuffer, 0, temp, inLength, read);
					inLength += read;
					if (inLength < 4)
						continue;
					if ((temp[0] & 0xFF) != HEADFLAG_0 || (temp[1] & 0xFF) != HEADFLAG_1) {
						// not a packet head, drop what was collected
						temp = new byte[packetLength];
						inLength = 0;
						continue;
					}
					// wait until the whole packet is collected
					if ((temp[2] & 0xFF) * 256 + (temp[3] & 0xFF) + 8 > inLength)
						continue;
					// Trailing bytes past the declared frame length are ignored.
					inLength = (temp[2] & 0xFF) * 256 + (temp[3] & 0xFF) + 8;
					prevLength = inLength;
				}
				else
				{
					// Blocks until the callback or the timer of initTask queues something.
					CommData result = dataQueue.take();
					if(result == null)
					{
						// cancel timer
						if(mTimer != null)
						{
							mTimer.cancel();
							mTimer = null;
						}
						return 0;
					}
					temp = result.getData();
					LogUtil.it("tomas","read poll " + DeviceControlManager.byte2hex(temp, 0, true));
					// cancel timer
					if(mTimer != null)
					{
						mTimer.cancel();
						mTimer = null;
					}
					prevLength = inLength;
					inLength = temp.length;
				}
				// A two-byte 25 25 reply is passed through and reported as length 2.
				if (inLength >= 2 && (temp[i] == 0x25) && (temp[mParamBufferCount] == 0x25)) {
					System.arraycopy(temp, i, paramBuffer, 0, 2);
					
					LogUtil.it("ReadByteDataStream", "Receive 0x25 0x25");
					return 2;
				}


				// Nine bytes is the smallest frame, a header plus one payload byte plus checksum.
				// Shorter non-empty data is rejected, and empty data repeats the wait.
				if (inLength >= 9)
					break;
				if (inLength != 0)
					return -1;
				inLength = prevLength;
			} while (true);
		} catch (Exception ex) {
			LogUtil.dt(TAG, "Read BlueTooth Stream Failed");
			return -1;
		}

		// Finds the first AA 55 pair. Head[0] starts at 0, so a match needs two real bytes, and m
		// is set to the index of AA.
		for (i = 0; i < inLength; i++) {
			int k = temp[i] & 0xFF;
			Head[1] = k;
			if ((Head[0] == HEADFLAG_0) && (k == HEADFLAG_1)) {
				m = i - 1;
				headFound = true;
				break;
			}
			Head[0] = k;
		}

		if (m < 0)
			return -1;
		// without a packet head the data is still copied but reported as failure
		int h = 0;
		// Copies from the header to the end, so any bytes before AA are dropped from the result.
		for (i = m; i < inLength; i++) {
			paramBuffer[h] = temp[i];
			h = h + 1;
		}
		byte receivedPacketID = paramBuffer[6];
		String ccc = new String();
		for (int n = 0; n < h; n++) {
			ccc += String.format("0x%02x ", paramBuffer[n]);
		}
		LogUtil.dt("FOFIO","接收:"+ccc);
		return headFound ? h : -1;
	}
	
	/**
	 * Method_Name	: Read <br>
	 * @param paramBuffer: Buffer for storing the packet read.
	 * @param mWorkHandler: not used
	 * @param delayTime: Wait time passed to the receive queue
	 * Description	:Read one packet from the current link
	 */
	public int Read(byte[] paramBuffer, Handler mWorkHandler,int delayTime) {
		int mParamBufferCount = 1;
		int i = 0;
		int m = 0;
		boolean headFound = false;
		int[] Head = new int[2];
		int packetLength = paramBuffer.length;// command buffer length
		int inLength = 0;
		byte temp[] = new byte[packetLength];
		try {
			do {
				int prevLength;
				if (Config.LINK_TYPE != 3 && Config.LINK_TYPE != 4)
				{
					if (mInStream == null) {
						return 0;
					}
					byte[] rawBuffer = new byte[packetLength];
					int read = mInStream.read(rawBuffer);
					LogUtil.it(TAG, "Bluetooth read len == " + read);
					String ccc = new String();
					for (int n = 0; n < read; n++) {
						ccc += String.format("0x%02x ", rawBuffer[n]);
					}
					LogUtil.it(TAG, "Bluetooth  " + ccc);
					System.arraycopy(rawBuffer, 0, temp, inLength, read);
					inLength += read;
					if (inLength < 4)
						continue;
					if ((temp[0] & 0xFF) != HEADFLAG_0 || (temp[1] & 0xFF) != HEADFLAG_1) {
						// not a packet head, drop what was collected
						temp = new byte[packetLength];
						inLength = 0;
						continue;
					}
					// wait until the whole packet is collected
					if ((temp[2] & 0xFF) * 256 + (temp[3] & 0xFF) + 8 > inLength)
						continue;
					inLength = (temp[2] & 0xFF) * 256 + (temp[3] & 0xFF) + 8;
					prevLength = inLength;
				}
				else
				{
					// Same as the two-argument Read, except the queue wait is bounded by
					// delayTime; if take returns null, the method returns 0.
					CommData result = dataQueue.take(delayTime);
					if(result == null)
					{
						// cancel timer
						if(mTimer != null)
						{
							mTimer.cancel();
							mTimer = null;
						}
						return 0;
					}
					temp = result.getData();
					LogUtil.it("tomas","read poll " + DeviceControlManager.byte2hex(temp, 0, true));
					// cancel timer
					if(mTimer != null)
					{
						mTimer.cancel();
						mTimer = null;
					}
					prevLength = inLength;
					inLength = temp.length;
				}
				if (inLength >= 2 && (temp[i] == 0x25) && (temp[mParamBufferCount] == 0x25)) {
					System.arraycopy(temp, i, paramBuffer, 0, 2);
					
					LogUtil.it("ReadByteDataStream", "Receive 0x25 0x25");
					return 2;
				}


				if (inLength >= 9)
					break;
				if (inLength != 0)
					return -1;
				inLength = prevLength;
			} while (true);
		} catch (Exception ex) {
			LogUtil.dt("ravi", "Read BlueTooth Stream Failed: " + ex.getMessage());
			return -1;
		}

		for (i = 0; i < inLength; i++) {
			int k = temp[i] & 0xFF;
			Head[1] = k;
			if ((Head[0] == HEADFLAG_0) && (k == HEADFLAG_1)) {
				m = i - 1;
				headFound = true;
				break;
			}
			Head[0] = k;
		}

		if (m < 0)
			return -1;
		// without a packet head the data is still copied but reported as failure
		int h = 0;
		for (i = m; i < inLength; i++) {
			paramBuffer[h] = temp[i];
			h = h + 1;
		}
		byte receivedPacketID = paramBuffer[6];
		return headFound ? h : -1;
	}
	/**
	 * Reads one reply and returns its length, or 0 on no data, a bad header, a 25 25 reply or a
	 * read error. On links 3 and 4 it returns the queued array in buffer, and accepts it only if
	 * it starts AA 55.
	 */
	public int ReadForResult()
	{
		LogUtil.it(TAG, "ReadForResult");
		if (Config.LINK_TYPE == 3||(Config.LINK_TYPE == 4)){
			try {
				CommData result = dataQueue.take();
				if(result == null)
				{
					return 0;
				}
				buffer = result.getData();
				LogUtil.it("ReadByteDataStream", "read poll " + DeviceControlManager.byte2hex(buffer, 0, true));
				if (((buffer[0] & 0XFF) != HEADFLAG_0) || ((buffer[1] & 0XFF) != HEADFLAG_1))
					return 0;
				return buffer.length;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 0;
		}
		if (Config.LINK_TYPE == 1) {
			WifiSendReceive instance = WifiSendReceive.getInstance();
			if (instance == null) {
				return 0;
			}
			return instance.Receive(buffer);
		}
		try {
			mInStream = mSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mInStream == null){
			return 0;
		}

		// close the socket if the packet does not arrive in time
		TimerTask task = new TimerTask() {

			public void run() {
				LogUtil.w(TAG, "BlueTooth Socket closed!");
				closeStream();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};

		Timer timer = new Timer();
		timer.schedule(task, RunEnvironmentSetting.WaitCommPacketMaxTime);

		// Reads the header byte by byte. At j == 1, a non-matching pair shifts the second byte
		// into slot 0 and resets j to 0, so the loop increment reads the next byte into slot 1.
		// This resynchronises on any offset.
		for (int j = 0; j < HEADLEN; j++) {
			int data = 0;
			try {
				data = mInStream.read();
			} catch (Exception e) {
				LogUtil.dt(TAG, "Read Head Fault!");
				timer.cancel();
				return 0;
			}
			buffer[j] = (byte) data;
			headArray[j] = data;

			if (j == 1) {
				if ((headArray[0] == 0x25) && (headArray[1] == 0x25)) {
					LogUtil.it(TAG, "ReadForResult Receive 0x25 0x25"); 
					timer.cancel();
					return 0;
				}
				if ((headArray[0] != HEADFLAG_0) || (headArray[1] != HEADFLAG_1)) {
					headArray[0] = headArray[1];
					buffer[0] = buffer[1];
					j = 0;
				}
			}
		}

		// read() values are 0..255, so this is the unsigned big-endian payload length; the loop
		// reads that many bytes plus the checksum.
		int dataLength = (headArray[2] * 0x100 + headArray[3]);
		int j = 0;
		while (j < dataLength + 1) {
			try
			{
				int data = mInStream.read();		
				buffer[HEADLEN + j] = (byte) data;
			}
			catch (Exception e)
			{
				LogUtil.dt(TAG, "Read Data Fault!"); 
				timer.cancel();
				return 0;
			}
			j++;
		}

		// Example: length 00 05 reads 6 more bytes after the 7-byte header, giving 13.
		lengFromECU = HEADLEN + dataLength + 1;

		timer.cancel();

		return lengFromECU;
	}
}
