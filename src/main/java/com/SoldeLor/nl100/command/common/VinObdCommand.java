/*
 * Reads the vehicle identification number with request "0902", or another given request, and
 * decodes it from the hex reply. getFormattedResult splits the reply into lines on "0D0A". It
 * strips a per-line prefix whose length getSubPosition picks from the protocol type, then joins
 * the lines. Finally it keeps up to 17 bytes that are ASCII digits or capital letters, and a
 * failed check returns "----".
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

public class VinObdCommand extends ObdCommand {
    /**
     * Standalone run that decodes a sample hex string two digits at a time, skips pairs starting
     * with "0", and prints the text.
     */
    public static void main(String[] args) {
        String recv = "014C56474443343641384447343938323136";
        String vin = "";
        while (recv.length() >=2) {
            String s = recv.substring(0, 2);
            if (s.startsWith("0")) {
                recv = recv.substring(2);
                continue;
            }
            vin += ObdUtil.decode(s);
            recv = recv.substring(2);
        }
        System.out.print(vin);
    }

    public VinObdCommand() {
        super("0902");
    }
    public VinObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String res= getResult();
        String vin = "----";
        boolean isTrue = checkResult(res);
        if (isTrue) {
            String startKey = "4" +cmd.substring(1);
            String[] reces = res.split("0D0A");
            res = "";
            for (int m = 0; m < reces.length; m++) {
                String rec = reces[m];
                // The first line is kept whole so that the echo searched for below stays in it.
                // Later lines lose their first pos characters, and lines no longer than pos are
                // dropped.
                int pos = getSubPosition();
                if (rec.length() > pos) {
                    res += (m == 0 ? rec : rec.substring(pos));
                }
            }
            // Takes the text after the echo and skips one more byte before the characters.
            res = res.split(startKey)[1].substring(2);
            byte[] tmp = new byte[17];
            int valid = 0;
            while (res.length() >=2) {
                String s = res.substring(0, 2);
                int val = Integer.parseInt(s, 16);
                // Keeps only bytes 48-57 ('0'-'9') and 65-90 ('A'-'Z'), and skips any others.
                if (!(val > 47 && val < 58) && !(val > 64 && val < 91)) {
                    res = res.substring(2);
                    continue;
                }
                tmp[valid] = (byte)val;
                valid += 1;
                // Stops at 17 characters, the size of tmp. Fewer leave zero bytes at the end of
                // the string.
                if (valid > 16) {
                    break;
                }
                res = res.substring(2);
            }
            vin = new String(tmp);
        }
        return vin;
    }

    /**
     * Prefix length per line is 8 for protocol types 3 and 4, 6 for types 1 and 2, and 10
     * otherwise.
     */
    protected int getSubPosition() {
        int pos = 10;
        switch (BasicDiagnosticUnitObd.PROTOCOL_TYPE) {
            case 3:
            case 4:
                pos = 8;
                break;
            case 1:
            case 2:
                pos = 6;
                break;
        }
        return pos;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_vin_number);
    }
}
