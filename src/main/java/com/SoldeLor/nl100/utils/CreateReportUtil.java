/*
 * Builds HTML diagnostic reports from scan results and writes each one to a file. Every public
 * create method strings together the same frame: getStartHtml opens the page and a padded div, and
 * getUserInfo adds the report title and account table. Then come section helpers for diagnosis,
 * vehicle, MIL or I/M data, usually a table built from the passed list, and END_HTML. Labels come
 * from string resources of the given Context, while account data, vehicle name, menu path and
 * chosen car are read from shared application state when the report is built. Each file name joins
 * a report prefix, the getVehicle text and a timestamp, and HandleDataUtil.saveStrToFile writes
 * the text into the directory AppFilePath.getPath returns for a fixed index.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.ImBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.DataStreamUI;
import com.SoldeLor.nl100.entity.DtcCode;
import com.SoldeLor.nl100.entity.EcuInfo;
import com.SoldeLor.nl100.entity.NewQuickScan;
import com.SoldeLor.nl100.entity.QuickScan;
import com.SoldeLor.nl100.entity.ReadDTC;
import com.SoldeLor.nl100.entity.ReadDTCV2;
import com.SoldeLor.nl100.net.response.UserInfoResponse;

import java.util.HashSet;
import java.util.List;

/**
 * 生成HTML报告文件工具类
 */
public class CreateReportUtil {
    /**
     * Closing tags appended last by every public create method; it closes only body and html, so
     * any div a section opens must be closed before this text is appended.
     */
    private static String END_HTML = "</body>\n" +
            "</html>";

    /**
     * Returns the page prologue: charset and viewport meta tags, a small stylesheet for body,
     * paragraphs and #div1, and a title taken from report_pdf_title. It ends inside an open div
     * with 20px padding; the report tables are placed inside that div, and the table strings that
     * end with "</div>" close it.
     */
    private static String getStartHtml(Context context) {
        String sb = "<!doctype html>\n" +
                "<html>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\"/>\n" +
                "<style type=\"text/css\">\n" +
                "    body, html {\n" +
                "        width:  100%;\n" +
                "        height: 100%;\n" +
                "        margin: 0;\n" +
                "        font-family: \"微软雅黑\";\n" +
                "        font-size: 16px;\n" +
                "    }\n\n" +
                "    p {\n" +
                "        text-indent: 2em;\n" +
                "    }\n\n" +
                "    #div1 {\n" +
                "        margin-top: 100px;\n" +
                "        text-align: center;\n" +
                "    }\n\n" +
                "</style>\n\n" +
                "<title>" + context.getString(R.string.report_pdf_title) + "</title>\n" +
                "</head>\n" +
                "<body><div style=\"padding:20px;\">\n";
        return sb;
    }

    /**
     * Produces the first visible block of every report: the centred report title followed by a
     * one-column table of company, region and email. Each value is written right after its bold
     * label with no separator added here.
     */
    private static String getUserInfo(Context context) {
        String title = context.getString(R.string.report_pdf_title);
        String home_item_user = context.getString(R.string.home_item_user);
        String report_pdf_company = context.getString(R.string.report_pdf_company);
        String report_pdf_region = context.getString(R.string.report_pdf_region);
        String report_pdf_email = context.getString(R.string.report_pdf_email);

        String company = "";
        String region = "";
        String email = "";

        // When getUserInfo() returns null, company, region and email stay empty. The same
        // happens for any single field the bean returns as null.
        UserInfoResponse.DataBean data = FlApplication.sInstance.getUserInfo();
        if (data != null) {
            if (data.getCompany() != null) company = data.getCompany();
            if (data.getCountry() != null) region = data.getCountry();
            if (data.getEmail() != null) email = data.getEmail();
        }

        // The title is part of this block, not of getStartHtml, so a report only gets its heading
        // if getUserInfo is appended directly after getStartHtml.
        String sb = "<center style=\"font-size:26px\">"+ title +"</center>\n" +
                "<br>\n" +
                "<h3>" + home_item_user + "</h3>\n" +
                "<table width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\" frame=\"box\">\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_company + "</b>" + company + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_region + "</b>" + region + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_email + "</b>" + email + "</td>\n" +
                "\t\t</tr>\n" +
                "</table>";
        return sb;
    }

