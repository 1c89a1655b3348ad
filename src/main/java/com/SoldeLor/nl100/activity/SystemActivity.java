/*
 * Shows a six-row table of app and device details and, when a Bluetooth link is up, queries the
 * VCI over the shared CommData channel from a worker thread. Replies are parsed from fixed byte
 * offsets and handed back as a Bundle in an osInfo message. handleMessage copies the strings into
 * the VCISetting fields and rebuilds the rows through initData, which reads the serial and
 * firmware version from preferences. QueryMcuVersionList, with arrayCopySelf and PF_Get_ULONG,
 * reads the MCU version list that gives both the stored firmware version and the Link_Bin value. A
 * button opens the firmware update dialog and fills it from a server request.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VCIInformationAdapter;
import com.SoldeLor.nl100.adapter.WifiAdapter;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.FirmwareUpdateDialog;
import com.SoldeLor.nl100.entity.VCIInformation;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.utils.AppPropertyUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemActivity extends BaseActivity implements Handler.Callback {

	String TAG = "SystemActivity";

	ListView lvVciInfo;

	private Handler mHandler;
	private CommData mSendAndReceive;
	/**
	 * Message code for every info update: both the placeholder posted without a link and each
	 * worker thread's result.
	 */
	private final int osInfo = 0x1100;

	/**
	 * Retry budget for the read loop in VCIInfoT2rmationThread. It is a field that is only ever
	 * decremented, so retries used in one run are gone for later runs.
	 */
	private int iTimes = 3;

	// VCI info
	private final static String VCISendSerial = "Serial_Number";
	private final static String VCISendFirmware = "Firmware_Version";
	private final static String VCISendSoftware = "Software_Version";

	private final static String VCISendManufacture = "Manufacture";

	private final static String VCISendLinkBin = "Link_Bin";

	private boolean flag;
	private Thread mThread = null;

	private VCIInformation vciInfo = null;
	private List<VCIInformation> listVCIInformation = null;
	private VCIInformationAdapter adapter = null;
	private VCIInformationThread vciThread = null;

	private VCIInfoGasolineThread gasolineThread = null;
	private VCIInfoT2rmationThread T2VciThread = null;
	/**
	 * Joins the values into a little-endian number, with ptr[0] as the lowest byte; each value
	 * should be 0..255, as the caller masks with 0xFF. Example: {0x03, 0x02, 0x01, 0x00} gives
	 * 0x00010203 = 66051. With four entries, as used here, the result fits in 32 bits and stays
	 * non-negative.
	 */
	public long PF_Get_ULONG(int[]ptr)
	{
		long ret = 0;
		int i;
		for (i=0;i<(ptr).length;i++)
		{
			ret += ((long)(ptr)[(i)]) << (8*(i));
		}
		return ret;
	}

	/**
	 * Caps how many non-zero MCU versions QueryMcuVersionList keeps, and so sets the size callers
	 * give its hid and ver arrays.
	 */
	private byte MAX_MCU_FLASH_PAGE=8;
	/**
	 * Size of the receive buffer for the version list, and the bound the entry walk must stay
	 * within.
	 */
	private int 	QUERYMCULENGTH=400;
	/**
	 * Sends the 00 02 FF request and reads the reply. After arrayCopySelf strips the frame header,
	 * byte 1 is the entry count and 5-byte entries follow from byte 2: an id byte, then a 4-byte
	 * little-endian version. Entries with a version above zero are copied in order to hid and ver,
	 * which must hold at least MAX_MCU_FLASH_PAGE items. Returns the number kept, or -1 once the
	 * walk reaches position 397 after 79 entries without having kept 8 first.
	 */
	public int QueryMcuVersionList(byte[] hid,long[] ver)
	{
		int i,j;
		int[] temp = new int[4];
		int found;
		CommData mSendAndReceive = CommData.getInstance();
		byte[] SendMsgWriteSn = new byte[100];
		byte[] RecMsgWriteSn= new byte[QUERYMCULENGTH];
		SendMsgWriteSn[0]=0x00;
		SendMsgWriteSn[1]=0x02;
		SendMsgWriteSn[2]=(byte)0xFF;
		mSendAndReceive.Write(SendMsgWriteSn, 3);
		// On link type 0 the reply is given 200 ms before reading; other link types read at once.
		if(Config.LINK_TYPE == 0){
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mSendAndReceive.Read(RecMsgWriteSn,null);
		arrayCopySelf(RecMsgWriteSn);
		// pos points at the id byte of the current entry; with a count of 2, the entries sit at
		// bytes 2-6 and 7-11.
		int pos=2;
		i=RecMsgWriteSn[1];
		found =0;
		for (j = 0; j < i; j++)
		{
			temp[0] = (RecMsgWriteSn[pos+1]&0xFF);
			temp[1] = (RecMsgWriteSn[pos+2]&0xFF);
			temp[2] = (RecMsgWriteSn[pos+3]&0xFF);
			temp[3] = (RecMsgWriteSn[pos+4]&0xFF);
			long version = PF_Get_ULONG(temp);

			// Zero versions are skipped and do not count toward the cap.
			if ((version>0))
			{
				hid[found]=RecMsgWriteSn[pos];
				ver[found]=version;
				found++;
			}
			if (found==MAX_MCU_FLASH_PAGE)
			{
				break;
			}
			pos+=5;
			if ((pos+4)>=QUERYMCULENGTH)
			{
				return -1;
			}
		}
		return found;
	}

	// Drops everything before the 0xAA frame head, then strips the 7-byte header
	public void arrayCopySelf(byte[] src) {
		// After the shift, the length is read from bytes 2 and 3, byte 2 as the high part, and
		// that many bytes are moved down from byte 7 to byte 0, stopping at the buffer's end.
		// Example: 0x00, 0x0A moves bytes 7-16 to 0-9. With no 0xAA present nothing is shifted
		// first, and bytes past the moved ones keep their old values.
		int i, k;
		k = 0;
		boolean has_head = false;
		for (i = 0; i < src.length; i++) {
			if ((src[i] == (byte) 0xAA) || has_head) {
				src[k++] = src[i];
				has_head = true;
			}
		}
		int cplen = src[2] * 256 + src[3];
		for (i = 0; i < cplen; i++) {
			if(i+7<src.length)
			src[i] = src[i + 7];
			else
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		lvVciInfo = (ListView) findViewById(R.id.lv_system);
		mTitle.tvTitle.setText(R.string.system_info);
		mHandler = new Handler(this);
		listVCIInformation = new ArrayList<VCIInformation>();
		initData();
		initUI();
		//Check the connection status
		if (!RunEnvironmentSetting.bluetoothConnection) // no connection
		{
			// Without a link, the no-data text for every field goes through the same handler
			// message as a real reply, so a single path updates the screen.
			Message msg = new Message();
			msg.what = osInfo;
			Bundle bundle = new Bundle();
			bundle.putString(VCISendSerial, getString(R.string.user_nodata_can_not_input));
			bundle.putString(VCISendFirmware, getString(R.string.user_nodata_can_not_input));
			bundle.putString(VCISendSoftware, getString(R.string.user_nodata_can_not_input));
			bundle.putString(VCISendManufacture, getString(R.string.user_nodata_can_not_input));
			bundle.putString(VCISendLinkBin, getString(R.string.user_nodata_can_not_input));

			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		else
		{
			// The firmware version is asked for and stored first, then the VCI information,
			// whose message shows the list again.
			mSendAndReceive = CommData.getInstance();
			vciThread = new VCIInformationThread();
			// run() is called directly on both objects, so neither starts a thread of its own;
			// their bodies execute one after the other on mThread.
			mThread = new Thread(() -> {
				new ChaxunFireVersionThread().run();
				vciThread.run();
			});
			mThread.start();
		}
		findViewById(R.id.tv_firmware_update).setOnClickListener(v -> showFirmwareUpdate());
	}

	/**
	 * Opens the firmware update with the server's LINK firmware packs as its versions, each looked
	 * for where the dialog unpacks it (folder 30, by version).
	 */
	private void showFirmwareUpdate() {
		final FirmwareUpdateDialog dialog = new FirmwareUpdateDialog(this);
		dialog.show();
		Map<String, String> params = new HashMap<>();
		params.put("serialNumber", PreferencesUtil.getSerPreferences(this));
		params.put("softState", String.valueOf(Config.VERSION_TYPE));
		HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.URL_GET_BASE_DATA_CONFIG).create();
		client.requestPost(params);
		client.setHttpListener(new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				BaseDataResponse response = new Gson().fromJson(data, BaseDataResponse.class);
				// Any code other than 200, or a missing data list, returns without calling
				// setData.
				if (response.getCode() != 200 || response.getData() == null) {
					return;
				}
				List<WifiAdapter.WifiBean> versions = new ArrayList<>();
				for (BaseDataResponse.BaseDataPackBean bean : response.getData()) {
					// Keeps only packs with a non-empty version whose software code contains LINK
					// in any letter case. Example: a version of " 5 " is trimmed to 5, labelled
					// V5, and given a path ending in /5/Diagnosis/Data/ plus the link name.
					if (!TextUtils.isEmpty(bean.getSoftwareCode()) && !TextUtils.isEmpty(bean.getVersion())
							&& bean.getSoftwareCode().trim().toUpperCase().contains("LINK")) {
						String version = bean.getVersion().trim();
						versions.add(new WifiAdapter.WifiBean(version, "V" + version, AppFilePath.getPath(30)
								+ "/" + version + "/Diagnosis/Data/" + Config.getLinkName()));
					}
				}
				dialog.setData(versions);
			}

			// Failures are ignored, and nothing here closes the dialog.
			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	@Override
	protected void onStop() {
		flag = true;
		super.onStop();
	}

	/**
	 * Rebuilds the six rows from app properties, preferences and storage sizes. It runs again on
	 * each osInfo message, so a firmware version stored by ChaxunFireVersionThread shows once the
	 * next message arrives. The same list object is cleared and refilled rather than replaced.
	 */
	private void initData() {
		if (!listVCIInformation.isEmpty()) {
			listVCIInformation.clear();
		}

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_product_name);
		vciInfo.rightValue = AppPropertyUtil.getApplicationName(SystemActivity.this);
		listVCIInformation.add(vciInfo);

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_product_version);
		vciInfo.rightValue = AppPropertyUtil.getVersionName(SystemActivity.this);
		listVCIInformation.add(vciInfo);

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_product_serial_number);
		vciInfo.rightValue = PreferencesUtil.getSerPreferences(SystemActivity.this);
		listVCIInformation.add(vciInfo);

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_firmware_version);
		vciInfo.rightValue = PreferencesUtil.getFirmwareVersion(SystemActivity.this);
		listVCIInformation.add(vciInfo);

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_equipment_capacity);
		vciInfo.rightValue = AppPropertyUtil.getTotalSize(this);
		listVCIInformation.add(vciInfo);

		vciInfo = new VCIInformation();
		vciInfo.leftName = getString(R.string.vci_residual_capacity);
		vciInfo.rightValue = AppPropertyUtil.getAvailableSize(this);
		listVCIInformation.add(vciInfo);

	}

	private void initUI() {
		adapter = new VCIInformationAdapter(this, R.layout.item_setting_vciinfo, listVCIInformation);
		lvVciInfo.setAdapter(adapter);
		// The list is display-only: disabling it and consuming every touch in the listener keeps
		// rows from being tapped or scrolled.
		lvVciInfo.setEnabled(false);
		lvVciInfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return true;
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Keys missing from the bundle, as in replies from the gasoline and T2 threads, leave the
		// matching field null.
		if (msg.what == osInfo) {
			Bundle bundle = msg.getData();
			// serial number
			VCISettingSerial = bundle.getString(VCISendSerial);
			// Firmware Version
			VCISettingFirmware = bundle.getString(VCISendFirmware);
			// software version
			VCISettingSoftware = bundle.getString(VCISendSoftware);
			// manufacture
			VCISettingManufacture = bundle.getString(VCISendManufacture);
			//Link_bin
			VCISettinglinkBin=bundle.getString(VCISendLinkBin);
			initData();
			adapter.notifyDataSetChanged();
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * Placeholders kept until handleMessage overwrites them.
	 */
	private String VCISettingSerial = "- - - - -";
	private String VCISettingFirmware = "- - - - -";
	private String VCISettingSoftware = "- - - - -";
	private String VCISettingManufacture="- - - - -";
	private String VCISettinglinkBin="- - - - - ";

	/**
	 * The full VCI query. It reads the MCU version list for Link_Bin, sends a reset, then commands
	 * 00 06 and 06 06. It parses the last reply and posts all five fields in one osInfo message.
	 */
	private class VCIInformationThread extends Thread {
		public VCIInformationThread() {
			super();
		}

		@Override
		public void run() {
			ConnectServer.IsDiagnoseEvent = 0;
			byte[] ResetCommand = {};
			int i;
			byte[] VCIcommand = { 0x00, 0x06 };
			byte[] Gascommand = { 0x06, 0x06 };
			String SettingSerialNumber = "";
			String SettingManufacture = "";
			String SettingFirmware = null;
			String SettingSoftware=null;
			//Set link_bin
			String SettingBinlink= "";
			//read HID version
			byte[] hid = new byte[MAX_MCU_FLASH_PAGE];
			long[] ver=new long[MAX_MCU_FLASH_PAGE];
			// Link_Bin keeps the no-data text unless at least one non-zero MCU version comes back.
			// The first one is shown in hex, so 66051 appears as 10203.
			SettingBinlink=getString(R.string.user_nodata_can_not_input);
			if(QueryMcuVersionList(hid, ver)>0)
			{
				SettingBinlink=Long.toHexString(ver[0]);
			}
			// Sending reset command
			mSendAndReceive.Write(ResetCommand, 3);
			byte[] RecMsg;
			RecMsg = new byte[50];
			if(Config.LINK_TYPE == 0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// On link type 0 the reset reply is not read, only waited out for 100 ms; other link
			// types read it into RecMsg, which is reused for the next reply.
			if(Config.LINK_TYPE != 0)
			mSendAndReceive.Read(RecMsg,null);
			// Send VCI commands
			mSendAndReceive.Write(VCIcommand, 2);
			if(Config.LINK_TYPE == 0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mSendAndReceive.Read(RecMsg,null);

			// A larger buffer for the info reply, which is parsed up to byte 29.
			RecMsg = new byte[150];
			mSendAndReceive.Write(Gascommand, 2);
			if(Config.LINK_TYPE == 0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			int revSize = mSendAndReceive.Read(RecMsg,null);
			// A result of eight bytes or fewer, negative ones included, counts as no reply, and
			// all four fields get the no-data text.
			if (revSize <= 8) {
				SettingFirmware = getString(R.string.user_nodata_can_not_input);
				SettingSerialNumber = getString(R.string.user_nodata_can_not_input);
				SettingSoftware=getString(R.string.user_nodata_can_not_input);
				SettingManufacture=getString(R.string.user_nodata_can_not_input);
			} else {
				// Bytes 8-11 form the firmware number and bytes 12-15 the software number, both
				// big-endian. Firmware is shown in decimal and software in hex, so 00 01 02 03
				// reads as 66051 and 10203 respectively.
				long iSoftware=0;
				long iFirmwareNumber = 0;
				//Acquisition firmware version information
				for(i=0;i<4;i++)
					iFirmwareNumber+=Math.abs((long)(RecMsg[ 8 + i]&0xFF)<<(8*(3-i)));
				SettingFirmware=String.valueOf(iFirmwareNumber);
				//Get software version
				for(i=0;i<4;i++)
                iSoftware+=Math.abs((long)(RecMsg[ 12 + i]&0xFF)<<(8*(3-i)));
				SettingSoftware=Long.toHexString(iSoftware);
				//Obtain Manufacture
				long Year=((RecMsg[16]&0xFF)<<8);
				long Month=(RecMsg[17]&0xFF);
				Year= Math.abs(Year);
				Month=Math.abs(Month);
				SettingManufacture=Year+Month+"";
				SettingManufacture=SettingManufacture+"-"+Math.abs(RecMsg[18])+"-"+Math.abs(RecMsg[19]);
				//Obtain SN
				int[] temp = new int[10];
				// The serial is ten characters, one per byte, from bytes 20-29.
				for (int k = 0; k < temp.length; k++) {
					temp[k] = RecMsg[k + 20];
					SettingSerialNumber += String.valueOf((char) temp[k]);
				}
			}
			// The serial is stored even when it holds the no-data text.
			PreferencesUtil.setVCISerialNumber(SystemActivity.this, SettingSerialNumber);
			// Return data to the main thread
			Message msg = new Message();
			msg.what = osInfo;
			Bundle bundle = new Bundle();
			bundle.putString(VCISendSerial, SettingSerialNumber);
			bundle.putString(VCISendFirmware, (SettingFirmware));
			bundle.putString(VCISendSoftware, (SettingSoftware));
			bundle.putString(VCISendManufacture,SettingManufacture);
			bundle.putString(VCISendLinkBin,SettingBinlink);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
	}
}

	/**
	 * A short VCI query over command 00 01. After a reset and 400 ms of waits it reads one reply
	 * and posts only the serial and firmware, with firmware upper-cased. Unlike the other queries,
	 * these waits apply on every link type.
	 */
	public class VCIInfoGasolineThread extends Thread {
		public VCIInfoGasolineThread() {
			super();
		}

		@Override
		public void run() {
			mSendAndReceive = CommData.getInstance();
			ConnectServer.IsDiagnoseEvent = 0;

			String gasoFirmware = "";
			String gasoSerial = "";
			byte[] ResetCommand = {};
			int i;
			byte[] command = { 0x00, 0x01 };
			mSendAndReceive.Write(ResetCommand, 3);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			byte[] RecMsg;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			RecMsg = new byte[150];
			mSendAndReceive.Write(command, 2);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int revSize = mSendAndReceive.Read(RecMsg,null);
			if (revSize <= 8) {
				gasoFirmware = getString(R.string.user_nodata_can_not_input);
				gasoSerial = getString(R.string.user_nodata_can_not_input);
			} else {
				// Firmware comes from bytes 10 and 11, each as its high nibble in decimal and its
				// low nibble in hex; 0x12, 0x3A gives 123a, upper-cased later to 123A.
				for (i = 2; i < 4; i++) {
					gasoFirmware += Math.abs(RecMsg[8 + i] >> 4);
					gasoFirmware += Integer.toHexString(Math.abs(RecMsg[8 + i] & 0xF));
				}
				int[] temp = new int[10];
				// The serial is ten characters from bytes 12-21.
				for (int k = 0; k < temp.length; k++) {
					temp[k] = RecMsg[k + 12];
					gasoSerial += String.valueOf((char) temp[k]);
				}
			}
			PreferencesUtil.setVCISerialNumber(SystemActivity.this, gasoSerial);
			Message msg = new Message();
			msg.what = osInfo;
			Bundle bundle = new Bundle();
			bundle.putString(VCISendSerial, gasoSerial);

			gasoFirmware = gasoFirmware.toUpperCase();
			bundle.putString(VCISendFirmware, gasoFirmware);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * Sends a reset, waits 300 ms, then reads the MCU version list. It stores the first non-zero
	 * version, in decimal, as the firmware version, and stores nothing when none comes back.
	 */
	private class ChaxunFireVersionThread extends Thread {
		public ChaxunFireVersionThread(){
		}
		@Override
		public void run() {
			CommData mSendAndReceive = CommData.getInstance();
			ConnectServer.IsDiagnoseEvent = 0;
			byte[] command = {};
			mSendAndReceive.Write(command, 3);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			byte[] bIds = new byte[MAX_MCU_FLASH_PAGE];
			long[] longs = new long[MAX_MCU_FLASH_PAGE];
			int iCnt = QueryMcuVersionList(bIds, longs);
			if (iCnt > 0) {
				PreferencesUtil.setFirmwareVersion(SystemActivity.this, longs[0]+"");
			}
		}

	}
	/**
	 * Works like VCIInformationThread, but its second query is 00 01, retried while the read
	 * returns -1 and iTimes lasts, and only the serial and firmware are parsed.
	 */
	private class VCIInfoT2rmationThread extends Thread {

		@Override
		public void run() {
			ConnectServer.IsDiagnoseEvent = 0;
			byte[] ResetCommand = {};
			int i;
			byte[] VCIcommand = { 0x00, 0x06 };
			byte[] Gascommand = { 0x00, 0x01 };
			String SettingSerialNumber = "";
			String SettingFirmware = "";
			mSendAndReceive.Write(ResetCommand, 3);
			byte[] RecMsg;
			RecMsg = new byte[50];
			if(Config.LINK_TYPE == 0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(Config.LINK_TYPE != 0)
			mSendAndReceive.Read(RecMsg,null);
			mSendAndReceive.Write(VCIcommand, 2);
			if(Config.LINK_TYPE == 0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mSendAndReceive.Read(RecMsg,null);
			RecMsg = new byte[150];
			int revSize;
			// With iTimes at 3, a -1 read is retried up to three times, four writes in all.
			do {
				mSendAndReceive.Write(Gascommand, 2);
				if(Config.LINK_TYPE == 0){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}}
				revSize = mSendAndReceive.Read(RecMsg,null);
			} while (revSize == -1 && iTimes-- > 0);

			// Only a reply longer than eight bytes posts a message; on a shorter one the screen
			// keeps what it showed.
			if (revSize <= 8) {
				SettingFirmware = getString(R.string.user_nodata_can_not_input);
				SettingSerialNumber = getString(R.string.user_nodata_can_not_input);
			} else {
				// Bytes are masked to 0..255 before use. Firmware takes both nibbles of bytes 10
				// and 11 in decimal, so 0x12, 0x3A gives 12310, and the serial comes from bytes
				// 12-21.
				int temparray[] = new int[revSize];
				for (i = 0; i < revSize; i++) {
					temparray[i] = RecMsg[i]&0xFF;
				}
				for (i = 2; i < 4; i++) {
					SettingFirmware +=Math.abs(temparray[8+i]>>4);
					SettingFirmware +=Math.abs(temparray[8+i]&0xF);
				}

				int[] temp = new int[10];
				for (int k = 0; k < temp.length; k++) {
					temp[k] = temparray[12 + k];
					SettingSerialNumber += String.valueOf((char) temp[k]);
				}
				Message msg = new Message();
				msg.what = osInfo;
				Bundle bundle = new Bundle();
				bundle.putString(VCISendSerial, SettingSerialNumber);
				bundle.putString(VCISendFirmware, (SettingFirmware));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
