/*
 * Decodes the reply to request "0101" into the stored code count, the MIL flag, the ignition type
 * and a list of monitor states. getFormattedResult parses the data bytes into the inherited
 * buffer. setStatus then reads bytes 1 to 3 to fill mList with headers and monitor rows, choosing
 * the spark or compression set from bit 3 of byte 1. The getters only hold parsed values after
 * getFormattedResult has run on a good reply, and a second call adds another set of rows to mList.
 */
package com.SoldeLor.nl100.command.control;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.ImBean;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class DtcNumberObdCommand extends ObdCommand {
    private int codeCount = 0;
    private boolean milOn = false;
    /**
     * Localized ignition type name set by setIgnition; it is null until a reply is parsed.
     */
    private String ignition;

    /**
     * Monitor rows in display order; rows with status -1 are section headers.
     */
    private List<ImBean> mList;

    public DtcNumberObdCommand() {
        super("0101");
        this.mList = new ArrayList<>();
    }

    @Override
    public String getFormattedResult() {
        String res= getResult();
        if (checkResult(res)) {
            res = res.split("4" + cmd.substring(1))[1];
            int first = 0;
            int step = 2;
            // Splits the data into bytes, one per two hex digits, so "0007E500" gives 0x00, 0x07,
            // 0xE5 and 0x00. A trailing odd digit is dropped.
            while (res.length() >= step) {
                String val = "0x" + res.substring(first, step);
                buffer.add(Integer.decode(val));
                first = step;
                step += 2;
            }
            // In byte 0, bit 7 is the MIL flag and the low seven bits are the code count, so 0x83
            // gives MIL on and 3 codes.
            int value = buffer.get(0);//OBD response data
            if (getState(value, 7) == 1) {
                milOn = true;
            }
            codeCount = value & 0x7F;
            // setStatus reads buffer indexes 1 to 3, so the reply needs at least four data bytes.
            setStatus();
            return res;
        } else {
            return "NODATA";
        }
    }

    public int getTotalAvailableCodes() {
        return codeCount;
    }

    public boolean getMilOn() {
        return this.milOn;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_dtc_number);
    }

    public List<ImBean> getList() {
        return mList;
    }

    /**
     * A clear bit 3 means spark ignition and a set bit means compression; the method returns true
     * for spark.
     */
    private boolean setIgnition(int ignition){
        boolean isSpark;
        if (CommUtils.getState(ignition, 3) == 0) {
            this.ignition = ResUtil.getString(R.string.spark);
            isSpark = true;
        }else{
            this.ignition = ResUtil.getString(R.string.compression);
            isSpark = false;
        }
        return isSpark;
    }

    public String getIgnition() {
        return this.ignition;
    }

    /**
     * Returns 0 when bit value3 of value2 is clear, 1 when that bit is set but bit value1 of
     * status is clear, and 2 otherwise. For misfire, byte 1 = 0x01 gives 1 and 0x11 gives 2.
     */
    private int getImStatus(int status, int value1, int value2, int value3) {
        if (getState(value2, value3) == 0) {
            return 0;
        } else if (getState(status, value1) == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * For the common monitors, bits 0-2 of byte 1 are tested first and bits 4-6 second. For the
     * EGR and A/C rows and every engine-specific row, bit n of byte 2 is tested first and bit n of
     * byte 3 second.
     */
    private void setStatus() {
        int state2 = buffer.get(1);
        int startStatus = buffer.get(2);
        int startEnable = buffer.get(3);
        boolean isSpark = setIgnition(state2);
        mList.add(new ImBean(ResUtil.getString(R.string.common_monitors), "Common I/M Monitors", -1));
        mList.add(new ImBean(ResUtil.getString(R.string.im_mis), "Misfire monitoring", getImStatus(state2, 4, state2, 0)));
        mList.add(new ImBean(ResUtil.getString(R.string.im_fue), "Fuel system monitoring", getImStatus(state2, 5, state2, 1)));
        mList.add(new ImBean(ResUtil.getString(R.string.im_ccm), "Comprehensive component monitoring", getImStatus(state2, 6, state2, 2)));
        mList.add(new ImBean(ResUtil.getString(R.string.im_egr), "EGR and/or VVT system monitoring", getImStatus(startEnable, 7, startStatus, 7)));
        mList.add(new ImBean(ResUtil.getString(R.string.im_acrf), "A/C system refrigerant monitoring", getImStatus(startEnable, 4, startStatus, 4)));
        if (isSpark) {
            mList.add(new ImBean(ResUtil.getString(R.string.spark_monitors), "Spark Engine I/M Monitors", -1));
            mList.add(new ImBean(ResUtil.getString(R.string.im_cat), "Catalyst monitoring", getImStatus(startEnable, 0, startStatus, 0)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_hcat), "Heated catalyst monitoring", getImStatus(startEnable, 1, startStatus, 1)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_evap), "Evaporation system monitoring", getImStatus(startEnable, 2, startStatus, 2)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_air), "Secondary air system monitoring", getImStatus(startEnable, 3, startStatus, 3)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_o2s), "Oxygen sensor monitoring", getImStatus(startEnable, 5, startStatus, 5)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_htr), "Oxygen sensor heater monitoring", getImStatus(startEnable, 6, startStatus, 6)));
        } else {
            mList.add(new ImBean(ResUtil.getString(R.string.compression_monitors), "Compression Engine I/M Monitors", -1));
            mList.add(new ImBean(ResUtil.getString(R.string.im_nmhc), "NMHC catalyst monitoring", getImStatus(startEnable, 0, startStatus, 0)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_na), "NOx aftertreatment monitoring", getImStatus(startEnable, 1, startStatus, 1)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_bps), "Boost pressure system monitoring", getImStatus(startEnable, 3, startStatus, 3)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_egs), "Exhaust gas sensor monitoring", getImStatus(startEnable, 5, startStatus, 5)));
            mList.add(new ImBean(ResUtil.getString(R.string.im_pf), "PM filter monitoring", getImStatus(startEnable, 6, startStatus, 6)));
        }
    }

    /**
     * Returns bit count of status as 0 or 1. Since << binds tighter than &, the mask is 1 <<
     * count.
     */
    public static int getState(int status, int count) {
        if ((status & 1 << count) == 0) {
            return 0;
        }
        return 1;
    }
}
