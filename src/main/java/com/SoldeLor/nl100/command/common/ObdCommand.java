/*
 * Base for commands sent as text lines to an adapter over a stream pair. run writes cmd plus a
 * carriage return and reads the reply up to the '>' prompt into rawData, which setRawData can fill
 * instead. getResult normalises that text. Subclasses check it with checkResult, split it at the
 * echoed header and parse the bytes that follow.
 */
package com.SoldeLor.nl100.command.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Base abstract implementation of OBDCommand.</p>
 */
public abstract class ObdCommand {
    /**
     * Subclasses may use this field to determine the system of units in which
     * to represent the result of the command.
     */
    protected static boolean useImperialUnits = false;

    /**
     * Set by the constructor. checkResult and the header splits need at least four characters
     * here.
     */
    protected String cmd = null;
    protected ArrayList<Integer> buffer = null;
    protected String rawData = null;

    /**
     * The reply header is the command with its first digit replaced by 4, so "010C" expects
     * "410C". A reply normalised to "NODATA" never contains it.
     */
    protected boolean checkResult(String result) {
        final String cmdResult = "4" + cmd.substring(1, 4);
        return result.contains(cmdResult);
    }

    public ObdCommand(String command) {
        this.cmd = command;
        this.buffer = new ArrayList<>();
    }

    public ObdCommand(ObdCommand other) {
        this(other.cmd);
    }

    /**
     * A failed write is swallowed here, and the reply is still read from in.
     */
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {

        try {
            sendCommand(out);
        } catch (IOException e) {
        }

        readResult(in);
    }

    protected void sendCommand(OutputStream out) throws IOException, InterruptedException {
        out.write((cmd + "\r").getBytes());
        out.flush();
    }

    /**
     * Reads the response up to the '>' prompt, dropping spaces.
     *
     * @param in receive data
     */
    protected void readResult(InputStream in) throws IOException {
        StringBuilder res = new StringBuilder();
        char c;
        // read until '>' arrives OR end of stream reached
        while (true) {
            // Reading stops at end of stream or at the prompt, and spaces are dropped as they
            // arrive.
            int b = in.read();
            if (b == -1)
                break;
            c = (char) ((byte) b);
            if (c == '>')
                break;
            if (c != ' ')
                res.append(c);
        }

        rawData = res.toString().trim();
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * <p>getResult.</p>
     *
     * @return a {@link String} object.
     */
    public String getResult() {
        // Needs rawData set by run or setRawData first. The cleaned text is written back to
        // rawData, so getRawData afterwards returns the cleaned form.
        rawData = rawData.replaceAll(" ", "").replaceAll("\n", "\r");
        // Any of these adapter error texts collapses the whole reply to "NODATA".
        if (rawData.contains("NODATA") || rawData.contains("STOPPED") || rawData.contains("?")
                || rawData.contains("UNABLETOCONNECT")) {
            rawData = "NODATA";
        }

        if (rawData.contains("SEARCHING")) {
            // Drops the search notice that can come before the data.
            rawData = rawData.replace("SEARCHING...\r", "");
        }
        return rawData;
    }

    public String getCommand() {
        return cmd;
    }

    public abstract String getFormattedResult();

    public abstract String getName();

    public String getUnit() {
        return "";
    }

    /**
     * Defaults for single-request commands: there are no extra requests, and setResultList ignores
     * replies. PidObdCommand overrides both and takes replies in getCmds order.
     */
    public List<String> getCmds() {
        return new ArrayList<>();
    }

    public void setResultList(List<String> results) {

    }

    /**
     * Static, so the setting applies to every command instance.
     */
    public static void setUseImperialUnits(boolean imperial) {
        useImperialUnits = imperial;
    }

    /**
     * <p>getEName.</p>
     *
     * @return a {@link String} object.
     */
    public String getEName() {
        // Returns getName unless a subclass overrides it.
        return getName();
    }

}
