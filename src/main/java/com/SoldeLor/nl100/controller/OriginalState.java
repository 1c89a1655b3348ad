package com.SoldeLor.nl100.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityProgressBar;
import com.SoldeLor.nl100.activity.ActivityWidget;
import com.SoldeLor.nl100.activity.BatteryPackTestActivity;
import com.SoldeLor.nl100.activity.DataStreamActivity;
import com.SoldeLor.nl100.activity.DiagnosisActivity;
import com.SoldeLor.nl100.activity.NewQuickScanActivity;
import com.SoldeLor.nl100.activity.QuickScanActivity;
import com.SoldeLor.nl100.bean.DiagnosisInfoBean;
import com.SoldeLor.nl100.config.JsonKey;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.DTCQuery;
import com.SoldeLor.nl100.entity.DataStream;
import com.SoldeLor.nl100.entity.EcuInfo;
import com.SoldeLor.nl100.entity.Input;
import com.SoldeLor.nl100.entity.MultiSelect;
import com.SoldeLor.nl100.entity.NewTroubleCode;
import com.SoldeLor.nl100.entity.ProgressBar;
import com.SoldeLor.nl100.entity.QuickScan;
import com.SoldeLor.nl100.entity.UserReset;
import com.SoldeLor.nl100.entity.base.BaseQuickScan;
import com.SoldeLor.nl100.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The session's default state: every engine screen except the menu. It builds the entity of the
 * message, opens its screen (or refreshes the one in front) and turns the screen's answer into
 * the reply bytes.
 * <p>
 * Messages (JsonKey names; arrays are JSON arrays of strings):
 * <ul>
 * <li>10 trouble codes, DTCActivity: Key_Trouble_Code (list of {Key_dtcid, Key_dtcdesc,
 * Key_dtcstatus, Key_flag_Freeze, Key_helpMsg, Key_help, Key_net, Key_str_status}) gives
 * NewTroubleCode; otherwise Key_strtitle, arrays Key_dtcid, Key_dtcdesc, Key_dtcstatus (optional,
 * third column) and Key_flag_Freeze give DTCQuery.</li>
 * <li>20 data stream, DataStreamActivity (BatteryPackTestActivity when key_keydisplayflag is
 * 0x20): Key_strtitle, Key_dataallstreamnumber, key_datastreamtopline, Key_datastreamnumber,
 * arrays Key_datastreamID, Key_datastreamvalue, Key_datastreamunit, Key_datastreamMinValue,
 * Key_datastreamMaxValue, key_buttoncontent, Key_buttonstatus. The first frame carries all rows,
 * later frames the rows from the top line on.</li>
 * <li>40 multi-select, MultiSelectActivity: Key_strtitle, Key_menunum, array Key_menucontent,
 * Key_debugFlag (1 = single select).</li>
 * <li>50 ECU information, ECUInfoActivity: Key_strtitle, Key_vehiceinfocontentnum, array
 * Key_menucontent (name, value, name, value...), Key_DisplayButton.</li>
 * <li>70 input, ActivityWidget: Key_InputTitle, Key_InputPrompt, Key_InputDefaultString,
 * Key_InputMaxString, Key_InputMinString, Key_InputFormat.</li>
 * <li>80 progress, ActivityProgressBar: Key_ProgressBarTitle, Key_ProgressBarPrompt,
 * Key_ProgressBarPrecen.</li>
 * <li>100 quick scan, QuickScanActivity: Key_ShortTestTitle, arrays Key_ShortTestContent (system
 * names) and Key_ShortTestValue (their results), Key_DataDrvMode.</li>
 * <li>140 user reset, DiagnosisActivity: Key_strtitle, Key_ResetExplain_Ctrl, Key_ResetExplain,
 * Key_ResetInputEdit_Ctrl, key_ResetInputGuide, Key_ResetInputRange, Key_ResetButton_Ctrl,
 * key_buttoncontent, Key_buttonstatus, Key_ResetPicture_Ctrl.</li>
 * <li>200 new quick scan, NewQuickScanActivity: the BaseQuickScan fields (Key_sysCount,
 * Key_scanOverCount, Key_scanType, datas...).</li>
 * </ul>
 * Any other function the engine waits for gets the "not supported" reply at once.
 */
