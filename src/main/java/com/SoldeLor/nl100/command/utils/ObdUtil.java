/*
 * Converts hex response text into bit strings or Latin-1 characters, and builds OBD-II command
 * objects either from a command-table row number or from a freeze-frame request string.
 * getObdCommandById works out the PID from the row number: arithmetic handles the four blocks of
 * oxygen-sensor rows and a switch handles the rest. getObdCommandByCmd2 parses the PID out of the
 * request text and hands that text on unchanged. Both use the private per-sensor factories. Their
 * one-argument forms build a mode-01 request "01" plus a two-digit upper-case PID, and their
 * two-argument forms use whatever request they are given. No state is kept between calls; each
 * lookup returns either a newly constructed command or null.
 */
package com.SoldeLor.nl100.command.utils;

import com.SoldeLor.nl100.command.common.AbsoluteLoadObdCommand;
import com.SoldeLor.nl100.command.common.AcceleratorPositionDObdCommand;
import com.SoldeLor.nl100.command.common.AcceleratorPositionEObdCommand;
import com.SoldeLor.nl100.command.common.AcceleratorPositionFObdCommand;
import com.SoldeLor.nl100.command.common.ActualEngineTorqueObdCommand;
import com.SoldeLor.nl100.command.common.AirFlowRateCommand;
import com.SoldeLor.nl100.command.common.BoostPressureControlObdCommand;
import com.SoldeLor.nl100.command.common.ChargeAirCoolerTemperatureObdCommand;
import com.SoldeLor.nl100.command.common.CommandEquivalenceRatio;
import com.SoldeLor.nl100.command.common.CommandedDieselObdCommand;
import com.SoldeLor.nl100.command.common.CommandedEGRObdCommand;
import com.SoldeLor.nl100.command.common.CommandedEgrAndEgrErrorObdCommand;
import com.SoldeLor.nl100.command.common.CommandedEvaporativePurgeObdCommand;
import com.SoldeLor.nl100.command.common.CommandedThrottleActuator;
import com.SoldeLor.nl100.command.common.CommandedThrottleObdCommand;
import com.SoldeLor.nl100.command.common.ControlModuleVoltageObdCommand;
import com.SoldeLor.nl100.command.common.DieselParticulateFilterObdCommand;
import com.SoldeLor.nl100.command.common.DriverDemandTorqueObdCommand;
import com.SoldeLor.nl100.command.common.EgrErrorObdCommand;
import com.SoldeLor.nl100.command.common.EnginePercentTorqueDataObdCommand;
import com.SoldeLor.nl100.command.common.EngineReferenceTorqueObdCommand;
import com.SoldeLor.nl100.command.common.HybridBatteryLifeObdCommand;
import com.SoldeLor.nl100.command.common.InjectionPressureControlSystemObdCommand;
import com.SoldeLor.nl100.command.common.MassAirFlowSensorObdCommand;
import com.SoldeLor.nl100.command.common.MaximumEquivalenceRatioObdCommand;
import com.SoldeLor.nl100.command.common.NOxNteControlAreaStatusObdCommand;
import com.SoldeLor.nl100.command.common.NOxSensorObdCommand;
import com.SoldeLor.nl100.command.common.NumberOfWarmUp;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.PMNteControlAreaStatusObdCommand;
import com.SoldeLor.nl100.command.common.RelativeAcceleratorPositionObdCommand;
import com.SoldeLor.nl100.command.common.TimeSinceTroubleCodesClearedObdCommand;
import com.SoldeLor.nl100.command.common.TimeWithMILOnObdCommand;
import com.SoldeLor.nl100.command.common.TurbochargerTemperatureObdCommand;
import com.SoldeLor.nl100.command.common.VariableGeometryTurboControlObdCommand;
import com.SoldeLor.nl100.command.common.VehicleSpeedObdCommand;
import com.SoldeLor.nl100.command.common.WastegateControlObdCommand;
import com.SoldeLor.nl100.command.control.TroubleFreezeCodesObdCommand;
import com.SoldeLor.nl100.command.distance.ClearedDistanceObdCommand;
import com.SoldeLor.nl100.command.distance.MILDistanceObdCommand;
import com.SoldeLor.nl100.command.engine.EngineFuelRateObdCommand;
import com.SoldeLor.nl100.command.engine.EngineLoadObdCommand;
import com.SoldeLor.nl100.command.engine.EngineRuntimeObdCommand;
import com.SoldeLor.nl100.command.engine.EngineSpeedObdCommand;
import com.SoldeLor.nl100.command.engine.RelativeThrottlePositionObdCommand;
import com.SoldeLor.nl100.command.engine.ThrottlePositionBObdCommand;
import com.SoldeLor.nl100.command.engine.ThrottlePositionCObdCommand;
import com.SoldeLor.nl100.command.engine.ThrottlePositionObdCommand;
import com.SoldeLor.nl100.command.engine.TimingAdvanceObdCommand;
import com.SoldeLor.nl100.command.engine.TurbochargerRpmObdCommand;
import com.SoldeLor.nl100.command.fuel.AlcoholFuelObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelInjectionTimingObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelLevelObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelSystemStatusObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelTrimObdCommand;
import com.SoldeLor.nl100.command.fuel.FuelTypeObdCommand;
import com.SoldeLor.nl100.command.oxygensensor.O211P;
import com.SoldeLor.nl100.command.oxygensensor.O211V;
import com.SoldeLor.nl100.command.oxygensensor.O212P;
import com.SoldeLor.nl100.command.oxygensensor.O212V;
import com.SoldeLor.nl100.command.oxygensensor.O213P;
import com.SoldeLor.nl100.command.oxygensensor.O213V;
import com.SoldeLor.nl100.command.oxygensensor.O214P;
import com.SoldeLor.nl100.command.oxygensensor.O214V;
import com.SoldeLor.nl100.command.oxygensensor.O221P;
import com.SoldeLor.nl100.command.oxygensensor.O221V;
import com.SoldeLor.nl100.command.oxygensensor.O222P;
import com.SoldeLor.nl100.command.oxygensensor.O222V;
import com.SoldeLor.nl100.command.oxygensensor.O223P;
import com.SoldeLor.nl100.command.oxygensensor.O223V;
import com.SoldeLor.nl100.command.oxygensensor.O224P;
import com.SoldeLor.nl100.command.oxygensensor.O224V;
import com.SoldeLor.nl100.command.oxygensensor.O2CS1;
import com.SoldeLor.nl100.command.oxygensensor.O2CS2;
import com.SoldeLor.nl100.command.oxygensensor.O2CS3;
import com.SoldeLor.nl100.command.oxygensensor.O2CS4;
import com.SoldeLor.nl100.command.oxygensensor.O2CS5;
import com.SoldeLor.nl100.command.oxygensensor.O2CS6;
import com.SoldeLor.nl100.command.oxygensensor.O2CS7;
import com.SoldeLor.nl100.command.oxygensensor.O2CS8;
import com.SoldeLor.nl100.command.oxygensensor.O2S1;
import com.SoldeLor.nl100.command.oxygensensor.O2S1_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S2;
import com.SoldeLor.nl100.command.oxygensensor.O2S2_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S3;
import com.SoldeLor.nl100.command.oxygensensor.O2S3_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S4;
import com.SoldeLor.nl100.command.oxygensensor.O2S4_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S5;
import com.SoldeLor.nl100.command.oxygensensor.O2S5_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S6;
import com.SoldeLor.nl100.command.oxygensensor.O2S6_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S7;
import com.SoldeLor.nl100.command.oxygensensor.O2S7_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.O2S8;
import com.SoldeLor.nl100.command.oxygensensor.O2S8_WR_lambda;
import com.SoldeLor.nl100.command.oxygensensor.SOSFT;
import com.SoldeLor.nl100.command.pressure.AbsoluteEvapSystemVapourPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.BarometricPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.EvapSystemVaporPressure;
import com.SoldeLor.nl100.command.pressure.ExhaustPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.FuelPressureControlSystemObdCommand;
import com.SoldeLor.nl100.command.pressure.FuelPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.FuelRailPressure1ObdCommand;
import com.SoldeLor.nl100.command.pressure.FuelRailPressure2ObdCommand;
import com.SoldeLor.nl100.command.pressure.FuelRailPressure3ObdCommand;
import com.SoldeLor.nl100.command.pressure.IntakeManifoldPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.TurbochargerInletPressureObdCommand;
import com.SoldeLor.nl100.command.pressure.VaporPressureObdCommand;
import com.SoldeLor.nl100.command.temperature.AirIntakeTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.AmbientAirTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.CT11;
import com.SoldeLor.nl100.command.temperature.CT12;
import com.SoldeLor.nl100.command.temperature.CT21;
import com.SoldeLor.nl100.command.temperature.CT22;
import com.SoldeLor.nl100.command.temperature.EngineCoolantTemperature2ObdCommand;
import com.SoldeLor.nl100.command.temperature.EngineCoolantTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.EngineOilTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.ExhaustGasRecirculationTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.ExhaustGasTemperatureObdCommand;
import com.SoldeLor.nl100.command.temperature.IntakeAirTemperatureObdCommand;

