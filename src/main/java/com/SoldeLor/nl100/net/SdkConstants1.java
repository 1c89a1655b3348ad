/*
 * Endpoint URLs for the software catalog, cart, purchase, payment and download calls, all built on
 * the same host as SdkConstants.
 */
package com.SoldeLor.nl100.net;

public class SdkConstants1 {

    /**
     * Reading SdkConstants.ROOT_URL here makes SdkConstants initialize first and copies whatever
     * value it holds at that moment. Because these fields are final, later changes to
     * SdkConstants.ROOT_URL never reach them.
     */
    private final static String ROOT_URL = SdkConstants.ROOT_URL;
    public final static String URL_GET_SOFTLIST = ROOT_URL + "api/software/softlist/";
    public final static String URL_LANG = ROOT_URL + "api/app/lang/";
    public final static String URL_GET_ITEM_SOFTLIST = ROOT_URL + "api/software/byCategorySoftList/";
    public final static String URL_BUY = ROOT_URL + "api/software/buyNow/";
    public final static String URL_ADD_TO_CART = ROOT_URL + "api/software/addToCart/";
    public final static String URL_APP_DETAIL = ROOT_URL + "api/software/softDetail/";
    public final static String URL_VIEW_TO_CART = ROOT_URL + "api/software/viewToCart/";
    public final static String URL_DELETE_CART = ROOT_URL + "api/software/delToCart/";
    public final static String URL_PAYMENT = ROOT_URL + "api/software/paymentList/";
    public final static String URL_PURCHASED = ROOT_URL + "api/software/purchasedSoftware/";
    public final static String URL_APP_DOWNLOAD = ROOT_URL + "api/software/download/";
    public final static String URL_RENEW = ROOT_URL + "api/software/purchasedRenew/";
    public final static String URL_CREATE_ORDER = ROOT_URL + "api/software/ordercreate/";
    public final static String URL_WX_PAY = ROOT_URL + "api/software/wxnotify/";
    public final static String URL_ALI_PAY = ROOT_URL + "api/software/alinotify/";
    public final static String URL_GET_APP_INFO = ROOT_URL + "api/software/info/";
    public final static String URL_BUY_RECORD = ROOT_URL + "api/software/buyRecord/";

}