    /**
     * Adds the diagnosis table with the current time in TIME_FORMAT_ONE, the vehicle name and the
     * current menu path. It reads the time itself, separately from the timestamp the caller uses
     * for the file name, so the two can differ slightly.
     */
    private static String getDiagnosisInfo(Context context) {
        String home_item_diagnosis = context.getString(R.string.home_item_diagnosis);
        String report_pdf_date = context.getString(R.string.report_pdf_date);
        String report_pdf_vehicle = context.getString(R.string.report_pdf_vehicle);
        String report_pdf_path = context.getString(R.string.report_pdf_path);

        // Java string concatenation writes a null vehicleNameReality as the text null here, while
        // getVehicle turns the same null into an empty file-name part.
        String sb = "<h3>" + home_item_diagnosis + "</h3>\n" +
                "<table width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\" frame=\"box\">\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_date + "</b>" + TimestampUtil.getNowTimestamp(TimestampUtil.TIME_FORMAT_ONE) + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_vehicle + "</b>" + RunEnvironmentSetting.vehicleNameReality + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_path + "</b>" + MenuListPath.getInstance().getMenuPath() + "</td>\n" +
                "\t\t</tr>\n" +
                "</table>";
        return sb;
    }

    /**
     * Adds the vehicle table: the current time, the car from CommCache.getChosenCar, and the VIN,
     * calibration ID and calibration verification numbers passed in by the caller. The three
     * arguments are inserted as given, so a null argument appears as the text null.
     */
    private static String getVehicleInfo(Context context, String vehicle_vin, String calibration_id, String calibration_verification_numbers) {
        String title = context.getString(R.string.vehicle_info);
        String report_pdf_date = context.getString(R.string.report_pdf_date);
        String report_pdf_vehicle = context.getString(R.string.report_pdf_vehicle);
        String vin = context.getString(R.string.vin);
        String calibration_id_tip = context.getString(R.string.calibration_id);
        String verification_numbers = context.getString(R.string.calibration_verification_numbers);

        String sb = "<h3>" + title + "</h3>\n" +
                "<table width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\" frame=\"box\">\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_date + "</b>" + TimestampUtil.getNowTimestamp(TimestampUtil.TIME_FORMAT_ONE) + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + report_pdf_vehicle + "</b>" + CommCache.getChosenCar(context) + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + vin + "</b>" + vehicle_vin + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + calibration_id_tip + "</b>" + calibration_id + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + verification_numbers + "</b>" + calibration_verification_numbers + "</td>\n" +
                "\t\t</tr>\n" +
                "</table>";
        return sb;
    }

    /**
     * Builds the malfunction indicator section. Each measurement is shown as two rows, a bold
     * label row and then a plain row holding the caller's string, rather than label and value in
     * one cell.
     */
    private static String getMILStatus(Context context, String time_run_with_mil, String distance_with_mil,
                                       String time_since_trouble_code_cleared, String distance_since_trouble_code_cleared,
                                       String engine_start_time, boolean mil) {
        String mil_status = context.getString(R.string.mil_status);
        String time_run_with_mil_on = context.getString(R.string.time_run_with_mil_on);
        String distance_with_check_engine_light_on = context.getString(R.string.distance_with_check_engine_light_on);
        String time_since_trouble_codes_cleared = context.getString(R.string.time_since_trouble_codes_cleared);
        String distance_since_trouble_codes_cleared = context.getString(R.string.distance_since_trouble_codes_cleared);
        String time_since_engine_start = context.getString(R.string.time_since_engine_start);

        // The first row depends only on the mil flag: true selects check_engine_light_is_on and
        // false selects check_engine_light_is_off; the five value strings are never parsed or
        // checked.
        String sb = "<h3>" + mil_status + "</h3>\n" +
                "<table width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\" frame=\"box\">\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + (mil ? context.getString(R.string.check_engine_light_is_on) : context.getString(R.string.check_engine_light_is_off)) + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + time_run_with_mil_on + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + time_run_with_mil + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + distance_with_check_engine_light_on + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + distance_with_mil + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + time_since_trouble_codes_cleared + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + time_since_trouble_code_cleared + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + distance_since_trouble_codes_cleared + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + distance_since_trouble_code_cleared + "</td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>" + time_since_engine_start + "</b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td>" + engine_start_time + "</td>\n" +
                "\t\t</tr>\n" +
                "</table>";
        return sb;
    }


