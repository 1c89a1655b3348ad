package com.SoldeLor.nl100.command.common;

/**
 * Abstract class for OBD percentage 3 commands.
 * <p>
 * This class is meant to be extended by all sub classes that "need" to deal
 * with percent results.
 * </p>
 * <p>
 * Formula:
 * (A-128)*100/128
 * %
 *
 */
public abstract class Percentage3ObdCommand extends ObdCommand {

    /**
     * <p>Constructor for Percentage3ObdCommand.</p>
     *
     * @param command a {@link String} object.
     */
    public Percentage3ObdCommand(String command) {
        super(command);
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult;
        if (checkResult(result)) {
            String string = result.split("4" + cmd.substring(1))[1];

            // A float keeps the division from truncating. 0x00 gives -100.0, 0x80 gives 0.0 and
            // 0xFF gives 99.2.
            float a= Integer.parseInt(string.substring(0,2),16);
            float percentage=(100*(a-128))/128;
            formattedResult= String.format("%.1f",percentage);
        } else {
            formattedResult = "NODATA";
        }
        return formattedResult;
    }

    /** {@inheritDoc} */
    @Override
    public String getUnit() {
        return "%";
    }
}
