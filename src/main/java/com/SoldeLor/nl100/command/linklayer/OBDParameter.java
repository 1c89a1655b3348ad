/*
 * Holds the link layer's shared configuration as static fields. The constants cover bus types,
 * protocol kinds, package headers, Link_Info slot positions, checksum methods, receive results,
 * parity and pin codes. The mutable fields hold bus, ECU and link settings that other classes read
 * and write directly. initLinkInfo rebuilds the Link_Info table for a chosen bus type, and
 * BasicDiagnosticUnitObd writes the bus and ECU fields during its protocol search. Because
 * everything is static, the whole app sees one configuration at a time.
 */
package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.CBinary;

public class OBDParameter {
    // -----------------------------------------------------------------------
    public final static byte P_KWP2000_ON_K_LINE = 1;

    /**
     * Bus type codes. bCurBUS_ID and bCommBUS_ID hold these values, and initLinkInfo picks its
     * table by them. The numbering jumps from 8 to 13.
     */
    public final static byte P_KWP2000_ON_CAN = 2;

    public final static byte P_UDS_ON_CAN = 3;

    public final static byte P_ED_ISO_14230_K_LINE = 4;

    public final static byte P_ED_ISO_9141_K_LINE = 5;

    public final static byte P_ED_ON_CAN = 6;

    public final static byte P_ED_VPW = 7;

    public final static byte P_ED_PWM = 8;

    public final static byte P_UDS_ON_K_LINE = 13;
    // -----------------------------------------------------------------------
    public static byte bCommBUS_ID = 0;

    /**
     * Bus found by the latest probe. BasicDiagnosticUnitObd copies it into bCommBUS_ID only after
     * a successful search, and label lookup reads bCommBUS_ID.
     */
    public static byte bCurBUS_ID = 0;

    public static byte bBrand_ID = 1;

    /**
     * ECU index set by Select_ECU_ID, narrowed to a byte.
     */
    public static byte Selected_ECU_ID = 0;

    public static int m_iTimeout;

    /**
     * OBDIIGetECUIDs resets both this ID and binCurECU_ID before probing.
     */
    public static CBinary binCommECU_ID = new CBinary();

    public static CBinary binCurECU_ID = new CBinary();

    /**
     * Link settings indexed by the Pos_ constants below, 0 to 31. Slots hold null until
     * initLinkInfo or the protocol search fills them.
     */
    public static CBinary[] Link_Info = new CBinary[32];

    public static short ReceiveNum = 1;
    // -----------------------------------------------------------------------
    public final static byte PROTOCOL_NORMAL = 0;

    /**
     * Protocol kind codes. No constant takes 7, and PROTOCOL_CAN_SINGLE_LINE is the only negative
     * one.
     */
    public final static byte PROTOCOL_KWP = 1;

    public final static byte PROTOCOL_ISO = 2;

    public final static byte PROTOCOL_VPW = 3;

    public final static byte PROTOCOL_PWM = 4;

    public final static byte PROTOCOL_CANBUS = 5;

    public final static byte PROTOCOL_BOSCH = 6;

    public final static byte PROTOCOL_CCD = 8;