import java.nio.charset.StandardCharsets;

/**
 * OBD-II helpers: hex text to bits or characters, and the command object for a row of the
 * command table (db/CmdDbUtil) or for a freeze-frame request.
 */
public class ObdUtil {

    /**
     * Hex text to bits, four per digit, most significant first: "A5" gives "10100101". Null for
     * null or an odd number of digits.
     */
    public static String hexString2binaryString(String hexString) {
        // Null returns null rather than throwing. An odd digit count is rejected so that the bit
        // string always covers whole bytes, a multiple of eight bits.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        // Sized for exactly four bits per input digit, so the builder never grows during the loop.
        StringBuilder bits = new StringBuilder(hexString.length() * 4);
        for (int i = 0; i < hexString.length(); i++) {
            // Integer.toBinaryString drops leading zeros, so "0000" is prefixed and only the last
            // four characters are kept. Digit 5 gives "101", padded to "0000101", kept as "0101";
            // digit 0 gives "0" and ends as "0000". A character that is not a hex digit makes
            // parseInt throw NumberFormatException, which is not caught here.
            String tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bits.append(tmp.substring(tmp.length() - 4));
        }
        return bits.toString();
    }

    /**
     * Hex text to the characters of its bytes: "4C" gives "L", "4C56" gives "LV".
     */
    public static String decode(String bytes) {
        // Integer division silently drops an unpaired last digit: "4C5" yields a single byte. A
        // null argument throws NullPointerException on length().
        byte[] data = new byte[bytes.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair of digits is parsed as 0..255 and then narrowed to a signed byte. Values
            // 80..FF wrap to negatives, so "E9" (233) is stored as -23. Non-hex pairs throw
            // NumberFormatException.
            data[i] = (byte) Integer.parseInt(bytes.substring(2 * i, 2 * i + 2), 16);
        }
        // ISO-8859-1 maps every byte to the char with the same unsigned value, so the -23 above
        // comes back as U+00E9. The result always has exactly one char per parsed byte, with no
        // replacement characters and no multi-byte sequences.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /**
     * The command for the row with this id in the command table (0 to 262). A group row (the
     * first row of a PID that carries several values) gets the command of its first value.
     * Null for any other id.
     */
    public static ObdCommand getObdCommandById(long id) {
        // The cast comes before the range check but is only used after it passes, so a wrapped
        // value is never used.
        int i = (int) id;
        // The check is made on the long, not on the int cast. An id of 2^32 + 5, whose int cast is
        // 5, is therefore still rejected instead of returning row 5's command.
        if (id < 0 || id > 262) {
            return null;
        }
        // Rows 23..46: PID 14..1B, three rows each (group, trim %, voltage).
        if (i >= 23 && i <= 46) {
            // sensor selects the PID (0 gives 14, 7 gives 1B) and the remainder selects the row
            // within its group. Remainders 0 (group) and 1 (trim) both give the trim command and 2
            // gives voltage. Row 28: 5 / 3 = 1 and 5 % 3 = 2, so it returns o2Voltage(1), an O212V
            // sending "0115".
            int sensor = (i - 23) / 3;
            return (i - 23) % 3 == 2 ? o2Voltage(sensor) : o2Trim(sensor);
        }
        // Rows 51..74: PID 24..2B, three rows each (group, equivalence ratio, voltage).
        if (i >= 51 && i <= 74) {
            int sensor = (i - 51) / 3;
            // Row 74: 23 / 3 = 7 and 23 % 3 = 2, so it returns wideRangeVoltage(7), an O2S8
            // sending "012B". Group and ratio rows build the ratio command with a request
            // formatted from 0x24 + sensor.
            return (i - 51) % 3 == 2 ? wideRangeVoltage(sensor)
                    : wideRangeRatio(sensor, String.format("01%02X", 0x24 + sensor));
        }
        // Rows 83..106: PID 34..3B, three rows each (group, current, equivalence ratio).
        if (i >= 83 && i <= 106) {
            int sensor = (i - 83) / 3;
            // In this block the ratio row is the last of the three, so remainder 2 gives the ratio
            // and the group and current rows give the current. Row 85: sensor 0, remainder 2, so
            // it returns wideRangeRatio(0, "0134"). That is the same class as for PID 24,
            // differing only in the request it sends.
            return (i - 83) % 3 == 2 ? wideRangeRatio(sensor, String.format("01%02X", 0x34 + sensor))
                    : wideRangeCurrent(sensor);
        }
        // Rows 127..138: PID 55..58, three rows each (group, bank 1/2, bank 3/4).
        if (i >= 127 && i <= 138) {
            // The PID comes from which group of three the row falls in. Row 130: (130 - 127) / 3 =
            // 1, so 0x55 + 1 = 0x56 and the request is "0156".
            String cmd = String.format("01%02X", 0x55 + (i - 127) / 3);
            // Only the third row of each group (bank 3/4) passes 1. The group row and the bank 1/2
            // row both pass 0, so they produce commands with the same request and the same index.
            return new SOSFT(cmd, (i - 127) % 3 == 2 ? 1 : 0);
        }
        // The remaining rows are single-value PIDs or a group row followed by its value rows.
        // Wherever a group row shares a case or an index with its first value row, the two return
        // commands with the same arguments.
        switch (i) {
            case 0:
                return new FuelSystemStatusObdCommand();
            case 1:
                return new EngineLoadObdCommand();
            case 2:
                return new EngineCoolantTemperatureObdCommand();
            case 3:
            case 4:
                // Rows 3..14 cover PIDs 06..09 in groups of three. The group row and the first
                // value row read index 0 and the third row reads index 1 of the same request.
                return new FuelTrimObdCommand("0106", 0);
            case 5:
                return new FuelTrimObdCommand("0106", 1);
            case 6:
            case 7:
                return new FuelTrimObdCommand("0107", 0);
            case 8:
                return new FuelTrimObdCommand("0107", 1);
            case 9:
            case 10:
                return new FuelTrimObdCommand("0108", 0);
            case 11:
                return new FuelTrimObdCommand("0108", 1);
            case 12:
            case 13:
                return new FuelTrimObdCommand("0109", 0);
            case 14:
                return new FuelTrimObdCommand("0109", 1);
            case 15:
                return new FuelPressureObdCommand();
            case 16:
                return new IntakeManifoldPressureObdCommand();
            case 17:
                return new EngineSpeedObdCommand();
            case 18:
                return new VehicleSpeedObdCommand();
            case 19:
                return new TimingAdvanceObdCommand();
            case 20:
                return new AirIntakeTemperatureObdCommand();
            case 21:
                return new AirFlowRateCommand();
            case 22:
                return new ThrottlePositionObdCommand();
            // Rows 47..50, 75..82 and 107..126 fill the gaps between the oxygen-sensor blocks, one
            // row per single-value PID, using each class's no-argument constructor.
            case 47:
                return new EngineRuntimeObdCommand();
            case 48:
                return new MILDistanceObdCommand();
            case 49:
                return new FuelRailPressure1ObdCommand();
            case 50:
                return new FuelRailPressure2ObdCommand();
            case 75:
                return new CommandedEGRObdCommand();
            case 76:
                return new EgrErrorObdCommand();
            case 77:
                return new CommandedEvaporativePurgeObdCommand();
            case 78:
                return new FuelLevelObdCommand();
            case 79:
                return new NumberOfWarmUp();
            case 80:
                return new ClearedDistanceObdCommand();
            case 81:
                return new VaporPressureObdCommand();
            case 82:
                return new BarometricPressureObdCommand();
            case 107:
                return new CT11();
            case 108:
                return new CT21();
            case 109:
                return new CT12();
            case 110:
                return new CT22();
            case 111:
                return new ControlModuleVoltageObdCommand();
            case 112:
                return new AbsoluteLoadObdCommand();
            case 113:
                return new CommandEquivalenceRatio();
            case 114:
                return new RelativeThrottlePositionObdCommand();
            case 115:
                return new AmbientAirTemperatureObdCommand();
            case 116:
                return new ThrottlePositionBObdCommand();
            case 117:
                return new ThrottlePositionCObdCommand();
            case 118:
                return new AcceleratorPositionDObdCommand();
            case 119:
                return new AcceleratorPositionEObdCommand();
            case 120:
                return new AcceleratorPositionFObdCommand();
            case 121:
                return new CommandedThrottleActuator();
            case 122:
                return new TimeWithMILOnObdCommand();
            case 123:
                return new TimeSinceTroubleCodesClearedObdCommand();
            case 124:
                return new AlcoholFuelObdCommand();
            case 125:
                return new AbsoluteEvapSystemVapourPressureObdCommand();
            case 126:
                return new EvapSystemVaporPressure();
            case 139:
                return new FuelRailPressure3ObdCommand();
            case 140:
                return new RelativeAcceleratorPositionObdCommand();
            case 141:
                return new HybridBatteryLifeObdCommand();
            case 142:
                return new EngineOilTemperatureObdCommand();
            case 143:
                return new FuelInjectionTimingObdCommand();
            case 144:
                return new EngineFuelRateObdCommand();
            case 145:
                return new DriverDemandTorqueObdCommand();
            case 146:
                return new ActualEngineTorqueObdCommand();
            case 147:
                return new EngineReferenceTorqueObdCommand();
            case 148:
                // Row 148 is a group row and rows 149..153 are its values, passed as i - 149,
                // giving 0..4. Row 148 and row 149 therefore both build index 0. Each later
                // multi-value PID down to row 262 follows the same shape: the group row passes 0
                // and the rows after it pass i minus the first value row.
                return new EnginePercentTorqueDataObdCommand(0);
            case 149:
            case 150:
            case 151:
            case 152:
            case 153:
                return new EnginePercentTorqueDataObdCommand(i - 149);
            case 154:
                return new MassAirFlowSensorObdCommand(0);
            case 155:
            case 156:
                // Rows 155 and 156 give indexes 0 and 1.
                return new MassAirFlowSensorObdCommand(i - 155);
            case 157:
                return new EngineCoolantTemperature2ObdCommand(0);
            case 158:
            case 159:
                return new EngineCoolantTemperature2ObdCommand(i - 158);
            case 160:
                return new IntakeAirTemperatureObdCommand(0);
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
                // Rows 161..166 give indexes 0..5, so this PID has six values after its group row.
                return new IntakeAirTemperatureObdCommand(i - 161);
            case 167:
                return new CommandedEgrAndEgrErrorObdCommand(0);
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
                return new CommandedEgrAndEgrErrorObdCommand(i - 168);
            case 174:
                return new CommandedDieselObdCommand(0);
            case 175:
            case 176:
            case 177:
            case 178:
                return new CommandedDieselObdCommand(i - 175);
            case 179:
                return new ExhaustGasRecirculationTemperatureObdCommand(0);
            case 180:
            case 181:
            case 182:
            case 183:
                return new ExhaustGasRecirculationTemperatureObdCommand(i - 180);
            case 184:
                return new CommandedThrottleObdCommand(0);
            case 185:
            case 186:
            case 187:
            case 188:
                return new CommandedThrottleObdCommand(i - 185);
            case 189:
                return new FuelPressureControlSystemObdCommand(0);
            case 190:
            case 191:
            case 192:
                return new FuelPressureControlSystemObdCommand(i - 190);
            case 193:
                return new InjectionPressureControlSystemObdCommand(0);
            case 194:
            case 195:
                return new InjectionPressureControlSystemObdCommand(i - 194);
            case 196:
                return new TurbochargerInletPressureObdCommand(0);
            case 197:
            case 198:
                return new TurbochargerInletPressureObdCommand(i - 197);
            case 199:
                return new BoostPressureControlObdCommand(0);
            case 200:
            case 201:
            case 202:
            case 203:
                return new BoostPressureControlObdCommand(i - 200);
            case 204:
                return new VariableGeometryTurboControlObdCommand(0);
            case 205:
            case 206:
            case 207:
            case 208:
                return new VariableGeometryTurboControlObdCommand(i - 205);
            case 209:
                return new WastegateControlObdCommand(0);
            case 210:
            case 211:
            case 212:
            case 213:
                return new WastegateControlObdCommand(i - 210);
            case 214:
                return new ExhaustPressureObdCommand(0);
            case 215:
            case 216:
                return new ExhaustPressureObdCommand(i - 215);
            case 217:
                return new TurbochargerRpmObdCommand(0);
            case 218:
            case 219:
                return new TurbochargerRpmObdCommand(i - 218);
            case 220:
                // Rows 220..229 use one class for two PIDs. Only the request string, "0175" or
                // "0176", tells them apart, and each PID has a group row plus four values (indexes
                // 0..3).
                return new TurbochargerTemperatureObdCommand("0175", 0);
            case 221:
            case 222:
            case 223:
            case 224:
                return new TurbochargerTemperatureObdCommand("0175", i - 221);
            case 225:
                return new TurbochargerTemperatureObdCommand("0176", 0);
            case 226:
            case 227:
            case 228:
            case 229:
                return new TurbochargerTemperatureObdCommand("0176", i - 226);
            case 230:
                return new ChargeAirCoolerTemperatureObdCommand(0);
            case 231:
            case 232:
            case 233:
            case 234:
                return new ChargeAirCoolerTemperatureObdCommand(i - 231);
            case 235:
                // Rows 235..244 and 253..257 share this class across PIDs 0178, 0179 and 017C,
                // again told apart only by the request string, each with indexes 0..3.
                return new ExhaustGasTemperatureObdCommand("0178", 0);
            case 236:
            case 237:
            case 238:
            case 239:
                return new ExhaustGasTemperatureObdCommand("0178", i - 236);
            case 240:
                return new ExhaustGasTemperatureObdCommand("0179", 0);
            case 241:
            case 242:
            case 243:
            case 244:
                return new ExhaustGasTemperatureObdCommand("0179", i - 241);
            case 245:
                // Rows 245..252 are two PIDs, 017A and 017B, each with a group row and three
                // values (indexes 0..2).
                return new DieselParticulateFilterObdCommand("017A", 0);
            case 246:
            case 247:
            case 248:
                return new DieselParticulateFilterObdCommand("017A", i - 246);
            case 249:
                return new DieselParticulateFilterObdCommand("017B", 0);
            case 250:
            case 251:
            case 252:
                return new DieselParticulateFilterObdCommand("017B", i - 250);
            case 253:
                return new ExhaustGasTemperatureObdCommand("017C", 0);
            case 254:
            case 255:
            case 256:
            case 257:
                return new ExhaustGasTemperatureObdCommand("017C", i - 254);
            case 258:
                return new NOxNteControlAreaStatusObdCommand();
            case 259:
                return new PMNteControlAreaStatusObdCommand();
            case 260:
                // Rows 260..262 are a group row and two values; the group row and the first value
                // both build index 0.
                return new NOxSensorObdCommand(0);
            case 261:
            case 262:
                return new NOxSensorObdCommand(i - 261);
            default:
                return null;
        }
    }

    /**
     * The command for one freeze-frame request of FreezeFrameActivity: "0102" (the code that
     * stored the frame) or mode 02 "02" + PID + frame "00", with a letter after it where a PID
     * carries two values: V the sensor voltage, P the fuel trim (PID 14..1B), A the sensor
     * current (PID 34..3B); without a letter PID 24..2B and 34..3B give the equivalence ratio.
     * The command sends the request without the letter. Null for a request not in that list.
     */
    public static ObdCommand getObdCommandByCmd2(String code) {
        // Four characters is the shortest request accepted, which is the length of "0102". Null is
        // rejected here rather than throwing.
        if (code == null || code.length() < 4) {
            return null;
        }
        // The stored-code request is the only four-character form accepted. It is checked before
        // the six-character minimum below, so it is not rejected by that check.
        if (code.equalsIgnoreCase("0102")) {
            return new TroubleFreezeCodesObdCommand();
        }
        // Every other request needs mode, PID and frame, two digits each. A four-character request
        // such as "0205" returns null.
        if (code.length() < 6) {
            return null;
        }
        // cmd keeps the first six characters exactly as given and is what the command will send.
        // The suffix is everything after them, upper-cased so that "v" and "V" match alike. A
        // longer suffix such as "VA" matches no letter below and takes the default branch of each
        // sensor choice.
        String cmd = code.substring(0, 6);
        String suffix = code.substring(6).toUpperCase();
        int pid;
        try {
            // Only characters 2..3 are parsed; the mode and frame digits are not examined and go
            // into cmd unchanged. A PID that is not hex, such as "ZZ", returns null instead of
            // throwing.
            pid = Integer.parseInt(code.substring(2, 4), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        if (pid >= 0x14 && pid <= 0x1B) {
            // "021700V" gives pid 0x17, sensor 3, and therefore O214V("021700"). Any other suffix,
            // including none or an unexpected letter, gives the trim command O214P.
            return "V".equals(suffix) ? o2Voltage(pid - 0x14, cmd) : o2Trim(pid - 0x14, cmd);
        }
        if (pid >= 0x24 && pid <= 0x2B) {
            // For PID 24..2B only "V" selects voltage; anything else, including no suffix, gives
            // the equivalence ratio.
            return "V".equals(suffix) ? wideRangeVoltage(pid - 0x24, cmd) : wideRangeRatio(pid - 0x24, cmd);
        }
        if (pid >= 0x34 && pid <= 0x3B) {
            // "023600A" gives sensor 2 and therefore O2CS3("023600"). Without "A" the same PID
            // gives O2S3_WR_lambda, the same ratio class used for PID 26.
            return "A".equals(suffix) ? wideRangeCurrent(pid - 0x34, cmd) : wideRangeRatio(pid - 0x34, cmd);
        }
        // The suffix is ignored for every PID below, and each command is built with cmd, so the
        // request sent is exactly the six characters given. PIDs 06..09 all take index 0. PIDs 4F
        // and 51 appear here but have no row in getObdCommandById, and any PID not listed returns
        // null.
        switch (pid) {
            case 0x04:
                return new EngineLoadObdCommand(cmd);
            case 0x05:
                return new EngineCoolantTemperatureObdCommand(cmd);
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
                return new FuelTrimObdCommand(cmd, 0);
            case 0x0A:
                return new FuelPressureObdCommand(cmd);
            case 0x0B:
                return new IntakeManifoldPressureObdCommand(cmd);
            case 0x0C:
                return new EngineSpeedObdCommand(cmd);
            case 0x0D:
                return new VehicleSpeedObdCommand(cmd);
            case 0x0E:
                return new TimingAdvanceObdCommand(cmd);
            case 0x0F:
                return new AirIntakeTemperatureObdCommand(cmd);
            case 0x10:
                return new AirFlowRateCommand(cmd);
            case 0x11:
                return new ThrottlePositionObdCommand(cmd);
            case 0x1F:
                return new EngineRuntimeObdCommand(cmd);
            case 0x21:
                return new MILDistanceObdCommand(cmd);
            case 0x22:
                return new FuelRailPressure1ObdCommand(cmd);
            case 0x23:
                return new FuelRailPressure2ObdCommand(cmd);
            case 0x2C:
                return new CommandedEGRObdCommand(cmd);
            case 0x2D:
                return new EgrErrorObdCommand(cmd);
            case 0x2E:
                return new CommandedEvaporativePurgeObdCommand(cmd);
            case 0x2F:
                return new FuelLevelObdCommand(cmd);
            case 0x30:
                return new NumberOfWarmUp(cmd);
            case 0x31:
                return new ClearedDistanceObdCommand(cmd);
            case 0x32:
                return new VaporPressureObdCommand(cmd);
            case 0x33:
                return new BarometricPressureObdCommand(cmd);
            case 0x3C:
                return new CT11(cmd);
            case 0x3D:
                return new CT21(cmd);
            case 0x3E:
                return new CT12(cmd);
            case 0x3F:
                return new CT22(cmd);
            case 0x42:
                return new ControlModuleVoltageObdCommand(cmd);
            case 0x43:
                return new AbsoluteLoadObdCommand(cmd);
            case 0x44:
                return new CommandEquivalenceRatio(cmd);
            case 0x45:
                return new RelativeThrottlePositionObdCommand(cmd);
            case 0x46:
                return new AmbientAirTemperatureObdCommand(cmd);
            case 0x47:
                return new ThrottlePositionBObdCommand(cmd);
            case 0x48:
                return new ThrottlePositionCObdCommand(cmd);
            case 0x49:
                return new AcceleratorPositionDObdCommand(cmd);
            case 0x4A:
                return new AcceleratorPositionEObdCommand(cmd);
            case 0x4B:
                return new AcceleratorPositionFObdCommand(cmd);
            case 0x4C:
                return new CommandedThrottleActuator(cmd);
            case 0x4D:
                return new TimeWithMILOnObdCommand(cmd);
            case 0x4E:
                return new TimeSinceTroubleCodesClearedObdCommand(cmd);
            case 0x4F:
                return new MaximumEquivalenceRatioObdCommand(cmd);
            case 0x51:
                return new FuelTypeObdCommand(cmd);
            case 0x52:
                return new AlcoholFuelObdCommand(cmd);
            case 0x53:
                return new AbsoluteEvapSystemVapourPressureObdCommand(cmd);
            case 0x54:
                return new EvapSystemVaporPressure(cmd);
            case 0x59:
                return new FuelRailPressure3ObdCommand(cmd);
            case 0x5A:
                return new RelativeAcceleratorPositionObdCommand(cmd);
            case 0x5B:
                return new HybridBatteryLifeObdCommand(cmd);
            case 0x5C:
                return new EngineOilTemperatureObdCommand(cmd);
            case 0x5D:
                return new FuelInjectionTimingObdCommand(cmd);
            case 0x5E:
                return new EngineFuelRateObdCommand(cmd);
            default:
                return null;
        }
    }

    /**
     * Narrow-band sensor of PID 14..1B (sensor 0..7 = bank 1 sensor 1 .. bank 2 sensor 4): fuel
     * trim in %.
     */
    private static ObdCommand o2Trim(int sensor) {
        // sensor 3 gives 0x14 + 3 = 0x17, and %02X formats it as "0117", always two upper-case
        // digits.
        return o2Trim(sensor, String.format("01%02X", 0x14 + sensor));
    }

    /**
     * Both callers pass only 0..7: (i - 23) / 3 for rows 23..46, or pid - 0x14 for PIDs 14..1B.
     * The default branch covers sensor 7 and would also take any value outside 0..7. cmd is handed
     * on unchanged, so the same class serves mode-01 and freeze-frame requests.
     */
    private static ObdCommand o2Trim(int sensor, String cmd) {
        switch (sensor) {
            case 0:
                return new O211P(cmd);
            case 1:
                return new O212P(cmd);
            case 2:
                return new O213P(cmd);
            case 3:
                return new O214P(cmd);
            case 4:
                return new O221P(cmd);
            case 5:
                return new O222P(cmd);
            case 6:
                return new O223P(cmd);
            default:
                return new O224P(cmd);
        }
    }

    /**
     * Narrow-band sensor of PID 14..1B: voltage.
     */
    private static ObdCommand o2Voltage(int sensor) {
        // sensor 7 gives 0x1B and the request "011B".
        return o2Voltage(sensor, String.format("01%02X", 0x14 + sensor));
    }

    /**
     * Same sensor numbering and default rule as o2Trim. Only the class chosen differs: voltage
     * instead of fuel trim.
     */
    private static ObdCommand o2Voltage(int sensor, String cmd) {
        switch (sensor) {
            case 0:
                return new O211V(cmd);
            case 1:
                return new O212V(cmd);
            case 2:
                return new O213V(cmd);
            case 3:
                return new O214V(cmd);
            case 4:
                return new O221V(cmd);
            case 5:
                return new O222V(cmd);
            case 6:
                return new O223V(cmd);
            default:
                return new O224V(cmd);
        }
    }

    /**
     * Wide-range sensor 1..8 (sensor 0..7) of PID 24..2B or 34..3B: equivalence ratio, sent as cmd.
     */
    private static ObdCommand wideRangeRatio(int sensor, String cmd) {
        // Shared by PID 24..2B and PID 34..3B, in both lookups. The class depends only on the
        // sensor, so cmd alone decides which PID is requested. The default branch takes sensor 7
        // and anything outside 0..6.
        switch (sensor) {
            case 0:
                return new O2S1_WR_lambda(cmd);
            case 1:
                return new O2S2_WR_lambda(cmd);
            case 2:
                return new O2S3_WR_lambda(cmd);
            case 3:
                return new O2S4_WR_lambda(cmd);
            case 4:
                return new O2S5_WR_lambda(cmd);
            case 5:
                return new O2S6_WR_lambda(cmd);
            case 6:
                return new O2S7_WR_lambda(cmd);
            default:
                return new O2S8_WR_lambda(cmd);
        }
    }

    /**
     * Wide-range sensor of PID 24..2B: voltage.
     */
    private static ObdCommand wideRangeVoltage(int sensor) {
        // sensor 2 gives 0x24 + 2 = 0x26 and the request "0126".
        return wideRangeVoltage(sensor, String.format("01%02X", 0x24 + sensor));
    }

    /**
     * Same mapping as wideRangeRatio, choosing the voltage classes; cmd is passed through
     * unchanged.
     */
    private static ObdCommand wideRangeVoltage(int sensor, String cmd) {
        switch (sensor) {
            case 0:
                return new O2S1(cmd);
            case 1:
                return new O2S2(cmd);
            case 2:
                return new O2S3(cmd);
            case 3:
                return new O2S4(cmd);
            case 4:
                return new O2S5(cmd);
            case 5:
                return new O2S6(cmd);
            case 6:
                return new O2S7(cmd);
            default:
                return new O2S8(cmd);
        }
    }

    /**
     * Wide-range sensor of PID 34..3B: current.
     */
    private static ObdCommand wideRangeCurrent(int sensor) {
        // sensor 5 gives 0x34 + 5 = 0x39 and the request "0139".
        return wideRangeCurrent(sensor, String.format("01%02X", 0x34 + sensor));
    }

    /**
     * Sensor 0..6 map one to one and the default covers sensor 7. The request is passed through,
     * so a freeze-frame "023400" and a live "0134" build the same class.
     */
    private static ObdCommand wideRangeCurrent(int sensor, String cmd) {
        switch (sensor) {
            case 0:
                return new O2CS1(cmd);
            case 1:
                return new O2CS2(cmd);
            case 2:
                return new O2CS3(cmd);
            case 3:
                return new O2CS4(cmd);
            case 4:
                return new O2CS5(cmd);
            case 5:
                return new O2CS6(cmd);
            case 6:
                return new O2CS7(cmd);
            default:
                return new O2CS8(cmd);
        }
    }
}