public class OriginalState extends ControllerState {

    /**
     * Intent actions that open the screens (intent-filters of the manifest).
     */
    public static final String ACTION_DTC = "com.SoldeLor.nl100.DtcActivity";
    public static final String ACTION_DATASTREAM = "com.SoldeLor.nl100.DatastreamActivity";
    public static final String ACTION_BATTERY_PACK = "com.SoldeLor.nl100.BatteryPackTestActivity";
    public static final String ACTION_MULTI_SELECT = "com.SoldeLor.nl100.MultiSelectActivity";
    public static final String ACTION_ECU_INFO = "com.SoldeLor.nl100.ECUInfoActivity";
    public static final String ACTION_INPUT = "com.SoldeLor.nl100.ActivityWidget";
    public static final String ACTION_PROGRESS = "com.SoldeLor.nl100.ActivityProgressBar";
    public static final String ACTION_QUICK_SCAN = "com.SoldeLor.nl100.ActivityQuckScan";
    public static final String ACTION_NEW_QUICK_SCAN = "com.SoldeLor.nl100.NewQuickScanActivity";
    public static final String ACTION_USER_RESET = "com.SoldeLor.nl100.ActivityUserReset";

    /**
     * Broadcasts that refresh a screen already in front.
     */
    private static final String RECEIVER_DATASTREAM = "com.SoldeLor.nl100.DatastreamActivity.RECEIVER";
    private static final String RECEIVER_INPUT = "com.SoldeLor.nl100.ActivityWidget.RECEIVER";
    private static final String RECEIVER_PROGRESS = "com.SoldeLor.nl100.ActivityProgressBar.RECEIVER";
    private static final String RECEIVER_QUICK_SCAN = "com.SoldeLor.nl100.ActivityQuckScan.RECEIVER";
    private static final String RECEIVER_NEW_QUICK_SCAN = "com.SoldeLor.nl100.NewQuickScanActivity.RECEIVER";
    private static final String RECEIVER_USER_RESET = "com.SoldeLor.alonevehicle.ActivityUserReset.RECEIVER";
    /**
     * ANSWER of a new data stream frame.
     */
    private static final int ANSWER_DATASTREAM = 2003;

    public static final int FUNC_DTC = 10;
    public static final int FUNC_DATASTREAM = 20;
    public static final int FUNC_MULTI_SELECT = 40;
    public static final int FUNC_ECU_INFO = 50;
    public static final int FUNC_INPUT = 70;
    public static final int FUNC_PROGRESS = 80;
    public static final int FUNC_QUICK_SCAN = 100;
    public static final int FUNC_USER_RESET = 140;
    public static final int FUNC_NEW_QUICK_SCAN = 200;

    /**
     * where_are_you_from of the input and progress screens, told apart by WIDGETTYPE.
     */
    private static final int FROM_WIDGET = 1014;
    private static final int FROM_USER_RESET = 141;
    private static final int WIDGET_PROGRESS = 1015;
    private static final int WIDGET_INPUT = 1016;

    private static final int REQUEST_SELECT = 1002;
    private static final int REQUEST_RESTORE = 1003;
    private static final int REQUEST_DTC = 1005;
    private static final int REQUEST_BUTTON = 1006;
    private static final int REQUEST_BACK = 1011;
    private static final int REQUEST_REFRESH = 1012;

    /**
     * Key code of back, as the DTC and data stream screens send it.
     */
    private static final byte KEY_BACK = 0x0B;
    /**
     * Key code for "no key pressed".
     */
    private static final byte KEY_NONE = (byte) 0xFF;

    /**
     * Rows of the data stream the screen asked for last (REQUEST 1012).
     */
    private int topItem = 0;
    private int itemsInView = 0;

    public OriginalState(Controller controller) {
        super(controller);
    }