    public final static byte PROTOCOL_CAN_SINGLE_LINE = -123;
    // -----------------------------------------------------------------------
	public final static short PackageHeader_KWP2000_0X = 1;
	public final static short PackageHeader_KWP2000_00 = 2;
	public final static short PackageHeader_KWP2000_8X = 3;
	public final static short PackageHeader_KWP2000_80 = 4;
	public final static short PackageHeader_KWP2000_CX = 5;
	// -----------------------------------------------------------------------
	// Link_Info（链接信息表）索引值定义 部分
	public final static byte Pos_MaxCommTime = 0;
	/**
	 * Slot indices into Link_Info, one per setting, covering all 32 slots from 0 to 31.
	 * OBDIIGetECUIDs writes slots 17 and 20 by number rather than by these names.
	 */
	public final static byte Pos_ReceTimeOut = 1;//接收超时时间
	public final static byte Pos_SendWaitMinTime = 2;// 报文发送等待
	public final static byte Pos_SendIntervalTime = 3;
	public final static byte Pos_Baudrate = 4; // 波特率
	public final static byte Pos_ParityBit = 5; // 奇偶校验
	public final static byte Pos_DataBit = 6;// 数据位
	public final static byte Pos_Init_Mode = 7;// 连接模式
	public final static byte Pos_Parameter = 8;//连接附加参数
	public final static byte Pos_AddressType = 9;// 地址位 11: 11为地址 29：29为地址
	public final static byte Pos_Send_Pin = 10; //发送针脚
	public final static byte Pos_Rece_Pin = 11;// 接收针脚
	public final static byte Pos_Other_Pin = 12; // 其他针脚
	public final static byte Pos_Control_Pin = 13;// 控制针脚
	public final static byte Pos_VoltageValue = 14;// 默认针脚电压值
	public final static byte Pos_IdleCommand = 15; // 空闲命令
	public final static byte Pos_IdleKeepTime = 16;// 空闲时间
	public final static byte Pos_PackageHeader = 17;// 报文头
	public final static byte Pos_VerifyMethod = 18;//校验方式 
	public final static byte Pos_ToolAddress = 19;// 诊断仪地址
	public final static byte Pos_ECUAddress = 20; //  ECU地址
	public final static byte Pos_ToolCANID = 21; // 诊断仪CANID
	public final static byte Pos_ECUCANID = 22;// ECUCANID
	public final static byte Pos_FlowControlPosition = 23;// 流控制位
	public final static byte Pos_FlowControlMask = 24; // 流控制掩码
	public final static byte Pos_FlowControlFrame = 25;// 流控制帧
	public final static byte Pos_FrameLengthPosition = 26;// 报文长度指示
	public final static byte Pos_Mark = 27;//标志字节
	public final static byte Pos_Offset = 28;// 偏移值
	public final static byte Pos_FilterPositions = 29; // 过滤字节
	public final static byte Pos_FilterContain = 30;// 过滤内容
	public final static byte Pos_CAN_Defualt_BYTE = 31; //  CAN不定字节
	// -----------------------------------------------------------------------
	// 以下为Pos_VerifyMethod的方式值
	public final static short Verify_CheckSum = 1; // 非ISO14230-2(9141-2\ISO15031)协议,然后取和
	/**
	 * Values for the Pos_VerifyMethod slot, numbered 1 to 9.
	 */
	public final static short Verify_CheckSum_Reverse = 2;// 基于ISO14230-2协议，然后取反+1校验
	public final static short Verify_CheckSum_Reverse_P1 = 3; // 根据当前汽车电子实际情况而定的。取和方式 然后在取反+1
	public final static short Verify_Sum_TowBytes_Low = 4; // 2字节校验，未去除进位的和取低位
	public final static short Verify_Sum_TowBytes_High = 5; // 2字节校验，未去除进位的和取高位；
	public final static short Verify_XOR = 6; // 基于CCD指令（Bosch）协议前一字节至后一字节异或后不取反校验，后一字节为校验和
	public final static short Verify_XOR_9Bits = 7; // 基于CCD指令（VPM）协议前一字节至后一字节异或后取反9位，后一字节为校验和
	public final static short Verify_CRC = 8; // 基于CRC校验算法
	public final static short Verify_CheckSum_Reverse_M1 = 9; // 非ISO14230-2(9141-2\ISO15031)协议,然后取和（-1）
	// -----------------------------------------------------------------------
	// Link_Info（链接信息表）索引值定义 完
	// -----------------------------------------------------------------------
	// 部分接收值的参数定义
	public final static short Rece_Error = (short) 0;

	/**
	 * Receive result codes: 0 for an error, 1 for a positive answer, and negative values for the
	 * negative-answer cases.
	 */
	public final static short Rece_Positive = (short) 1;

	public final static short Rece_Negative = (short) -1;

	public static final short Rece_Negative_KeepRece = (short) -2; // 命令继续接收，指令继续
	public static final short Rece_Negative_KeepSend = (short) -3; // 命令继续发送，继续发送
	public static final short Rece_Negative_ReEnter = (short) -4; // 命令重新发送，重新进入
	// -----------------------------------------------------------------------
	// 以下为针脚 参数定义
	public static byte PB_SPACE = (byte) 4;

	/**
	 * Parity codes run from PB_NONE 0 to PB_SPACE 4. These and the pin codes below are static but
	 * not final, so any class can change them.
	 */
	public static byte PB_MARK = (byte) 3;

