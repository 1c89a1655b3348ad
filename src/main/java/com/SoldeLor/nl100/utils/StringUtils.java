/*
 * Static helpers for string checks and lists: a blank test that also treats the text "null" as
 * empty, case-insensitive equality of several strings, serial-number validation, digit extraction
 * from comma-separated config values, in-place sorting and order-keeping de-duplication. Two
 * helpers reach app services: getVersion reads a vehicle icon version from the local database for
 * the stored serial and current language. getPromptForMultiLanguage either asks the user to log in
 * again or fetches a translated error message from the server and shows it as a toast. No state is
 * held between calls.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
    public static boolean isEmpty(String value)
    {
        // Trims before comparing, so "  " and "NULL" count as empty, as does null.
        return value == null || "".equalsIgnoreCase(value.trim()) || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * Compares each argument with the one before it, ignoring case, so all must match in turn; no
     * arguments or a single one yields true. Example: ("Ab", "aB", "AB") is true, ("a", "a", "b")
     * is false at the third.
     */
    public static boolean isEquals(String... args)
    {
        String last = null;
        for (String str : args) {
            if (last != null && !str.equalsIgnoreCase(last))
            {
                return false;
            } else {
                last = str;
            }
        }
        return true;
    }

    /**
     * 获取车型图标的版本号，车型图标会根据语言变化，需根据语言来进行查询
     */
    public static String getVersion(String software)
    {
        // Falls back to 1.0 when no vehicle matches or the lookup throws, so callers always get a
        // version string.
        double Version = 1.0;
        try {
            // The lookup is keyed by the stored serial, the software file name and the current
            // language path, and the first match wins.
            List<Vehicle> vehicles = VehicleService.instance().queryVehicleToFileNameAndLanguage(PreferencesUtil.getSerPreferences(FlApplication.sInstance), software, AppFilePath.getPath(0));
            if(0 < vehicles.size()) {
                Vehicle vehicle = vehicles.get(0);
                Version = vehicle.getVersion();
                LogUtil.dt("dong", "查询结果： " + software + "  -- " + new Gson().toJson(vehicle));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Three decimal places in the default locale, so 1.0 becomes "1.000" and 2.25 becomes
        // "2.250".
        return String.format("%.3f", Version);
    }

    // 获取接口请求错误翻译后的提示消息
    public static void getPromptForMultiLanguage(final Context context, int errCode, String msg){
        LogUtil.dt("dong", "原错误提示: " + "errCode: " + errCode + "   " + msg);
        // Codes 402 and 403 stop here with a dialog instead of a server call: cancel just closes
        // it, while OK opens the login screen and then closes it.
        if (errCode == 402 || errCode == 403) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.show();
            customDialog.setHintText(R.string.token_is_incorrect);
            customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            customDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    customDialog.dismiss();
                }
            });
            return;
        }
        HttpClient builder1 = new HttpClient.Builder()
                .setUrl(SdkConstants.GET_ERROR_PROMPT)
                .create();
        // Any other code is sent with the current language so the server can return the message in
        // that language.
        final Map<String, String> map2 = new HashMap<String, String>();
        // 错误提示
        map2.put("errorCode", errCode + "");
        // 语言
        map2.put("language", AppFilePath.getPath(0));

        builder1.requestNativeGet(map2, null);
        builder1.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                LoginResponse loginResponse = new Gson().fromJson(json, LoginResponse.class);
                if(loginResponse == null) {
                    return;
                }
                // A 200 reply carries the translated text in data; any other code shows the
                // server's message instead, and a null parse result shows nothing.
                if(loginResponse.getCode() == 200) {
                    LogUtil.dt("dong", "翻译后提示：" + loginResponse.getData());
                    ToastUtil.showToast(context, loginResponse.getData());
                } else {
                    ToastUtil.showToast(context, loginResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtil.dt("dong", "onFailure: " + error);
                // On failure the raw error text is shown as the toast.
                ToastUtil.showToast(context, error);
            }
        });
        LogUtil.dt("dong", "map2: " + new Gson().toJson(map2));
    }

    public static void bubbleSort(int[] numbers){
               /*
                1. 比较相邻的元素。如果第一个比第二个大，就交换他们两个。
                2. 对每一对相邻元素作同样的工作，从开始第一对到结尾的最后一对。这步做完后，最后的元素会是最大的数
                3. 针对所有的元素重复以上的步骤，除了最后一个。
                4. 持续每次对越来越少的元素重复上面的步骤，直到没有任何一对数字需要比较。
              */
        if (numbers == null) {
            return;
        }
        if (numbers.length < 2){
            return;
        }

        // Sorts ascending in place: after pass i the largest i + 1 values sit at the end, so the
        // inner loop stops one earlier each time. Example [3, 1, 2]: pass 0 swaps to [1, 3, 2],
        // then [1, 2, 3]; pass 1 finds nothing to swap.
        for (int i = 0; i < numbers.length - 1; i++){
            for (int j = 0; j < numbers.length - 1 - i; j++){
                if (numbers[j] > numbers[j + 1]){
                    int tmp = numbers[j];
                    numbers[j] = numbers[j + 1];
                    numbers[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * Keeps the first occurrence of each value by equals, in order, e.g. [b, a, b, c, a] gives [b,
     * a, c]. An empty list comes back as the same object, while a non-empty one always yields a
     * new list; the contains check makes this quadratic in list size.
     */
    public static <T> List<T> removeRepeat(List<T> list){
        if(list == null){
            return null;
        }
        if(list.isEmpty()){
            return list;
        }
        List<T> result = new ArrayList<>();
        for (T t: list) {
            if(!result.contains(t)){
                result.add(t);
            }
        }
        return result;
    }

    /**
     * 验证输入序列号的合法性
     * @param str 要验证的序列号
     * @return 序列号是否合法
     */
    public static boolean serialNumberFormatCheck(String str) {
        if(TextUtils.isEmpty(str)) {
            return false;
        }
        // Case is folded before matching, so an uppercase first letter is accepted.
        str = str.trim().toLowerCase();
        // 合法性验证规则
        String SERIALNUMBER_REG = "^[a-z][0-9a-z]{8}\\d$";
        // Ten characters: a letter, eight letters or digits, then a digit; "a1b2c3d4e5" passes,
        // while "1a2b3c4d5e" fails at both ends.
        Pattern pattern = Pattern.compile(SERIALNUMBER_REG);
        return Pattern.matches(SERIALNUMBER_REG, str);
    }
    
    public static boolean useOriginalLogo(Context context) {
        String config = CommCache.getConfig(context);
        // Any config containing "555" forces the original logo; otherwise the result depends only
        // on the language preference being CN, in any case.
        if((!TextUtils.isEmpty(config)) && config.contains("555")) {
            return true;
        }
        CommCache.getProduct(context);
        return PreferencesUtil.getLanguagePreferences(context).equalsIgnoreCase("CN");
    }

    public static List<String> configStringToList(String configStr){
        List<String> result = new ArrayList<>();
        // A null or blank config, including the text "null", gives an empty list rather than null.
        if(configStr == null || StringUtils.isEmpty(configStr)){
            return result;
        }

        String[] vins = configStr.split(",");
        for (String vin : vins) {
            if(StringUtils.isEmpty(vin)){
                continue;
            }
            // Only the digits of each item are kept and items without digits are dropped:
            // "A12,,b3c4,xy" gives ["12", "34"].
            String realVin = extractNumbers(vin);
            if(!TextUtils.isEmpty(realVin)){
                result.add(realVin);
            }
        }
        return result;
    }

    /**
     * 提取字符串中的数字
     */
    public static String extractNumbers(String str) {
        List<String> numbers = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);

        // Every run of digits is collected and joined with no separator, so "ab12cd34" gives
        // "1234"; a string with no digits gives an empty string.
        while (matcher.find()) {
            numbers.add(matcher.group());
        }
        if(numbers.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String number : numbers) {
            sb.append(number);
        }
        return sb.toString().trim();
    }
}