    /**
     * 创建故障码分析报告HTML文件
     */
    public static void createHtmlReportDTC(Context context, List<ReadDTC> dtcList) {
        // Writes a trouble-code report made of the user block and one code table; unlike the V2
        // variant it adds no diagnosis section.
        String dtcInfoTitle = context.getString(R.string.report_pdf_dtc_info);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_code_number = context.getString(R.string.report_pdf_code_number);
        String report_pdf_definition = context.getString(R.string.report_pdf_definition);

        // One row per ReadDTC in list order: the first cell holds the code name and, after a line
        // break, its status, and the second cell holds the description. An empty list leaves only
        // the header row.
        for (int i = 0; i < dtcList.size(); i++) {
            ReadDTC DTC = dtcList.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.dtcName);
            dtcInfo.append("<br/>");
            dtcInfo.append(DTC.dtcStatus);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.dtcDescribe);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        // The trailing "</div>" closes the padded div opened by getStartHtml, so this table must
        // be the last section before END_HTML.
        String dtcTable = "<h3>" + dtcInfoTitle + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr  style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:15%\">" + report_pdf_code_number + "</th>\n"
                + "\t\t\t<th style=\"width:85%\">" + report_pdf_definition + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        String result = getStartHtml(context)
                + getUserInfo(context)
                + dtcTable
                + END_HTML;

