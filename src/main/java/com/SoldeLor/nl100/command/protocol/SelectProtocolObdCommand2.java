/*
 * Builds a command whose text is "ATSP" followed by the caller's type string, and returns the raw
 * reply unchanged as its formatted result.
 */
package com.SoldeLor.nl100.command.protocol;

import com.SoldeLor.nl100.command.common.ObdCommand;

public class SelectProtocolObdCommand2 extends ObdCommand {

    public SelectProtocolObdCommand2(String type) {
        super("ATSP" + type);
    }

    public String getFormattedResult() {
        return getResult();
    }

    @Override
    public String getName() {
        return "";
    }
}
