/*
 * Holds the server endpoint URLs as static strings, each built by appending an api path to
 * ROOT_URL when the class initializes. Because that concatenation runs only once, in declaration
 * order, assigning a new value to ROOT_URL afterwards leaves every derived URL pointing at the old
 * host.
 */
package com.SoldeLor.nl100.net;

public class SdkConstants {

    public static String ROOT_URL_FILE =    "http://erp.vendor-one.example/";
    /**
     * ROOT_URL must stay declared above the fields that concatenate it: a static field read before
     * its own initializer runs is still null, and the URLs would then begin with the text "null".
     */
    public static String ROOT_URL =         "http://erp.vendor-one.example/";
    public final static String SERVICE_URL1 = "http://erp.vendor-one.example/";

    public static String URL_ACCOUNT_LOGIN = ROOT_URL + "api/open/login/";
    public static String URL_SERIAL_LOGIN = ROOT_URL + "api/product/login/";
    public static String URL_GET_SERIAL = ROOT_URL + "api/member/serialNumbers/";
    public static String URL_UNBIND_SERIAL = ROOT_URL + "api/member/unbind/";
    public static String URL_GET_CODE = ROOT_URL + "api/open/getVCode/";
    public static String URL_REGISTER = ROOT_URL + "api/open/register/";
    public static String URL_APP_LIST = ROOT_URL + "api/software/list/";
    public static String URL_BIND_SERIAL = ROOT_URL + "api/member/bindSerialNumber/";
    public static String URL_CHECK_UPDATE = ROOT_URL + "api/app/checkUpdate/";
    public static String URL_UPDATE_List = ROOT_URL + "api/app/updateList/";
    public static String URL_FIND_PASSWORD = ROOT_URL + "api/open/findPassword/";
    public static String URL_CUSTOMER_INFORMATION = ROOT_URL + "api/member/info/";
    public static String URL_MODIFY_USERINFO = ROOT_URL + "api/member/modify/";
    public static String URL_FEEDBACK = ROOT_URL + "api/open/feedback/";


    /**
     * GET_BIND_BRAND_LIST and PRODUCT_BINDLIST both resolve to the same api/product/bindList/
     * path.
     */
    public static String GET_BIND_BRAND_LIST= ROOT_URL + "api/product/bindList/";
    public static String GET_BIND_VEHICLE_LIST= ROOT_URL + "api/customized/memselcarlist/";
    public static String GET_BIND_VEHICLE_RENAME= ROOT_URL + "api/customized/savecarname/";
    public static String GET_promptalter= ROOT_URL + "api/customized/promptalter/";
    public static String BIND_SERIAL = ROOT_URL + "api/product/bind/";
    public static String BIND_VEHICLE = ROOT_URL + "api/customized/savemercar/";
    public static String GET_LIMIT_DATA = ROOT_URL + "api/product/limitData/";
    public static String URL_GET_BASE_DATA_CONFIG = ROOT_URL + "api/software/appConfig/";
    public static String URL_GET_USERS_Vehicle = ROOT_URL + "api/customized/selcarall/";


    public static String PRODUCT_LANGUAGELIST = ROOT_URL + "api/product/languageList/";
    public static String PRODUCT_BINDLIST = ROOT_URL + "api/product/bindList/";
    public static String PRODUCT_GET_MEMBER = ROOT_URL + "api/member/serialNumber/";

    /**
     * Unlike the other endpoints, this one names a different host and does not build on ROOT_URL.
     */
    public static final String GET_VIN_INFO = "http://vin.vendor-two.example/api/public/faslink/vin/info/";
    public static final String GET_ERROR_PROMPT = ROOT_URL + "api/open/prompt/";



}