	public static byte PB_EVEN = (byte) 2;

	public static byte PB_ODD = (byte) 1;

	public static byte PB_NONE = (byte) 0;
	// -----------------------------------------------------------------------
	public static byte DB15_PIN0_INPUT_GROUND = (byte) 0;

	public static byte DB15_PIN1 = (byte) 1;

	public static byte DB15_PIN2_INPUT = (byte) 2;

	public static byte DB15_PIN3 = (byte) 3;

	public static byte DB15_PIN4_OUTPUT_INVALIDATION = (byte) 4;

	/**
	 * Shares the value 4 with DB15_PIN4_OUTPUT_INVALIDATION, so the two cannot be told apart by
	 * value.
	 */
	public static byte DB15_PIN4_INPUT_UNCONNECT = (byte) 4;

	public static byte DB15_PIN5 = (byte) 5;

	public static byte DB15_PIN6 = (byte) 6;

	public static byte DB15_PIN7 = (byte) 7;

	public static byte DB15_PIN8 = (byte) 8;

	public static byte DB15_PIN9 = (byte) 9;

	public static byte DB15_PIN10_INPUT = (byte) 10;

	public static byte DB15_PIN11 = (byte) 11;

	public static byte DB15_PIN12 = (byte) 12;

	public static byte DB15_PIN13 = (byte) 13;

	public static byte DB15_PIN14 = (byte) 14;

	public static byte DB15_PIN15_INPUT_WORK_VOLTAGE = (byte) 15;

	public static byte DB15_PIN14_153_6kHz = (byte) 30;

	public static byte DB15_PIN1_HIGH_ELECTRICITY = (byte) 17;//针脚高压 

	public static byte DB15_PIN5_HIGH_ELECTRICITY = (byte) 21;//针脚高压

	public static byte DB15_VPW = (byte) 34;

	public static byte DB15_PWM = (byte) 66;
	// -----------------------------------------------------------------------
	public static byte DB15_CAN_PIN6_14 = (byte) 134;

	public static byte DB15_CAN_PIN3_11 = (byte) 131;

	public static byte DB15_CAN_PIN3_8 = (byte) 136;

	public static byte DB15_SINGAL_CAN = (byte) 145;

	public static byte DB15_CANBUS = (byte) 134;

	public static byte DB15_NO_SWITCH_CHANNEL = (byte) -1;
	// -----------------------------------------------------------------------
	public static byte IOS_INPUT_POSITIVE_LOGIC = (byte) 1;

	/**
	 * Input and output negative logic both use 0, so only the positive-logic codes differ.
	 */
	public static byte IOS_INPUT_NEGATIVE_LOGIC = (byte) 0;

	public static byte IOS_OUTPUT_POSITIVE_LOGIC = (byte) 2;

	public static byte IOS_OUTPUT_NEGATIVE_LOGIC = (byte) 0;
	// *********
	public static CBinary mCan11FlowCtrl = new CBinary("0x020e0104080302100402020803010b0807df300005ffffffffff01", 27);
	// *********
	public static CBinary mCan29FlowCTrl = new CBinary("0x020e01030405021006010d8818da10f13000040000000000ff", 25);

