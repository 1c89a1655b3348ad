package com.SoldeLor.nl100.command.protocol;

import com.SoldeLor.nl100.command.common.ObdCommand;

/*This command disables the printing of header information.*/
public class HeaderOffObdCommand extends ObdCommand {

    /**
     * Sends the adapter command "ATH0". The reply text is returned unchanged.
     */
    public HeaderOffObdCommand() {
        super("ATH0");
    }

    /**
     * Returns the raw reply. Nothing is parsed or checked.
     */
    public String getFormattedResult() {
        return getResult();
    }

    @Override
    public String getName() {
        return "Header Off";
    }

}
