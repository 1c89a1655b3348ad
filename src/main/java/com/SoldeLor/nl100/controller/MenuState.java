package com.SoldeLor.nl100.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.config.JsonKey;
import com.SoldeLor.nl100.entity.MenuWare;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * State for an engine menu (function 111). Controller installs a new one for every menu message.
 * The menu (Key_strtitle, Key_menunum, array Key_menucontent of "label" or "label@@pictureId",
 * Key_IsFirstMenu) is shown in MenuActivity; a menu with Key_OBDType set is the fixed OBD function
 * screen ObdCheckActivity. The reply is the chosen index in two bytes, 0xFFFF for back:
 * [0, 6, 111, 0, index high, index low]. The next message of another function hands the session
 * back to a new OriginalState.
 */
public class MenuState extends ControllerState {

    /**
     * Intent actions that open the menu screens (intent-filters of the manifest).
     */
    public static final String ACTION_MENU = "com.SoldeLor.nl100.MenuActivity";
    public static final String ACTION_OBD_MENU = "com.SoldeLor.nl100.ObdCheckActivity";

    public static final int FUNC_MENU = 111;

    private static final int REQUEST_SELECT = 1002;
    private static final int REQUEST_RESTORE = 1003;
    private static final int REQUEST_BACK = 1011;

    public MenuState(Controller controller) {
        super(controller);
    }

    @Override
    public boolean handleMessage(Message msg) {
        JSONObject json = (JSONObject) msg.obj;
        if (getFunction(json) != FUNC_MENU) {
            OriginalState state = new OriginalState(controller);
            controller.changeState(state);
            return state.handleMessage(msg);
        }

        MenuWare menu = new MenuWare();
        menu.title = json.optString(JsonKey.Key_strtitle);
        menu.contents = getStrings(json, JsonKey.Key_MenuContent);
        menu.menuContents = menu.contents;
        menu.menuNumbers = json.optInt(JsonKey.Key_menunum, menu.contents.length);
        MenuWare.isFirstMenu = getFlag(json, JsonKey.Key_IsFirstMenu);

        waitFunc = FUNC_MENU;
        if (getFlag(json, JsonKey.Key_OBDTYPE)) {
            controller.startActivityForFlag(ACTION_OBD_MENU, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (isShowing(MenuActivity.class)) {
            controller.notifyToUI(MenuActivity.RECEIVER, 0, menu);
        } else {
            controller.changeActivity(ACTION_MENU, menu);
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
        if (from == FUNC_MENU) {
            byte[] cmd = ext.getByteArray("cmd");
            if (cmd != null) {
                // ObdCheckActivity leaves the first four bytes for the header; the function code
                // is in the last two.
                reply(FUNC_MENU, frame(FUNC_MENU, Arrays.copyOfRange(cmd, 4, cmd.length)));
            } else if (request == REQUEST_SELECT) {
                int index = getNumber(ext, "ITEM", -1);
                reply(FUNC_MENU, frame(FUNC_MENU, high(index), low(index)));
            } else if (request == REQUEST_BACK || request == REQUEST_RESTORE) {
                reply(FUNC_MENU, backReply());
            }
        } else if (from == 0 && request == REQUEST_RESTORE) {
            // Back of ObdCheckActivity.
            reply(FUNC_MENU, backReply());
        }
    }

    private static byte[] backReply() {
        return frame(FUNC_MENU, (byte) 0xFF, (byte) 0xFF);
    }
}