    @Override
    public boolean handleMessage(Message msg) {
        JSONObject json = (JSONObject) msg.obj;
        int func = getFunction(json);
        LogUtil.dt(TAG, "OriginalState function " + func);
        try {
            switch (func) {
                case FUNC_DTC:
                    waitFunc = func;
                    showDtc(json);
                    break;
                case FUNC_DATASTREAM:
                    waitFunc = func;
                    showDataStream(json);
                    break;
                case FUNC_MULTI_SELECT:
                    waitFunc = func;
                    showMultiSelect(json);
                    break;
                case FUNC_ECU_INFO:
                    waitFunc = func;
                    showEcuInfo(json);
                    break;
                case FUNC_INPUT:
                    waitFunc = func;
                    showInput(json);
                    break;
                case FUNC_PROGRESS:
                    waitFunc = func;
                    showProgress(json);
                    break;
                case FUNC_QUICK_SCAN:
                    waitFunc = func;
                    showQuickScan(json);
                    break;
                case FUNC_USER_RESET:
                    waitFunc = func;
                    showUserReset(json);
                    break;
                case FUNC_NEW_QUICK_SCAN:
                    waitFunc = func;
                    showNewQuickScan(json);
                    break;
                default:
                    if (isWaitType(func)) {
                        answerUnsupported(func);
                    }
                    break;
            }
        } catch (JsonParseException e) {
            // The message does not fit its entity: the engine is told it is not supported.
            LogUtil.dt(TAG, "function " + func + ": " + e);
            answerUnsupported(func);
        }
        return true;
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        Bundle ext = intent.getExtras();
        if (ext == null) {
            return;
        }
        int from = getNumber(ext, "where_are_you_from", 0);
        int request = getNumber(ext, "REQUEST", 0);
        // The trouble code screen sends this one without where_are_you_from.
        if (request == REQUEST_DTC) {
            reply(FUNC_DTC, frame(FUNC_DTC, KEY_NONE, (byte) 0, (byte) 0));
            return;
        }
        switch (from) {
            case FUNC_DTC: {
                int key = getNumber(ext, "SELECT_BUTTON", KEY_BACK);
                int item = getNumber(ext, "ITEM", 0);
                reply(FUNC_DTC, frame(FUNC_DTC, (byte) key, high(item), low(item)));
                break;
            }
            case FUNC_DATASTREAM:
                if (request == REQUEST_REFRESH) {
                    topItem = getNumber(ext, "topItem", 0);
                    itemsInView = getNumber(ext, "itemsInView", 0);
                    reply(FUNC_DATASTREAM, dataStreamReply(KEY_NONE));
                } else if (request == REQUEST_BUTTON) {
                    reply(FUNC_DATASTREAM, dataStreamReply((byte) getNumber(ext, "SELECT_BUTTON", KEY_BACK)));
                }
                break;
            case FUNC_MULTI_SELECT:
                if (request == REQUEST_SELECT) {
                    reply(FUNC_MULTI_SELECT, multiSelectReply(ext));
                } else if (request == REQUEST_BACK || request == REQUEST_RESTORE) {
                    reply(FUNC_MULTI_SELECT, frame(FUNC_MULTI_SELECT, KEY_BACK));
                }
                break;
            case FUNC_ECU_INFO:
                reply(FUNC_ECU_INFO, frame(FUNC_ECU_INFO, (byte) getNumber(ext, "ITEM", KEY_BACK)));
                break;
            case FUNC_QUICK_SCAN:
            case FUNC_NEW_QUICK_SCAN: {
                int key = getNumber(ext, "strClickKey", KEY_NONE);
                int item = getNumber(ext, "strItemSelected", 0);
                reply(from, frame(from, (byte) key, high(item), low(item)));
                break;
            }
            case FROM_USER_RESET: {
                byte[] answer = ext.getString("ANSWER", "").getBytes(StandardCharsets.UTF_8);
                byte[] data = new byte[1 + answer.length];
                data[0] = (byte) getNumber(ext, "SELECT_BUTTON", 0);
                System.arraycopy(answer, 0, data, 1, answer.length);
                reply(FUNC_USER_RESET, frame(FUNC_USER_RESET, data));
                break;
            }
            case FROM_WIDGET: {
                int widget = getNumber(ext, "WIDGETTYPE", 0);
                int key = getNumber(ext, "strKeyValue", 0);
                if (widget == WIDGET_INPUT) {
                    byte[] text = ext.getByteArray("InputResult");
                    if (key != 1 || text == null) {
                        text = new byte[0];
                    }
                    byte[] data = new byte[1 + text.length];
                    data[0] = (byte) key;
                    System.arraycopy(text, 0, data, 1, text.length);
                    reply(FUNC_INPUT, frame(FUNC_INPUT, data));
                } else if (widget == WIDGET_PROGRESS) {
                    reply(FUNC_PROGRESS, frame(FUNC_PROGRESS, (byte) key));
                }
                break;
            }
            default:
                LogUtil.dt(TAG, "OriginalState ignores answer from " + from);
                break;
        }
    }

