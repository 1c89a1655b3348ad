package com.SoldeLor.nl100.command.common;

/**
 * Abstract class for OBD percentage 2 commands.
 * <p>
 * This class is meant to be extended by all sub classes that "need" to deal
 * with percent results.
 * </p>
 * <p>
 * 2 unsigned bytes
 * (( A * 256 ) + B) * (100/255)
 * %
 *
 */
public abstract class Percentage2ObdCommand extends ObdCommand {

    /**
     * <p>Constructor for Percentage2ObdCommand.</p>
     *
     * @param command a {@link String} object.
     */
    public Percentage2ObdCommand(String command) {
        super(command);
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult;
        if (checkResult(result)) {
            String string = result.split("4" + cmd.substring(1))[1];

             int a= Integer.parseInt(string.substring(0,2),16);
            int b= Integer.parseInt(string.substring(2,4),16);
            // 0x01,0x00 gives 256*100/255, about 100.4. 0xFFFF gives 25700.0, so values above 100
            // are possible.
            float percentage=(float)(a*256+b)*100f/255f;
            // String.format uses the default locale, so the decimal separator may be a comma.
            formattedResult=String.format("%.1f",percentage);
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
