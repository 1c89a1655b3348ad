/*
 * Collects the five supported-PID bitmaps 0100, 0120, 0140, 0160 and 0180, each as a
 * PIDsSupportObdCommand result. run fetches them by sending each request in turn on the shared
 * streams. setResultList instead parses replies gathered elsewhere for the requests listed by
 * getCmds, in that same order. Each result goes into its own field, which a getter returns.
 */
package com.SoldeLor.nl100.command.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PidObdCommand extends ObdCommand {

    /**
     * Each field holds a binary string, "----" when the reply lacked data, or "NODATA" when
     * parsing threw. It is null until run or setResultList has been called.
     */
    private String mPid0100;
    private String mPid0120;
    private String mPid0140;
    private String mPid0160;
    private String mPid0180;
    private List<String> mCmds = new ArrayList<>();

    public PidObdCommand() {
        // The empty command is never sent by this class; only the five listed requests are.
        super("");
        mCmds.add("0100");
        mCmds.add("0120");
        mCmds.add("0140");
        mCmds.add("0160");
        mCmds.add("0180");
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        // Each request has its own try, so one failure marks only that bitmap as "NODATA" and the
        // next request still runs. Each reply is read in full before the next request is written,
        // which keeps replies matched to their requests.
        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0100");
            pidCommand.run(in, out);
            mPid0100 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            // An interrupt is rethrown. This skips the remaining requests and leaves their fields
            // as they were.
            if (e instanceof InterruptedException) throw (InterruptedException) e;
            mPid0100 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0120");
            pidCommand.run(in, out);
            mPid0120 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            if (e instanceof InterruptedException) throw (InterruptedException) e;
            mPid0120 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0140");
            pidCommand.run(in, out);
            mPid0140 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            if (e instanceof InterruptedException) throw (InterruptedException) e;
            mPid0140 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0160");
            pidCommand.run(in, out);
            mPid0160 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            if (e instanceof InterruptedException) throw (InterruptedException) e;
            mPid0160 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0180");
            pidCommand.run(in, out);
            mPid0180 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            if (e instanceof InterruptedException) throw (InterruptedException) e;
            mPid0180 = "NODATA";
        }
    }

    @Override
    public List<String> getCmds() {
        return mCmds;
    }

    @Override
    public void setResultList(List<String> results) {
        // results.get(i) must be the reply to mCmds.get(i). If the list has fewer than five
        // entries, the missing ones become "NODATA" through the caught IndexOutOfBoundsException.
        // A null entry fails inside getResult and is caught the same way.
        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0100");
            pidCommand.setRawData(results.get(0));
            mPid0100 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            mPid0100 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0120");
            pidCommand.setRawData(results.get(1));
            mPid0120 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            mPid0120 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0140");
            pidCommand.setRawData(results.get(2));
            mPid0140 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            mPid0140 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0160");
            pidCommand.setRawData(results.get(3));
            mPid0160 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            mPid0160 = "NODATA";
        }

        try {
            PIDsSupportObdCommand pidCommand = new PIDsSupportObdCommand("0180");
            pidCommand.setRawData(results.get(4));
            mPid0180 = pidCommand.getFormattedResult();
        } catch (Exception e) {
            mPid0180 = "NODATA";
        }
    }

    public String getPid0100() {
        return mPid0100;
    }

    public String getPid0120() {
        return mPid0120;
    }

    public String getPid0140() {
        return mPid0140;
    }

    public String getPid0160() {
        return mPid0160;
    }

    public String getPid0180() {
        return mPid0180;
    }

    /**
     * Results are read through the getters, so the formatted result is empty.
     */
    @Override
    public String getFormattedResult() {
        return "";
    }
}