    /**
     * Function 10. The trouble code screen reloads through onNewIntent, so it is always started.
     */
    private void showDtc(JSONObject json) {
        if (json.has(JsonKey.Key_Trouble_Code)) {
            NewTroubleCode code = new Gson().fromJson(json.toString(), NewTroubleCode.class);
            controller.changeActivity(ACTION_DTC, code, (char) 1);
            return;
        }
        DTCQuery query = new DTCQuery();
        query.title = json.optString(JsonKey.Key_strtitle);
        String[] ids = getStrings(json, JsonKey.Key_DTCCode);
        String[] descriptions = getStrings(json, JsonKey.Key_DTCDesc);
        String[] status = getStrings(json, JsonKey.Key_DTCStatus);
        query.col = json.has(JsonKey.Key_DTCStatus) ? 3 : 2;
        query.contents = new String[ids.length * query.col];
        for (int i = 0; i < ids.length; i++) {
            query.contents[i * query.col] = ids[i];
            query.contents[i * query.col + 1] = item(descriptions, i);
            if (query.col == 3) {
                query.contents[i * query.col + 2] = item(status, i);
            }
        }
        query.freezeFlag = getFlag(json, JsonKey.Key_flag_Freeze);
        controller.changeActivity(ACTION_DTC, query);
    }

    /**
     * Function 20: the first frame opens the screen, later frames go to the one in front.
     */
    private void showDataStream(JSONObject json) {
        DataStream stream = new DataStream();
        stream.title = json.optString(JsonKey.Key_strtitle);
        String[] names = getStrings(json, JsonKey.Key_datastreamname);
        String[] values = getStrings(json, JsonKey.Key_datastreamvalue);
        String[] units = getStrings(json, JsonKey.Key_datastreamunit);
        String[] min = getStrings(json, JsonKey.Key_datastreamMinValue);
        String[] max = getStrings(json, JsonKey.Key_datastreamMaxValue);
        stream.currentItems = json.optInt(JsonKey.Key_datastreamnumber, names.length);
        stream.allItems = json.optInt(JsonKey.Key_dataallstreamnumber, stream.currentItems);
        stream.topItem = json.optInt(JsonKey.key_datastreamtopline, 0);
        stream.contents = new String[stream.currentItems * 5];
        for (int i = 0; i < stream.currentItems; i++) {
            stream.contents[i * 5] = item(names, i);
            stream.contents[i * 5 + 1] = item(values, i);
            stream.contents[i * 5 + 2] = item(units, i);
            stream.contents[i * 5 + 3] = item(min, i);
            stream.contents[i * 5 + 4] = item(max, i);
        }
        stream.bHaveMaxMin = json.has(JsonKey.Key_datastreamMinValue) || json.has(JsonKey.Key_datastreamMaxValue);
        stream.listMin = new ArrayList<>(Arrays.asList(min));
        stream.listMax = new ArrayList<>(Arrays.asList(max));
        String[] buttons = getStrings(json, JsonKey.Key_buttoncontent);
        JSONArray status = json.optJSONArray(JsonKey.Key_buttonstatus);
        stream.bHaveButton = buttons.length > 0;
        stream.listButton = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            DataStream.DsButton button = stream.new DsButton();
            button.strContent = buttons[i];
            // A button without a status is enabled.
            button.bStatus = status == null || i >= status.length() || isYes(status.opt(i));
            stream.listButton.add(button);
        }

