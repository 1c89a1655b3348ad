/*
 * Holds the string keys used to put values into, and read values out of, JSON messages. The keys
 * are grouped by topic: data streams, menus, message boxes, vehicle data, diagnostic menus,
 * trouble codes, progress bars, input boxes, pictures, reset screens and UC elements. The class
 * has no state or methods; each member is a public static final String. Code that builds a message
 * and code that reads it should both use the same constant. Several values differ from their
 * constant names in case or wording, so a hand-typed key would not match.
 */
package com.SoldeLor.nl100.config;

/**
 * json数据访问钥的键值
 */


public class JsonKey {
    //包类型
    public static final String Key_packetID = "Key_packetID";

    //通用json消息内容键值
    public static final String Key_message = "message";
    /*
     * 数据流属性json键值映射---begin---
     */
    public static final String Key_datastreamnumber = "Key_datastreamnumber";// 数据流参数个数
    //数据流名称
    public static final String Key_datastreamname = "Key_datastreamID";
    //数据流项值
    public static final String Key_datastreamvalue = "Key_datastreamvalue";
    //数据流项单位
    public static final String Key_datastreamunit = "Key_datastreamunit";
    //最大值
    public static final String Key_datastreamMaxValue = "Key_datastreamMaxValue";
    //最小值
    public static final String Key_datastreamMinValue = "Key_datastreamMinValue";
    //全部数据流个数
    public static final String Key_dataallstreamnumber = "Key_dataallstreamnumber";
    //datatype
    public static final String Key_datastreamdatatype = "Key_datastreamdatatype";

    /**
     * Belongs to the data stream group, and its value is spelled exactly like its constant name.
     */
    public static final String Key_datastreamstdlibname = "Key_datastreamstdlibname";

    /*
     * 菜单属性json键值映射
     */
    //菜单项内容
    public static final String Key_MenuContent = "Key_menucontent";
    //数据流顶行
    public static final String key_datastreamtopline = "key_datastreamtopline";
    /**
     * Both the name and the value begin with a lowercase "key_". A case-sensitive JSON lookup
     * using "Key_keydisplayflag" would therefore find nothing.
     */
    public static final String key_keydisplayflag="key_keydisplayflag";
    /**
     * Sits among the menu keys, and its value matches the constant name.
     */
    public static final String Key_demo="Key_demo";

    /**
     * Part of the menu group alongside Key_menujson, with a value identical to its name.
     */
    public static final String Key_menunum = "Key_menunum";
    //菜单json
    public static final String Key_menujson = "Key_menujson";
    //动作内容
    public static final String Key_buttoncontent = "key_buttoncontent";
    //动作状态
    public static final String Key_buttonstatus = "Key_buttonstatus";
    //加载诊断库路径
    public static final String Key_diagnosepath = "Key_diagnosepath";
    //信息框内容
    public static final String Key_messageboxcontent = "Key_messageboxcontent";
    //信息框标题
    public static final String Key_messageboxtitle = "Key_messageboxtitle";
    //信息框按钮
    public static final String Key_messagebuttonflag = "Key_messagebuttonflag";
    //版本更新确认标志
    public static final String Key_checkApp = "Key_checkApp";
    //诊断库版本
    public static final String Key_diagnoseVersion = "key_diagnoseVersion";
    /**
     * A version key next to Key_diagnoseVersion. Unlike that constant, whose value starts with
     * lowercase "key_", this value keeps the capital "Key_" prefix.
     */
    public static final String Key_diagResVer = "Key_diagResVer";
   /**
    * Another version key, and its value matches the constant name exactly.
    */
   public static final String Key_baseSOLibVer = "Key_baseSOLibVer";
    //dll lib版本
    public static final String Key_libversion = "Key_libversion";

    //功能
    public static final String Key_function = "Key_function";
    //文件路径
    public static final String Key_logfilePath = "Key_logfilePath";
    /**
     * The name and the value both use a lowercase "key_" prefix. Readers must match that case.
     */
    public static final String key_diagnoseToEcu = "key_diagnoseToEcu";
    //标题
    public static final String Key_strtitle = "Key_strtitle";
    //语言
    public static final String Key_language = "Key_language";
    // 依赖库 路径
    public static final String Key_workDir = "Key_workDir";
    //产品类型
    public static final String Key_productType = "Key_productType";
    //设备机型名
    public static final String Key_equipmentName = "Key_equipmentName";