        // The timestamp uses the default format, not TIME_FORMAT_ONE. For vehicleNameReality
        // "Golf" the name becomes "DTC_Golf_" plus the timestamp plus ".html", and with a null
        // vehicle name it is "DTC_" plus the timestamp plus ".html".
        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "DTC_" + getVehicle() + nowTimestamp + ".html";
        // Directory index 11 is shared with createHtmlReportDTCV2, and both use the same DTC_
        // prefix, so both report kinds land together in one folder.
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(11), name, result);
    }

    /**
     * Returns the vehicle name plus a trailing underscore for file names, or an empty string when
     * no vehicle name is set, so the prefix and timestamp never get a stray separator.
     */
    private static String getVehicle() {
        String vehicleName = "";
        if (RunEnvironmentSetting.vehicleNameReality == null) return vehicleName;
        vehicleName = RunEnvironmentSetting.vehicleNameReality + "_";
        return vehicleName;
    }

    /**
     * 获取I/M就绪状态HTML字段
     * 状态: -1 仅显示名称, 0 不支持, 1 已完成, 其他 未完成
     */
    private static String getIm(Context context, List<ImBean> imBeans) {
        // Status handling: -1 writes only the bold name, 0 adds the not-supported text, 1 adds the
        // completed text, and any other value adds the not-yet-completed text.
        String im_readiness = context.getString(R.string.im_readiness);
        String vehicle_not_supported_this_test = context.getString(R.string.vehicle_not_supported_this_test);
        String this_is_completed = context.getString(R.string.this_is_completed);
        String vehicle_has_not_yet_completed_this_test = context.getString(R.string.vehicle_has_not_yet_completed_this_test);
        StringBuilder imString = new StringBuilder("<h3>" + im_readiness + "</h3>\n"
                + "<table width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\" frame=\"box\">\n");
        for (int i = 0; i < imBeans.size(); i++) {
            ImBean ImBean = imBeans.get(i);
            // Status -1 rows have no line break or status line, so they read as group headings
            // between the monitor rows.
            if (ImBean.getStatus() == -1) {
                imString.append("\t\t<tr>\n");
                imString.append("\t\t\t<td><b>");
                imString.append(ImBean.getName());
                imString.append("</b></td>\n");
                imString.append("\t\t</tr>\n");
            } else {
                imString.append("\t\t<tr>\n");
                imString.append("\t\t\t<td><b>");
                imString.append(ImBean.getName());
                imString.append("</b><br/>");
                // For example a bean with status 2 falls through both checks and is reported as
                // not yet completed, the same as status 5 or -3.
                if (ImBean.getStatus() == 0) {
                    imString.append(vehicle_not_supported_this_test);
                } else if (ImBean.getStatus() == 1) {
                    imString.append(this_is_completed);
                } else {
                    imString.append(vehicle_has_not_yet_completed_this_test);
                }
                imString.append("</td>\n");
                imString.append("\t\t</tr>\n");
            }
        }
        imString.append("</table>");
        return imString.toString();
    }


    /**
     * 创建车辆诊断报告
     */
    public static String createHtmlVehicleReport(Context context, List<ReadDTC> dtcList, List<ImBean> imBeans,
                                                 String vin, String calibrationId, String calibrationVerNumber,
                                                 String timeRunWithMil, String distanceWithMil, String timeSinceTroubleCodeCleared,
                                                 String distanceSinceTroubleCodeCleared, String timeSinceEngineStart, boolean isMilOn) {
        // Builds the full vehicle report and is the only create method that returns something: the
        // bare file name, without its directory.
        String quick_scan = context.getString(R.string.quick_scan);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_code_number = context.getString(R.string.report_pdf_code_number);
        String report_pdf_definition = context.getString(R.string.report_pdf_definition);


        // Same row layout as createHtmlReportDTC: name and status stacked in the first cell,
        // description in the second.
        for (int i = 0; i < dtcList.size(); i++) {
            ReadDTC DTC = dtcList.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.dtcName);
            dtcInfo.append("<br/>");
            dtcInfo.append(DTC.dtcStatus);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.dtcDescribe);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        // The heading uses the quick_scan string instead of the DTC info title, and the definition
        // column is 70% wide next to the 15% code column.
        String dtcTable = "<h3>" + quick_scan + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr  style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:15%\">" + report_pdf_code_number + "</th>\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_definition + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        // Section order on the page: title and user info, vehicle info, MIL status, I/M readiness,
        // then the code table, whose "</div>" closes the padding div just before END_HTML.
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getVehicleInfo(context, vin, calibrationId, calibrationVerNumber)
                + getMILStatus(context, timeRunWithMil, distanceWithMil, timeSinceTroubleCodeCleared, distanceSinceTroubleCodeCleared, timeSinceEngineStart, isMilOn)
                + getIm(context, imBeans)
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "Vehicle_" + getVehicle() + nowTimestamp + ".html";
        // Saved under directory index 12 with the Vehicle_ prefix; callers get back only the name
        // built on the line above.
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(12), name, result);
        return name;
    }

    /**
     * 创建故障码分析报告HTML文件
     */
    public static void createHtmlReportDTCV2(Context context, List<ReadDTCV2> dtcList) {
        // Same as createHtmlReportDTC but with the diagnosis table between the user block and the
        // code table.
        String dtcInfoTitle = context.getString(R.string.report_pdf_dtc_info);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_code_number = context.getString(R.string.report_pdf_code_number);
        String report_pdf_status = context.getString(R.string.report_pdf_status);
        String report_pdf_definition = context.getString(R.string.report_pdf_definition);

        for (int i = 0; i < dtcList.size(); i++) {
            // Each ReadDTCV2 is read through a ReadDTC variable, which compiles only because
            // ReadDTCV2 is assignable to ReadDTC, so each row uses the dtcName, dtcStatus and
            // dtcDescribe fields that ReadDTC declares.
            ReadDTC dtcV2 = dtcList.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(dtcV2.dtcName);
            dtcInfo.append("<br/>");
            dtcInfo.append(dtcV2.dtcStatus);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(dtcV2.dtcDescribe);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        String dtcTable = "<h3>" + dtcInfoTitle + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr  style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:15%\">" + report_pdf_code_number + "</th>\n"
                + "\t\t\t<th style=\"width:85%\">" + report_pdf_definition + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getDiagnosisInfo(context)
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "DTC_" + getVehicle() + nowTimestamp + ".html";
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(11), name, result);
    }

    /**
     * 故障指示灯状态分析报告HTML文件生成
     */
    public static void createHtmlReportMIL(Context context, String timeRunWithMil, String distanceWithMil, String timeSinceTroubleCodeCleared,
                                           String distanceSinceTroubleCodeCleared, String timeSinceEngineStart, boolean isMilOn) {
        // The MIL report has just three parts: user block, MIL status section and END_HTML, and it
        // is saved under directory index 16 with the MIL_ prefix.
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getMILStatus(context, timeRunWithMil, distanceWithMil, timeSinceTroubleCodeCleared, distanceSinceTroubleCodeCleared, timeSinceEngineStart, isMilOn)
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "MIL_" + getVehicle() + nowTimestamp + ".html";
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(16), name, result);
    }

    /**
     * I/M就绪状态报告HTML文件生成
     */
    public static void createHtmlReportIM(Context context, List<ImBean> imBeans) {
        // The I/M report puts the user block and the getIm table together and saves them under
        // directory index 17 with the IM_ prefix.
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getIm(context, imBeans)
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "IM_" + getVehicle() + nowTimestamp + ".html";
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(17), name, result);
    }

    /**
     * 快速扫描列表
     */
    public static void createHtmlReportQuickTest(Context context, List<QuickScan> dtcList) {
        // Writes a two-column quick scan table of name and status after the user and diagnosis
        // blocks.
        String report_pdf_white_quick_test = context.getString(R.string.dia_toolbar_quick_scan);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_white_name = context.getString(R.string.report_pdf_name);
        String report_pdf_white_status = context.getString(R.string.report_pdf_status);

        // Each QuickScan adds one row, with leftName in the name column and rightName in the
        // status column, in list order.
        for (int i = 0; i < dtcList.size(); i++) {
            QuickScan DTC = dtcList.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.leftName);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(DTC.rightName);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        String dtcTable = "<h3>" + report_pdf_white_quick_test + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_white_name + "</th>\n"
                + "\t\t\t<th style=\"width:30%\">" + report_pdf_white_status + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getDiagnosisInfo(context)
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "QS_" + getVehicle() + nowTimestamp + ".html";
        // Directory index 13 and the QS_ prefix are shared with createHtmlReportNewQuickTest, so
        // both quick scan report types end up in the same place.
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(13), name, result);
    }

    /**
     * 超快速扫描
     */
    public static void createHtmlReportNewQuickTest(Context context, List<NewQuickScan> newQuickScans,
                                                    HashSet<String> tip1List) {
        // Builds a numbered list from tip1List, counting from 1, with one row per string.
        StringBuilder tip1 = new StringBuilder();
        int i = 1;
        // HashSet iteration order is unspecified, so the numbers give the order of this iteration,
        // not the order entries were added; duplicates cannot occur because the set holds each
        // string once.
        for (String key : tip1List) {
            tip1.append("\t\t<tr>\n");
            tip1.append("\t\t\t<td>");
            tip1.append(i+". "+key);
            tip1.append("</td>\n");
            tip1.append("\t\t</tr>\n");
            i++;
        }

        // This table has no header row and does not close the padding div.
        String tip1Table = "<h3>" + context.getString(R.string.quick_test_tip1) + "</h3>\n\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + tip1.toString() + "\t</table>\n";

        String report_pdf_white_quick_test = context.getString(R.string.dia_toolbar_quick_scan);

        String report_pdf_code_number = context.getString(R.string.report_pdf_code_number);
        String report_pdf_definition = context.getString(R.string.report_pdf_definition);

        StringBuilder dtcInfo = new StringBuilder();
        StringBuilder tip2 = new StringBuilder();
        String report_pdf_white_name = context.getString(R.string.report_pdf_name);
        String report_pdf_white_status = context.getString(R.string.report_pdf_status);

        // Splits the systems into two groups: systems whose getDtcCount is above zero go to
        // dtcInfo together with their codes, and the rest go to tip2 as plain name and value rows.
        for (int i1 = 0; i1 < newQuickScans.size(); i1++) {
            NewQuickScan quickScan = newQuickScans.get(i1);
            // A system with a positive count but an empty dtcs list still gets a row, showing just
            // its name and value.
            if (quickScan.getDtcCount() > 0) {
                dtcInfo.append("\t\t<tr>\n");
                dtcInfo.append("\t\t\t<td>");
                dtcInfo.append(quickScan.sysName);

                // Each DtcCode is listed below the system name in the same cell, so every row keeps
                // the two columns of the header: the name with its codes, then the value.
                for (DtcCode dtcCode : quickScan.dtcs) {
                    dtcInfo.append("<br/>");
                    dtcInfo.append(report_pdf_code_number);
                    dtcInfo.append(":");
                    dtcInfo.append(dtcCode.Key_dtcid);
                    dtcInfo.append("\r\n");
                    dtcInfo.append(report_pdf_definition);
                    dtcInfo.append(":");
                    dtcInfo.append(dtcCode.Key_dtcdesc);
                }
                dtcInfo.append("</td>\n");

                dtcInfo.append("\t\t\t<td>");
                dtcInfo.append(quickScan.value);
                dtcInfo.append("</td>\n");
                dtcInfo.append("\t\t</tr>\n");

            } else {
                tip2.append("\t\t<tr>\n");
                tip2.append("\t\t\t<td>");
                tip2.append(quickScan.sysName);
                tip2.append("</td>\n");
                tip2.append("\t\t\t<td>");
                tip2.append(quickScan.value);
                tip2.append("</td>\n");
                tip2.append("\t\t</tr>\n");
            }
        }

        // Despite its name, tip2Table lists the systems with codes, from dtcInfo, under the
        // quick_test_tip2 heading.
        String tip2Table = "<h3>" + context.getString(R.string.quick_test_tip2) + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_white_name + "</th>\n"
                + "\t\t\t<th style=\"width:30%\">" + report_pdf_white_status + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n";

        // dtcTable lists the systems without codes, from tip2, under the quick_test_tip3 heading,
        // and this table does not end with "</div>" either.
        String dtcTable = "<h3>" + context.getString(R.string.quick_test_tip3) + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_white_name + "</th>\n"
                + "\t\t\t<th style=\"width:30%\">" + report_pdf_white_status + "</th>\n"
                + "\t\t</tr>\n"
                + tip2.toString() + "\t</table>\n";

        // The page order is the tip list, then systems with codes, then systems without codes, all
        // after the user and diagnosis blocks.
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getDiagnosisInfo(context)
                + tip1Table
                + tip2Table
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "QS_" + getVehicle() + nowTimestamp + ".html";
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(13), name, result);
    }

    /**
     * 数据流
     */
    public static void createHtmlReportDataStream(Context context, List<DataStreamUI> dataStreams) {
        // Writes a live data report with three columns, name, value and unit, sized 70, 20 and 10
        // percent.
        String report_pdf_live_data = context.getString(R.string.report_pdf_live_data);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_name = context.getString(R.string.report_pdf_name);
        String report_pdf_value = context.getString(R.string.report_pdf_value);
        String report_pdf_unit = context.getString(R.string.report_pdf_unit);


        // Each DataStreamUI adds one row in list order; values and units are copied as they are,
        // with no formatting or unit conversion.
        for (int i = 0; i < dataStreams.size(); i++) {
            DataStreamUI dataStream = dataStreams.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(dataStream.name);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(dataStream.value);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(dataStream.unit);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        String dtcTable = "<h3>" + report_pdf_live_data + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_name + "</th>\n"
                + "\t\t\t<th style=\"width:20%\">" + report_pdf_value + "</th>\n"
                + "\t\t\t<th style=\"width:10%\">" + report_pdf_unit + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getDiagnosisInfo(context)
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "DS_" + getVehicle() + nowTimestamp + ".html";
        // Saved under directory index 14 with the DS_ prefix.
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(14), name, result);
    }

    /**
     * ECU信息
     */
    public static void createHtmlReportECUInfo(Context context, List<EcuInfo> ecuInfos) {
        // Writes an ECU information report using the same name and status layout as the quick scan
        // table, filled from leftName and rightName of each EcuInfo.
        String report_pdf_ecu_info = context.getString(R.string.dia_toolbar_ecu_info);

        StringBuilder dtcInfo = new StringBuilder();
        String report_pdf_name = context.getString(R.string.report_pdf_name);
        String report_pdf_status = context.getString(R.string.report_pdf_status);

        for (int i = 0; i < ecuInfos.size(); i++) {
            EcuInfo ecuInfo = ecuInfos.get(i);
            dtcInfo.append("\t\t<tr>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(ecuInfo.leftName);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t\t<td>");
            dtcInfo.append(ecuInfo.rightName);
            dtcInfo.append("</td>\n");
            dtcInfo.append("\t\t</tr>\n");
        }

        String dtcTable = "<h3>" + report_pdf_ecu_info + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:70%\">" + report_pdf_name + "</th>\n"
                + "\t\t\t<th style=\"width:30%\">" + report_pdf_status + "</th>\n"
                + "\t\t</tr>\n"
                + dtcInfo.toString() + "\t</table>\n"
                + "</div>";
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getDiagnosisInfo(context)
                + dtcTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        String name = "EI_" + getVehicle() + nowTimestamp + ".html";
        // Saved under directory index 15 with the EI_ prefix.
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(15), name, result);
    }

    /**
     * 电池测试
     */
    public static void createHtmlReportBattery(Context context, List<String> list, String vin, String calibrationId, String calibrationVerNumber) {
        // Builds a battery voltage table. The first header comes from the time string even though
        // the local variable is named report_pdf_code_number.
        StringBuilder info = new StringBuilder();
        String report_pdf_code_number = context.getString(R.string.time);
        String voltage = context.getString(R.string.voltage);

        // The first column holds the zero-based list index, not a clock value. For a list of
        // "12.6", "12.4" and "12.1" the rows read 0, 1 and 2 next to those readings, so the sample
        // order in the list sets the time order.
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            info.append("\t\t<tr>\n");
            info.append("\t\t\t<td>");
            info.append(i);
            info.append("</td>\n");
            info.append("\t\t\t<td>");
            info.append(item);
            info.append("</td>\n");
            info.append("\t\t</tr>\n");
        }

        String dataTable = "<h3>" + context.getString(R.string.battery_test) + "</h3>\n"
                + "\t<table border=\"1\" width=\"100%\" width=\"100%\" cellpadding=\"5\" cellspacing=\"0\">\n"
                + "\t\t<tr  style=\"background-color:yellow\">\n"
                + "\t\t\t<th style=\"width:30%\">" + report_pdf_code_number + "</th>\n"
                + "\t\t\t<th style=\"width:70%\">" + voltage + "</th>\n"
                + "\t\t</tr>\n"
                + info.toString() + "\t</table>\n"
                + "</div>";
        // The vehicle table comes before the voltage table, so the VIN and calibration values
        // passed in appear above the readings; no diagnosis or MIL section is added.
        String result = getStartHtml(context)
                + getUserInfo(context)
                + getVehicleInfo(context, vin, calibrationId, calibrationVerNumber)
                + dataTable
                + END_HTML;

        String nowTimestamp = TimestampUtil.getNowTimestamp();
        // Saved under directory index 28 with the Battery_ prefix; no result is returned, so
        // callers cannot learn the file name from this method.
        String name = "Battery_" + getVehicle() + nowTimestamp + ".html";
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(28), name, result);
    }
}
