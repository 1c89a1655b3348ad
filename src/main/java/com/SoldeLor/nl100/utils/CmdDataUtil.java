/*
 * Runs OBD commands and raw link reads on a new background thread and returns each result on the
 * activity's UI thread through one of three listener interfaces. The string getData sends hex text
 * through BasicDiagnosticUnitObd and reports the upper-cased reply, or "N/A" for odd-length input
 * or an empty reply; the byte getData writes straight to CommData and passes back the raw buffer
 * and read length. init2 requests ECU IDs and sets FlApplication.isProtocolChecked on success.
 * Each call starts its own thread, so several calls can run at once.
 */
package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.linklayer.CBinaryGroup;
import com.SoldeLor.nl100.command.utils.CBinary;

public class CmdDataUtil {
    public String TAG = "CmdDataUtil";
    /**
     * Every result is delivered through this activity's runOnUiThread.
     */
    private Activity mContext;

    public CmdDataUtil(Activity context) {
        mContext = context;
    }

    /**
     * Standalone check that prints the character code of each character of buffer; no other method
     * here calls it.
     */
    public static void main(String[] args) {
        String buffer = "0D0A";
        byte[] des = buffer.getBytes();
        for (byte b : des) {
            System.out.println(b);
        }
    }

    public void getData(final String cmd, final OnResultListener listener) {
        // Same as the three-argument form with normal set to false.
        getData(cmd, false, listener);
    }

    public void getData(final String cmd, boolean normal, final OnResultListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 命令须为完整的十六进制字节串
                    if ((cmd.length() % 2) != 0) {
                        LogUtil.dt(TAG, " !!!!!! 参数不合法 !!!!!!");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult("N/A".toUpperCase());
                            }
                        });
                        return;
                    }
                    // Byte count of the hex text: "0100" gives 2, sent as "0x0100"; the same count
                    // formats the reply below.
                    int count = cmd.length() / 2;
                    String command = "0x" + cmd;
                    Log.i(TAG, command);
                    CBinary in = new CBinary(command, count);
                    CBinaryGroup out = new CBinaryGroup();
                    BasicDiagnosticUnitObd.GetInstance().SendReceiveCmd(in, out);
                    // An empty reply group is reported as "N/A", the same text as bad input, so
                    // the listener cannot tell the two apart.
                    if (out.size() < 1) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult("N/A".toUpperCase());
                            }
                        });
                        return;
                    }
                    final String result = out.ToString(count);
                    out.LogCat(TAG);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result.toUpperCase());
                        }
                    });
                }
            }).start();
    }

    public void getData(final byte[] cmd, final OnResultListener1 listener) {
        // Concatenation logs the array reference, not its bytes.
        LogUtil.it("dev1", "send: " + cmd);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed 150-byte buffer; the listener receives the whole array, and only the first
                // length bytes come from this read.
                byte[] RevCmd = new byte[150];
                CommData commIOService = CommData.getInstance();
                // The write comes first so the following read picks up the reply to this command
                // on the shared CommData instance.
                commIOService.Write(cmd, cmd.length);
                final int length = commIOService.Read(RevCmd, null);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(RevCmd, length);
                    }
                });
            }
        }).start();
    }

    public void init2(final Handler handler, final OnResultListener2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CBinary binResult = new CBinary();
                BasicDiagnosticUnitObd.GetInstance().OBDIIGetECUIDs(handler, binResult);
                // Success means the ECU ID lookup put at least one byte into binResult.
                final boolean success = binResult.GetSize() > 0;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onResult("SUCCESS", binResult);
                            // Set on the UI thread only after the listener returns; on failure the
                            // listener gets null instead of binResult.
                            FlApplication.isProtocolChecked = true;
                        } else {
                            listener.onResult("FAIL", null);
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Receives the upper-cased reply text or "N/A".
     */
    public interface OnResultListener {
        void onResult(String cmd);
    }

    public interface OnResultListener1 {
        /**
         * Receives the full receive buffer and the byte count reported by the read.
         */
        void onResult(byte[] buffer, int len);
    }

    public interface OnResultListener2 {
        /**
         * Receives "SUCCESS" with the ECU ID data, or "FAIL" with null.
         */
        void onResult(String cmd, CBinary binResult);
    }
}