    /*
     * 车辆资料json键值映射
     */
    //品牌ID
    public static final String Key_brandID = "Key_brandID";
    //车辆名称
    public static final String Key_vehicleName = "Key_vehicleName";
    //车辆显示名称
    public static final String Key_vehicleDisName = "Key_vehicleDisName";
    //调试标志
    public static final String Key_debugflag = "Key_debugFlag";

    //车辆信息内容个数
    public static final String Key_vehiceinfocontentnum = "Key_vehiceinfocontentnum";


    /*
     * 一级菜单键值映射
     */
    public static final String Key_DiagFunID = "Key_DiagFunID";
    //诊断类型
    public static final String Key_DiagnosesType = "Key_DiagnosesType";


    /******************************************************************
     * 一级菜单详细信息键值映射
     ******************************************************************/

    // OBD功能在线连接命令 键值
    public static final String Key_LinkMode = "Key_LinkMode";
    /**
     * The constant name is all capitals after the prefix, but the value is "Key_OBDType". JSON
     * keys are case-sensitive, so only the constant's value will match.
     */
    public static final String Key_OBDTYPE = "Key_OBDType";
    //地址标志
    public static final String Key_AddressFlag = "Key_AddressFlag";
    //数据驱动模式
    public static final String Key_DataDrvMode = "Key_DataDrvMode";

    /**
     * "Vhicle" is spelled this way in both the name and the value. Both sides of a message must
     * use it as written.
     */
    public static final String Key_VhicleRootId = "Key_VhicleRootId";
    /**
     * Shares the same "Vhicle" spelling as the key above, so it cannot be swapped for a correctly
     * spelled literal.
     */
    public static final String Key_VhicleFunctionId = "Key_VhicleFunctionId";
    /**
     * The third key in the "Vhicle" group, with a value identical to its name.
     */
    public static final String Key_VhicleType = "Key_VhicleType";
    public static final String Key_flag_Freeze = "Key_flag_Freeze";//冻结帧键值，判断是冻结帧界面还是最新数据帧界面
    public static final String Key_Obd2DisplayType = "Key_Obd2DisplayType";//obd2显示类型键值，是文本显示，还是图表显示

    // 诊断错误码
    public static final String Key_DiagCodeFlag = "Key_DiagCodeFlag";
    // 故障码
    public static final String Key_Trouble_Code = "Key_Trouble_Code";
    // 故障码ID、描述、状态
    public static final String Key_DTCCode = "Key_dtcid";
    /**
     * Like Key_DTCCode, which maps to "Key_dtcid", the value is lowercase after the prefix and
     * differs from the constant name.
     */
    public static final String Key_DTCDesc = "Key_dtcdesc";
    /**
     * Completes the trouble code triple of ID, description and status, all with lowercase values.
     */
    public static final String Key_DTCStatus = "Key_dtcstatus";
    // 进度条标题
    public static final String Key_ProgressBarTitle = "Key_ProgressBarTitle";
    // 进度条百分比
    public static final String Key_ProgressBarPrecen = "Key_ProgressBarPrecen";
    // 进度条提示
    public static final String Key_ProgressBarPrompt = "Key_ProgressBarPrompt";
    // 输入框标题
    public static final String Key_InputTitle = "Key_InputTitle";
    // 输入框的提示
    public static final String Key_InputPrompt = "Key_InputPrompt";
    // 输入框提示
    public static final String Key_UC_Hint = "Key_UC_Hint";
    // 输入框类型(String,int)
    public static final String Key_InputFormat = "Key_InputFormat";
    //一串字符
    public static final String Key_OnlyString = "Key_OnlyString";
    // 默认的输入
    public static final String Key_InputDefaultString = "Key_InputDefaultString";
    // 输入最小值
    public static final String Key_InputMinString = "Key_InputMinString";
    // 输入最大值
    public static final String Key_InputMaxString = "Key_InputMaxString";
    // 图片的标题
    public static final String Key_PictureTitle = "Key_PictureTitle";
    // 图片文件路径
    public static final String Key_PictureFileName = "Key_PictureFileName";
    // 显示按钮
    public static final String Key_DisplayButton = "Key_DisplayButton";
    // 上传Active Head消息
    public static final String Key_ActiveHeaderMsg = "Key_ActiveHeaderMsg";
    //结果等待超时时间
    public static final String Key_WaitCommPacketMaxTime = "Key_WaitCommPacketMaxTime";
    //json数据对象键值
    public static final String Key_JsonObject = "Key_JsonObject";

