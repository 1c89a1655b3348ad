/*
 * Base for commands whose single data byte is a percentage of 255, formatted with one decimal
 * place.
 */
package com.SoldeLor.nl100.command.common;

public abstract class PercentageObdCommand extends ObdCommand {

    public PercentageObdCommand(String command) {
        super(command);
    }

    /**
     * <p>getFormattedResult.</p>
     *
     * @return a {@link String} object.
     */
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult;
        if (checkResult(result)) {
            String string = result.split("4" + cmd.substring(1))[1];

            int a = Integer.parseInt(string.substring(0, 2), 16);
            // A = 0x80 (128) gives 128 * 100 / 255 = 50.196, printed as "50.2". String.format uses
            // the default locale, so the decimal separator can differ.
            float percentage = a * 100f / 255f;
            formattedResult = String.format("%.1f", percentage);
        } else {
            formattedResult = "NODATA";
        }
        return formattedResult;
    }

    /**
     * <p>getUnit.</p>
     *
     * @return a {@link String} object.
     */
    public String getUnit() {
        return "%";
    }
}
