package com.SoldeLor.nl100.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.SoldeLor.nl100.config.JsonKey;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One state of the diagnosis session held by Controller. Controller hands it every engine message
 * that it does not answer itself (handleMessage, main thread, msg.obj is the engine's JSONObject)
 * and every answer that a screen broadcasts to com.SoldeLor.nl100.DiagnoseService.RECEIVER
 * (receiveBroadcast).
 * <p>
 * A reply to the engine is [length high, length low, func, status, data...], the first two bytes
 * holding the whole length, as Controller already does for function 60 ([0, 5, 60, 0, code]).
 * Status is 0; the answer itself is in the data bytes.
 */
public abstract class ControllerState {
    protected static final String TAG = "ControllerState";
    /**
     * waitFunc value while no engine request waits for a screen.
     */
    protected static final int NO_WAIT = -1;

    protected final Controller controller;
    /**
     * Function of the engine request that this state has shown and that still waits for the
     * user's answer. Screens also broadcast at other times (timers, repeated receivers); such
     * answers are dropped so that they cannot wake the engine in another request (a function 131
     * read, for example).
     */
    protected int waitFunc = NO_WAIT;

    protected ControllerState(Controller controller) {
        this.controller = controller;
    }

    /**
     * Handles one engine message (what 255). Returns true once it is handled.
     */
    public abstract boolean handleMessage(Message msg);

    /**
     * Turns a screen's answer into the reply bytes of the waiting engine request.
     */
    public abstract void receiveBroadcast(Intent intent);

    /**
     * Key_function of the message, -2 when it has none (as in Controller).
     */
    protected static int getFunction(JSONObject json) {
        return json == null ? -2 : json.optInt(JsonKey.Key_function, -2);
    }

    /**
     * Sends data to the engine if the request of function func is the one waiting.
     */
    protected final void reply(int func, byte[] data) {
        if (waitFunc != func) {
            LogUtil.dt(TAG, "answer for " + func + " dropped, waiting: " + waitFunc);
            return;
        }
        waitFunc = NO_WAIT;
        controller.resultToDiagnose(data);
    }

    /**
     * Builds a reply frame: length (2 bytes), func, status 0, then data.
     */
    protected static byte[] frame(int func, byte... data) {
        int length = 4 + data.length;
        byte[] result = new byte[length];
        result[0] = (byte) ((length >> 8) & 0xFF);
        result[1] = (byte) (length & 0xFF);
        result[2] = (byte) (func & 0xFF);
        result[3] = 0;
        System.arraycopy(data, 0, result, 4, data.length);
        return result;
    }

    /**
     * The engine's "not supported" reply, the same bytes Diagnose returns for an unknown type.
     */
    protected final void answerUnsupported(int func) {
        waitFunc = NO_WAIT;
        controller.resultToDiagnose(frame(func, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
    }

    /**
     * Whether the engine waits for an answer to this function (the list of
     * Diagnose.checkDiagMsgType). For other functions Diagnose has answered already.
     */
    protected static boolean isWaitType(int func) {
        switch (func) {
            case 0: case 10: case 20: case 30: case 40: case 50: case 60: case 62: case 70:
            case 80: case 90: case 100: case 110: case 111: case 130: case 131: case 132:
            case 140: case 150: case 200: case 230: case 252: case 253: case 254: case 255:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the screen in front (RunEnvironmentSetting.mContext, set by each screen when it
     * resumes) is of the given class, so that a new message refreshes it instead of opening it.
     */
    protected static boolean isShowing(Class<? extends Activity> screen) {
        Context context = RunEnvironmentSetting.mContext;
        return screen.isInstance(context) && !((Activity) context).isFinishing();
    }

    /**
     * An extra as int whatever number type the screen put (byte, int).
     */
    protected static int getNumber(Bundle extras, String key, int defaultValue) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * A string array of the message: a JSON array, or a single value as one element. Missing
     * key gives an empty array.
     */
    protected static String[] getStrings(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            String single = json.optString(key, null);
            return single == null ? new String[0] : new String[]{single};
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i, "");
        }
        return result;
    }

    /**
     * A yes/no key of the message (see isYes). A missing key is no.
     */
    protected static boolean getFlag(JSONObject json, String key) {
        return isYes(json.opt(key));
    }

    /**
     * A yes/no value: a boolean, a number (non-zero is yes) or the text "true" / "1".
     */
    protected static boolean isYes(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * Two bytes, high first.
     */
    protected static byte high(int value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    protected static byte low(int value) {
        return (byte) (value & 0xFF);
    }
}