        // Diagnose sets isBatteryPack from key_keydisplayflag (0x20) before posting function 20.
        if (FlApplication.isBatteryPack) {
            if (isShowing(BatteryPackTestActivity.class)) {
                controller.notifyToUI(BatteryPackTestActivity.RECEIVER, ANSWER_DATASTREAM, stream);
            } else {
                controller.changeActivity(ACTION_BATTERY_PACK, stream);
            }
        } else if (isShowing(DataStreamActivity.class)) {
            controller.notifyToUI(RECEIVER_DATASTREAM, ANSWER_DATASTREAM, stream);
        } else {
            topItem = 0;
            itemsInView = 0;
            controller.changeActivity(ACTION_DATASTREAM, stream);
        }
    }

    /**
     * Function 40. The screen reloads through onNewIntent.
     */
    private void showMultiSelect(JSONObject json) {
        MultiSelect select = new MultiSelect();
        select.title = json.optString(JsonKey.Key_strtitle);
        select.contents = getStrings(json, JsonKey.Key_MenuContent);
        select.items = json.optInt(JsonKey.Key_menunum, select.contents.length);
        select.debugFlag = json.optInt(JsonKey.Key_debugflag, 0);
        controller.changeActivity(ACTION_MULTI_SELECT, select);
    }

    /**
     * Function 50. The screen closes itself when it answers.
     */
    private void showEcuInfo(JSONObject json) {
        EcuInfo info = new EcuInfo();
        info.title = json.optString(JsonKey.Key_strtitle);
        String[] contents = getStrings(json, JsonKey.Key_MenuContent);
        // The screen reads the contents in name/value pairs.
        if (contents.length % 2 != 0) {
            contents = Arrays.copyOf(contents, contents.length + 1);
            contents[contents.length - 1] = "";
        }
        info.contents = contents;
        info.nItems = json.optInt(JsonKey.Key_vehiceinfocontentnum, contents.length / 2);
        info.dispalyButton = getFlag(json, JsonKey.Key_DisplayButton);
        controller.changeActivity(ACTION_ECU_INFO, info);
    }

    private void showInput(JSONObject json) {
        Input input = new Input();
        input.title = json.optString(JsonKey.Key_InputTitle);
        input.strPrompt = json.optString(JsonKey.Key_InputPrompt);
        input.strDefault = json.optString(JsonKey.Key_InputDefaultString);
        input.strMaxValue = json.optString(JsonKey.Key_InputMaxString);
        input.strMinValue = json.optString(JsonKey.Key_InputMinString);
        input.strFormat = json.optString(JsonKey.Key_InputFormat);
        if (isShowing(ActivityWidget.class)) {
            controller.notifyToUI(RECEIVER_INPUT, 0, input);
        } else {
            controller.changeActivity(ACTION_INPUT, input);
        }
    }

    private void showProgress(JSONObject json) {
        ProgressBar progress = new ProgressBar();
        progress.title = json.optString(JsonKey.Key_ProgressBarTitle);
        progress.prompt = json.optString(JsonKey.Key_ProgressBarPrompt);
        progress.percent = json.optInt(JsonKey.Key_ProgressBarPrecen, 0);
        if (isShowing(ActivityProgressBar.class)) {
            controller.notifyToUI(RECEIVER_PROGRESS, 0, progress);
        } else {
            controller.changeActivity(ACTION_PROGRESS, progress);
        }
    }

    private void showQuickScan(JSONObject json) {
        QuickScan scan = new QuickScan();
        scan.title = json.optString(JsonKey.Key_ShortTestTitle);
        String[] names = getStrings(json, JsonKey.Key_ShortTestContent);
        String[] values = getStrings(json, JsonKey.Key_ShortTestValue);
        scan.contents = new String[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            scan.contents[i * 2] = names[i];
            scan.contents[i * 2 + 1] = item(values, i);
        }
        scan.bDataDrvMode = getFlag(json, JsonKey.Key_DataDrvMode);
        if (isShowing(QuickScanActivity.class)) {
            controller.notifyToUI(RECEIVER_QUICK_SCAN, 0, scan);
        } else {
            controller.changeActivity(ACTION_QUICK_SCAN, scan);
        }
    }

    private void showNewQuickScan(JSONObject json) {
        BaseQuickScan scan = new Gson().fromJson(json.toString(), BaseQuickScan.class);
        if (isShowing(NewQuickScanActivity.class)) {
            controller.notifyToUI(RECEIVER_NEW_QUICK_SCAN, 0, scan);
        } else {
            controller.changeNewActivity(ACTION_NEW_QUICK_SCAN, scan);
        }
    }

    private void showUserReset(JSONObject json) {
        UserReset reset = new UserReset();
        reset.title = json.optString(JsonKey.Key_strtitle);
        reset.bExplain = getFlag(json, JsonKey.Key_ResetExplain_Ctrl);
        reset.strExplain = json.optString(JsonKey.Key_ResetExplain);
        reset.bInputEdit = getFlag(json, JsonKey.Key_ResetInputEdit_Ctrl);
        reset.strInputGuide = json.optString(JsonKey.Key_ResetInputGuide);
        reset.strInputRange = json.optString(JsonKey.Key_ResetInputRange);
        reset.bButton = getFlag(json, JsonKey.Key_ResetButton_Ctrl);
        reset.strBntContent = json.optString(JsonKey.Key_buttoncontent);
        reset.cStatus = (char) json.optInt(JsonKey.Key_buttonstatus, 0);
        // null means no picture.
        reset.strPictureName = json.optString(JsonKey.Key_ResetPicture_Ctrl, null);
        if (isShowing(DiagnosisActivity.class)) {
            controller.notifyToUI(RECEIVER_USER_RESET, 0, reset);
        } else {
            // The prompt screen shows the title and image of the function being run.
            FlApplication.sInstance.setDiagnosisInfoBean(new DiagnosisInfoBean(RunEnvironmentSetting.menuTitle, R.mipmap.app_logo));
            controller.changeActivity(ACTION_USER_RESET, reset);
        }
    }

    /**
     * Data stream reply: key (0xFF none, a bottom button's index, 0x0B back), then the first row
     * and the row count the screen shows, two bytes each.
     */
    private byte[] dataStreamReply(byte key) {
        return frame(FUNC_DATASTREAM, key, high(topItem), low(topItem), high(itemsInView), low(itemsInView));
    }

    /**
     * Multi-select reply: button (1 OK), then the selection bit mask (row 0 is the top bit of the
     * first byte). A single select sends only its chosen row.
     */
    private byte[] multiSelectReply(Bundle ext) {
        byte[] mask = ext.getByteArray("ITEM");
        if (mask == null) {
            mask = new byte[0];
        }
        if (ext.getBoolean("SINGLE_SELECT", false)) {
            // In single select the screen can leave the bit of an earlier choice set.
            int single = getNumber(ext, "SINGLE_ITEM", -1);
            mask = new byte[mask.length];
            if (single >= 0 && single / 8 < mask.length) {
                mask[single / 8] = (byte) (0x80 >> (single % 8));
            }
        }
        byte[] data = new byte[1 + mask.length];
        data[0] = (byte) getNumber(ext, "BUTTONID", 1);
        System.arraycopy(mask, 0, data, 1, mask.length);
        return frame(FUNC_MULTI_SELECT, data);
    }

    /**
     * Element i, or "" past the end.
     */
    private static String item(String[] array, int i) {
        return i < array.length ? array[i] : "";
    }
}