    //复位功能
    public static final String Key_ResetPicture_Ctrl = "Key_ResetPicture_Ctrl";
    /**
     * One of the reset-screen control keys. Its value matches its name.
     */
    public static final String Key_ResetInputEdit_Ctrl = "Key_ResetInputEdit_Ctrl";
    /**
     * A reset control key, spelled the same as its constant.
     */
    public static final String Key_ResetButton_Ctrl = "Key_ResetButton_Ctrl";
    /**
     * Differs from Key_ResetExplain on the next line only by the "_Ctrl" suffix. The two are
     * separate JSON keys.
     */
    public static final String Key_ResetExplain_Ctrl = "Key_ResetExplain_Ctrl";
    /**
     * The value has no "_Ctrl" suffix, so it never collides with Key_ResetExplain_Ctrl.
     */
    public static final String Key_ResetExplain = "Key_ResetExplain";
    //复位输入图片引导
    public static final String Key_ResetInputGuide = "key_ResetInputGuide";
    //复位输入范围
    public static final String Key_ResetInputRange = "Key_ResetInputRange";
    //判断此界面是否是第一级菜单
    public static final String Key_IsFirstMenu = "Key_IsFirstMenu";

    //读码
    public static final String Key_ShortTestTitle= "Key_ShortTestTitle";
    /**
     * Part of the read-code group begun by Key_ShortTestTitle, with a value equal to its name.
     */
    public static final String Key_ShortTestValue= "Key_ShortTestValue";
    /**
     * Another read-code key, spelled the same as its constant.
     */
    public static final String Key_ShortTestContent= "Key_ShortTestContent";
    /**
     * Starts a run of UC keys, one for each element kind: Menu, Radio, Drop, Input and Button.
     */
    public static final String Key_UC_Menu = "Key_UC_Menu";
    public static final String Key_UC_Radio = "Key_UC_Radio";
    public static final String Key_UC_Drop = "Key_UC_Drop";
    public static final String Key_UC_Input = "Key_UC_Input";
    public static final String Key_UC_Button = "Key_UC_Button";
    /**
     * Unlike the element keys above it, the part after "Key_UC_" is in capitals, and the value
     * matches that spelling.
     */
    public static final String Key_UC_TYPE = "Key_UC_TYPE";

    /**
     * Each of these five keys mirrors one key in the run above, with "_Number_" inserted, so the
     * two sets stay distinct.
     */
    public static final String Key_UC_Number_Menu = "Key_UC_Number_Menu";
    public static final String Key_UC_Number_Radio = "Key_UC_Number_Radio";
    public static final String Key_UC_Number_Drop = "Key_UC_Number_Drop";
    public static final String Key_UC_Number_Input = "Key_UC_Number_Input";
    /**
     * Last of the "_Number_" keys, paired with Key_UC_Button.
     */
    public static final String Key_UC_Number_Button = "Key_UC_Number_Button";

    /**
     * Starts the UC item and element keys, whose values repeat their names exactly.
     */
    public static final String Key_UC_SELECT_ITEM = "Key_UC_SELECT_ITEM";
    /**
     * Uses lowercase "values" in both the name and the string.
     */
    public static final String Key_UC_Element_values = "Key_UC_Element_values";
    /**
     * Separate from Key_UC_Hint, because "_Element_" makes it a different string.
     */
    public static final String Key_UC_Element_Hint = "Key_UC_Element_Hint";
    /**
     * Final UC element key, with its value identical to its name.
     */
    public static final String Key_UC_Element_Default = "Key_UC_Element_Default";



}