	/**
	 * Replaces Link_Info with a new 32-slot array and fills only the slots its bus type needs,
	 * leaving the rest null. Bus types other than the five handled here, such as P_UDS_ON_CAN,
	 * leave the current table untouched. A rebuild also drops anything written earlier, such as
	 * the Pos_ECUAddress value set during K-line detection.
	 */
	public static void initLinkInfo(byte mProtocolType) {
		if (P_KWP2000_ON_CAN == mProtocolType) {

			// Sets timing, baud rate, Pos_Other_Pin, a 2-byte tool CAN ID, a 16-byte ECU CAN ID
			// entry and the default CAN byte.
			Link_Info = new CBinary[32];
			Link_Info[Pos_MaxCommTime] = new CBinary("50000", 5);
			Link_Info[Pos_ReceTimeOut] = new CBinary("500", 3);
			Link_Info[Pos_SendWaitMinTime] = new CBinary("10", 2);
			Link_Info[Pos_SendIntervalTime] = new CBinary("0", 1);
			Link_Info[Pos_Baudrate] = new CBinary("500000", 6);
			Link_Info[Pos_Other_Pin] = new CBinary("1", 1);
			Link_Info[Pos_ToolCANID] = new CBinary("0x07DF", 2);
			Link_Info[Pos_ECUCANID] = new CBinary("0x07E807E907EA07EB07EC07ED07EE07EF", 16);
			Link_Info[Pos_CAN_Defualt_BYTE] = new CBinary("0xFF", 1);
		} else if (P_ED_ON_CAN == mProtocolType) {

			// Same slots as the branch above, but with a 4-byte tool CAN ID and an 8-byte ECU CAN
			// ID entry.
			Link_Info = new CBinary[32];
			Link_Info[Pos_MaxCommTime] = new CBinary("50000", 5);
			Link_Info[Pos_ReceTimeOut] = new CBinary("500", 3);
			Link_Info[Pos_SendWaitMinTime] = new CBinary("10", 2);
			Link_Info[Pos_SendIntervalTime] = new CBinary("0", 1);
			Link_Info[Pos_Baudrate] = new CBinary("500000", 6);
			Link_Info[Pos_Other_Pin] = new CBinary("1", 1);
			Link_Info[Pos_ToolCANID] = new CBinary("0x18DB33F1", 4);
			Link_Info[Pos_ECUCANID] = new CBinary("0x98daf1103fffff00", 8);
			Link_Info[Pos_CAN_Defualt_BYTE] = new CBinary("0xFF", 1);
		} else if (P_ED_ISO_9141_K_LINE == mProtocolType) {

			// Sets send, receive and control pins and the tool address instead of CAN IDs. Its
			// send wait (30) and interval (3) are longer than in the other branches.
			Link_Info = new CBinary[32];
			Link_Info[Pos_MaxCommTime] = new CBinary("50000", 5);
			Link_Info[Pos_ReceTimeOut] = new CBinary("500", 3);
			Link_Info[Pos_SendWaitMinTime] = new CBinary("30", 2);
			Link_Info[Pos_SendIntervalTime] = new CBinary("3", 1);
			Link_Info[Pos_Baudrate] = new CBinary("10416", 5);
			Link_Info[Pos_Send_Pin] = new CBinary("7", 1);
			Link_Info[Pos_Rece_Pin] = new CBinary("7", 1);
			Link_Info[Pos_Control_Pin] = new CBinary("15", 2);
			Link_Info[Pos_ToolAddress] = new CBinary("0xF1", 1);
		} else if (P_ED_VPW == mProtocolType) {
			// The VPW and PWM branches both set Pos_Other_Pin, the tool address, and the filter
			// position and content slots. They differ in baud rate, other pin and filter content.
			Link_Info = new CBinary[32];
			Link_Info[Pos_MaxCommTime] = new CBinary("50000", 5);
			Link_Info[Pos_ReceTimeOut] = new CBinary("500", 3);
			Link_Info[Pos_SendWaitMinTime] = new CBinary("20", 2);
			Link_Info[Pos_SendIntervalTime] = new CBinary("0", 1);
			Link_Info[Pos_Baudrate] = new CBinary("10416", 5);
			Link_Info[Pos_Other_Pin] = new CBinary("4", 1);
			Link_Info[Pos_ToolAddress] = new CBinary("0xF1", 1);
			Link_Info[Pos_FilterPositions] = new CBinary("0,1", 2);
			Link_Info[Pos_FilterContain] = new CBinary("0x486B", 2);
		} else if (P_ED_PWM == mProtocolType) {

			Link_Info = new CBinary[32];
			Link_Info[Pos_MaxCommTime] = new CBinary("50000", 5);
			Link_Info[Pos_ReceTimeOut] = new CBinary("500", 3);
			Link_Info[Pos_SendWaitMinTime] = new CBinary("20", 2);
			Link_Info[Pos_SendIntervalTime] = new CBinary("0", 1);
			Link_Info[Pos_Baudrate] = new CBinary("41664", 5);
			Link_Info[Pos_Other_Pin] = new CBinary("5", 1);
			Link_Info[Pos_ToolAddress] = new CBinary("0xF1", 1);
			Link_Info[Pos_FilterPositions] = new CBinary("0,1", 2);
			Link_Info[Pos_FilterContain] = new CBinary("0x416B", 2);
		}
	}
}
