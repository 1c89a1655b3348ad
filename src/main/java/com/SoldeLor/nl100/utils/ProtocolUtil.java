/*
 * Sends the user to the next diagnostic screen for a request code, based on the VCI connection and
 * the protocol state held in FlApplication and BasicDiagnosticUnitObd. Without a connection it
 * only shows a toast, and with no protocol checked it opens ProtocolActivity. With several entries
 * in binResult it lets SubsystemActivity choose; otherwise it selects the first ECU id itself and
 * then opens the activity mapped to requestCode.
 */
package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Intent;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ProtocolActivity;
import com.SoldeLor.nl100.activity.SubsystemActivity;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;

public class ProtocolUtil {

    public static void checkProtocol(Activity context, int requestCode) {
        if (RunEnvironmentSetting.bluetoothConnection) {
            if (FlApplication.isProtocolChecked && BasicDiagnosticUnitObd.PROTOCOL_TYPE > 0) {
                // A null binResult leaves the user on the current screen with no message.
                if (FlApplication.binResult != null) {
                    if (FlApplication.binResult.size() > 1) {
                        SubsystemActivity.actStart(context, requestCode, FlApplication.binResult);
                    } else {
                        // The ECU selection runs off the calling thread. The activity starts only
                        // after Select_ECU_ID returns, so the next screen opens with that ECU
                        // already chosen.
                        new Thread() {
                            @Override
                            public void run() {
                                int childId = FlApplication.binResult.get(0);
                                BasicDiagnosticUnitObd.GetInstance().Select_ECU_ID(childId, 1);
                                Intent intent = new Intent(context, ActivityUtil.getActivity(requestCode));
                                context.startActivity(intent);
                            }
                        }.start();
                    }
                }
            } else {
                ProtocolActivity.actStart(context, requestCode);
            }
        } else {
            ToastUtil.showToast(context, R.string.toast_no_conn_vci);
        }
    }
}
