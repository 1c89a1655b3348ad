/*
 * Feeds answer strings straight into command objects through setRawData and checks what
 * getFormattedResult and getCodes make of them, with no screen or link involved. value covers
 * commands that give one result, and codes flattens the SystemBean groups of a
 * TroubleCodesObdCommand into a list of code strings. The static OBDParameter.bCurBUS_ID decides
 * how a code answer is split, so the tests that set it rely on tearDown putting it back to 0.
 */
package com.SoldeLor.nl100.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.bean.TroubleCodeBean;
import com.SoldeLor.nl100.command.common.AirFlowRateCommand;
import com.SoldeLor.nl100.command.common.BoostPressureControlObdCommand;
import com.SoldeLor.nl100.command.common.CalibrationIdObdCommand;
import com.SoldeLor.nl100.command.common.ChargeAirCoolerTemperatureObdCommand;
import com.SoldeLor.nl100.command.common.CommandedDieselObdCommand;
import com.SoldeLor.nl100.command.common.CommandedEgrAndEgrErrorObdCommand;
import com.SoldeLor.nl100.command.common.CommandedThrottleObdCommand;
import com.SoldeLor.nl100.command.common.DieselParticulateFilterObdCommand;
import com.SoldeLor.nl100.command.common.InjectionPressureControlSystemObdCommand;
import com.SoldeLor.nl100.command.common.NOxNteControlAreaStatusObdCommand;
import com.SoldeLor.nl100.command.common.NOxSensorObdCommand;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.PMNteControlAreaStatusObdCommand;
import com.SoldeLor.nl100.command.common.TurbochargerTemperatureObdCommand;
import com.SoldeLor.nl100.command.common.VariableGeometryTurboControlObdCommand;
import com.SoldeLor.nl100.command.common.VinObdCommand;
import com.SoldeLor.nl100.command.common.WastegateControlObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroubleFreezeCodesObdCommand;
import com.SoldeLor.nl100.command.engine.EngineSpeedObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelSystemStatusObdCommand;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.command.oxygensensor.O2S1;
import com.SoldeLor.nl100.command.oxygensensor.O2S1_WR_lambda;
import com.SoldeLor.nl100.command.pressure.EvapSystemVaporPressure;
import com.SoldeLor.nl100.command.pressure.ExhaustPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.VaporPressureObdCommand;
import com.SoldeLor.nl100.command.temperature.EngineCoolantTemperature2ObdCommand;
import com.SoldeLor.nl100.command.temperature.EngineCoolantTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.ExhaustGasRecirculationTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.IntakeAirTemperatureObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The decoding rules the OBD-II functions rest on, from the answer text that CmdDataUtil hands
 * them: a trouble code from its two bytes, a PID's value from its bytes (SAE J1979: the support
 * byte of a PID with several values has bit 0 for the first), a negative answer, no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdRulesTest {

    @After
    public void tearDown() {
        // bCurBUS_ID is static, so a bus set in one test would otherwise carry over into the next.
        OBDParameter.bCurBUS_ID = 0;
    }

    @Test
    public void codeLetterAndDigitsFromItsTwoBytes() {
        // CAN: a count byte, then the codes; the top two bits are the letter.
        OBDParameter.bCurBUS_ID = 2;
        // After 43 and count 04: 0133 gives P0133; 4123 has top bits 01, giving C0123; 9234 is
        // 1001, top bits 10 give B and the next two bits 01 give digit 1, giving B1234; D123 is
        // 1101, giving U and 1, so U1123.
        assertEquals("[P0133, C0123, B1234, U1123]", codes("4304" + "0133" + "4123" + "9234" + "D123").toString());
        // K-line: three codes a message, 0000 fills.
        OBDParameter.bCurBUS_ID = 5;
        // After 43 the pairs are 0420, 0000 and 0000; there is no count byte, and the zero fillers
        // give no code.
        assertEquals("[P0420]", codes("43042000000000").toString());

        TroubleFreezeCodesObdCommand freeze = new TroubleFreezeCodesObdCommand();
        freeze.setRawData("41020301");
        // 41 02 then 0301 gives the code that stored the frame.
        assertEquals("P0301", freeze.getFormattedResult());
        freeze.setRawData("41020000");
        // 0000 means no code stored the frame, and the result is null.
        assertNull(freeze.getFormattedResult());
    }

    @Test
    public void pidValuesFromTheirBytes() {
        // 0x0C80 = 3200, divided by 4 is 800 rpm.
        assertEquals("800", value(new EngineSpeedObdCommand(), "410C0C80"));
        // 0x7B = 123, minus 40 is 83.
        assertEquals("83", value(new EngineCoolantTemperatureObdCommand(), "41057B"));
        // 0x01A5 = 421, divided by 100 is 4.21.
        assertEquals("4.21", value(new AirFlowRateCommand(), "411001A5"));
        // FF38 read as signed is −200, divided by 4 is −50.0.
        assertEquals("-50.0", value(new VaporPressureObdCommand(), "4132FF38"));
        assertTrue(value(new FuelSystemStatusObdCommand(), "41030200").startsWith("System A:Closed loop - using oxygen"));
        assertTrue(value(new FuelSystemStatusObdCommand(), "41030200").endsWith("System B:Not present"));
        // PID 54 is signed, in pascals.
        assertEquals("-200", value(new EvapSystemVaporPressure(), "4154FF38"));
        assertEquals("300", value(new EvapSystemVaporPressure(), "4154012C"));
        // Wide-range oxygen sensors: the voltage is (256C+D)·8/65536, the ratio (256A+B)·2/65536.
        assertEquals("4.00", value(new O2S1(), "412480008000"));
        // 32768·2/65536 = 1.000.
        assertEquals("1.000", value(new O2S1_WR_lambda("0124"), "412480000000"));
        // Support byte 02 has bit 1 set; index 1 picks the second value, byte 0x64 = 100, and 100
        // − 40 = 60.
        assertEquals("60", value(new EngineCoolantTemperature2ObdCommand(1), "4167020064"));
        assertEquals("60", value(new IntakeAirTemperatureObdCommand(1), "41680200640000000000"));
        // Index 2 takes the EGR error byte 0xA0 = 160: 160·100/128 − 100 = 25.0.
        assertEquals("25.0", value(new CommandedEgrAndEgrErrorObdCommand(2), "41690400" + "00A0"));
        assertEquals("100.0", value(new CommandedDieselObdCommand(1), "416A0200FF"));
        assertEquals("60", value(new ExhaustGasRecirculationTemperatureObdCommand(1), "416B020064"));
        // Support 08 has bit 3; index 3 takes the fourth byte FF, giving 255·100/255 = 100.0.
        assertEquals("100.0", value(new CommandedThrottleObdCommand(3), "416C08000000FF"));
        // Index 1 takes the second word 0x0100 = 256, times 10 is 2560.
        assertEquals("2560", value(new InjectionPressureControlSystemObdCommand(1), "416E0200000100"));
        // Index 2 takes the third word 0x0140 = 320, divided by 32 is 10.0.
        assertEquals("10.0", value(new BoostPressureControlObdCommand(2), "417004" + "00000000" + "0140" + "000000"));
        assertEquals("100.0", value(new VariableGeometryTurboControlObdCommand(1), "41710200FF"));
        assertEquals("100.0", value(new WastegateControlObdCommand(1), "41720200FF"));
        // The second word 0x2710 = 10000, times 0.01 is 100.0.
        assertEquals("100.0", value(new ExhaustPressureObdCommand(1), "41730200002710"));
        // Index 2 takes 0x0BB8 = 3000: 3000·0.1 − 40 = 260.0.
        assertEquals("260.0", value(new TurbochargerTemperatureObdCommand("0175", 2), "4175040000" + "0BB80000"));
        assertEquals("60", value(new ChargeAirCoolerTemperatureObdCommand(1), "4177020064"));
        assertEquals("100.0", value(new DieselParticulateFilterObdCommand("017A", 1), "417A0200002710"));
        // Status 01 reads IN; status 02 on the next line reads OUT.
        assertEquals("IN", value(new NOxNteControlAreaStatusObdCommand(), "417D01"));
        assertEquals("OUT", value(new PMNteControlAreaStatusObdCommand(), "417E02"));
        // The second word 0x0064 is 100.
        assertEquals("100", value(new NOxSensorObdCommand(1), "41830200000064"));
        // Freeze frame names: PID 3D is the catalyst of bank 2, sensor 1.
        assertEquals("Catalyst temperature bank 2 sensor 1", ObdUtil.getObdCommandByCmd2("023D00").getName());
        // The names the live-data chooser shows for these PIDs.
        assertEquals("Charge air cooler temperature", new ChargeAirCoolerTemperatureObdCommand(1).getName());
        assertEquals("Turbocharger B temperature", new TurbochargerTemperatureObdCommand("0176", 1).getName());
        assertEquals("NOx NTE control area status", new NOxNteControlAreaStatusObdCommand().getName());
        assertEquals("PM NTE control area status", new PMNteControlAreaStatusObdCommand().getName());
    }

    @Test
    public void negativeAnswerAndNoAnswer() {
        // 7F: the service refused; "busy, repeat" (21) asks for the codes again.
        assertEquals("NODATA", value(new EngineSpeedObdCommand(), "7F0112"));
        TroubleCodesObdCommand busy = new TroubleCodesObdCommand();
        busy.setRawData("7F0321");
        busy.getFormattedResult();
        assertTrue(busy.getCodes().isEmpty());
        // Only the busy code sets the repeat flag; N/A below leaves it false.
        assertTrue(busy.isNeedAgain());
        // No answer: CmdDataUtil hands on N/A.
        TroubleCodesObdCommand none = new TroubleCodesObdCommand();
        none.setRawData("N/A");
        none.getFormattedResult();
        assertTrue(none.getCodes().isEmpty());
        assertFalse(none.isNeedAgain());
        assertEquals("NODATA", value(new EngineSpeedObdCommand(), "N/A"));
        // A VIN with no answer shows "----", not NODATA.
        assertEquals("----", value(new VinObdCommand(), "N/A"));
        // A calibration ID longer than 16 bytes is read whole.
        assertEquals("A".repeat(60), value(new CalibrationIdObdCommand(), "490401" + "41".repeat(60)));
    }

    private static String value(ObdCommand command, String answer) {
        // The command needs its raw data set before its result is formatted.
        command.setRawData(answer);
        return command.getFormattedResult();
    }

    private static List<String> codes(String answer) {
        TroubleCodesObdCommand command = new TroubleCodesObdCommand();
        command.setRawData(answer);
        // getCodes is filled only by getFormattedResult, so the result is requested here and
        // thrown away.
        command.getFormattedResult();
        List<String> codes = new ArrayList<>();
        for (SystemBean system : command.getCodes()) {
            for (TroubleCodeBean code : system.getData()) {
                codes.add(code.getCode());
            }
        }
        return codes;
    }
}
